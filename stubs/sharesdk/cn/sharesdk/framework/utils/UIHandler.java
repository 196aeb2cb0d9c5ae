package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 替身：ShareSDK 的 UIHandler，把消息交给回调在主线程上处理。
 */
public class UIHandler {

	public static boolean sendMessage(Message msg, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}
