/*
 * Builds a full-screen popup from the headpicturepopup layout with four option buttons and a
 * cancel button, and forwards each click to a caller-supplied userPopupCallback. The constructor
 * stores the context and callback, then InnitLayout inflates the view, sizes the window and
 * registers this class as every button's click listener. onClick only routes by view id; it never
 * dismisses the popup, so closing it is left to the callback or to the PopupWindow's own touch
 * handling.
 */
package com.example.customView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.a_pro_shunlu.R;

/**
 * 头像管理对话框，继承自PopupWindow
 */
public class UserInfoPopupWindow extends PopupWindow implements View.OnClickListener
{
    private Context mContext;

    private Button selectButton1;

    private Button selectButton2;

    private Button selectButton3;

    private Button selectButton4;

    private Button cancelButton;
    
    /**
     * Called from onClick with no null check, so a null callback makes any button tap fail.
     */
    private userPopupCallback callback = null;

    private int mScreenHeight;

    private int mScreenWidth;
    
    private View popupwindow;

    /**
     * 构造函数
     */
    public UserInfoPopupWindow(Context context, userPopupCallback callback)
    {
        this.mContext = context;
        this.callback = callback;
        // Layout and listeners are wired once here, after the callback is stored, so taps can
        // reach it.
        InnitLayout();
    }

    /**
     * 初始化模块
     */
    private void InnitLayout()
    {
        LayoutInflater layoutInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout size is not applied; the window size
        // is set explicitly below.
        popupwindow = layoutInflater.inflate(R.layout.headpicturepopup, null);

        selectButton1 = (Button)popupwindow.findViewById(R.id.headmanageBt1);
        selectButton2 = (Button)popupwindow.findViewById(R.id.headmanageBt2);
        selectButton3 = (Button)popupwindow.findViewById(R.id.headmanageBt3);
        selectButton4 = (Button)popupwindow.findViewById(R.id.headmanageBt4);
        cancelButton = (Button)popupwindow.findViewById(R.id.managehead_cancel);

        // Window matches the display in pixels, for example 1080 by 1920, so the popup covers the
        // whole screen.
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        setContentView(popupwindow);
        setWidth(mScreenWidth);
        setHeight(mScreenHeight);
        // Focusable plus outside-touchable lets the PopupWindow take key events and close itself
        // when touched outside its bounds.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        setAnimationStyle(com.baidu.navisdk.R.style.Text_CurRoadName);

        selectButton1.setOnClickListener(this);
        selectButton2.setOnClickListener(this);
        selectButton3.setOnClickListener(this);
        selectButton4.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Ids other than the five buttons fall through and do nothing.
        switch (v.getId())
        {
            case R.id.headmanageBt1:
                callback.onChangeImageClick();
                break;
            case R.id.headmanageBt2:
                callback.onCheckSexClick();
                break;
            case R.id.headmanageBt3:
                callback.onChangeNameClick();
                break;
            case R.id.headmanageBt4:
                callback.onSettingClick();
                break;
            case R.id.managehead_cancel:
                callback.onCancelClick();
                break;
        }
    }
    
    /**
     * 回调接口，用于回调函数的执行
     */
    public interface userPopupCallback
    {
        public void onChangeImageClick();
        
        public void onCheckSexClick();
        
        public void onChangeNameClick();
        
        public void onSettingClick();
        
        public void onCancelClick();
    }
}
