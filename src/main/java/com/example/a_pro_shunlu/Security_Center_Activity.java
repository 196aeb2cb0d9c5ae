/*
 * Lets a logged-in user change the account password. onCreate binds three password fields and the
 * submit button. onClick checks that the two new entries match, then posts all three entries
 * through Volley with the stored session cookie. A reply whose IsSuccess field is the string
 * "true" opens Login_Activity with the back stack above it cleared and closes this screen; any
 * other reply only shows the server's Message text.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.util.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心页面
 *
 */
public class Security_Center_Activity extends Activity implements OnClickListener
{
	private Button btn_submit;
	private EditText et_old,et_new,et_renew;
	private ActionBar bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		bar = getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		// The title string starts with a tab and a bar character before the page name.
		bar.setTitle("	|	安全中心");
		bar.setHomeButtonEnabled(true);
		// Together with the home case in onOptionsItemSelected, this makes the action bar's up
		// arrow close the screen.
		bar.setDisplayHomeAsUpEnabled(true);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_old = (EditText) findViewById(R.id.et_old_pwd);
		et_new = (EditText) findViewById(R.id.et_new_pwd);
		et_renew = (EditText) findViewById(R.id.et_rnew_pwd);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_submit:
				String oldpass = et_old.getText().toString();
				String newpass = et_new.getText().toString();
				String rnewpass = et_renew.getText().toString();
				
				// The form is built before the match check, so both new entries are sent even
				// though they must be equal. Empty fields are not rejected here and go out as
				// empty strings.
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "changepwd");
				map.put("old",oldpass);
				map.put("c_new",newpass);
				map.put("c_renew",rnewpass);
				// Only an exact string match sends a request; for example "abc" and "abc " differ,
				// so the mismatch toast is shown instead.
				if(newpass.equals(rnewpass))
				{
					// A new request queue is created on every submit.
					RequestQueue queue = Volley.newRequestQueue(this);
					JsonObjectPostRequest jsonObjectRequest = null;
					jsonObjectRequest = new JsonObjectPostRequest
							(Request.Method.POST, "http://203.0.113.1/", new Response.Listener<JSONObject>()
							{
								@Override
								public void onResponse(JSONObject response)
								{
									try
									{
										PromptUtil.showToast(Security_Center_Activity.this,response.getString("Message"));
										// The flag is compared as text, so "false" or any other
										// value keeps the user here. A reply missing Message or
										// IsSuccess throws JSONException, which is only printed.
										if(response.getString("IsSuccess").equals("true"))
										{
											startActivity(new Intent(Security_Center_Activity.this, Login_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
											Security_Center_Activity.this.finish();
										}
										else
										{
											return;
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}, 
							new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
								}
							}, 
							map);
					// The cookie from UserInfoUtil ties this request to the current login session.
					jsonObjectRequest.setSendCookie(new UserInfoUtil(this).getCookie());
					queue.add(jsonObjectRequest);
				}
				else
				{
					Toast.makeText(this, "两次密码不相同!", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// android.R.id.home is the id the action bar's up arrow reports.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
