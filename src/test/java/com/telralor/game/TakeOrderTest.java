/*
 * Tests a worker taking an order from the Home tab's hall, and the refusals that stop a take. Each
 * test first posts a buyer's order on the server and prepares the worker's server-side User, then
 * logs in through the app and opens the order's detail with detailAs. The take button then either
 * moves the order to the worker or leads to certification, recharge or the fast-take service
 * screen. The order field is shared: postOrder or the limit test must set it before detailAs or
 * hallAs read it, and hallAs replaces main each time. The checks read the server's Order and User
 * objects directly.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.PaoJieDan.DDCompleteInfoFragment;
import com.telralor.game.ui.main.PaoJieDan.JieDanGoodsDetailNewFragment;
import com.telralor.game.ui.main.PaoJieDan.OpenSecondListFragment;
import com.telralor.game.ui.main.PaoJieDan.OpenWorkerFragment;
import com.telralor.game.ui.pay.PayGoodsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Take an order from the hall with the fast-take service; and what keeps a worker from taking one. */
public class TakeOrderTest extends WorkerSteps {
    /**
     * Set by postOrder or by the limit test, and read by detailAs and the assertions.
     */
    private Orders.Order order;

    /** A paid lol order in the hall; the given user logged in through the app, on its detail (from the Home tab). */
    private Activity detailAs(String phone) throws Exception {
        hallAs(phone);
        click(hallRow(main, 1));
        final Activity detail = next(main);
        // The detail is opened with the hall key pjNo, not the transaction's orderNo.
        assertEquals(order.pjNo, detail.getIntent().getStringExtra(JieDanGoodsDetailNewFragment.TAG));
        waitUntil("the order's detail", () -> findText(detail.findViewById(R.id.displayArea), order.title) != null);
        return detail;
    }

    /** The given user logged in through the app, on the Home tab's hall listing the order. */
    private void hallAs(String phone) throws Exception {
        main = startWithData();
        logIn(main, phone, PASSWORD);
        click(main.findViewById(R.id.main_tab_home));
        pickGame(main, 0);
        // Exactly one listed order, the one just posted, so hall row selection is unambiguous.
        waitUntil("the order", () -> hallTitles(main).size() == 1);
    }

    private void postOrder() throws Exception {
        buyer = buyerOnServer("13700137000");
        order = postedOrder(buyer, "lol", LOL_CHOICES);
    }

    @Test
    public void fastTakeMovesTheOrderToTheWorker() throws Exception {
        postOrder();
        User w = worker(PHONE);
        Activity detail = detailAs(PHONE);
        assertTrue(findText(detail.findViewById(R.id.displayArea), "80.00元") != null);

        click(detail.findViewById(R.id.pay_btn));
        waitUntil("the confirmation", () -> inWindow(detail, R.id.confirm_ok) != null);
        click(inWindow(detail, R.id.confirm_ok));
        // The detail closing is the app's sign that the take went through.
        waitUntil("the detail closes", detail::isFinishing);

        assertEquals(w.uuid, order.workerUuid);
        assertEquals(1, w.jiedanCount);
        assertEquals(0f, w.balance, 0.001f);   // the deposits (50 + 50) are held while the worker has the order
        // Picking the game again reloads the hall, which must no longer list the taken order.
        pickGame(main, 0);
        waitUntil("the hall without it", () -> hallTitles(main).isEmpty());
    }

    @Test
    public void anOrderGoneBeforeItsDetailLoadsLeavesTheDetailEmpty() throws Exception {
        postOrder();
        worker(PHONE);
        hallAs(PHONE);
        // Removed after the hall has listed it, so the row still exists but the detail request
        // fails.
        server.state.orders.remove(order);      // the detail is answered 订单不存在
        click(hallRow(main, 1));
        Activity detail = next(main);
        // Nothing appears to wait for, so the test idles for one second of wall time and then
        // checks that the display area stayed empty.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.displayArea)).getChildCount());
    }

    @Test
    public void aUserWhoIsNotACertifiedWorkerIsSentToCertification() throws Exception {
        postOrder();
        // Registered but never made a worker, so the take must send the user to certification.
        registerOnServer(PHONE, PASSWORD);
        Activity detail = detailAs(PHONE);

        click(detail.findViewById(R.id.pay_btn));
        waitToast("您还不是打手哦！！！");
        Activity openWorker = next(detail);
        assertEquals(OpenWorkerFragment.class.getName(), openWorker.getIntent().getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        // no worker information yet: the worker information form
        waitUntil("the form", openWorker::isFinishing);
        Activity form = next(openWorker);
        assertEquals(DDCompleteInfoFragment.class.getName(), form.getIntent().getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        assertFalse(order.taken());
    }

    @Test
    public void tooLittleBalanceForTheDepositsLeadsToRecharge() throws Exception {
        postOrder();
        User w = worker(PHONE);
        // With deposits of 100 and a balance of 30, the recharge asked for is 100 - 30 = 70.
        w.balance = 30;
        Activity detail = detailAs(PHONE);

        click(detail.findViewById(R.id.pay_btn));
        waitToast("余额不足以支付接单保证金100.00元");
        click(inWindow(detail, R.id.confirm_ok));
        Intent pay = nextIntent(detail);
        assertEquals(PayGoodsActivity.class.getName(), pay.getComponent().getClassName());
        PayConstants recharge = (PayConstants) pay.getSerializableExtra(PayGoodsActivity.PAY_INFO_EXTRA);
        assertEquals(70f, recharge.amount, 0.001f);
        assertEquals(PayConstants.pageSize, recharge.role);
        assertFalse(order.taken());
    }

    @Test
    public void withoutTheFastTakeServiceTheWorkerIsSentToOpenIt() throws Exception {
        postOrder();
        User w = worker(PHONE);
        // A limit of 0 means no fast-take allowance, so the take is refused.
        w.maxJiedanCount = 0;
        Activity detail = detailAs(PHONE);

        click(detail.findViewById(R.id.pay_btn));
        // the screen's own hint and the server's refusal are both toasted, from two threads in no fixed order
        waitUntil("the toast", () -> Arrays.asList("请开通秒接单", "您还未开通秒接单").contains(ShadowToast.getTextOfLatestToast()));
        Activity service = next(detail);
        assertEquals(OpenSecondListFragment.class.getName(), service.getIntent().getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        assertFalse(order.taken());
    }

    @Test
    public void ordersAboveTheTakeLimitAreRefused() throws Exception {
        buyer = buyerOnServer("13700137000");
        order = postedOrder(buyer, "lol", LOL_EXPENSIVE);
        worker(PHONE);
        Activity detail = detailAs(PHONE);

        click(detail.findViewById(R.id.pay_btn));
        waitToast("接单总金额超过接单额度300.00元，请提升接单额度");
        assertFalse(order.taken());
        // Confirms the order really exceeds the 300 limit, so the refusal is about the amount and
        // not some other check.
        assertTrue(order.price > 300);
    }
}
