/*
 * Displays a full-screen share popup with four target buttons and a cancel label, and forwards
 * each tap to the matching callback method. The constructor inflates the layout, sizes it to the
 * screen, sets an animation style and attaches this one listener to all five views. onClick
 * dispatches on view id, so a view reaches the callback only if it has one of these ids and was
 * given the listener. The popup does not dismiss itself on any tap.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;

public class SharePopupWindow extends PopupWindow implements OnClickListener {
	public static interface sharepopupCallback {
		public void onWeixinFriendClick();
		public void onWeixinFriendsClick();
		public void onQQfriendClick();
		public void onQQzoneClick();
		public void onCancelClick();
	}
	private sharepopupCallback callback = null;
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private View popupwindow;
	private ImageButton weixinfriendButton;
	private ImageButton weixinfrirendsButton;
	private ImageButton qqzoneButton;
	private ImageButton qqfriend;
	private ImageButton weiboButton;
	
	private TextView cancel;
	/**
	 * callback must be non-null, because every handled tap calls it without a check.
	 */
	public SharePopupWindow(Context context,sharepopupCallback callback) {
		this.mContext = context;
		this.callback = callback;
		innitPopupLayout();
	}
	private void innitPopupLayout() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupwindow = inflater.inflate(R.layout.sharepopup, null);
		weixinfriendButton = (ImageButton) popupwindow.findViewById(R.id.weixinfriend);
		weixinfrirendsButton = (ImageButton) popupwindow.findViewById(R.id.weixinfriends);
		qqfriend = (ImageButton)popupwindow.findViewById(R.id.qqfriend);
		qqzoneButton = (ImageButton) popupwindow.findViewById(R.id.qqzone);
		
		// Cancel is a TextView rather than a button, yet it reports taps through the same onClick.
		cancel = (TextView) popupwindow.findViewById(R.id.shareDismiss);
		
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupwindow);
		setWidth(mScreenWidth);
		setHeight(mScreenHeight);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		update();
		setAnimationStyle(com.baidu.navisdk.R.style.LocationProgressStyle);
		weixinfriendButton.setOnClickListener(this);
		weixinfrirendsButton.setOnClickListener(this);
		qqzoneButton.setOnClickListener(this);
		qqfriend.setOnClickListener(this);
		
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixinfriend:
			callback.onWeixinFriendClick();
			break;
		
		case R.id.weixinfriends:
			callback.onWeixinFriendsClick();
			break;
		case R.id.qqfriend:
			callback.onQQfriendClick();
			break;
		case R.id.qqzone:
			callback.onQQzoneClick();
			break;	
			
		case R.id.shareDismiss:
			callback.onCancelClick();
			break;
		default:
			break;
		}
	}

}
