/*
 * ListView that ignores the height limit its parent gives and measures itself with a very large
 * AT_MOST bound instead.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class UnlimitedListView extends ListView {
	
	public UnlimitedListView(Context context) {
		super(context);
	}
	
	public UnlimitedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UnlimitedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under AT_MOST a ListView sizes itself to the summed height of its rows, up to this
		// bound.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0x1fffffff, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
