package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.server.Payments;
import com.telralor.game.ui.user.order.SellerOrderDetailFgt;
import com.telralor.game.ui.user.order.WorkerInstructDDFragment;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.SelectRefundReasonFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The worker applies to cancel (refund) a taken order he partly carried out: the order's detail shows his
 * share of the price by the percent done and the evidence pictures picked for it, and the buyer's agreement pays
 * him that share; and answers the buyer's refund application: agreed, the money goes back to the buyer.
 */
public class OrderRefundTest extends WorkerOrderSteps {

    @Test
    public void appliesForARefund() throws Exception {
        loggedInWorker();
        Orders.Order order = myTakenOrder();
        // the first picture sent and the buyer told (over HTTP): the finish picture comes next
        call(me, "/state/update_dd_state", "orderno", order.orderNo, "dd_state", "代练首图");
        call(me, "/order/start_uphao", "orderno", order.orderNo);
        Activity orders = myOrders(1);
        View steps = openOrder(orders, 1, order);
        click(steps.findViewById(R.id.ll_newUpLoadingAchievePic));
        // Item 1 of the dialog leads to the picture picker used next; this is the finish picture
        // that later shows as evidence.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(orders, 2);

        click(steps.findViewById(R.id.ll_newApplyReBack));
        click(latestDialog().findViewById(R.id.tv_logout_confirm));
        View form = screen(orders, ApplyRefundFgt.class);
        // The click is repeated inside the wait until the reason list is on top, since an early
        // click may not open it.
        waitUntil("the refund reasons", () -> {
            click(form.findViewById(R.id.select_reason_ll));
            return topFragment(orders) instanceof SelectRefundReasonFrag;
        });
        ListView reasons = (ListView) screen(orders, SelectRefundReasonFrag.class).findViewById(R.id.product_game_lv);
        // Reason row 2 is the one whose text is checked on the form.
        click(reasons.getAdapter().getView(2, null, reasons));
        waitUntil("back on the form", () -> topFragment(orders) instanceof ApplyRefundFgt);
        assertEquals("只完成了部分代练", ((TextView) form.findViewById(R.id.selected_reason_group)).getText().toString());
        ((EditText) form.findViewById(R.id.dd_percent)).setText("40");
        ((EditText) form.findViewById(R.id.refund_reason_info)).setText("账号密码一直不对");
        ((EditText) form.findViewById(R.id.qq)).setText("123456");
        click(form.findViewById(R.id.refund_btn));

        waitUntil("the application sent", () -> order.refundState == 1);
        assertEquals("worker", order.refundApplyRole);
        assertEquals("账号密码一直不对", order.refundReason);
        // The reason group is kept in the server's order work, not on the order itself.
        assertEquals("只完成了部分代练", server.state.orderWork.get(order.orderNo).refundGroup);
        waitUntil("back on the steps", () -> topFragment(orders) instanceof WorkerInstructDDFragment);

        // the refunds tab: the detail gives the worker 40% of the price; its evidence holds the finish picture
        Activity refunds = myOrders(3);
        View detail = openOrder(refunds, 3, order);
        // This shows the worker's reference share of the price, to two decimals.
        waitUntil("the worker's share", () -> "+32.00元(参考，以双方确认为准)".equals(text(detail, R.id.refund_to_balance)));
        click(detail.findViewById(R.id.accept_additional_btn));
        Activity viewer = next(refunds);
        GridView pictures = (GridView) viewer.findViewById(R.id.image_gridview);
        // There is one evidence picture: the finish picture uploaded above.
        waitUntil("the evidence pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);

        // the buyer agrees: the worker gets 40% of the price, the buyer the rest
        call(buyer, "/refund/buyer_agree_refund_status", "orderno", order.orderNo, "agree_refund", "2");
        // The buyer paid 80 and gets 48 back, so the balance is 32 below the start.
        assertEquals(BUYER_BALANCE - 32, buyer.balance, 0.001);
        // The newest ledger entry is the payout to this worker.
        Payments.LedgerEntry toWorker = server.state.ledger.get(server.state.ledger.size() - 1);
        assertEquals(me.uuid, toWorker.uuid);
        assertEquals(32f, toWorker.amount, 0.001f);
    }

    @Test
    public void agreeingToTheBuyersRefundReturnsHisMoney() throws Exception {
        loggedInWorker();
        Orders.Order order = myTakenOrder();
        call(buyer, "/refund/buyer_apply_refund", "orderno", order.orderNo, "reason", "不想打了");
        // While the refund is pending the buyer's money stays held, so the balance is still
        // lowered by the price.
        assertEquals(BUYER_BALANCE - order.price, buyer.balance, 0.001);

        // the order waits on the refunds tab; its detail shows the buyer's application
        Activity orders = myOrders(3);
        View detail = openOrder(orders, 3, order);
        // This is an exact class check: the detail itself must be on top, not a subclass.
        assertEquals(SellerOrderDetailFgt.class, topFragment(orders).getClass());
        waitUntil("the refund application", () -> "买家申请退款".equals(((TextView) detail.findViewById(R.id.apply_role)).getText().toString()));
        assertEquals("不想打了", ((TextView) detail.findViewById(R.id.refund_reason)).getText().toString());

        click(detail.findViewById(R.id.seller_agree_btn));
        click(inWindow(orders, R.id.confirm_ok));
        waitUntil("the money back", () -> order.refundState == 2);
        // After the agreement the buyer has the whole price back.
        assertEquals(BUYER_BALANCE, buyer.balance, 0.001);
        assertEquals(Orders.STATE_CANCELLED, order.state);
    }
}
