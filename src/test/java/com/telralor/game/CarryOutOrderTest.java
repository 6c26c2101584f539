package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.imageshare.ImagePagerFgt;
import com.telralor.game.ui.user.order.WorkerInstructDDFragment;
import com.telralor.game.ui.user.order.WorkerPreDDFragment;
import com.telralor.game.ui.user.seller.ScheduleDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Carrying out a taken order step by step: the first picture, telling the buyer the worker logs into his
 * account, the progress screen, the finish picture, delivering. Delivering moves the order to delivered.
 */
public class CarryOutOrderTest extends WorkerOrderSteps {

    @Test
    public void carriesOutAnOrderToDelivery() throws Exception {
        loggedInWorker();
        Orders.Order order = myTakenOrder();
        Activity orders = myOrders(1);
        View steps = openOrder(orders, 1, order);
        assertEquals(order.title, ((TextView) steps.findViewById(R.id.tv_title)).getText().toString());

        // 1. the first picture, on its own screen
        click(steps.findViewById(R.id.ll_newFirstPic));
        View first = screen(orders, WorkerPreDDFragment.class);
        click(first.findViewById(R.id.pre_dd_pick));
        pickPicture(orders, 1);
        click(first.findViewById(R.id.pre_dd_submit));
        waitUntil("back on the steps", () -> topFragment(orders) instanceof WorkerInstructDDFragment);
        assertEquals("代练首图", order.progress.get(0).getString("dd_state"));
        assertTrue(order.progress.get(0).getString("dd_url_picture").length() > 0);

        // 2. the buyer is told the worker logs into his account
        click(steps.findViewById(R.id.ll_newUpHao));
        waitToast("已通知玩家上号");
        waitUntil("the step shown done", () -> "已通知玩家上号".equals(text(orders, R.id.tv_upHaoTitle)));

        // 3. the progress screen: the first picture's row, its picture full screen; the same again
        click(steps.findViewById(R.id.ll_newUpDateSch));
        View progress = screen(orders, ScheduleDetailFragment.class);
        for (int i = 0; i < 2; i++) {
            waitUntil("the first picture's row", () -> findText(progress, "代练首图") != null);
            click(((View) findText(progress, "代练首图").getParent()).findViewById(R.id.ivAcceptTitle));
            assertEquals("1/1", text(screen(orders, ImagePagerFgt.class), R.id.indicator));
            orders.onBackPressed();
        }
        orders.onBackPressed();
        waitUntil("back on the steps", () -> topFragment(orders) instanceof WorkerInstructDDFragment);

        // 4. the finish picture, from the album
        click(steps.findViewById(R.id.ll_newUpLoadingAchievePic));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickPicture(orders, 2);

        // 5. deliver, confirmed
        click(steps.findViewById(R.id.ll_newSendGoods));
        click(inWindow(orders, R.id.confirm_ok));
        waitUntil("the order delivered", () -> order.state == Orders.STATE_DELIVERED);
        waitUntil("back on the list", () -> fragments(orders) == 1);
    }
}
