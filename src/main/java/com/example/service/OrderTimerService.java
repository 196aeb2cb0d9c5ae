/*
 * Polls the server every 10 s for order and comment updates and turns any changes into broadcasts.
 * One Timer, recreated on each start, runs getAllOrderState and then getAllDiscussState. Each
 * method queues a Volley POST only when UserInfoUtil returns a cookie. The order callback checks
 * the "single" and "accept" sections and sends an ORDERSTATE_ACTION broadcast for each section
 * that reports messages. The comment callback sends one DISCUSSIONSTATE_ACTION broadcast that sums
 * up all new comments.
 */
package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.android.volley.toolbox.JsonObjectPostRequest;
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

public class OrderTimerService extends Service {
	
	
	private Timer statetTimer;
	/**
	 * Holds the keys "publish" and "receive". The response callback fills it after
	 * getAllOrderState has already returned.
	 */
	private Map<String, String> orderResult;
	private Bundle bundle=null;
	/**
	 * Shared by both polls and overwritten by each of them.
	 */
	private String cookie;
	private ArrayList<Comment> discussResult;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(statetTimer!=null) statetTimer.cancel();//再次启动时先停掉原来的定时器，只留一个
		statetTimer=new Timer();
		// Both requests are queued on the same tick, order first and then comments, and their
		// responses arrive independently. The first run is after 10 s, then every 10 s.
		statetTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
			     getAllOrderState();
			     getAllDiscussState();
				
			}
		}, 10*1000,10*1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Returns the map right away, still empty; it is filled when the response arrives. Without a
	 * cookie nothing is queued and the map stays empty.
	 */
	public Map<String,String> getAllOrderState(){
		orderResult=new HashMap<String, String>();
		RequestQueue mQueue=((LocationApplication)getApplicationContext()).mRequestQueue;
		Map<String, String> requestmap=new HashMap<String, String>();
		requestmap.put("type", "order_state");//添加type键值对
		
		JsonObjectPostRequest jsonrequest=new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.1/",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JSONObject publishOrderjs;
						JSONObject receiveOrderjs;
						try {
							// Both sections must be present. A missing "single" or "accept" throws
							// JSONException and skips everything after it, including the receive
							// branch.
							publishOrderjs = response.getJSONObject("single");
							receiveOrderjs = response.getJSONObject("accept");
							String publishState=publishOrderjs.getString("IsSuccess");
							String receiveState=receiveOrderjs.getString("IsSuccess");
							// "false" records no change. "true" with an empty "Message" array
							// records and sends nothing. Any other value is ignored. This response
							// uses "IsSuccess" and "Message", while the comment response uses
							// lowercase "isSuccess".
							if(publishState.equals("false")){
								orderResult.put("publish", Contant.NOCHANGE);
							}else if(publishState.equals("true")){
								Log.i("info","OrderTimerService-response="+getCurrentTime()+"/n"+response.toString());
								// Only whether the array is non-empty matters: one broadcast is
								// sent however many messages it holds, and their contents are
								// never read.
								JSONArray messages=publishOrderjs.getJSONArray("Message");
								if(messages.length()==0){
								}else{
									orderResult.put("publish", Contant.PUBLISHCHANGE);
									sendOrderPulishBroadcrast();
								}
							}
							// The no-change case for the receive side stores a literal text here
							// rather than Contant.NOCHANGE.
							if(receiveState.equals("false")){
								orderResult.put("receive", "订单无更新");
							}else if(receiveState.equals("true")){
								JSONArray messages=receiveOrderjs.getJSONArray("Message");
								if(messages.length()==0){
								}else{
									orderResult.put("receive", Contant.RECEIVECHANGE);
									sendOrderReceiveBroadcrast();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
									
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						
					}
				}, requestmap);
		cookie=new UserInfoUtil(this).getCookie();
		// With no stored cookie the request is built but never queued, so no callback runs on this
		// tick.
		if(cookie!=null){
		     jsonrequest.setSendCookie(cookie);
		     mQueue.add(jsonrequest);
		}
		
		return orderResult;
		
	}
	/**
	 * Follows the same pattern as getAllOrderState, with type "commentUpdate" and "discoverID"
	 * read as the comment id.
	 */
	private ArrayList<Comment> getAllDiscussState() {
		discussResult=new ArrayList<Comment>();
		RequestQueue mQueue=((LocationApplication)getApplicationContext()).mRequestQueue;
		Map<String, String> requestmap=new HashMap<String, String>();
		requestmap.put("type", "commentUpdate");//添加type键值对
		JsonArrayPostRequest arrayrequest=new JsonArrayPostRequest("http://203.0.113.1/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				try {
					if(response.length()!=0)
					{
					for(int i=0;i<response.length();i++){
						JSONObject discussObject=response.getJSONObject(i);
						// Entries whose "isSuccess" is not "true" are skipped. A JSONException on
						// any entry drops the rest of the batch without broadcasting.
						if(discussObject.getString("isSuccess").equals("true"))
						    {
							Comment comment=new Comment();
							comment.setCommentid(discussObject.getString("discoverID"));
							comment.setPublisher(discussObject.getString("publisName"));
							comment.setCommenttext(discussObject.getString("message"));
							discussResult.add(comment);
						    }
					}
					// This check guards sendDiscussionBroadcrast, which reads element 0.
					if(discussResult.size()!=0){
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
		cookie=new UserInfoUtil(this).getCookie();
		if(cookie!=null){
		     arrayrequest.setSendCookie(cookie);
		     mQueue.add(arrayrequest);
		}
		return discussResult;
		
	}
	/**
	 * Same unpadded "month/day h:m:s" format; for example, 5 March at 09:07:03 gives "3/5 9:7:3".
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
	 * The two order senders differ only in the "state" value, which OrderBroadcast shows as the
	 * notification text.
	 */
	private void sendOrderPulishBroadcrast() {
		
		Intent intent=new Intent(Contant.ORDERSTATE_ACTION);
		String time=getCurrentTime();
		bundle=new Bundle();
		bundle.putString("state", Contant.PUBLISHCHANGE);
		bundle.putString("time", time);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		
	}


	private void sendOrderReceiveBroadcrast() {
		
		Intent intent=new Intent(Contant.ORDERSTATE_ACTION);
		String time=getCurrentTime();
		bundle=new Bundle();
		bundle.putString("state", Contant.RECEIVECHANGE);
		bundle.putString("time", time);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		
	}
	/**
	 * Sends exactly one broadcast per batch: "num" is the batch size, and name and text come from
	 * the first comment. Example: four new comments give num "4" plus the first comment's
	 * publisher and text. The list passed in must not be empty.
	 */
	private void sendDiscussionBroadcrast(ArrayList<Comment> addcomments) {
		int listSize=addcomments.size();
		Comment comment=addcomments.get(0);
		Intent intent=new Intent(Contant.DISCUSSIONSTATE_ACTION);
		String time=getCurrentTime();
		bundle=new Bundle();
		bundle.putString("state", Contant.DISCUSSCHANGE);
		bundle.putString("time", time);
		bundle.putString("num", String.valueOf(listSize));
		bundle.putString("name", comment.getPublisher());
		bundle.putString("text", comment.getCommenttext());
		intent.putExtras(bundle);
		sendBroadcast(intent);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops future ticks; requests already queued still complete.
		statetTimer.cancel();
	}

}
