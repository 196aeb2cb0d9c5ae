package com.example.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 悬赏积分滑动条
 */
public class ScoreSeekBar extends SeekBar {

	public ScoreSeekBar(Context context) {
		super(context);
	}

	public ScoreSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
