package com.telralor.game;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.OrderWork;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.user.order.SellerOrderDetailFgt;
import com.telralor.game.ui.user.order.WorkerInstructDDFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The worker's taken and dispatched orders, by tab; accepting a dispatched one. */
public class WorkerOrdersTest extends WorkerOrderSteps {

    @Test
    public void listsTakenOrdersAndAcceptsADispatchedOne() throws Exception {
        loggedInWorker();
        Orders.Order taken = myTakenOrder();
        Orders.Order dispatched = paidOrder();
        OrderWork.dispatch(server, dispatched.orderNo, me);
        // Read after the dispatch and before accepting, so the check at the end counts only what
        // accepting takes from the balance.
        float balance = me.balance;

        // the taken order is on the "to deliver" tab
        Activity toDeliver = myOrders(1);
        // Tab 1 of the pager must be the "to deliver" tab, the one myOrders(1) opened on.
        assertEquals("待发货", ((ViewPager) toDeliver.findViewById(R.id.pager_order)).getAdapter().getPageTitle(1));
        View row = row(toDeliver, 1, taken);
        assertEquals(taken.title, ((TextView) row.findViewById(R.id.order_title)).getText().toString());
        toDeliver.finish();

        // the dispatched one waits on the "to accept" tab; its detail offers to accept it
        Activity toAccept = myOrders(0);
        openOrder(toAccept, 0, dispatched);
        click(screen(toAccept, WorkerInstructDDFragment.class).findViewById(R.id.ll_orderDetail));
        View detail = screen(toAccept, SellerOrderDetailFgt.class);
        // The bar shows only once the detail has loaded, so this waits instead of asserting at
        // once.
        waitUntil("the accept bar", () -> detail.findViewById(R.id.order_accept_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_dd_qty_ll).getVisibility());
        assertEquals("1.0份", text(detail, R.id.orderdetail_dd_qty));
        click(detail.findViewById(R.id.seller_agree_btn));

        // read under the server's lock: once taken, the request that took it is done
        waitUntil("the order taken", () -> {
            synchronized (server.state) {
                return dispatched.taken();
            }
        });
        assertEquals(me.uuid, dispatched.workerUuid);
        // The delta absorbs float rounding. Accepting holds both deposits, for example 1000 - 10 -
        // 5 leaves 985.
        assertEquals("its deposits held", balance - dispatched.depositComplete - dispatched.depositDdsafe, me.balance, 0.001);
        // The detail reloads on its own after accepting, and a taken order no longer offers the
        // bar.
        waitUntil("the detail reloaded as taken", () -> detail.findViewById(R.id.order_accept_bar).getVisibility() == View.GONE);
    }
}
