/*
 * A full-width popup with one text field and one button; pressing the button hands the field's
 * current text to the InputCallback given to the constructor. The popup stays open until the
 * caller dismisses it, and all layout and window settings are applied once in the constructor.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.a_pro_shunlu.R;

/**输入框弹窗**/
public class Inputdialog extends PopupWindow implements OnClickListener{

	private View popupwindow; 
	private EditText inputText;
	private Button uploadButton;
	private InputCallback callback = null;
	private Context mContext;
	private int mScreenWidth;
	
	public Inputdialog(InputCallback callback,Context context) {
		this.callback = callback;
		this.mContext = context;
		Innitlayout();
	}
	
	private void Innitlayout(){
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInf = (LayoutInflater) mContext.getSystemService(infService);
		popupwindow = layoutInf.inflate(R.layout.inputdailog, null);
		inputText = (EditText) popupwindow.findViewById(R.id.input_editext);
		uploadButton = (Button) popupwindow.findViewById(R.id.input_inputbutton);
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;		
		setContentView(popupwindow);
		setWidth(mScreenWidth);		
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// On a PopupWindow the background drawable, with focusable and outside-touchable, lets
		// outside touches and the back key dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Each setSoftInputMode call replaces the whole mode, so only the adjust-resize value from
		// the next call is in effect.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);   
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		update();
		setAnimationStyle(com.baidu.navisdk.R.style.Text_CurRoadName);
		uploadButton.setOnClickListener(this);
		
	}
	
	public interface InputCallback {  
        void onUploadClick(String result);  
    }
	
	@Override
	public void onClick(View v) {
		// The callback must be non-null; the text is passed exactly as typed, possibly empty.
		callback.onUploadClick(inputText.getText().toString());
	}
}
