/*
 * Shows a title-less dialog with a message and two buttons, and forwards taps on them to a
 * callback. The layout is built in the constructor and installed through super.setContentView,
 * because this class's own setContentView is overridden to do nothing. Neither button dismisses
 * the dialog; the callback's owner decides what happens next.
 */
package com.example.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navisdk.R;

public class UpdateCheckDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * 更新检测回调接口
     */
    public interface UpdateCheckCallback {
        public void onToUpdataClick();

        public void onToCancelClick();
    }

    private UpdateCheckCallback callback = null;
    private String appMessage;
    private TextView messageTextView;
    private Button toUpdate;
    private Button toCancel;

    /**
     * theme is passed to Dialog as its style; callback must be non-null because onClick calls it
     * without a check.
     */
    public UpdateCheckDialog(Context context, String message, int theme, UpdateCheckCallback callback) {
        super(context, theme);
        this.appMessage = message;
        this.callback = callback;
        // The no-title feature has to be requested before any content is set, which is why it
        // comes before customLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        customLayout();
    }

    // 自定义布局
    private void customLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.nsdk_layout_rg_ui_layout, null);
        toUpdate = (Button)view.findViewById(com.example.a_pro_shunlu.R.id.checkupdate_toUpdateButton);
        toCancel = (Button)view.findViewById(com.example.a_pro_shunlu.R.id.checkupdate_toCancleButton);
        messageTextView = (TextView)view.findViewById(com.example.a_pro_shunlu.R.id.checkupdate_infoText);
        messageTextView.setText(appMessage);
        toUpdate.setOnClickListener(this);
        toCancel.setOnClickListener(this);
        // Calls the parent directly, since the overridden setContentView below would ignore this
        // view.
        super.setContentView(view);
    }

    // Ignores outside content changes; the layout is fixed in customLayout()
    @Override
    public void setContentView(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.example.a_pro_shunlu.R.id.checkupdate_toUpdateButton:
                callback.onToUpdataClick();
                break;
            case com.example.a_pro_shunlu.R.id.checkupdate_toCancleButton:
                callback.onToCancelClick();
                break;

            default:
                break;
        }
    }

}
