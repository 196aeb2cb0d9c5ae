/*
 * Collects a phone number and password, sends them with fixed login fields as the parameter map of
 * a Volley POST, and on a successful JSON reply stores the returned cookie and opens MainActivity.
 * onClick drives the flow: it fills the shared map, shows the progress dialog, builds the request
 * queue on an HttpClient stack the first time, and queues the request. The response and error
 * listeners both close the dialog. The register and forgot-password links only start their own
 * activities, and pressing back also lands on MainActivity.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.Volley;
import com.example.customView.CustomProgressDialog;
import com.example.dialogUtil.PromptUtil;
import com.example.util.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Activity implements View.OnClickListener {

	private EditText et_phone, et_pwd;
	private Button btn_login, btn_register;
	private TextView tv_forget_pwd;
	private String phone;
	private String pwd;
	private CustomProgressDialog progressDialog = null;
	private UserInfoUtil userShared;
	private int SUCCESS = 291;
	private int ERROR = 1110;
	/**
	 * Reused across clicks: each login click overwrites the same six keys, so nothing from an
	 * earlier attempt is left behind.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private RequestQueue queue;//收集登录 Cookie 的请求队列，每个界面只建一个
	
	/**
	 * Shows msg.obj as a short toast only when msg.what is 291; every other code is ignored.
	 */
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 291:
			Toast.makeText(this, msg.obj + "", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	};

	// ---------------------------------------onCreate方法---------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userShared = new UserInfoUtil(this);
		et_phone = (EditText) findViewById(R.id.user_phone);
		et_pwd = (EditText) findViewById(R.id.user_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_password);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
	}

	// ---------------------------------------onClick方法---------------------------------------
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			phone = et_phone.getText().toString();
			pwd = et_pwd.getText().toString();
			// The map is filled before the empty check, so a click with an empty field still
			// overwrites the keys even though nothing is sent.
			map.put("id", phone);
			map.put("pw", pwd);
			map.put("checked", "true");
			map.put("sort", "abcd");
			map.put("token", "abcd");
			map.put("type", "login");
			// Only the exact empty string counts as empty, so whitespace-only input passes and is
			// sent.
			if (!phone.equals("") && !pwd.equals("")) {
				startProgressDialog();
				// Built only on the first valid login click; later attempts reuse this queue and
				// its cookie store, so cookies set by earlier responses go out with later
				// requests.
				if (queue == null) {
					@SuppressWarnings("deprecation")
					DefaultHttpClient httpClient = new DefaultHttpClient();
					CookieStore cookieStore = new BasicCookieStore();
					httpClient.setCookieStore(cookieStore);
					HttpStack httpStatck = new HttpClientStack(httpClient);
					queue = Volley.newRequestQueue(this, httpStatck);
				}
				JsonObjectPostRequest request = new JsonObjectPostRequest(
						Request.Method.POST, "http://203.0.113.1/Login.aspx?",
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									PromptUtil.showToast(Login_Activity.this , response.getString("Message"));
								    // The message toast appears before this check, so it shows on
								    // both outcomes; success means IsSuccess is exactly the string
								    // "true", compared case-sensitively.
								    if (response.getString("IsSuccess").equals("true")) {
										stopProgressDialog();
										// The cookie comes from the JSON body, not the HTTP
										// headers, and is stored through UserInfoUtil, where
										// MainActivity reads it on creation.
										final String cookieResponse = response.getString("Cookie");
										userShared.putCookie(cookieResponse);
										Intent intent = new Intent(Login_Activity.this, MainActivity.class);
										// CLEAR_TOP removes any activities above an existing
										// MainActivity in the task; finish() then closes this
										// screen as well.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										Login_Activity.this.finish();
									} else {
										stopProgressDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
						} , new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								stopProgressDialog();
								PromptUtil.showToast(Login_Activity.this, "登录失败,请检查网络");
							}
						} , map);
				queue.add(request);
			}else {
				PromptUtil.showToast(this, "信息不能为空");
			}
			break;

		case R.id.btn_register:
			startActivity(new Intent(this, Register_Activity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, Forget_pwd_Activity.class));
			break;
		default:
			break;
		}
	}

	// ---------------------------------------onBackPressed方法---------------------------------------
	public void onBackPressed() {
		// super finishes this activity first, then MainActivity is started, so leaving login
		// always ends on the main screen.
		super.onBackPressed();
		startActivity(new Intent(Login_Activity.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	// ---------------------------------------对话框---------------------------------------
	private void startProgressDialog() {
		// Created only when missing; stopProgressDialog nulls the field, so each login attempt
		// after a dismissal gets a fresh dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

}
