/*
 * An order kept past its hours shows up as a violation among the worker's penalty records.
 * Everything is set up on the server first: the order is posted, then fast-taken by the worker
 * over HTTP. Its take time is pushed 25 hours into the past. The worker then logs in through the
 * app and opens the records from Mine. The test checks the listed row, the lowered game credit,
 * and the delay deposit moved to the buyer.
 */
package com.telralor.game;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** An order kept past its hours is a violation the worker sees among the penalty records. */
public class ViolationsTest extends WorkerSteps {

    @Test
    public void anOverdueOrderIsAViolation() throws Exception {
        User buyer = buyerOnServer("13700137000");
        Orders.Order order = postedOrder(buyer, "lol", LOL_CHOICES);
        User w = worker(PHONE);
        // The take goes over HTTP, not through the app, so the app only meets the order once the
        // records are loaded.
        call(w, "/paojiedan/fast_jiedan", "", order.pjNo);
        // the order's 24 hours passed without a delivery
        order.takeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
        // The buyer's balance is read before the app runs, so the later comparison measures only
        // what processing the violation adds.
        float buyerBalance = buyer.balance;

        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);
        Activity records = openFromMine(main, R.id.weigui_record_ll);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.mRVPoints);
        // Records load asynchronously; exactly one row is expected, for this one overdue order.
        waitUntil("the violation", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("代练超时", text(row, R.id.tv_title));
        assertEquals(order.orderNo, text(row, R.id.tv_order));
        assertEquals("-5", text(row, R.id.tv_points));
        assertEquals("超过代练时限24小时未交付", text(row, R.id.tv_reason));
        // The server's credit for lol is 95 after the -5 shown in the row.
        assertEquals(95, w.gameAuths.get("lol").credit);
        // the delay deposit went to the buyer
        assertEquals(buyerBalance + order.depositComplete, buyer.balance, 0.001f);
    }
}
