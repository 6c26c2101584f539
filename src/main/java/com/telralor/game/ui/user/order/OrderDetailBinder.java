/*
 * Fills the trade place label of an order detail with the label FilterLabels builds from the
 * buyer's info, followed by the buyer's role.
 */
package com.telralor.game.ui.user.order;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.filter.FilterLabels;

/**
 * 交易单的交易地点: 卖家看到买家角色所在的区服
 */
public class OrderDetailBinder {

    public static void bindTradePlace(OrderInfo.OrderRole role, LinearLayout layout, OrderInfo order) {
        TextView placeView = (TextView) layout.findViewById(R.id.orderdetail_trade_place);
        // buyerInfo must be non-null, since both parts of the text are read from it.
        placeView.setText(FilterLabels.buildLabel(order.buyerInfo) + " " + order.buyerInfo.role);
    }
}
