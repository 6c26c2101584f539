/*
 * Drives a logged-in worker from a taken order's steps into its detail, opens the more menu and
 * picks the discount entry, types 10 and confirms, then checks the previewed price, the order's
 * new price and the buyer's balance.
 */
package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.user.order.SellerOrderDetailFgt;
import com.telralor.game.ui.user.order.sellerordermage.OrderDiscountMoneyFgt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The worker gives the buyer a discount on a taken order, from the "more" menu of its detail. */
public class OrderDiscountTest extends WorkerOrderSteps {

    @Test
    public void givesTheBuyerADiscount() throws Exception {
        loggedInWorker();
        Orders.Order order = myTakenOrder();
        // Captured before the discount because order.price is the value the final waits watch
        // change; a paid of 60, for example, would preview as 50.00.
        float paid = order.price;
        Activity orders = myOrders(1);
        View steps = openOrder(orders, 1, order);
        click(steps.findViewById(R.id.ll_orderDetail));
        screen(orders, SellerOrderDetailFgt.class);
        // The more button in the title bar can still be hidden while the detail loads, so clicking
        // it before this wait could miss.
        waitUntil("the more menu", () -> orders.findViewById(R.id.title_right).getVisibility() == View.VISIBLE);

        titleRight(orders);
        ViewGroup menu = (ViewGroup) inWindow(orders, R.id.order_menu_list);
        // Rows are matched by their text rather than by position; if no row matches, item stays
        // null and the assertNotNull fails.
        View item = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("订单优惠".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                item = menu.getChildAt(i);
            }
        }
        assertNotNull(item);
        click(item);

        View form = screen(orders, OrderDiscountMoneyFgt.class);
        ((EditText) form.findViewById(R.id.discount_price)).setText("10");
        assertEquals("优惠后订单价格 ： " + String.format("%.2f", paid - 10), ((TextView) form.findViewById(R.id.order_new_price)).getText().toString());
        click(form.findViewById(R.id.btn_ok));

        waitUntil("the discount given", () -> order.price < paid);
        assertEquals(paid - 10, order.price, 0.001);
        // Before the discount the buyer is down by the full paid price, and the 10 taken off comes
        // back to his balance.
        assertEquals(BUYER_BALANCE - paid + 10, buyer.balance, 0.001);
    }
}
