/*
 * A RadioButton that can draw a filled dot near its top edge while setTipOn(true) is in effect.
 * TipStyle works out the dot's radius, margins and color from the screen density and resources
 * when the button is built. onDraw draws the normal button first and then the dot, placed at the
 * top-right corner or, when a top drawable is present, just beside that icon.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.telralor.game.esports.R;

/** 带提示信息的单选框 */
public class TipRadioButton extends RadioButton {
    private TipStyle style;
    private boolean tipOn = false;

    public TipRadioButton(Context context) {
        super(context);
        this.initStyle();
    }

    public TipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initStyle();
    }

    public TipRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    public boolean isTipOn() {
        return tipOn;
    }

    private void initStyle() {
        this.style = new TipStyle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.tipOn) {

            // Default centre: one radius in from the right margin and down from the top; at
            // density 2 with a width of 200 this gives x = 184 and y = 16.
            float x = getWidth() - this.style.rightMargin - this.style.radius;
            float y = this.style.topMargin + this.style.radius;

            // Index 1 of getCompoundDrawables is the top drawable.
            Drawable drawable = getCompoundDrawables()[1];
            if (drawable != null) {
                int iconWidth = drawable.getIntrinsicWidth();

                if (iconWidth > 0) {
                    // Places the dot's left edge at the right edge of a horizontally centred icon;
                    // a width of 200 with a 48px icon gives 100 + 24 + 10 = 134, using integer
                    // division.
                    x = (getWidth() / 2 + iconWidth / 2) + this.style.radius;
                }
            }

            // Borrows the text paint and restores only its color afterwards; the style is left as
            // FILL.
            Paint paint = this.getPaint();
            int oldColor = paint.getColor();
            paint.setColor(this.style.tipColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, this.style.radius, paint);
            paint.setColor(oldColor);
        }
    }

    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        invalidate();
    }

    private class TipStyle {
        int radius;
        int rightMargin;
        int topMargin;
        int tipColor;

        TipStyle() {
            float ds = TipRadioButton.this.getContext().getResources().getDisplayMetrics().density;
            // Sizes are dp scaled by density and truncated; the right margin equals the top
            // margin, 3dp.
            this.radius = (int) (5f * ds);
            this.topMargin = (int) (3f * ds);
            this.rightMargin = this.topMargin;
            this.tipColor = TipRadioButton.this.getContext().getResources().getColor(R.color.red);
        }
    }
}
