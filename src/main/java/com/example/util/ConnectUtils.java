/*
 * Opens the phone's dialer or SMS composer for a given number through Android intents, prefilling
 * the message with a fixed template or a caller-supplied text; the View arguments are never read.
 */
package com.example.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class ConnectUtils {
	public static String emailInfo=new String("你好!我是顺路用户,看到了你的订单请求,我完全符合要求,请快速下单.");
	public static String emailInfo2=new String("你好!我是顺路用户,你的订单物品已送到,请快速回复以领取物品.");
	public static String emailInfo3=new String("你好!我是顺路用户,交易成功,请尽快完成订单.");

	/**
	 * ACTION_CALL places the call at once instead of showing the dialer, so the app needs the
	 * call-phone permission at run time.
	 */
	public static void callEmployer(Context context, View view,String tel2) {	// 打电话
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel2));
		context.startActivity(intent);
	}
	public static void emailPublic(Context context, View view, String tel1) {
		// ACTION_SENDTO with an smsto: URI routes to messaging apps, and the sms_body extra fills
		// in the draft text.
		Intent intent = new Intent(Intent.ACTION_SENDTO); // 调用短信Sender
		intent.setData(Uri.parse("smsto:"+tel1));
		intent.putExtra("sms_body", emailInfo);	//默认短信文本（可修改）
		context.startActivity(intent);
	}
	public static void emailReceive(Context context, View view, String tel1,String info) {
		Intent intent = new Intent(Intent.ACTION_SENDTO); // 调用短信Sender
		intent.setData(Uri.parse("smsto:"+tel1));
		intent.putExtra("sms_body", info);	//默认短信文本（可修改）
		context.startActivity(intent);
	}
}
