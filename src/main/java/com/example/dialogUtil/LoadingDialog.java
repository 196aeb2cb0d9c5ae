/*
 * Shows one spinner progress dialog at a time through a static reference; dismiss only reaches the
 * most recently shown dialog.
 */
package com.example.dialogUtil;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	
	private static ProgressDialog dialog = null;
	
	public static void showLoadingDialog(Context context,String strMessage){
		dialog = new ProgressDialog(context);
		dialog.setTitle(strMessage);
		dialog.setMessage(strMessage);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public static void dismissLoadingDialog(){
		if(dialog!=null) dialog.dismiss();//还没显示过时没有对话框
	}

}
