/*
 * A dialog without a title bar, holding a title label and two buttons whose taps go to the
 * Callback given at construction. The caller sets the texts through the setters and must dismiss
 * the dialog itself, since the button handlers do not.
 */
package com.example.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;

/**下单弹窗**/
public class OrderDialog extends Dialog implements OnClickListener{
	
	private Callback callback = null;
	private Button tolist;
	private Button toemploy;
	private TextView titleTv;
	
	public OrderDialog(Context context, int theme, Callback callback) {
		super(context, theme);
		this.callback = callback;
		// Window features must be requested before any content is set, so this has to precede
		// customLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏        
		customLayout();
	}
	
	
	
	private void customLayout(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.getformdailog, null);
		tolist = (Button) view.findViewById(R.id.tolistButton);
		toemploy = (Button) view.findViewById(R.id.toEmployButton);
		titleTv = (TextView) view.findViewById(R.id.orderDialog_title);
		tolist.setOnClickListener(this);
		toemploy.setOnClickListener(this);
		// Goes to the superclass directly because this class's own setContentView(View) does
		// nothing, which keeps callers from replacing the layout.
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view){}
	
	/**
	 * A String argument resolves to this overload and sets the layout's label; the window itself
	 * has no title bar.
	 */
	public void setTitle(String str){
		titleTv.setText(str);
	}
	
	public void setToLeftButton(String leftStr){
		tolist.setText(leftStr);
	}
	
	public void setRightButton(String rightStr){
		toemploy.setText(rightStr);
	}
	
	public interface Callback{
		void onToListClick();
		void onToEmployClick();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tolistButton:
			callback.onToListClick();
			break;
		case R.id.toEmployButton:
			callback.onToEmployClick();
			break;
		}
	}
}
