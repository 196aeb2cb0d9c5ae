/*
 * A ListView subclass that adds no behaviour; its three constructors only forward to ListView, so
 * it fits anywhere ListView does.
 */
package com.example.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DisListview extends ListView{
	
	public DisListview(Context context) {
		super(context);
	}

	public DisListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
