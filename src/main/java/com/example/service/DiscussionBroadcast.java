/*
 * Turns a comment-update broadcast into a status-bar notification. onReceive copies the bundle
 * extras into fields and shows the update count on MainActivity's static badge view.
 * sendNotification then builds a notification that reopens MainActivity through its launcher
 * entry. The extras are the ones DiscussionTimerService and OrderTimerService put into their
 * DISCUSSIONSTATE_ACTION intents.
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
import android.view.View;

import com.baidu.navisdk.R;
import com.example.a_pro_shunlu.MainActivity;
import com.example.util.Contant;

//点击通知时广播提醒一条的表白栏目
public class DiscussionBroadcast extends BroadcastReceiver {

	private String discussState;
	private String currtime;
	private String nickname;
	private String commentText;
	private NotificationManager Name_notifyManager;
	/**
	 * Defaults to "0" but is overwritten by the "num" extra on every matching broadcast;
	 * sendNotification reads this field, not a parameter, for the count in the title.
	 */
	private String number="0";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		// Any other action is ignored, so there is no notification and no badge change.
		if(Contant.DISCUSSIONSTATE_ACTION.equals(action)){
		    Bundle bundle=intent.getExtras();
			discussState=bundle.getString("state");
			number=bundle.getString("num");
			currtime=bundle.getString("time");
			nickname=bundle.getString("name");
			commentText=bundle.getString("text");
			
			// MAIN plus LAUNCHER, with NEW_TASK and RESET_TASK_IF_NEEDED, brings an existing task
			// forward instead of stacking another MainActivity on it.
			Intent notificationIntent = new Intent(
					"android.intent.action.MAIN");
			notificationIntent
					.addCategory("android.intent.category.LAUNCHER");
			notificationIntent.setClass(context, MainActivity.class);
			
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			//将discoverNum数字显示
			MainActivity.discoverNum.setVisibility(View.VISIBLE);
			// Depends on MainActivity having already assigned its static discoverNum; the text is
			// the raw count string from the sender.
			MainActivity.discoverNum.setText(number);
			sendNotification(context, notificationIntent,
					discussState,currtime,nickname,commentText);
		}
	}

	private void sendNotification(Context context, Intent notificationIntent,
			String discussState,String currtime,String name,String text) {
		Name_notifyManager=(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(),
			R.drawable.nsdk_drawable_rg_hud_turn_branch_left);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context);
		notificationBuilder
				.setContentTitle("您有"+number+"条评论更新!")
				.setLargeIcon(btm)
				.setSmallIcon(R.drawable.nsdk_drawable_rg_hud_turn_branch_right_straight)
				.setContentText(name+":"+text)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE);

		// The pager switches as soon as the notification is posted, not when the user taps it.
		MainActivity.main_viewPager.setCurrentItem(1);
		// Request code 0 with FLAG_ONE_SHOT means this pending intent can launch the activity only
		// once.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_ONE_SHOT);
		notificationBuilder.setContentIntent(pendingIntent);
		// The fixed id 1 makes each notification replace the previous one, including those from
		// OrderBroadcast, so after a burst of broadcasts only the last comment stays visible.
		Name_notifyManager.notify(1, notificationBuilder.build());
	}

}
