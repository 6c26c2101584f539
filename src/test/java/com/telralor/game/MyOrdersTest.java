package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.server.Orders;
import com.telralor.game.server.ReplacementServer;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.mypaodan.MyOrderFragment;
import com.telralor.game.ui.main.mypaodan.ObligationCentreFragment;
import com.telralor.game.util.StringCrypto;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The buyer's posted orders, by tab, and what the buyer does on one: pay it, confirm receipt, extend its
 * time, raise its price, shut the worker out, charge it back, answer the worker's exception.
 */
public class MyOrdersTest extends BuyerSteps {
    private User worker;

    /** The list of the tab on show. */
    private static RecyclerView shownList(Activity myOrders) {
        Fragment myOrder = ((FragmentActivity) myOrders).getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : myOrder.getChildFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint() && page.getView() != null) {
                return (RecyclerView) page.getView().findViewById(R.id.mRVPaoDanOrder);
            }
        }
        return null;
    }

    /** The row of the tab on show that lists the order. */
    private static View rowOf(Activity myOrders, Orders.Order order) {
        waitUntil("the order in the list", () -> {
            RecyclerView list = shownList(myOrders);
            View row = list == null || list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.tv_title);
            return row != null && order.title.equals(((TextView) row).getText().toString());
        });
        return shownList(myOrders).getChildAt(0);
    }

    /** Tab → the order's row → its detail screen, loaded. */
    private Activity detailOf(int tab, Orders.Order order) {
        Activity myOrders = myPostedOrders(tab);
        click(rowOf(myOrders, order));
        Activity detail = next(myOrders);
        waitUntil("the order detail", () -> detail.findViewById(R.id.sc_allView).getVisibility() == View.VISIBLE);
        assertEquals(order.orderNo, ((TextView) detail.findViewById(R.id.tv_orderNo)).getText().toString());
        return detail;
    }

    /** Clicks until the click takes effect (the screen may still be loading what the click needs). */
    private static void clickUntil(View view, BooleanSupplier done) {
        waitUntil("the click to take effect", () -> {
            click(view);
            return done.getAsBoolean();
        });
    }

    private void buyerAndWorker(float balance) {
        worker = worker("13900000002");
        loggedInBuyer(balance);
    }

    // The unpaid order is on the "pay" tab, and paying it from there pays it
    @Test
    public void unpaidOrderIsListedAndPaidFromTheList() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = unpaidOrder();
        Activity myOrders = myPostedOrders(ObligationCentreFragment.TAB_PAY);
        View row = rowOf(myOrders, order);
        assertEquals("80.00", ((TextView) row.findViewById(R.id.tv_ddPrice)).getText().toString());
        assertEquals("电信|艾欧尼亚", ((TextView) row.findViewById(R.id.tv_gameServer)).getText().toString());
        assertEquals("账号安全保证金：50.00元", ((TextView) row.findViewById(R.id.tv_safeDeposit)).getText().toString());

        click(row.findViewById(R.id.tv_toPay));
        payByUnionPay(myOrders);

        assertEquals(Orders.STATE_PAID, order.state);
        assertEquals(80f, order.price, 0.001f);
    }

    // a pull to refresh that fails leaves no row of the orders it cleared (a tap on one read past the list)
    @Test
    public void aFailedRefreshEmptiesTheList() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = unpaidOrder();
        Activity myOrders = myPostedOrders(ObligationCentreFragment.TAB_PAY);
        rowOf(myOrders, order);
        ReplacementServer.stop();
        pull((View) shownList(myOrders).getParent(), 200);
        String failed = HttpRequest.baseUrl + "/order/list_buyer_orders2  网络请求失败";
        waitUntil("the failed request", () -> GameApp.getErrorLog(myOrders).getLog().contains(failed));
        idle();
        assertEquals(null, findText(shownList(myOrders), order.title));
    }

    // A delivered order is confirmed; its price goes to the worker
    @Test
    public void deliveredOrderIsConfirmedAndTheWorkerPaid() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        call(worker, "/order/deliver", "orderno", order.orderNo);
        Activity detail = detailOf(ObligationCentreFragment.TAB_CONFIRM, order);

        click(detail.findViewById(R.id.tv_toPay));
        click(inWindow(detail, R.id.confirm_ok));

        waitToast("已确认收货");
        assertTrue(detail.isFinishing());
        assertEquals(Orders.STATE_FINISHED, order.state);
        // the price, and the order's deposits (50 + 50) the worker put up when taking it
        assertEquals(80f + 100f, worker.balance, 0.001f);
        assertEquals("sell", server.state.ledger.get(server.state.ledger.size() - 1).kind);
    }

    // confirming receipt of an order that is no longer delivered is refused by the server, with its message
    @Test
    public void confirmingAnUndeliveredOrderIsRefused() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        call(worker, "/order/deliver", "orderno", order.orderNo);
        Activity detail = detailOf(ObligationCentreFragment.TAB_CONFIRM, order);
        order.state = Orders.STATE_PAID;   // the delivery was turned back meanwhile

        click(detail.findViewById(R.id.tv_toPay));
        click(inWindow(detail, R.id.confirm_ok));

        waitToast("订单尚未交付，不能确认收货");
        assertFalse(detail.isFinishing());
        assertEquals(0f, worker.balance, 0.001f);
    }

    // Extend the time of an order nobody has taken yet
    @Test
    public void extendTheTimeOfAnUntakenOrder() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = paidOrder();
        Activity detail = detailOf(ObligationCentreFragment.TAB_TAKE_ORDER, order);

        click(detail.findViewById(R.id.ll_alertDDTime));
        assertEquals("24小时", ((TextView) top(detail).findViewById(R.id.tv_oldTime)).getText().toString());
        type(detail, R.id.et_newTime, "48");
        click(top(detail).findViewById(R.id.tv_submit));

        waitToast("延期成功");
        assertTrue(detail.isFinishing());
        assertEquals(48, order.finish);
    }

    // Raise the price of an order nobody has taken yet: the difference is paid on the pay screen
    @Test
    public void raiseThePriceOfAnUntakenOrder() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = paidOrder();
        Activity detail = detailOf(ObligationCentreFragment.TAB_TAKE_ORDER, order);

        click(detail.findViewById(R.id.ll_alertOrder));
        type(detail, R.id.et_newPrice, "100");
        click(top(detail).findViewById(R.id.tv_submit));
        payByUnionPay(detail);

        assertTrue(detail.isFinishing());
        assertEquals(100f, order.price, 0.001f);
        assertEquals(20f, server.state.payments.get(server.state.payments.size() - 1).amount, 0.001f);
    }

    // Follow the worker's progress, then shut the worker out: the worker can't take the buyer's orders again
    @Test
    public void followProgressThenShutTheWorkerOut() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        call(worker, "/state/update_dd_state", "orderno", order.orderNo, "dd_state", "已打到黄金I");
        Activity detail = detailOf(ObligationCentreFragment.TAB_DELIVER, order);

        click(detail.findViewById(R.id.ll_lookSchedule));
        waitUntil("the progress", () -> ((android.widget.ListView) top(detail).findViewById(R.id.rvTrace)).getCount() == 1);
        idle();
        assertEquals("已打到黄金I", ((TextView) ((android.widget.ListView) top(detail).findViewById(R.id.rvTrace))
                .getAdapter().getView(0, null, null).findViewById(R.id.tvAcceptTitle)).getText().toString());
        detail.onBackPressed();
        idle();

        click(detail.findViewById(R.id.ll_closeWorker));
        click(inWindow(detail, R.id.confirm_ok));
        waitToast("已加入黑名单");
        assertTrue(server.state.blacklist(buyer.uuid).contains(worker.uuid));
    }

    // See the game account the worker plays on, and change its password
    @Test
    public void seeTheGameAccountAndChangeItsPassword() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        Activity detail = detailOf(ObligationCentreFragment.TAB_DELIVER, order);

        click(detail.findViewById(R.id.ll_lookAccount));
        waitUntil("the account", () -> ((TextView) top(detail).findViewById(R.id.tv_account)).length() > 0);
        assertEquals("my_lol_id", ((TextView) top(detail).findViewById(R.id.tv_account)).getText().toString());
        assertEquals("lolpass", ((TextView) top(detail).findViewById(R.id.tv_password)).getText().toString());
        type(detail, R.id.et_newPassword, "newpass");
        click(top(detail).findViewById(R.id.tv_submit));

        waitToast("游戏密码已修改");
        assertEquals("newpass", StringCrypto.decrypt(order.gamePassword));
    }

    // Complain about the worker of an order in progress
    @Test
    public void complainAboutTheWorker() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        Activity detail = detailOf(ObligationCentreFragment.TAB_DELIVER, order);

        click(detail.findViewById(R.id.tv_toPay));
        type(detail, R.id.et_content, "打手一直不上线");
        click(top(detail).findViewById(R.id.tv_submit));

        waitToast("投诉已提交，客服会尽快处理");
        assertEquals("打手一直不上线", order.complaints.get(0));
    }

    // Charge back an order nobody has taken: the money goes back to the balance
    @Test
    public void chargeBackAnUntakenOrder() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = paidOrder();
        Activity detail = detailOf(ObligationCentreFragment.TAB_TAKE_ORDER, order);

        click(detail.findViewById(R.id.tv_toPay));
        waitUntil("the charge-back question", () -> inWindow(detail, R.id.confirm_ok) != null);
        click(inWindow(detail, R.id.confirm_ok));
        type(detail, R.id.et_reason, "不想练了");
        click(top(detail).findViewById(R.id.tv_submit));

        waitToast("退单成功，款项已退回余额");
        assertTrue(detail.isFinishing());
        assertEquals(Orders.STATE_CANCELLED, order.state);
        assertEquals(500f, buyer.balance, 0.001f);
        assertEquals("refund", server.state.ledger.get(server.state.ledger.size() - 1).kind);
    }

    // The worker asks for more time; the buyer agrees and the order gets it
    @Test
    public void agreeToTheWorkersRequestForMoreTime() throws Exception {
        buyerAndWorker(500);
        Orders.Order order = takenOrder(worker);
        call(worker, "/Order_exception/add_dd_time", "orderno", order.orderNo, "type", "8", "add_time", "12",
                "reason", "对面太强");
        Activity detail = detailOf(ObligationCentreFragment.TAB_DELIVER, order);

        clickUntil(detail.findViewById(R.id.ll_exceptionDetail), () -> top(detail).findViewById(R.id.bt_extime_agree) != null);
        assertEquals("对面太强", ((TextView) top(detail).findViewById(R.id.et_extime_reason)).getText().toString());
        assertEquals("36", ((TextView) top(detail).findViewById(R.id.tv_extime_totaltime)).getText().toString());
        click(top(detail).findViewById(R.id.bt_extime_agree));

        waitUntil("back to my orders", detail::isFinishing);
        Intent next = nextIntent(detail);
        assertEquals(MyOrderFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        assertEquals(36, order.finish);
        assertEquals(1, order.exceptions.get(0).state);
    }
}
