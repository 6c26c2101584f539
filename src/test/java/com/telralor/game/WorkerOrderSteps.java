package com.telralor.game;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.user.order.SellerOrderListFgt;
import com.telralor.game.ui.user.seller.SellerOrderActivity;

import static org.junit.Assert.assertNotNull;

/**
 * Steps of the worker's order tests: the worker logged in on the main screen through the app; the buyer and the
 * orders built over the server's HTTP (posted, paid, taken); the worker's order list opened from the Mine page;
 * rows, the screen on top, and pictures picked with the app's picture picker.
 */
abstract class WorkerOrderSteps extends BuyerSteps {
    static final String BUYER_PHONE = "13900000001";
    /**
     * Enough for the buyer to pay the orders a test posts.
     */
    static final float BUYER_BALANCE = 200;

    /** The worker, logged in on the app's main screen ({@link #main}). */
    protected User me;

    /**
     * The buyer (logged in over HTTP, with money to pay orders) and the worker (certified, with a fast-take slot,
     * built over HTTP) logged in through the app.
     */
    void loggedInWorker() throws Exception {
        registerOnServer(BUYER_PHONE, PASSWORD);
        // The buyer logs in over HTTP with the md5 of the phone as accid and the md5 of the
        // password.
        post("/user/login", "accid", Accounts.md5(BUYER_PHONE), "password", Accounts.md5(PASSWORD));
        buyer = user(BUYER_PHONE);
        buyer.balance = BUYER_BALANCE;
        me = worker(PHONE);
        // enough left for the deposits (100 each) of the orders a test has the worker take
        me.balance = 300;
        main = startWithData();
        logIn(main, PHONE, PASSWORD);
        // Puts pictures on the device for the app's picture picker.
        RegisterTest.photosOnDevice();
    }

    /** A paid order the logged-in worker took (fast take over HTTP). */
    Orders.Order myTakenOrder() throws Exception {
        return takenOrder(me);
    }

    /** The Mine page's worker buttons: to accept, to deliver (in play), delivered (to confirm), refunds. */
    static final int[] WORKER_ORDER_BUTTONS = {R.id.order_worker_wait_accept, R.id.order_worker_wait_deliver,
            R.id.order_worker_wait_confirm, R.id.order_worker_refund_btn};

    /**
     * My orders on the given tab (0 to accept, 1 to deliver, 2 delivered, 3 refunds), from the Mine page's worker
     * buttons; the first time, the page asks for the worker's must-know first, which the worker accepts.
     */
    Activity myOrders(int page) {
        // The page must be 0 to 3, or the array lookup throws.
        Activity opened = openFromMine(main, WORKER_ORDER_BUTTONS[page]);
        // On the first visit the must-know screen opens instead. After agreeing, it returns to the
        // main screen, and the order list is the next screen started from there.
        if (!(opened instanceof SellerOrderActivity)) {
            click(opened.findViewById(R.id.must_know_agree_btn));
            backTo(main, opened);
            opened = next(main);
        }
        return opened;
    }

    /** The list of the given tab. */
    static ListView list(Activity orders, int page) {
        // The tab's list fragment is the first fragment; the assertion fails when it is anything
        // else.
        Fragment fragment = ((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(0);
        assertNotNull(fragment instanceof SellerOrderListFgt ? fragment : null);
        ListView found = null;
        // The last ListView with a non-empty adapter wins. The result is null while every list is
        // empty.
        for (ListView lv : views(fragment.getView(), ListView.class)) {
            if (lv.getAdapter() != null && lv.getAdapter().getCount() > 0) {
                found = lv;
            }
        }
        return found;
    }

    /** The row (as the list's adapter makes it) showing the order, once the list has it. */
    static View row(final Activity orders, final int page, final Orders.Order order) {
        // An array, so the lambda can hand the row out.
        final View[] found = {null};
        waitUntil("the order " + order.orderNo + " in the list", () -> {
            ListView lv = list(orders, page);
            if (lv == null) {
                return false;
            }
            ListAdapter adapter = lv.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Rows are built by the adapter with no view to reuse, so orders scrolled out of
                // sight are found too.
                View row = adapter.getView(i, null, lv);
                if (order.orderNo.equals(((TextView) row.findViewById(R.id.order_no)).getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** My orders on the tab, the order's row tapped: the screen of the order (the worker's steps or its detail). */
    View openOrder(Activity orders, int page, Orders.Order order) {
        click(row(orders, page, order));
        // More than one fragment means the order's screen was added over the list.
        waitUntil("the order's screen", () -> fragments(orders) > 1);
        return top(orders);
    }

    static int fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().size();
    }

    /** Waits until a fragment of the class is on top and returns its view. */
    static View screen(Activity activity, final Class<?> cls) {
        // Waits both for the class to be on top and for its view to be created, since the view is
        // read right after.
        waitUntil(cls.getSimpleName() + " on top", () -> cls.isInstance(topFragment(activity)) && topFragment(activity).getView() != null);
        return topFragment(activity).getView();
    }

    /** Taps the title bar's right button (the "more" menu, refresh). */
    static void titleRight(Activity activity) {
        click(activity.findViewById(R.id.title_right));
    }

    /**
     * Depth-first; the root itself is included when it matches.
     */
    static <T extends View> java.util.List<T> views(View root, Class<T> cls) {
        java.util.List<T> out = new java.util.ArrayList<T>();
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(views(group.getChildAt(i), cls));
            }
        }
        return out;
    }
}
