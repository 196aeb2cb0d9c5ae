package com.example.customView;

import android.app.Dialog;
import android.content.Context;

import com.example.a_pro_shunlu.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	// 每次调用都新建一个，避免绑定到已关闭的Activity
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
