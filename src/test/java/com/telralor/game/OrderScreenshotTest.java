/*
 * Walks a taken order's detail to its screenshot slots, fills the first slot with one picked
 * picture and confirms. It then checks the server's record for that order and that the slot list
 * comes back showing one picture. shows() reads a slot's count text from the list's adapter and
 * tolerates a reload in progress, so the final wait can poll it.
 */
package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.main.EditSelectPictureFragment;
import com.telralor.game.ui.user.order.SellerOrderDetailFgt;
import com.telralor.game.ui.user.order.gamesnap.GameSnapEditFgt;
import com.telralor.game.ui.user.order.gamesnap.GameSnapItemsFrag;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The worker uploads the game screenshots an order asks for, from the order's detail. */
public class OrderScreenshotTest extends WorkerOrderSteps {

    /** Whether the list's row shows the count (the list reloads its rows when it is shown again). */
    private static boolean shows(ListView list, int position, String count) {
        try {
            // Builds the row from the adapter instead of reading laid-out children, so the text
            // can be read whatever the list has on screen.
            View row = list.getAdapter().getView(position, null, list);
            return count.equals(((TextView) row.findViewById(R.id.lv_item_subtitle)).getText().toString());
        } catch (IndexOutOfBoundsException reloading) {
            // The adapter can throw while its rows are being reloaded; that counts as not showing
            // yet, so the caller's wait tries again.
            return false;
        }
    }

    @Test
    public void uploadsTheStartScreenshot() throws Exception {
        loggedInWorker();
        Orders.Order order = myTakenOrder();
        Activity orders = myOrders(1);
        View steps = openOrder(orders, 1, order);
        click(steps.findViewById(R.id.ll_orderDetail));
        final View detail = screen(orders, SellerOrderDetailFgt.class);
        waitUntil("the screenshots entry", () -> detail.findViewById(R.id.game_snap_info).getVisibility() == View.VISIBLE);

        click(detail.findViewById(R.id.game_snap_info));
        final ListView slots = (ListView) screen(orders, GameSnapItemsFrag.class).findViewById(R.id.product_game_lv);
        // The order asks for two screenshots; the wait covers the list filling in after the
        // fragment is shown.
        waitUntil("the screenshots the order asks for", () -> slots.getAdapter().getCount() == 2);
        View start = slots.getAdapter().getView(0, null, slots);
        assertEquals("  接单时的段位截图", ((TextView) start.findViewById(R.id.lv_item_title)).getText().toString());
        // The count in brackets reads zero before any upload.
        assertEquals("(0)", ((TextView) start.findViewById(R.id.lv_item_subtitle)).getText().toString());
        click(start);

        View edit = screen(orders, GameSnapEditFgt.class);
        click(edit.findViewById(R.id.product_addpic_btn));
        View pictures = screen(orders, EditSelectPictureFragment.class);
        click(pictures.findViewById(R.id.edit_pic_add_btn));
        pickPicture(orders, 1);
        click(pictures.findViewById(R.id.edit_pic_ok_btn));
        // Confirming the picture picker returns to the edit screen, which has to be on top before
        // its OK button is clicked.
        waitUntil("back on the screenshot", () -> topFragment(orders) instanceof GameSnapEditFgt);
        click(edit.findViewById(R.id.btn_ok));

        final Map<String, String> shots = server.state.orderWork.get(order.orderNo).screenshots;
        // The server keys each upload by slot, and the first slot's key is start.
        waitUntil("the screenshot uploaded", () -> shots.containsKey("start"));
        // The stored value is a URL on the local test server's file path.
        assertTrue(shots.get("start").startsWith("http://127.0.0.1:18080/files/"));
        // Only the start slot was filled, so the map holds no other key.
        assertEquals(1, shots.size());
        // Both checks are needed because the list fragment comes back before its reloaded rows
        // show the new count.
        waitUntil("back on the list, which shows it", () -> topFragment(orders) instanceof GameSnapItemsFrag && shows(slots, 0, "(1)"));
    }
}
