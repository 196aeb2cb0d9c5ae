/*
 * Shows a full-screen popup with three buttons and turns each tap into a call on a caller-supplied
 * callback: camera, album or cancel. The layout is inflated and the listeners are set once, in the
 * constructor. The popup also uses an animation style for showing and hiding. It never dismisses
 * itself, so the owner must close it.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.a_pro_shunlu.R;

public class SelectImagePopupWindow extends PopupWindow implements OnClickListener {
	public static interface popupCallback {
		public void onCameraClick();
		public void onPhotoBookClick();
		public void onCancelClick();
	}
	private popupCallback callback = null;
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private Button selectButton1;
	private Button selectButton2;
	private Button cancelButton;
	private View popupwindow;
	/**
	 * callback must be non-null, since onClick calls it without a check.
	 */
	public SelectImagePopupWindow(Context context,popupCallback callback) {
		this.mContext = context;
		this.callback = callback;
		innitPopupLayout();
	}
	private void innitPopupLayout() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupwindow = inflater.inflate(R.layout.picturepopup, null);
		selectButton1 = (Button) popupwindow.findViewById(R.id.selectCamera);
		selectButton2 = (Button) popupwindow.findViewById(R.id.selectFromAlbum);
		cancelButton = (Button) popupwindow.findViewById(R.id.selectCancle);
		
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupwindow);
		setWidth(mScreenWidth);
		setHeight(mScreenHeight);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		update();
		// An animation style only takes effect on later show or dismiss calls, so it must be set
		// before the popup is shown.
		setAnimationStyle(com.baidu.navisdk.R.style.Text_CurRoadName);
		selectButton1.setOnClickListener(this);
		selectButton2.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectCamera:
			callback.onCameraClick();
			break;
		
		case R.id.selectFromAlbum:
			callback.onPhotoBookClick();
			break;
		case R.id.selectCancle:
			callback.onCancelClick();
			break;
		default:
			break;
		}
	}

}
