/*
 * Shows download progress as a bar, a bold percentage and a megabyte count, plus a cancel label
 * whose tap goes to a callback. Values given before the views exist are held in fields. setMax
 * keeps mMax until the bar is created, and setProgress keeps mProgressValue until onStart sets
 * mHasStarted; onCreate applies whichever of these is above zero. The text views change only when
 * setProgressPercent, setProgressNumber or getProgressAndset is called, and those need onCreate to
 * have run first. Formats are prepared in the constructor so they exist before any setter.
 */
package com.example.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.navisdk.R;

import java.text.NumberFormat;

public class UpdateProgressDialog extends Dialog implements View.OnClickListener {

    /**
     * 更新进度回调接口
     */
    public interface UpdateProgressCallback {
        public void onToCancelClick();
    }

    private UpdateProgressCallback progressCallback;
    private ProgressBar mProgress;
    private TextView mProgressNumber;
    private TextView mProgressPercent;
    private TextView mProgressMessage;
    private TextView mProgressCancel;
    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;
    private int mMax;
    private int mProgressValue;
    private CharSequence mMessage;
    private boolean mHasStarted;

    public UpdateProgressDialog(Context context, UpdateProgressCallback callback) {
        super(context);
        progressCallback = callback;
        initFormats();
    }
    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsdk_layout_tts_downloading_layout);
        mProgress = (android.widget.ProgressBar)findViewById(com.example.a_pro_shunlu.R.id.updateProgress_progressbar);
        mProgressNumber = (android.widget.TextView)this.findViewById(com.example.a_pro_shunlu.R.id.updateProgress_number);
        mProgressPercent = (android.widget.TextView)this.findViewById(com.example.a_pro_shunlu.R.id.updateProgress_percent);
        mProgressMessage = (android.widget.TextView)this.findViewById(com.example.a_pro_shunlu.R.id.updateProgress_message);
        mProgressCancel = (android.widget.TextView)this.findViewById(com.example.a_pro_shunlu.R.id.updateProgress_stop);
        mProgressCancel.setOnClickListener(this);
        if (mMessage != null) {
            this.mProgressMessage.setText(mMessage);
        }
        // Zero or negative stored values are skipped, so the layout's own defaults remain.
        if (mMax > 0) {
            this.setMax(mMax);
        }
        if (mProgressValue > 0) {
            mProgress.setProgress(mProgressValue);
        }
    }

    /**
     * 初始化下载大小单位m，设置进度条的百分数类型
     */
    private void initFormats() {
        mProgressNumberFormat = "%1.2fM/%2.2fM";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // No fraction digits, so a ratio of 0.456 is shown as 46% in an English locale.
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    public void setProgressStyle(int style) {

    }

    /**
     * Before onCreate the bar is null and the request is dropped, not stored.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        }
    }

    /**
     * Gets the maximum allowed progress value for the dialog box. 
     * <p>If a progress bar is showing, returns the value
     * from {@link ProgressBar#getMax()}.
     * 
     * @return int The maximum allowed progress value.
     * 
     */
    public int getMax() {
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }

    /**
     * Sets the maximum allowed progress value for the dialog box. 
     * <p>If a progress bar is showing, declares its maximum value
     * using {@link ProgressBar#setMax(int)}.
     * 
     * @param max The maximum allowed progress value.
     * 
     */
    public void setMax(int max) {
        // Once the bar exists mMax is no longer updated, which is why getMax reads from the bar
        // instead.
        if (mProgress != null) {
            mProgress.setMax(max);
        } else {
            mMax = max;
        }
    }

    /**
     * Shows the progress as a bold whole-number percentage of max.
     * 
     * @param current The current progress value.
     * @param max The maximum progress value.
     */
    public void setProgressPercent(int current, int max) {
        if (mProgressPercentFormat != null) {
            // Double division: current 512 and max 1024 give 0.5, shown as a bold 50%. A max of 0
            // gives Infinity or NaN instead of throwing an exception.
            double percent = (double)current / (double)max;
            String tmp = mProgressPercentFormat.format(percent);
            SpannableString percentValue = new SpannableString(tmp);
            percentValue.setSpan(new StyleSpan(Typeface.BOLD), 0, percentValue.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mProgressPercent.setText(percentValue);
        } else {
            this.mProgressPercent.setText("");
        }
    }

    /**
     * Shows the progress and the total, given in bytes, in megabytes.
     * 
     * @param progress The number of bytes completed.
     * @param max The total number of bytes.
     */
    public void setProgressNumber(int progress, int max) {
        // 1048576 is bytes per megabyte (1024 x 1024), so progress 5242880 and max 10485760 become
        // "5.00M/10.00M" through the format set in initFormats, with the default locale's decimal
        // separator.
        double currentM = (1.0 * progress) / 1048576.0;
        double maxM = (1.0 * max) / 1048576.0;
        if (mProgressNumberFormat != null) {
            mProgressNumber.setText(String.format(mProgressNumberFormat, currentM, maxM));
        } else {
            mProgressNumber.setText("");
        }
    }

    /**
     * Sets the progress value of the dialog box.
     * 
     * <p>Once the dialog has started, the value is passed to
     * {@link android.widget.ProgressBar#setProgress(int)}; before that it is
     * kept and applied in onCreate.
     * 
     * <p><strong>NOTE:</strong><em> 
     * This call does NOT update the progress text displays.
     * For that purpose, do a {@link #setProgressNumber(int, int)} call 
     * and/or {@link #setProgressPercent(int, int)}.</em></p>
     * 
     * @param value The current progress value.
     */
    public void setProgress(int value) {
        // onStart sets this flag and onStop clears it, so updates made while stopped are held in
        // mProgressValue, which only onCreate applies.
        if (mHasStarted) {
            mProgress.setProgress(value);
        } else {
            mProgressValue = value;
        }
    }

    /**
     * Reads the bar's current value and max and refreshes both texts from them; it needs the bar
     * that onCreate creates.
     */
    public void getProgressAndset() {
        int progress = mProgress.getProgress();
        int max = mProgress.getMax();
        setProgressPercent(progress, max);
        setProgressNumber(progress, max);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.example.a_pro_shunlu.R.id.updateProgress_stop:
                // The dialog stays open after this call; dismissing it is left to the callback.
                progressCallback.onToCancelClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the bar as live for setProgress; onCreate has already run by now, so mProgress is
        // set.
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

}
