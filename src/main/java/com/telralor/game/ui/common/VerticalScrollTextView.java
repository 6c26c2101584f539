/*
 * Draws a list of strings as a vertical ticker. The entry at currentIndex is drawn with the
 * highlight paint over a background color, and neighbours above and below use the normal paint,
 * one line spacing apart, until they leave the view. startScroll runs a background thread that
 * advances the index every scrollTimeMills and posts an invalidate to the handler created with the
 * view. Attaching restarts a requested scroll, and detaching interrupts the thread.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;

import java.util.List;

public class VerticalScrollTextView extends TextView {

    private Paint mPaint;
    private Paint highLightPaint;
    private float viewWidth;
    private int viewHeight;
    private float centerY;
    private List<String> textList;
    public int currentIndex = 0;
    /**
     * Stays at -1 until the first draw, which computes and caches the baseline for the highlighted
     * line.
     */
    int baselineY = -1;
    /**
     * A value of -1 uses the view height as line spacing, a positive value is in dp, and anything
     * else falls back to 40 dp.
     */
    private int textHeight = 0;
    private int normalTextSize;
    private int highLightTextSize;
    private int highLightColor = 0x0EFEFFFF;
    private int scrollTimeMills = 1000;
    Handler handler = new Handler();
    Runnable updateTextRun = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };


    public VerticalScrollTextView(Context context) {

        super(context);
        initPaints();
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initPaints();
    }

    public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Takes dp, stores pixels and applies them to the normal paint at once.
     */
    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = EditDelCtrl.dpToPx(getContext(), normalTextSize);
        if (this.mPaint != null) {
            mPaint.setTextSize(this.normalTextSize);
        }
    }

    public void setHightLightTextSize(int hightLightTextSize) {
        this.highLightTextSize = EditDelCtrl.dpToPx(getContext(), hightLightTextSize);
        if (this.mPaint != null) {
            highLightPaint.setTextSize(this.highLightTextSize);
        }
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public void setHightLightColor(int color) {
        this.highLightColor = color;
    }

    public void setScrollTimeMills(int mills) {
        this.scrollTimeMills = mills;
    }

    private void initPaints() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.SERIF);

        highLightPaint = new Paint();
        highLightPaint.setAntiAlias(true);

        highLightPaint.setColor(Color.RED);
        highLightPaint.setTypeface(Typeface.SANS_SERIF);
        initDefaults();
    }

    /**
     * Defaults are 13 dp for both paints, view-height line spacing and 5000 ms between steps,
     * overriding the field's initial 1000.
     */
    private void initDefaults() {
        setNormalTextSize(13);
        setHightLightTextSize(13);
        setTextHeight(-1);
        setScrollTimeMills(5000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textList == null || textList.isEmpty())
            return;

        int textCount = textList.size();

        int textHeightTemp;
        if (textHeight == -1) {
            textHeightTemp = this.viewHeight;
        } else if (textHeight > 0) {
            textHeightTemp = EditDelCtrl.dpToPx(getContext(), textHeight);
        } else {
            textHeightTemp = EditDelCtrl.dpToPx(getContext(), 40);
        }

        // Centers the font's full height in the measured height. Example: height 100, top -30 and
        // bottom 8 give (100 - 8 - 30) / 2 + 30 = 61.
        if (baselineY == -1) {
            Rect textRect = new Rect();
            mPaint.getTextBounds(textList.get(currentIndex), 0, textList.get(currentIndex).length(), textRect);
            Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
            baselineY = (getMeasuredHeight() - fmi.bottom + fmi.top) / 2 - fmi.top;
        }
        canvas.drawColor(highLightColor);
        Paint paint = mPaint;
        Paint highPaint = highLightPaint;
        paint.setTextAlign(Paint.Align.LEFT);
        if (currentIndex == -1) {
            return;
        }

        highPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(textList.get(currentIndex), 0, baselineY, highPaint);
        float tempY = centerY;
        // Neighbours step away from the center one line spacing at a time. Example: with the
        // default spacing equal to a 100 px view height, the first step lands at -50 above and 150
        // below, so only the highlighted line is drawn.
        for (int i = currentIndex - 1; i >= 0; i--) {
            tempY -= textHeightTemp;
            if (tempY < 0) {
                break;
            }
            canvas.drawText(textList.get(i), 0, tempY, paint);
        }
        tempY = centerY;
        for (int i = currentIndex + 1; i < textCount; i++) {
            tempY += textHeightTemp;
            if (tempY > this.viewHeight) {
                break;
            }
            canvas.drawText(textList.get(i), 0, tempY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        viewWidth = w;
        viewHeight = h;
        centerY = h * 0.5f;
    }

    /**
     * -1 is returned without changing the index; any other value is stored unchecked and returned
     * as a long.
     */
    public long setCurrentIndex(int position) {
        if (position == -1) {
            return -1;
        }
        this.currentIndex = position;
        return position;
    }

    /**
     * Resets the index to 0 when it falls outside the new list; with a null list onDraw draws only
     * what TextView draws.
     */
    public void setList(List<String> value) {

        this.textList = value;
        if (value != null && currentIndex >= value.size()) {
            currentIndex = 0;
        }
    }

    private Thread scrollThread;
    private boolean scrollRequested;

    /**
     * Marks scrolling as wanted, interrupts a running thread and starts a new one, whose position
     * begins at 0 again.
     */
    public void startScroll() {
        scrollRequested = true;
        if (scrollThread != null) {
            scrollThread.interrupt();
        }
        scrollThread = new Thread(new ScrollRunnable());
        scrollThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts scrolling after a detach, which set the thread to null.
        if (scrollRequested && scrollThread == null) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollThread != null) {
            scrollThread.interrupt();
            scrollThread = null;
        }
        handler.removeCallbacks(updateTextRun);
    }

    class ScrollRunnable implements Runnable {
        /**
         * Read once when the runnable is created, so setScrollTimeMills only affects scrolls
         * started afterwards.
         */
        long delay = scrollTimeMills;
        int size;
        int position = 0;

        @Override
        public void run() {
            // Each pass re-reads the list, wraps the position into range, publishes it, requests a
            // redraw and then sleeps. Example: with 3 entries the index goes 0, 1, 2, 0. An empty
            // or null list ends the thread after one redraw, and an interrupt during sleep also
            // ends it.
            while (!Thread.currentThread().isInterrupted()) {
                List<String> list = textList;
                size = list == null ? 0 : list.size();
                if (size > 0)
                    position %= size;
                VerticalScrollTextView.this.setCurrentIndex(position);
                handler.post(updateTextRun);
                if (size == 0)
                    return;
                try {
                    Thread.sleep(delay);
                    position = (position + 1) % size;
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
