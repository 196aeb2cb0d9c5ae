/*
 * A transparent, full-width strip popup showing one fixed line of text in the marquee layout; the
 * text is set once at construction, and showing and dismissing are left to the caller.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;

/**跑马灯**/
public class Marquee_PopupWindow extends PopupWindow{
	
	private  View popupWindow;   
	private Context mContext;
	private TextView textView;
	private String text;
	private int mScreenWidth;
	private int mScreenHeight;
	
	public Marquee_PopupWindow(Context context,String info) {
		this.mContext = context;
		this.text = info;
		initPopupLayout();
	}
	
	public void initPopupLayout(){
		//跑马灯
		popupWindow =LayoutInflater.from(mContext).inflate(R.layout.marquee_pop, null);
		textView = (TextView)popupWindow.findViewById(R.id.marquee);
		textView.setText(text);	
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		setContentView(popupWindow);
		setWidth(mScreenWidth);		
		// One sixteenth of the screen height, truncated: 1920 px gives 120.
		setHeight(mScreenHeight*1/16);
		update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
	}
	
}
