/*
 * Unlike ShareSDK, where SinaWeibo extends Platform, this class only holds names.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的新浪微博平台名和分享内容。
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}
}
