/*
 * Tests the fast-take slot service end to end against the fake server. Opening the service moves
 * one slot's deposit out of the balance, buying more slots goes through the pay screen and the
 * password, and returning a slot lowers the count and lists a pending return. Each step starts a
 * new activity from the service screen, and afterwards the test checks the server's user fields.
 * The second test checks that slots already in use are refused on return.
 */
package com.telralor.game;

import android.app.Activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fast-take service: open it with the balance, buy more slots, return one and see the return. */
public class FastTakeServiceTest extends WorkerSteps {

    @Test
    public void openAddAndReturnFastTakeSlots() throws Exception {
        certifiedWorkerOnServer(PHONE, PASSWORD);
        User u = user(PHONE);
        u.balance = 1000;
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);
        Activity service = openFromMine(main, R.id.personal_game_second_jiedan);

        // open with the balance: 200 of it becomes the deposit of one slot
        click(service.findViewById(R.id.ll_open));
        final Activity open = next(service);
        // The open screen prints the balance as a float, so 1000 shows as "1000.0".
        waitUntil("the balance", () -> text(open, R.id.tv_availableDeposit).equals("1000.0"));
        click(open.findViewById(R.id.tv_openSecondOrder));
        waitUntil("the service opened", open::isFinishing);
        assertEquals(1, u.maxJiedanCount);
        // 1000 minus the 200 deposit of the first slot leaves 800.
        assertEquals(800f, u.balance, 0.001f);

        // two more slots, paid on the pay screen
        click(service.findViewById(R.id.ll_addNum));
        final Activity add = next(service);
        waitUntil("the slots", () -> text(add, R.id.tv_maxJieDan).equals("1单"));
        type(add, R.id.ed_jieDanNum, "2");
        click(add.findViewById(R.id.tv_openSecondPay));
        Activity pay = payScreen(add);
        // Two slots at the same 200 deposit: 2 × 200 = 400.00.
        assertEquals("400.00元", text(pay, R.id.total_pay_amount));
        click(pay.findViewById(R.id.pay_btn));
        confirmPassword(PASSWORD);
        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        waitToast("支付成功");
        // The pay screen's result is passed to the add screen by hand, with the pay screen's own
        // intent as the result data.
        returnResult(pay, add, pay.getIntent());
        waitToast("秒接单数已增加");
        assertTrue(add.isFinishing());
        assertEquals(3, u.maxJiedanCount);
        // The 800 left after opening minus 400 for two slots leaves 400; the slot count is 1 + 2 =
        // 3.
        assertEquals(400f, u.balance, 0.001f);

        // return one slot: its deposit comes back after a few days
        click(service.findViewById(R.id.ll_reback));
        final Activity reback = next(service);
        waitUntil("the slots", () -> text(reback, R.id.tv_maxJieDan).equals("3单"));
        type(reback, R.id.ed_jieDanNum, "1");
        click(reback.findViewById(R.id.tv_openSecondPay));
        waitToast("申请已提交，押金将在3天后退回余额");
        // Only the count drops at once; the deposit is not refunded here and shows up later in the
        // return list as 200.00, still 申请中.
        assertEquals(2, u.maxJiedanCount);

        click(service.findViewById(R.id.ll_rebackDetail));
        final Activity returns = next(service);
        final RecyclerView list = (RecyclerView) returns.findViewById(R.id.mRVPoints);
        waitUntil("the return", () -> list.getChildCount() == 1);
        assertEquals("1单", ((TextView) list.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());
        assertEquals("¥ 200.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_payMoney)).getText().toString());
        assertEquals("申请中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void slotsInUseCannotBeReturned() throws Exception {
        certifiedWorkerOnServer(PHONE, PASSWORD);
        User u = user(PHONE);
        // With every slot taken, the returnable count is 1 − 1 = 0, so asking for one is refused
        // with the "at most 0" toast and neither the count nor depositReturns changes.
        u.maxJiedanCount = 1;
        u.jiedanCount = 1;
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);
        Activity service = openFromMine(main, R.id.personal_game_second_jiedan);
        click(service.findViewById(R.id.ll_reback));
        final Activity reback = next(service);
        type(reback, R.id.ed_jieDanNum, "1");
        click(reback.findViewById(R.id.tv_openSecondPay));
        waitToast("最多可退回0单");
        assertEquals(1, u.maxJiedanCount);
        assertTrue(u.depositReturns.isEmpty());
    }
}
