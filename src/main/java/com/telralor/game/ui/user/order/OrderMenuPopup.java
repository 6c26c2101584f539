/*
 * Decides which menu actions apply to an order and shows them as a drop-down popup.
 * getBuyerActions builds the list from the order's state, taken flag, identity, refund state and
 * price adjustment, plus the user's mall seller flag. showPopup makes one text row per entry and
 * reports the chosen label and its index through MenuItemListener. The action strings are both
 * display text and the values the listener receives, so callers compare against these constants.
 */
package com.telralor.game.ui.user.order;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家订单详情标题栏的【更多】菜单: 对买家和订单的操作
 */
public class OrderMenuPopup {
    public static final String ACTION_MESSAGE = "联系买家";
    public static final String ACTION_SUBCONTRACT = "转派单";
    public static final String ACTION_CANCEL_SUBCONTRACT = "取消转派";
    public static final String ACTION_REFUND = "申请退单";
    public static final String ACTION_DISCOUNT = "订单优惠";

    public interface MenuItemListener {
        void onMenuItemSelected(String buttonName, int position);
    }

    /** 当前用户在订单上可做的操作, 没有时不显示【更多】 */
    public static List<String> getBuyerActions(UserInfo2 user, OrderInfo order) {
        List<String> actions = new ArrayList<String>();
        // Only states 1 and 2 get any actions; every other state gets an empty list.
        if (order.state != 1 && order.state != 2) {
            return actions;
        }
        actions.add(ACTION_MESSAGE);
        // A state 2 order, or a state 1 order not yet taken, gets the message action alone.
        if (order.state != 1 || !order.isTakeOrder) {
            return actions;
        }
        // Owner covers the normal owner and the owner whose subcontract was refused; an owner with
        // an active subcontract gets only the cancel action after message. Example: state 1,
        // taken, Owner_Normal, mall seller, refundState 0, adjustPrice 0 gives message,
        // subcontract, refund, discount.
        boolean owner = order.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Normal
                || order.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Subcontract_Refuse;
        if (owner && user.isMallSeller) {
            actions.add(ACTION_SUBCONTRACT);
        }
        if (order.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Subcontract_Normal) {
            actions.add(ACTION_CANCEL_SUBCONTRACT);
        }
        if (owner && order.refundState == 0) {
            actions.add(ACTION_REFUND);
        }
        if (owner && order.adjustPrice == 0) {
            actions.add(ACTION_DISCOUNT);
        }
        return actions;
    }

    public static void showPopup(FragmentActivity activity, View anchor, final List<String> actions, final MenuItemListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.order_menu_popup, null);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < actions.size(); i++) {
            // The index is copied into a final local so each click handler keeps its own position.
            final int position = i;
            TextView item = (TextView) inflater.inflate(R.layout.order_menu_item, list, false);
            item.setText(actions.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so whatever the listener
                    // opens is not covered by it.
                    popup.dismiss();
                    listener.onMenuItemSelected(actions.get(position), position);
                }
            });
            list.addView(item);
        }
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
