/*
 * Custom-drawn on/off switch: a click only reports the wanted change to the listener, and the
 * shown state changes only through setState, which redraws. onMeasure asks for a default size in
 * dp, and onDraw paints a rounded track with a white knob at the end that matches the state.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 点击时不改变自身状态, 只通知监听者(toggleToOn/toggleToOff), 由监听者调用setState确认
 */
public class SwitchView extends View {

    public interface SwitchListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private boolean on = false;
    private SwitchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click changes nothing, because the view never flips its
                // own state.
                if (listener == null) {
                    return;
                }
                if (on) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public void setOnStateChangedListener(SwitchListener listener) {
        this.listener = listener;
    }

    public SwitchListener getOnStateChangedListener() {
        return listener;
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28 dp, resolved against the parent's spec; at density 2 that
        // asks for 96 by 56 px, which an EXACTLY spec overrides.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
        // A corner radius of half the height turns the track into a pill shape at any width.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is 2 px less than half the height, and its centre sits half a height in
        // from the left or right end; for a 96 by 56 px view the radius is 26 and the centre x is
        // 28 when off and 68 when on.
        float r = h / 2 - 2;
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
