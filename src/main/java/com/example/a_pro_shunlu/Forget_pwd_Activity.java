/*
 * Resets a password by phone number in two steps against the Login.aspx endpoint. The first button
 * posts type=send for an 11-character id, stores the code the server returns in checkver and
 * starts a 60-second countdown in count; during the countdown, further taps only show the
 * remaining seconds. The submit button validates all fields locally, including comparing the typed
 * code with checkver, then posts type=cpwd and, on success, opens Login_Activity and closes this
 * screen. count and CLICKFLAG are shared between the UI thread and the countdown thread.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.Volley;
import com.example.dialogUtil.PromptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_pwd_Activity extends Activity{

	private EditText et_id;
	private EditText et_ver;
	private EditText et_new_pwd;
	private EditText et_rpwd;
	private Button btn_getver;
	private Button btn_submit;
	private String  id;
	private String 	checkver;
	private String 	inputcheckver;
	private String 	new_pwd;
	private String 	rnew_pwd;
	
	private	Map<String,String> resetmap=new HashMap<String,String>();
	/**
	 * Set to false once a code is obtained and back to true when the countdown ends; the gate the
	 * click handler actually checks is count.
	 */
	private	boolean CLICKFLAG=true;
	private TimerThread timerThread;
	/**
	 * Zero means no countdown is running, so a code may be requested; the countdown thread sets it
	 * to 60 and lowers it once per second.
	 */
	private int count=0;//定时器用的
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd);
		innitView();
		
		onGetCheckNumber();
		onChangePass();
	}

	public void innitView()
	{
		et_id=(EditText)findViewById(R.id.et_f_id);
		et_ver=(EditText)findViewById(R.id.et_ver);
		et_new_pwd=(EditText)findViewById(R.id.et_new_pwd);
		et_rpwd=(EditText)findViewById(R.id.et_rpwd);
		btn_getver=(Button)findViewById(R.id.btn_getver);
		btn_submit=(Button)findViewById(R.id.fp_btn_submit);
	}
	
	//获取验证码
	public void onGetCheckNumber()
	{
		btn_getver.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// Example: tapping while count is 42 shows "42秒后重新获取!" instead of sending another
				// request.
				if(count==0)
				{
							id=et_id.getText().toString();
							int numberlength=id.length();
							if(id != "" &&numberlength==11)
							{	
									Map<String,String> checkMap=new HashMap<String,String>();
									checkMap.put("type", "send");
									checkMap.put("id", id);
									checkMap.put("tui", "1");
									checkMap.put("sort", "abcd");
									checkMap.put("token", "abcd");
									RequestQueue queue=Volley.newRequestQueue(Forget_pwd_Activity.this);
									JsonObjectPostRequest request=new JsonObjectPostRequest(Request.Method.POST, 
											"http://203.0.113.1/Login.aspx?",
											new Response.Listener<JSONObject>()
											{
												@Override
												public void onResponse(JSONObject response) {
													try {
														// 服务器回复失败时，Message 是它的话，不是验证码
														if (!response.getString("IsSuccess").equals("true")) {
															PromptUtil.showToast(Forget_pwd_Activity.this, response.getString("Message"));
															return;
														}
														// The verification code is kept on the client;
														// submit compares the user's entry against it before
														// any reset request is sent.
														checkver = response.getString("Message");
														PromptUtil.showToast(Forget_pwd_Activity.this,"验证码获取成功,请耐心等待");
															//验证码获取成功后，验证码倒计时
															timerThread=new TimerThread();
															timerThread.start();
														CLICKFLAG=false;
													} catch (JSONException e) {
															e.printStackTrace();
													}
																								
												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
												
												}
									}, checkMap);
									queue.add(request);	
							}
							else
							{
								Toast.makeText(Forget_pwd_Activity.this,"手机号不正确", Toast.LENGTH_LONG).show();
							}
				}
				else
				{
					String text=count+"秒后重新获取!";
					Toast.makeText(Forget_pwd_Activity.this,text, Toast.LENGTH_SHORT).show();
				}
		}});
	}
	
	//设置新密码

	public void onChangePass()
	{
			btn_submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
						id = et_id.getText().toString();
						int numberlength=id.length();
						inputcheckver=et_ver.getText().toString();
						new_pwd=et_new_pwd.getText().toString();
						rnew_pwd=et_rpwd.getText().toString();
						
					//各项信息校验
					if(id.equals("")||"".equals(inputcheckver)||new_pwd.equals("")||rnew_pwd.equals(""))
					{
						PromptUtil.showToast(Forget_pwd_Activity.this,"信息不能为空");
					}
					else if (id == "" || numberlength>11||numberlength<11) 
					{	
						Toast.makeText(Forget_pwd_Activity.this,"手机号不正确", Toast.LENGTH_LONG).show();
					}
					else if (checkver==null) 
					{
						Toast.makeText(Forget_pwd_Activity.this,"验证码有误", Toast.LENGTH_LONG).show();
					}
					else if (new_pwd==null) 
					{
						Toast.makeText(Forget_pwd_Activity.this,"新密码不能为空", Toast.LENGTH_LONG).show();
					}
					else if(!rnew_pwd.equals(new_pwd))
					 {
						Toast.makeText(Forget_pwd_Activity.this,"两次密码不相符", Toast.LENGTH_LONG).show();
					 }
					else if(!inputcheckver.equals(checkver))
					{
						Toast.makeText(Forget_pwd_Activity.this,"验证码不正确", Toast.LENGTH_LONG).show();
					}
					else
					{
						// resetmap is a field reused on every submit; each put overwrites the same
						// keys, so nothing from an earlier attempt lingers.
						resetmap.put("id", id);
						resetmap.put("ver", inputcheckver);
						resetmap.put("pwd", new_pwd);
						resetmap.put("rpwd", rnew_pwd);
						resetmap.put("abc","123");
						resetmap.put("type", "cpwd");
						Log.i("info","Forget_pwd_Activity___id="+id);
						upTorchange(resetmap);
					}
				}
		});
	}
	
	private void upTorchange(Map<String,String> map) {
		RequestQueue queue=Volley.newRequestQueue(this);
		JsonObjectPostRequest request=new JsonObjectPostRequest(Request.Method.POST, 
				"http://203.0.113.1/Login.aspx?",
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response) {
						try {
							PromptUtil.showToast(Forget_pwd_Activity.this, response
									.getString("Message"));
							// The server's Message is shown whether or not the reset succeeded;
							// only IsSuccess equal to "true" moves on to the login screen.
							if (response.getString("IsSuccess").equals("true")) {
								startActivity(new Intent(Forget_pwd_Activity.this,
										Login_Activity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
									
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("info","Forget_pwd_Activity___errorresult="+error.toString());
					}
		}, map);
		queue.add(request);
	}
	
	
	/**
	 * Runs about 59 seconds: count starts at 60 and is decremented before each one-second sleep,
	 * so it reaches 0 after 59 sleeps, and one more sleep passes before the loop ends.
	 */
	class TimerThread extends Thread {
		@Override
		public void run() {
			count = 60;
			while (count != 0) {
				count--;
				if(count==0)
				{
					CLICKFLAG=true;
					btn_getver.setClickable(CLICKFLAG);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
