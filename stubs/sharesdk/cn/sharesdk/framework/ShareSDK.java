package cn.sharesdk.framework;

import android.content.Context;

/**
 * 替身：ShareSDK 入口（分享服务，这里只是一个普通的替身，不联网、不登录）。
 */
public class ShareSDK {

	/**
	 * ShareSDK sets itself up here; this stub does nothing.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK() {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
