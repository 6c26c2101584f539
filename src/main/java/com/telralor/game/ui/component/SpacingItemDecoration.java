/*
 * Adds a fixed 2-pixel gap above and to the left of every RecyclerView item; the two draw hooks
 * only pass through to the base class.
 */
package com.telralor.game.ui.component;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration  extends RecyclerView.ItemDecoration {
	public SpacingItemDecoration() {
		super();
	}

	public void onDraw(Canvas paramCanvas, RecyclerView paramRecyclerView,
					   RecyclerView.State paramState) {
		super.onDraw(paramCanvas, paramRecyclerView, paramState);
	}

	public void onDrawOver(Canvas paramCanvas, RecyclerView parent,
						   RecyclerView.State state) {
		super.onDrawOver(paramCanvas, parent, state);
	}

	public void getItemOffsets(Rect outRect, View view,
							   RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// The base call zeroes the rectangle, so only top and left are nonzero; the values are raw
		// pixels, not dp.
		outRect.top = 2;
		outRect.left = 2;
	}
}
