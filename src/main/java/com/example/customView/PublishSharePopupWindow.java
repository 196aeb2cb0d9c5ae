/*
 * Presents a full-screen, focusable popup with a bitmap, an address line, a score field and a
 * content field, and passes taps to a caller-supplied callback. The constructor keeps its
 * arguments and then inflates, sizes and wires the layout, so the bitmap and address are shown as
 * they were at construction. A tap on the image hands back the stored bitmap and its ImageView.
 * The publish button hands back the text of both fields. Dismissal is not done here and is left to
 * the owner.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;

public class PublishSharePopupWindow extends PopupWindow implements OnClickListener{

	public static interface publishShareCallback {
		public void onImageClick(Bitmap imageBitmap,ImageView imageView);
		/**
		 * score comes first and content second, matching the argument order used in onClick.
		 */
		public void onPublishClick(String score,String content);
	}
	private publishShareCallback callback = null;
	private Context mContext;
	private ImageView publishImageView;
	private Bitmap imageBitmap;
	private String address;
	private TextView addressTextV;
	private EditText inputEditText;
	private Button publishButton;
	private View popupwindow;
	private int mScreenWidth;
	private int mScreenHeight;
	private EditText scoreEdit;
	/**
	 * callback must be non-null, since each handled tap calls it without a check.
	 */
	public PublishSharePopupWindow(Context context,Bitmap bitmap,String address,publishShareCallback callback) {
		this.mContext = context;
		this.imageBitmap = bitmap;
		this.address = address;
		this.callback = callback;
		innitPopupLayout();
	}
	private void innitPopupLayout() {
		popupwindow = LayoutInflater.from(mContext).inflate(R.layout.popup_selectshare, null);
		inputEditText = (EditText)popupwindow.findViewById(R.id.publishShare_inputEditText);
		publishImageView = (ImageView)popupwindow.findViewById(R.id.publishShare_publicImageview);
		addressTextV = (TextView)popupwindow.findViewById(R.id.publishShare_mylocation);
		scoreEdit = (EditText)popupwindow.findViewById(R.id.publishShare_et_score);
		publishButton = (Button)popupwindow.findViewById(R.id.publishShare_publishbutton);
		
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupwindow);
		setWidth(mScreenWidth);
		// Height is the display's pixel height, so together with the width the popup covers the
		// whole screen.
		setHeight(mScreenHeight);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		update();
		addressTextV.setText(address);
		publishImageView.setImageBitmap(imageBitmap);
		publishImageView.setOnClickListener(this);
		publishButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publishShare_publicImageview:
			callback.onImageClick(imageBitmap, publishImageView);
			break;
		
		case R.id.publishShare_publishbutton:
			// Both fields are read as plain strings at click time; the score is not parsed or
			// checked, so empty or non-numeric input is passed on unchanged.
			callback.onPublishClick(scoreEdit.getText().toString(),inputEditText.getText().toString());
			break;
		default:
			break;
		}
	}

}
