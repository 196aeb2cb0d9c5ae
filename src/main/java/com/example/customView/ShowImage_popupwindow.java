package com.example.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.example.a_pro_shunlu.R;

/**
 * 全屏查看说说图片，点击图片、返回键或外部关闭
 */
public class ShowImage_popupwindow extends PopupWindow {
	private View popupwindow;
	private ImageView imageView;

	public ShowImage_popupwindow(Context context, Bitmap bitmap) {
		popupwindow = LayoutInflater.from(context).inflate(R.layout.showimage_popup, null);
		imageView = (ImageView) popupwindow.findViewById(R.id.showimage_image);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(popupwindow);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}
}
