/*
 * Shows the player's requirement text in an order detail, or hides its panel.
 */
package com.telralor.game.ui.user.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * 订单详情中玩家的代练要求
 */
public class OrderNotesBinder {

    public static void showOrderNotes(LinearLayout ddLayout, OrderInfo order) {
        View notesLayout = ddLayout.findViewById(R.id.order_notes_ll);
        // require must not be null; an empty string hides the whole panel instead of showing a
        // blank section.
        if (order.require.length() == 0) {
            notesLayout.setVisibility(View.GONE);
            return;
        }
        notesLayout.setVisibility(View.VISIBLE);
        ((TextView) notesLayout.findViewById(R.id.order_notes)).setText(order.require);
    }
}
