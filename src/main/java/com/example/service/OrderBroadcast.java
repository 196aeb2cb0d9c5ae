/*
 * Shows a notification when an order-state broadcast arrives. onReceive builds a launcher intent
 * for MainActivity and, only for ORDERSTATE_ACTION, passes the "state" and "time" extras to
 * sendNotification. That method posts the notification and switches MainActivity's pager to page
 * 2. The extras come from OrderTimerService's order broadcasts.
 */
package com.example.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.baidu.navisdk.R;
import com.example.a_pro_shunlu.MainActivity;
import com.example.util.Contant;

public class OrderBroadcast extends BroadcastReceiver {

	private NotificationManager Name_notifyManager;
	private Bitmap btm;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action=intent.getAction();
		// The launch intent is built for every action, but it is used only when the action matches
		// below.
		Intent notificationIntent = new Intent(
				"android.intent.action.MAIN");
		notificationIntent
				.addCategory("android.intent.category.LAUNCHER");
		notificationIntent.setClass(context, MainActivity.class);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if(Contant.ORDERSTATE_ACTION.equals(action)){
		    Bundle bundle=intent.getExtras();
			// "state" is Contant.PUBLISHCHANGE or Contant.RECEIVECHANGE as set by
			// OrderTimerService; "time" is its "month/day h:m:s" string.
			String orderState=bundle.getString("state");
			String currtime=bundle.getString("time");
			sendNotification(context, notificationIntent,
					orderState,currtime);
		}
		
	}

	private void sendNotification(Context context, Intent notificationIntent,
			String orderState,String currtime) {
		Name_notifyManager=(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		 btm = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.nsdk_drawable_rg_hud_turn_branch_left);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context);
		notificationBuilder
				.setContentTitle("您的订单有更新!")
				.setLargeIcon(btm)
				.setSmallIcon(R.drawable.nsdk_drawable_rg_hud_turn_branch_right_straight)
				.setContentText(orderState+"\n"+currtime)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);

		// Uses MainActivity's static pager, which must already be set; the page switches when the
		// broadcast arrives, not on tap.
		MainActivity.main_viewPager.setCurrentItem(2);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		// 当用户点击该通知后，系统会唤醒自己的应用，这里没有做任何删除通知的操作，所以在状态栏该通知还在
		notificationBuilder.setContentIntent(pendingIntent);
		// Id 1 is shared with DiscussionBroadcast, so order and comment notifications replace each
		// other.
		Name_notifyManager.notify(1, notificationBuilder.build());
		
	}
	

}
