/*
 * Base data source for WheelView: subclasses supply the item count and each item's text. The base
 * holds a text size in sp, which WheelView converts to pixels.
 */
package com.telralor.game.ui.action;

import android.content.Context;
import android.util.TypedValue;

/**
 * 滚轮的文字数据源: 项数和每项的文字; 字号以 sp 计.
 * 不保存滚轮的状态, 同一个实例可以设给多个滚轮
 */
public abstract class AbstractWheelTextAdapter {
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected final Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** 字号(像素) */
    float getTextSizePx() {
        // The size is converted on each call, so it follows the current display metrics; for
        // example, 18 sp at density 2 and font scale 1 gives 36 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
    }

    static CharSequence textOf(Object value) {
        // A null value shows as empty text, so drawing never receives null.
        return value == null ? "" : value.toString();
    }
}
