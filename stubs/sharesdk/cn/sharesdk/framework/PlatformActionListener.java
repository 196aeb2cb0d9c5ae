package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替身：ShareSDK 的分享结果回调接口。
 */
public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}
