/*
 * A certified worker raises their take limit by paying a level's deposit. The worker is set up on
 * the server, then logs in through the app and opens the limit screen from Mine. Before paying,
 * the limit is 300 and the deposit 0. After paying for the first of three levels by UnionPay, the
 * server records level 1 and a 500 payment. A reopened screen shows 1000 and 500.
 */
package com.telralor.game;

import android.app.Activity;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Raise the take limit by paying the deposit of a higher level. */
public class TakeLimitTest extends WorkerSteps {

    @Test
    public void payTheDepositOfAHigherLevel() throws Exception {
        certifiedWorkerOnServer(PHONE, PASSWORD);
        User u = user(PHONE);
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);
        final Activity limit = openFromMine(main, R.id.promote_jiedan_limit_ll);
        waitUntil("the current limit", () -> text(limit, R.id.cur_jd_max_amount).equals("300.00元"));
        assertEquals("0.00元", text(limit, R.id.cur_jd_deposit));

        // the first level: 500 deposit, orders up to 1000 in all
        final ListView levels = (ListView) limit.findViewById(R.id.jd_deposit_lv);
        // The levels arrive asynchronously; waiting for all three rows avoids tapping an empty
        // list.
        waitUntil("the levels", () -> levels.getChildCount() == 3);
        assertEquals("500.00元押金, 可接单总金额1000.00元",
                text(levels.getChildAt(0), R.id.item_title));
        click(levels.getChildAt(0));
        click(limit.findViewById(R.id.promote_worker_btn));
        payByUnionPay(limit);
        waitToast("提升成功");
        // u is the server's own User object, so its fields show what the server recorded once the
        // success toast appears.
        assertEquals(1, u.jdLevel);
        assertEquals(500f, server.state.payments.get(0).amount, 0.001f);

        // The first screen keeps the values it loaded before payment, so the screen is opened
        // again to see the new limit.
        final Activity again = openFromMine(main, R.id.promote_jiedan_limit_ll);
        waitUntil("the new limit", () -> text(again, R.id.cur_jd_max_amount).equals("1000.00元"));
        assertEquals("500.00元", text(again, R.id.cur_jd_deposit));
    }
}
