/*
 * Polls the server for new comments on a timer and rebroadcasts each one. onStartCommand creates a
 * single Timer that calls getAllDiscussState 10 s after start and every 30 s after that.
 * getAllDiscussState queues a Volley POST carrying the user's cookie. Its callback turns
 * successful entries into Comment objects and passes them to sendDiscussionBroadcrast, which sends
 * one DISCUSSIONSTATE_ACTION intent per comment for DiscussionBroadcast.
 */
package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.Comment;
import com.example.util.Contant;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//表白的时间服务，每隔30秒请求一次数据进行对比
public class DiscussionTimerService extends Service {
	
	private Timer statetTimer;
	private Bundle bundle=null;
	private ArrayList<Comment> discussResult;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(statetTimer!=null) statetTimer.cancel();//再次启动时先停掉原来的定时器，只留一个
		statetTimer=new Timer();
		// The TimerTask runs on the Timer's own background thread, first after 10 000 ms and then
		// every 30 000 ms.
		statetTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				getAllDiscussState();
			}
		}, 10*1000, 30*1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Returns as soon as the request is queued, so the returned list is still empty; the callback
	 * fills that same list later. Each poll replaces discussResult with a fresh list.
	 */
	private ArrayList<Comment> getAllDiscussState() {
		discussResult=new ArrayList<Comment>();
		RequestQueue mQueue=((LocationApplication)getApplicationContext()).mRequestQueue;
		Map<String, String> requestmap=new HashMap<String, String>();
		requestmap.put("type", "updateComment");//添加type键值对
		
		Log.i("info","sendDiscussionBroadcrast+UPLOAD");
		JsonArrayPostRequest arrayrequest=new JsonArrayPostRequest("http://203.0.113.1/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				try {
					// An empty array, or entries whose "isSuccess" is not "true", produce no
					// broadcast. A missing key throws JSONException, which ends the loop and skips
					// broadcasting for that batch.
					if(response.length()!=0)
					{
					for(int i=0;i<response.length();i++){
						JSONObject discussObject=response.getJSONObject(i);
						if(discussObject.getString("isSuccess").equals("true"))
						    {
							Comment comment=new Comment();
							comment.setCommentid(discussObject.getString("discid"));
							comment.setPublisher(discussObject.getString("publisName"));
							comment.setCommenttext(discussObject.getString("message"));
							discussResult.add(comment);
						    }
					}
					if(discussResult.size()!=0)
					{
						sendDiscussionBroadcrast(discussResult);
					}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, requestmap);
		UserInfoUtil infoUtil=new UserInfoUtil(this);
		// The cookie is read again from UserInfoUtil on every poll rather than cached.
		arrayrequest.setSendCookie(infoUtil.getCookie());
		mQueue.add(arrayrequest);
		return discussResult;
		
	}
	/**
	 * Builds "month/day h:m:s" with no zero padding; Time.month is 0-based, hence the +1. Example:
	 * 5 March at 09:07:03 gives "3/5 9:7:3".
	 */
	private String getCurrentTime(){
		Time t=new Time();
		t.setToNow();
		String hh=String.valueOf(t.hour);
		String mm=String.valueOf(t.minute);
		String ss=String.valueOf(t.second);
		String day=String.valueOf(t.monthDay);
		String month=String.valueOf(t.month+1);
		String tmpDay=month+"/"+day;
		String tmpHHMM=hh+":"+mm+":"+ss;
		return tmpDay+" "+tmpHHMM;
	}

	/**
	 * Sends one broadcast per comment, each carrying the total count, so three new comments give
	 * three intents that all have num "3". Because the receiver reuses notification id 1, the last
	 * comment sent is the one that stays shown.
	 */
	private void sendDiscussionBroadcrast(ArrayList<Comment> addcomments) {
		for(Comment comment:addcomments){
			Intent intent=new Intent(Contant.DISCUSSIONSTATE_ACTION);
			String time=getCurrentTime();
			bundle=new Bundle();
			bundle.putString("state", Contant.DISCUSSCHANGE);
			bundle.putString("time", time);
			bundle.putString("num", String.valueOf(addcomments.size()));//新评论条数
			bundle.putString("name", comment.getPublisher());
			bundle.putString("text", comment.getCommenttext());
			intent.putExtras(bundle);
			Log.i("info", "sendDiscussionBroadcrast+text="+comment.getCommenttext());
			sendBroadcast(intent);
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future ticks; a request already in the Volley queue can still deliver
		// its callback.
		statetTimer.cancel();
	}

}
