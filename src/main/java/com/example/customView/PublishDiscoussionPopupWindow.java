/*
 * Shows a focused, screen-wide popup holding a bitmap, an address line and a text field, and
 * reports two kinds of tap to a callback supplied by the caller. The constructor stores its
 * arguments and then inflates and wires the layout in one pass. The bitmap and address are
 * therefore read once, and later changes to the fields are not displayed. A tap on the image
 * returns that same bitmap and its ImageView, and a tap on the publish button returns the field's
 * current text. Nothing here dismisses the popup, so closing it is up to whoever holds it.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.navisdk.R;

public class PublishDiscoussionPopupWindow extends PopupWindow implements OnClickListener{

	/**
	 * Both methods are called from onClick on the UI thread, once per tap on the matching view.
	 */
	public static interface publishPopupCallback {
		public void onImageClick(Bitmap imageBitmap,ImageView imageView);
		public void onPublishClick(String s);
	}
	private publishPopupCallback callback = null;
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
	/**
	 * callback must not be null, because onClick calls it without a check.
	 */
	public PublishDiscoussionPopupWindow(Context context,Bitmap bitmap,String address,publishPopupCallback callback) {
		this.mContext = context;
		this.imageBitmap = bitmap;
		this.address = address;
		this.callback = callback;
		innitPopupLayout();
	}
	private void innitPopupLayout() {
		popupwindow = LayoutInflater.from(mContext).inflate(R.layout.nsdk_layout_rg_exitdialog_text, null);
		inputEditText = (EditText)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.inputEditText);
		publishImageView = (ImageView)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.publicImageview);
		addressTextV = (TextView)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.mylocation);
		publishButton = (Button)popupwindow.findViewById(com.example.a_pro_shunlu.R.id.activity_publishbutton);
		
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupwindow);
		setWidth(mScreenWidth);
		setHeight(LayoutParams.FILL_PARENT);
		// Focusable so the EditText inside the popup can take keyboard input.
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
		case com.example.a_pro_shunlu.R.id.publicImageview:
			callback.onImageClick(imageBitmap, publishImageView);
			break;
		
		case com.example.a_pro_shunlu.R.id.activity_publishbutton:
			// The text is read at click time, so an empty field yields an empty string rather than
			// null.
			callback.onPublishClick(inputEditText.getText().toString());
			break;
		default:
			break;
		}
	}

}
