/*
 * Reaches the exception form for the "more time needed" kind from a taken order's steps. One test
 * sends it with a reason and 24 hours, then checks the recorded exception and the return to the
 * list of kinds. The other sends it without a reason and checks that nothing was recorded and that
 * the form stays on top.
 */
package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionHandler;
import com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionSelectFrag;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The worker reports an exception on a taken order (more time needed); a report without a reason is refused. */
public class OrderExceptionTest extends WorkerOrderSteps {
    /**
     * Set by moreTimeForm, which each test calls first; the tests read both afterwards.
     */
    private Orders.Order order;
    private Activity orders;

    /** The exception form for "more time needed" (the third kind of the exception grid), from the order's steps. */
    private View moreTimeForm() throws Exception {
        loggedInWorker();
        order = myTakenOrder();
        orders = myOrders(1);
        View steps = openOrder(orders, 1, order);
        click(steps.findViewById(R.id.ll_newDDException));
        GridView grid = (GridView) screen(orders, SellerOrderExceptionSelectFrag.class).findViewById(R.id.factory_grid_0);
        // Builds the grid item from the adapter and clicks position 2 with id 2, which is the
        // third kind.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Lets the click's screen change run, so that screen() finds the handler fragment.
        idle();
        View form = screen(orders, SellerOrderExceptionHandler.class);
        assertEquals("需要延长代练时间", ((TextView) form.findViewById(R.id.order_exception)).getText().toString());
        ((TextView) form.findViewById(R.id.value)).setText("24");
        return form;
    }

    @Test
    public void reportsThatMoreTimeIsNeeded() throws Exception {
        View form = moreTimeForm();
        ((EditText) form.findViewById(R.id.reason_detail)).setText("段位掉了, 需要多打几局");
        click(form.findViewById(R.id.btn_ok));

        waitUntil("the exception raised", () -> order.exceptions.size() == 1);
        Orders.Exception e = order.exceptions.get(0);
        assertEquals(Orders.EXCEPTION_ADD_TIME, e.type);
        assertEquals(24, e.addTime);
        assertEquals("段位掉了, 需要多打几局", e.reason);
        waitUntil("back on the exception kinds", () -> topFragment(orders) instanceof SellerOrderExceptionSelectFrag);
    }

    @Test
    public void aReportWithoutReasonIsRefusedBeforeAnyRequest() throws Exception {
        View form = moreTimeForm();
        click(form.findViewById(R.id.btn_ok));
        // Lets pending work run, so a request, had one gone out, would already show in the order's
        // exceptions.
        settle();

        assertTrue(order.exceptions.isEmpty());
        // The button still being enabled is taken as the sign that no request went out.
        assertTrue("nothing was sent", form.findViewById(R.id.btn_ok).isEnabled());
        assertTrue(topFragment(orders) instanceof SellerOrderExceptionHandler);
    }
}
