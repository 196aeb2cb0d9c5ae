/*
 * Registers a new account by phone number in two server round trips. The get-code button posts a
 * "verify" request. On success it stores the code returned in Message and starts TimerThread,
 * whose countdown in count blocks further requests. The register button requires the agreement
 * checkbox (tracked in FLAG), non-empty fields, an 11-character phone, matching passwords, and an
 * entered code equal to the stored one; it then fills map and posts a "register" request, and
 * success opens Login_Activity. initView must run first in onCreate because the other three
 * methods attach listeners to the views it finds.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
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

public class Register_Activity extends Activity {
	private CheckBox ck_protocol;
	private EditText et_phone, et_password, et_checkPassword, et_checkNumber;
	private Button btn_Register;
	private Button btn_CheckNumber;
	private TextView tv_protocol;
	private String userId, inputcheck_Number;
	private String password, rpassword, check_Number;
	/**
	 * Mirrors the agreement checkbox; only the checkbox's change listener updates it.
	 */
	private boolean FLAG = false;
	/**
	 * False while a countdown runs; TimerThread sets it back to true when count reaches 0.
	 */
	private boolean CLICKFLAG = true;
	private static int SUCCESS = 291;
	public static int ERROR = 1110;
	public static int FAILURE = 1929;
	/**
	 * Seconds left before another code request is allowed, with 0 meaning none pending;
	 * TimerThread writes it and the click handler on the main thread reads it.
	 */
	private int count = 0;
	private TimerThread timerThread;
	/**
	 * Body of the register request; each valid submit overwrites the same keys, so values from an
	 * earlier attempt are replaced.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		check();
		getCheckNumber();
		register();
	}

	public void initView() {
		btn_Register = (Button) findViewById(R.id.register);
		btn_CheckNumber = (Button) findViewById(R.id.get_check_number);
		et_checkNumber = (EditText) findViewById(R.id.check_number);
		et_phone = (EditText) findViewById(R.id.res_phone);
		et_password = (EditText) findViewById(R.id.psssowrd);
		et_checkPassword = (EditText) findViewById(R.id.check_password);
		ck_protocol = (CheckBox) findViewById(R.id.agree);
		tv_protocol = (TextView) findViewById(R.id.protocol);
		tv_protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Register_Activity.this,
						Protocol_Activity.class));
			}
		});
	}

	public void getCheckNumber() {
		btn_CheckNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// count 不为 0 时仍在倒计时中
				if (count == 0) {
					String phoneNember = et_phone.getText().toString();
					int numberlength = phoneNember.length();
					// Only the length is checked here, so any 11 characters pass.
					if (phoneNember != "" && numberlength == 11) {
						HashMap<String, String> checkMap = new HashMap<String, String>();
						checkMap.put("type", "verify");
						checkMap.put("id", phoneNember);
						checkMap.put("tui", "1");
						checkMap.put("sort", "abcd");
						checkMap.put("token", "abcd");
						// Each code request creates its own request queue instead of sharing one.
						RequestQueue queue = Volley
								.newRequestQueue(Register_Activity.this);
						JsonObjectPostRequest request = new JsonObjectPostRequest(
								Request.Method.POST,
								"http://203.0.113.10/Register.aspx?",
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										try {
											// 服务器回复失败时，Message 是它的话，不是验证码
											if (!response.getString("IsSuccess").equals("true")) {
												PromptUtil.showToast(Register_Activity.this,
														response.getString("Message"));
												return;
											}
											// The returned code is kept in check_Number and
											// compared locally with what the user types when
											// registering.
											check_Number = response
													.getString("Message");
											PromptUtil.showToast(
													Register_Activity.this,
													"获取验证码成功,请耐心等待");
											// The countdown starts only after a successful reply,
											// so a failed or unanswered request leaves the button
											// usable at once.
											timerThread = new TimerThread();
											timerThread.start();
											CLICKFLAG = false;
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
					} else {
						Toast.makeText(Register_Activity.this, "手机号不正确",
								Toast.LENGTH_LONG).show();
					}

				} else {
					// With 42 seconds left, for example, the toast reads "42秒后重新获取!".
					String text = count + "秒后重新获取!";
					Toast.makeText(Register_Activity.this, text,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public boolean check() {
		ck_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked)
					FLAG = true;
				else
					FLAG = false;
			}
		});
		// The returned value is FLAG at the moment of the call, before any checkbox change; later
		// changes are seen only through FLAG itself.
		return FLAG;
	}

	public void register() {
		btn_Register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				userId = et_phone.getText().toString();
				inputcheck_Number = et_checkNumber.getText().toString();
				password = et_password.getText().toString();
				rpassword = et_checkPassword.getText().toString();
				// Checks run in order: agreement, empty fields, phone length, code fetched,
				// passwords equal, code matches; e.g. all fields filled with no code requested yet
				// gives "验证码有误".
				if (FLAG) {
					if (userId.equals("") || inputcheck_Number.equals("")
							|| password.equals("") || rpassword.equals(""))
						PromptUtil.showToast(Register_Activity.this, "信息不能为空");
					else {
						if (userId != "" && userId.length() == 11) {
							if (check_Number == null)
								PromptUtil.showToast(Register_Activity.this,
										"验证码有误");
							else if (!password.equals(rpassword))
								PromptUtil.showToast(Register_Activity.this,
										"两次密码不相符");
							else if (!inputcheck_Number.equals(check_Number)) {
								Log.i("info", "Register_Activity__check_Number mismatch");
								PromptUtil.showToast(Register_Activity.this,
										"验证码不正确");
							} else {
								// The verified code goes as ver, and the password is sent twice,
								// as pw and rpw.
								map.put("id", userId);
								map.put("ver", inputcheck_Number);
								map.put("pw", password);
								map.put("rpw", rpassword);
								map.put("abc", "123");
								map.put("sort", "abcd");
								map.put("token", "abcd");
								map.put("type", "register");
								upToregister();
							}
						} else
							Toast.makeText(Register_Activity.this, "手机号不正确",
									Toast.LENGTH_LONG).show();
					}
				} else {
					PromptUtil.showToast(Register_Activity.this, "请认真阅读服务条款并同意 ！");
				}
			}
		});
	}

	private void upToregister() {
		RequestQueue queue = Volley.newRequestQueue(Register_Activity.this);
		JsonObjectPostRequest request = new JsonObjectPostRequest(
				Request.Method.POST, "http://203.0.113.10/Register.aspx?",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The server's Message is shown on both outcomes; only IsSuccess
							// "true" moves on to the login screen.
							PromptUtil.showToast(Register_Activity.this,
									response.getString("Message"));
							if (response.getString("IsSuccess").equals("true")) {
								startActivity(new Intent(Register_Activity.this,Login_Activity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, map);
		queue.add(request);
	}

	/**
	 * Runs off the main thread and only counts down; it does not change the button's text.
	 */
	class TimerThread extends Thread {
		@Override
		public void run() {
			// 60 秒倒计时，结束后恢复获取验证码按钮
			count = 60;
			while (count != 0) {
				count--;
				if (count == 0) {
					// The button is made clickable again as soon as count hits 0, one sleep before
					// the thread ends.
					CLICKFLAG = true;
					btn_CheckNumber.setClickable(CLICKFLAG);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
