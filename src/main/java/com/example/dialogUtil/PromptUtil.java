package com.example.dialogUtil;

import android.content.Context;
import android.widget.Toast;

public class PromptUtil {
	
	/**
	 * Shows a short toast with the given message.
	 */
	public static void showToast(Context context,String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

}
