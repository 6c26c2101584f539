/*
 * Writes an order's status line into the detail view, combining the status text for KIND_2 with
 * the order's progress.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;

/**
 * 点单详情读取后显示订单当前的状态和进度
 */
public class OrderActionBinder {
    View view;
    OrderInfo order;

    public OrderActionBinder(FragmentRoot root, View view, OrderInfo order) {
        this.view = view;
        this.order = order;
    }

    public void bind() {
        TextView status = (TextView) view.findViewById(R.id.dddetail_status);
        // Example: with status text S and progress 60 the label reads "S 60%".
        status.setText(OrderInfo.getStatusText(OrderInfo.KIND_2, order) + " " + order.progress + "%");
    }
}
