/*
 * TextView that, while marked selected through setSelect, draws a filled bar in the indicator
 * colour and height along its bottom edge after the normal text.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标签文字: 选中时在底部画一条指示线
 */
public class TabTextView extends TextView {
    private final Paint indicatorPaint = new Paint();
    /**
     * Height in pixels; it stays 0 until setIndicatorHeight is called, and at 0 the bar has no
     * height, so nothing shows.
     */
    private int indicatorHeight;
    private boolean select = false;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** 指示线高度(dp) */
    public void setIndicatorHeight(int heightDp) {
        // Converts dp to pixels with rounding: 2 dp at density 1.5 gives 3 px.
        indicatorHeight = Math.round(heightDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setSelect(boolean select) {
        this.select = select;
        // Also sets the View's selected state, so selector-based colours on the text change with
        // it.
        setSelected(select);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (select) {
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
