/*
 * Collects the first part of an order (item name, delivery time, price, notes and a transport
 * choice) and hands it to Publish_2_Activity. A date popup fills the time field and rejects picks
 * less than two hours ahead. The spinner listener keeps the transport string current. The next
 * button copies the fields into the map, checks them on a worker thread and posts the result to
 * the handler. The handler then either shows a toast or starts the next screen with person as the
 * "person" extra.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customView.My_DateSelector;
import com.example.dialogUtil.PromptUtil;
import com.example.util.PersonUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Publish_1_Activity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private EditText et_item_name, et_price, et_other;
	private TextView tv_time;
	private Spinner sp_transport;
	private Button btn_next;
	private ActionBar actionBar;
	private My_DateSelector datePopupWindow;
	private int mScreenWidth, mScreenHeight;
	private ImageButton back_imgButton;
	private PersonUtil person;
	private LinearLayout pu_1;
	/**
	 * Holds the order's field values; person is built from this same map object in initView, and
	 * the next button fills it before person is sent on.
	 */
	private Map<String, String> map=new HashMap<String, String>();
	private String item_name,time,price,other,transport;
	private String title = "\t|\t返回";
	/**
	 * Belongs to the thread that created the activity, so the worker thread's checks reach the UI
	 * through it: what 291 shows msg.obj as a toast, and what 1110 starts the next screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 291:
				Toast.makeText(Publish_1_Activity.this, msg.obj + "",
						Toast.LENGTH_SHORT).show();
				break;
			case 1110:
				Intent intent = new Intent(Publish_1_Activity.this,Publish_2_Activity.class);
				Bundle data=new Bundle();
				data.putSerializable("person", person);
				intent.putExtras(data);
				startActivity(intent);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.publish_1);
		pu_1=(LinearLayout) findViewById(R.id.pu_1);
		initView();
	}

	public void initView() {
		et_item_name = (EditText) findViewById(R.id.et_item_name);
		tv_time = (TextView) findViewById(R.id.time);
		et_price = (EditText) findViewById(R.id.et_price);
		et_other = (EditText) findViewById(R.id.et_other);
		sp_transport = (Spinner) findViewById(R.id.transport);
		sp_transport.setOnItemSelectedListener(this);
		btn_next = (Button) findViewById(R.id.btn_next_1);
		btn_next.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		// Created once, before any field is written; each next click only puts entries under the
		// same five keys, so repeated clicks overwrite rather than add.
		person=new PersonUtil(map);
		// 获取手机屏幕宽度高度
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		datePopupWindow = new My_DateSelector(this,
				new My_DateSelector.PopupCallback() {
					@Override
					public void finish() {
						String date = datePopupWindow.getDate();
						String time = datePopupWindow.getTime();
						int day=datePopupWindow.getDay();
						Log.d("day", day+"================");
						// 选的日期和时间（即送出的 time）须比现在晚两个小时以上
						Date picked=new SimpleDateFormat("yyyy/M/d H:m").parse(date + " " + time, new ParsePosition(0));
						// Two hours is 7,200,000 ms. Picking 15:30 at 14:00 gives 5,400,000, so
						// the field is cleared and the popup stays open; 16:30 gives 9,000,000 and
						// is accepted.
						if(picked.getTime()-Calendar.getInstance().getTimeInMillis()<2*60*60*1000){
							PromptUtil.showToast(Publish_1_Activity.this, "送达时间需大于两个小时");
							tv_time.setText("");
						}else {
							tv_time.setText(date + " " + time);
							datePopupWindow.dismiss();
						}
					}
					@Override
					public void cancle() {
						datePopupWindow.dismiss();
					}
				});
		back_imgButton = (ImageButton) findViewById(R.id.publish_1_backImage);
		back_imgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.time:
			// The time field toggles the popup, so a second tap while it is open closes it.
			if (datePopupWindow.isShowing()) {
				datePopupWindow.dismiss();
			} else {
				Toast.makeText(this, "送达时间不能小于当前时间!", Toast.LENGTH_LONG).show();
				datePopupWindow.showAtLocation(pu_1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_next_1:
			item_name=et_item_name.getText().toString();
			time=tv_time.getText().toString();
			price=et_price.getText().toString();
			other=et_other.getText().toString();
			map.put("item_name", item_name);
			map.put("time", time);
			map.put("price", price);
			map.put("other", other);
			// transport is set by the spinner listener rather than read from a widget here, so it
			// holds whatever position was last selected.
			map.put("transport", transport);
			new Thread() {
				public void run() {
					Message m = new Message();
					// An empty name or time and an empty price give the same message; other and
					// transport are not checked. Only the 1110 path leads on to
					// Publish_2_Activity.
					if(item_name.equals("")||time.equals("")){
						m.obj="请按提示填写完整订单";
						m.what=291;
					}else if(price.equals("")){
						m.obj="请按提示填写完整订单";
						m.what=291;
					}else {
						m.what = 1110;
					}
					handler.sendMessage(m);
				};
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Maps spinner positions 0 to 4 to transport labels; any other position leaves the
		// previous value.
		switch (arg2) {
		case 0:
			transport="不限";
			break;
		case 1:
			transport="打的";
			break;
		case 2:
			transport="步行";
			break;
		case 3:
			transport="地铁";
			break;
		case 4:
			transport="公交";
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		transport="不限";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( android.R.id.home == item.getItemId()) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are the strings captured at the last next click, so they are null if it was never
		// pressed; restoring only sets the fields, not the views.
		outState.putString("item_name", item_name);
		outState.putString("time", time);
		outState.putString("price", price);
		outState.putString("other", other);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		item_name=savedInstanceState.getString("item_name");
		time=savedInstanceState.getString("time");
		price=savedInstanceState.getString("price");
		other=savedInstanceState.getString("other");
	}
}
