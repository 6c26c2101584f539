/*
 * Builds an order's bottom action bar: reset empties it and addButton appends one button, so reset
 * should come first to avoid stacking on old buttons.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 订单底部操作栏的按钮
 */
public class OrderActionButtons {

    /** 清空操作栏 */
    public void reset(LinearLayout bar) {
        bar.removeAllViews();
    }

    public void addButton(LinearLayout bar, String title, View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(title);
        button.setOnClickListener(listener);
        // Zero width with weight 1 makes the buttons added here split the bar's width evenly.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
