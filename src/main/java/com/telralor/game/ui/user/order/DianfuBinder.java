/*
 * Shows or hides the detail panel for deposits the worker has advanced on an order. bind reads the
 * order's two deposit fields on each call, so calling it again after the order changes brings the
 * panel up to date.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.NumberUtils;

/**
 * 点单详情中打手已垫付的保证金 (接单时付的安全保证金和完成保证金)
 */
public class DianfuBinder {
    LinearLayout ddLayout;
    OrderInfo order;

    public DianfuBinder(FragmentRoot root, LinearLayout ddLayout, OrderInfo order) {
        this.ddLayout = ddLayout;
        this.order = order;
    }

    public void bind() {
        View dianfuLayout = ddLayout.findViewById(R.id.dianfu_ll);
        float amount = order.depositDdsafe + order.depositComplete;
        // Either case hides the panel: an order the seller has not paid, or a paid one whose two
        // deposits sum to a value NumberUtils.toCents turns into 0.
        if (!order.isSellerPayed || NumberUtils.toCents(amount) == 0) {
            dianfuLayout.setVisibility(View.GONE);
            return;
        }
        // Example: deposits 5 and 10 on a paid order show the panel with 15 passed to
        // formatPriceString.
        dianfuLayout.setVisibility(View.VISIBLE);
        ((TextView) dianfuLayout.findViewById(R.id.dianfu_amount)).setText(NumberUtils.formatPriceString(amount, false));
    }
}
