/*
 * A LinearLayout that draws a one-pixel grey line along its bottom edge. Drawing in dispatchDraw
 * after super means the children are drawn first, so the line stays on top of them.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LineLinearLayout extends LinearLayout {

    private Paint paint;

    public LineLinearLayout(Context context, AttributeSet attributeSet, int type){
        // The third argument is not used.
        super(context, attributeSet);
        initPaint(context);
    }

    public LineLinearLayout(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initPaint(context);
    }

    public LineLinearLayout(Context context){
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context){
        paint = new Paint();
        paint.setColor(android.graphics.Color.rgb(192, 192, 192));//0xffC0C0C0
        paint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn at getHeight() - 1 so the line falls on the last pixel row inside the view.
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1, paint);
    }

}
