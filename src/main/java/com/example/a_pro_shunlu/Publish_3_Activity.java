/*
 * Final step of publishing an order: it takes the request parameters gathered earlier from the
 * "person" extra, adds the reward cash and score, and posts them to the server. The seek bar
 * listener and onClick both write into the same map that initView pulls out of PersonUtil, and
 * that map is sent unchanged as the POST body. On a successful reply, the server's order id and
 * several map values are forwarded to Publish_Success_Activity and this screen closes; on failure
 * only a toast is shown. A progress dialog covers the time from passing validation to the server
 * reply.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.baiduUtils.LocationApplication;
import com.example.customView.CustomProgressDialog;
import com.example.customView.ScoreSeekBar;
import com.example.dialogUtil.PromptUtil;
import com.example.util.PersonUtil;
import com.example.util.UserInfoUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Publish_3_Activity extends Activity implements View.OnClickListener{
	private ActionBar actionBar;
	private ImageButton back_imgButton;
	private Button btn_submit;
	
	private EditText et_cash,et_score;
	private String cash;
	private ScoreSeekBar seekBar;
	private int score;
	private static String URL;
	private String title="	|	上一步"; 
	/**
	 * Parameter map taken from the passed PersonUtil; it accumulates every value the earlier steps
	 * and this screen add, and is the exact body of the publish request.
	 */
	private Map<String,String> map;
	private PersonUtil person;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Supplies the session cookie attached to the publish request.
	 */
	public UserInfoUtil userShared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = this.getActionBar();
		// The action bar is hidden; the layout provides its own back button instead.
		actionBar.hide();
		setContentView(R.layout.publish_3);
		initView();
		userShared = new UserInfoUtil(this);
		// seekBar must be assigned here, because onClick reads its progress directly.
		seekBar = (ScoreSeekBar)findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
								
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// 悬赏积分随滑动条同步到请求参数
				map.put("score",String.valueOf(progress));
			}
			
		});
		
		
	}
	
	public void initView(){
		et_cash = (EditText)findViewById(R.id.et_cash);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// If the "person" extra is absent, getMap is called on null and the activity fails while
		// starting.
		PersonUtil person = (PersonUtil)getIntent().getSerializableExtra("person");
		map = person.getMap();
		
		// URL is static, so all instances share it; it is assigned before any submit can happen.
		URL = "http://203.0.113.10/?";
		back_imgButton = (ImageButton)findViewById(R.id.publish_3_backImage);
		back_imgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_submit:
			 // cash and type go into the map before validation, so a rejected submit still leaves
			 // them there for the next attempt.
			 cash = et_cash.getText().toString();
			 map.put("cash",cash);
			 map.put("type", "submit");
			 score = seekBar.getProgress();
			 // Validation order is empty cash first, then score below 5; e.g. cash "10" with
			 // progress 3 shows the score toast and sends nothing.
			 if(cash.equals("")){
				 PromptUtil.showToast(this, "请填写完整");
			 }else if(score<5){
				 PromptUtil.showToast(this, "悬赏积分不能小于5分哦！");
			 }else{
				 startProgressDialog();
				 publishOrder();
			 }
			 break;
		default:
			break;
		}
		
	}
	private void publishOrder(){
		// The shared Volley queue lives on the application object, so the app's Application class
		// must be LocationApplication.
		RequestQueue queue = ((LocationApplication)getApplicationContext()).mRequestQueue;
		JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST,URL,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					stopProgressDialog();
					// IsSuccess is compared as a string; a value other than "true" or "false" only
					// dismisses the dialog.
					if(response.getString("IsSuccess").equals("true")){
						// On success Message is an object carrying msg and id; on failure it is
						// read as a plain string.
						JSONObject resultObj = response.getJSONObject("Message");
						PromptUtil.showToast(Publish_3_Activity.this,
								resultObj.getString("msg"));
						String orderid = resultObj.getString("id");
						Intent intent = new Intent(Publish_3_Activity.this,Publish_Success_Activity.class);
						intent.putExtra("id", orderid);
						intent.putExtra("item_name", map.get("item_name"));
						// The address is read from the "iget_address" key but forwarded as
						// "address"; "reward" is the cash just typed.
						intent.putExtra("address", map.get("iget_address"));
						intent.putExtra("time", map.get("time"));
						intent.putExtra("reward", map.get("cash"));
						startActivity(intent);
						finish();
					}else if(response.getString("IsSuccess").equals("false")){
						PromptUtil.showToast(Publish_3_Activity.this,
								response.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				error.printStackTrace();
				PromptUtil.showToast(Publish_3_Activity.this, "发布失败,请检查网络");
			}
		},map);
		
		String cookie = userShared.getCookie();
		if(cookie!=null)
		request.setSendCookie(cookie);
		queue.add(request);
	}
	/**
	 * Reuses an existing dialog; stopProgressDialog nulls the field, so the next submit creates a
	 * fresh one.
	 */
	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);			
		}
		progressDialog.show();
	}
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
