/*
 * Shows the result of a successful publish and lets the user return to the main screen, open the
 * order's discussion screen, or share the order through ShareSDK. Order details arrive as intent
 * extras and are kept in fields, from which onCreate builds a share link and share text. Each
 * share popup callback builds a fresh ShareModel and passes it to ShareObj. ShareSDK reports
 * results through the PlatformActionListener methods, which relay messages through UIHandler to
 * handleMessage for the toasts. ShareSDK is started in onCreate and stopped in onDestroy, so the
 * two calls pair over the activity's life.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.example.ShareUtils.ShareObj;
import com.example.costbean.ShareModel;
import com.example.customView.SharePopupWindow;
import com.example.util.Contant;

import java.util.HashMap;

public class Publish_Success_Activity extends Activity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	private Button shareOrderButton;
	private Button btn_look;
	private Button shareButton;
	/**
	 * All of these are set once in onCreate from the intent; orderurl is a fixed page link ending
	 * in the order id.
	 */
	private String orderid, orderurl, cargoName, getAddress, helptime, reward;
	/**
	 * Message codes passed from the share callbacks to handleMessage.
	 */
	private final static int MSG_CANCEL = 1;
	private final static int MSG_OK = 2;
	private final static int MSG_ERROR = 3;
	// 分享列表的POPUPWINDOW
	private SharePopupWindow sharePopupWindow;
	// 分享工具类
	private ShareObj shareObj;
	private String imageurl = Contant.LogUrl;
	/**
	 * Fixed title used by the QQ shares; text, built in onCreate from the cargo name, serves as
	 * the WeChat title and body.
	 */
	private String title = "顺路 不一样的互助平台";
	private String text;
	private ShareModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_success);
		// 获取订单id
		Intent getint = getIntent();
		orderid = getint.getStringExtra("id");
		// If the id extra is missing, string concatenation makes the link end in "null".
		orderurl = "http://203.0.113.10/abc.aspx?id=" + orderid;
		cargoName = getint.getStringExtra("item_name");
		getAddress = getint.getStringExtra("address");
		helptime = getint.getStringExtra("time");
		reward = getint.getStringExtra("reward");
		text = "小伙伴们,求帮忙顺路送一份" + cargoName;

		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		shareObj = new ShareObj(this);
		// Share results come back to this activity, which turns them into messages.
		shareObj.setPlatformActionListener(this);
		// 初始化View对象
		shareOrderButton = (Button) findViewById(R.id.share_order);
		shareButton = (Button) findViewById(R.id.onekeyshare_button);
		btn_look = (Button) findViewById(R.id.look_order);
		// 设置监听器
		shareOrderButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		// 实例化SharePopupWindow
		sharePopupWindow = new SharePopupWindow(Publish_Success_Activity.this,
				new SharePopupWindow.sharepopupCallback() {
					@Override
					public void onWeixinFriendsClick() {
						// "微信朋友圈"
						model = new ShareModel();
						// WeChat shares use the order link for every URL field, the image URL
						// included, and text for both title and body.
						model.setImageUrl(orderurl);
						model.setTextUrl(orderurl);
						model.setText(text);
						model.setTitle(text);
						model.setTitleUrl(orderurl);
						model.setUrl(orderurl);
						shareObj.initShareParams(model,
								Publish_Success_Activity.this);
						shareObj.shareToWeiXinFriends();
						Log.i("info", "onWeixinFriendsClick");
					}

					@Override
					public void onWeixinFriendClick() {
						// "微信好友"
						model = new ShareModel();
						model.setImageUrl(orderurl);
						model.setTextUrl(orderurl);
						model.setText(text);
						model.setTitle(text);
						model.setTitleUrl(orderurl);
						model.setUrl(orderurl);
						shareObj.initShareParams(model,
								Publish_Success_Activity.this);
						shareObj.shareToWeiXinFriend();
						Log.i("info", "onWeixinFriendClick");
					}

					@Override
					public void onQQzoneClick() {
						// "QQ空间"
						model = new ShareModel();
						// The QZone share swaps the roles: the body is the fixed title and the
						// title is the order text, and no title URL is set.
						model.setImageUrl(orderurl);
						model.setText(title);
						model.setTextUrl(orderurl);
						model.setTitle(text);
						model.setUrl(orderurl);
						shareObj.initShareParams(model,
								Publish_Success_Activity.this);
						shareObj.shareToQzone();
						Log.i("info", "onQQzoneClick");
					}

					@Override
					public void onQQfriendClick() {
						// "QQ好友"
						model = new ShareModel();
						// The QQ friend share sets only the image and page URLs, with text as the
						// body and the fixed title as the title.
						model.setImageUrl(orderurl);
						model.setText(text);
						model.setTitle(title);
						model.setUrl(orderurl);
						shareObj.initShareParams(model,
								Publish_Success_Activity.this);
						shareObj.shareToQQFriend();
						Log.i("info", "onQQfriendClick");
					}

					@Override
					public void onCancelClick() {
						// "取消"
						sharePopupWindow.dismiss();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.look_order:
			Intent intent = new Intent(Publish_Success_Activity.this,
					MainActivity.class);
			// CLEAR_TOP removes activities stacked above an existing MainActivity, so the user
			// returns to it instead of a new copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.share_order:
			Intent shareintent = new Intent(Publish_Success_Activity.this,
					ShowOrderDiscussionActivity.class);
			// The discussion screen receives the order details in one Bundle under the "order"
			// extra, not as separate extras.
			Bundle bundle = new Bundle();
			bundle.putString("id", orderid);
			bundle.putString("cargo", cargoName);
			bundle.putString("helptime", helptime);
			bundle.putString("address", getAddress);
			bundle.putString("reward", reward);
			shareintent.putExtra("order", bundle);
			shareintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(shareintent);
			finish();
			break;
		case R.id.onekeyshare_button:
			// The popup is centred in the window that holds the clicked button.
			sharePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// 取消分享的回调
		Message msg = new Message();
		msg.what = MSG_CANCEL;
		// action and platform travel with the message, but handleMessage reads only what.
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		// 成功的回调
		Message msg = new Message();
		msg.what = MSG_OK;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ERROR;
		msg.arg2 = action;
		// Error messages carry the Throwable instead of the platform.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the popup whenever the activity resumes, e.g. after a share app hands control
		// back.
		sharePopupWindow.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_CANCEL:
			Toast.makeText(Publish_Success_Activity.this, "取消分享",
					Toast.LENGTH_SHORT).show();
			break;
		case MSG_OK:
			Toast.makeText(Publish_Success_Activity.this, "分享成功",
					Toast.LENGTH_SHORT).show();
			break;
		case MSG_ERROR:
			Toast.makeText(Publish_Success_Activity.this, "分享出错",
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Only the three codes above produce a toast; any other code is ignored.
		return false;
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first, then MainActivity is brought forward with CLEAR_TOP,
		// the same as the look-order button.
		super.onBackPressed();
		startActivity(new Intent(Publish_Success_Activity.this,
				MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

}
