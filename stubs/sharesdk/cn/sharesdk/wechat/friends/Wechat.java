/*
 * Unlike ShareSDK, where Wechat extends Platform, this holds only the name.
 */
package cn.sharesdk.wechat.friends;

/**
 * 替身：ShareSDK 的微信好友平台名。
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
