/*
 * Shows a full-screen popup with four reason buttons and a cancel button, inflated from whichever
 * of two layouts the caller passes. Each layout uses its own button ids, so innitLayout binds the
 * matching set, and onClick maps both sets onto the same five callback methods.
 */
package com.example.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.baidu.navisdk.R;

public class CancelPopupwindow extends PopupWindow implements View.OnClickListener {

	// 上下文
	private Context mContext;
	// 自定义的PopupWindow的view
	private View popupwindow;
	// 几个buton
	private Button selectButton1;
	private Button selectButton2;
	private Button selectButton3;
	private Button selectButton4;
	private Button cancelButton;
	// 用于定义用户选择之后的不同操作的回调
	private popupCallback callback = null;
	/**
	 * Must be canceldailog or cancelpopup. For any other layout the buttons stay null, and
	 * registering their listeners throws.
	 */
	private int layoutId;
	// 获取屏幕宽度
	private int mScreenWidth;
	// 获取屏幕高度
	private int mScreenHeight;
	// 获取PopupWindow height
	private int mPopupWindowHeight;
	// 获取PopupWindow width
	private int mPopupWindowWidth;

	public CancelPopupwindow(Context context, popupCallback callback,
			int layoutID) {
		mContext = context;
		this.callback = callback;
		layoutId = layoutID;
		innitLayout();
	}

	private void innitLayout() {
		// 取消订单样式
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own size parameters are not applied.
		popupwindow = inflater.inflate(layoutId, null);
		if (layoutId == R.layout.canceldailog) {
			selectButton1 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectBt1);
			selectButton2 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectBt2);
			selectButton3 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectBt3);
			selectButton4 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectBt4);
			cancelButton = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectBt5);
		} else if (layoutId == R.layout.cancelpopup) {
			selectButton1 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectB1);
			selectButton2 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectB2);
			selectButton3 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectB3);
			selectButton4 = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectB4);
			cancelButton = (Button) popupwindow.findViewById(com.example.a_pro_shunlu.R.id.popuSelectB5);
		}


		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// Read before the view is measured or laid out, so both values are 0 at this point.
		mPopupWindowHeight = popupwindow.getHeight();
		mPopupWindowWidth = popupwindow.getHeight();
		
		setContentView(popupwindow);// 设置View
		setWidth(mScreenWidth);// 设置ViewWidth
		// Width and height are the full screen size, so the popup covers the whole display.
		setHeight(mScreenHeight);// 设置View
		setFocusable(true);// 设置View能够接听事件
		setOutsideTouchable(true);// 设置View能够在外部区域当即
		update();// 刷新Window状态
		// The entry and exit animation comes from a style resource.
		setAnimationStyle(R.style.Text_CurRoadName);

		selectButton1.setOnClickListener(this);
		selectButton2.setOnClickListener(this);
		selectButton3.setOnClickListener(this);
		selectButton4.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

	}

	/**
	 * Has one method per button, four reasons and a cancel, so implementers learn which button was
	 * pressed without seeing view ids.
	 */
	public interface popupCallback {
		public void onReason1Click();

		public void onReason2Click();

		public void onReason3Click();

		public void onReason4Click();

		public void onCancelClick();
	}

	@Override
	public void onClick(View v) {
		// Buttons in the same position share a handler across layouts: popuSelectBt3 and
		// popuSelectB3 both call onReason3Click, and the fifth button in either layout calls
		// onCancelClick.
		switch (v.getId()) {
		case com.example.a_pro_shunlu.R.id.popuSelectBt1:
			callback.onReason1Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectBt2:
			callback.onReason2Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectBt3:
			callback.onReason3Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectBt4:
			callback.onReason4Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectBt5:
			callback.onCancelClick();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectB1:
			callback.onReason1Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectB2:
			callback.onReason2Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectB3:
			callback.onReason3Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectB4:
			callback.onReason4Click();
			break;
		case com.example.a_pro_shunlu.R.id.popuSelectB5:
			callback.onCancelClick();
			break;

		default:
			break;
		}
	}
}
