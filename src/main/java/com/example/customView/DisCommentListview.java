package com.example.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 说说列表项中的评论列表，展开显示全部高度
 */
public class DisCommentListview extends DisListview {

	public DisCommentListview(Context context) {
		super(context);
	}

	public DisCommentListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisCommentListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 嵌套在列表中，按全部内容计算高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
