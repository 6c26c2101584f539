package com.telralor.game;

import android.app.Activity;

import com.telralor.game.esports.R;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.user.seller.SellerOrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trading rules, and the worker's must-know accepted before the first worker order list. A worker button
 * of the "Mine" page tapped while logged out asks for the login first; the page's result listener then opens what
 * was tapped (login 257/1, must-know 4100/OK).
 */
public class WorkerRulesTest extends WorkerSteps {

    @Test
    public void readTheRulesAndAcceptTheMustKnow() throws Exception {
        certifiedWorkerOnServer(PHONE, PASSWORD);
        MainActivity main = startWithData();

        final Activity rules = openFromMine(main, R.id.personal_game_deal_rule);
        waitUntil("the rules", () -> text(rules, R.id.help_content_tv).startsWith("交易规则"));
        assertTrue(text(rules, R.id.help_content_tv).contains("只有认证打手可以接单"));

        // Logged out, the worker button opens the login first. The cast fails if it opens anything
        // else.
        LoginActivity login = (LoginActivity) openFromMine(main, R.id.order_worker_wait_accept);
        logIn(main, login, PHONE, PASSWORD);
        // After logging in, the must-know comes before the list.
        final Activity mustKnow = next(main);
        waitUntil("the must-know", () -> text(mustKnow, R.id.must_know_content).startsWith("打手须知"));
        click(mustKnow.findViewById(R.id.must_know_agree_btn));
        // RESULT_OK is what makes the "Mine" page's listener go on to the list.
        assertEquals(Activity.RESULT_OK, shadowOf(mustKnow).getResultCode());
        // Returning delivers that result to the main activity. Only then does the list start.
        backTo(main, mustKnow);

        Activity orders = next(main);
        assertTrue(orders instanceof SellerOrderActivity);
        // -1 as default makes a missing extra fail. Tab 0 is the button's "wait accept" list.
        assertEquals(0, orders.getIntent().getIntExtra("pagetype", -1));
        // accepted once: the next worker button opens its list at once
        Activity toDeliver = openFromMine(main, R.id.order_worker_wait_deliver);
        assertTrue(toDeliver instanceof SellerOrderActivity);
        // The must-know is not asked again, and "wait deliver" opens tab 1.
        assertEquals(1, toDeliver.getIntent().getIntExtra("pagetype", -1));
    }
}
