/*
 * Drives the Home tab's order hall through the app's own screens against a test server that each
 * test seeds first, checking which posted orders the hall lists, in what order, and under which
 * filter. Every test creates its orders, starts the main screen, optionally picks a game, then
 * changes the sort, server, region or price range and waits for the listed titles to match,
 * because lists load asynchronously. siftByPrice is the shared path through the separate filter
 * screen and back. The last test has a worker take one order and follows it from the hall to the
 * game's closed-orders screen.
 */
package com.telralor.game;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.main.mypaodan.ClosedOrderFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The order hall on the Home tab lists the orders buyers posted and paid; the closed ones apart. */
public class OrderHallTest extends WorkerSteps {

    // The Home tab shows the paid orders of the game picked in the drawer (王者荣耀 at first)
    @Test
    public void paidOrdersOfThePickedGameAreListed() throws Exception {
        buyer = buyerOnServer(PHONE);
        Orders.Order telecom = postedOrder(buyer, "lol", LOL_CHOICES);
        Orders.Order netcom = postedOrder(buyer, "lol", LOL_NETCOM);
        Orders.Order glory = postedOrder(buyer, "glory", GLORY_CHOICES);
        // The unpaid order must stay out of the hall: with it and three paid orders seeded, the
        // glory view still shows exactly one title.
        unpaidOrder();

        final MainActivity main = startWithData();
        waitUntil("the glory order", () -> hallTitles(main).size() == 1);
        assertEquals(Collections.singletonList(glory.title), hallTitles(main));
        assertEquals("安卓QQ", text(hallRow(main, 1), R.id.tv_gameServer));

        // Drawer entry 0 is 英雄联盟, as the next assertion checks; the list reloads for that game.
        pickGame(main, 0);
        assertEquals("英雄联盟", text(main, R.id.tv_showDrawer));
        waitUntil("the lol orders", () -> hallTitles(main).size() == 2);
        // Expected order is the reverse of posting order: the netcom order, posted second, comes
        // first.
        assertEquals(Arrays.asList(netcom.title, telecom.title), hallTitles(main));
        assertEquals("网通|比尔吉沃特", text(hallRow(main, 1), R.id.tv_gameServer));
        assertEquals("60.00", text(hallRow(main, 1), R.id.tv_ddPrice));
        assertEquals("延误赔偿金:50.00元", text(hallRow(main, 1), R.id.tv_completeDeposit));
    }

    // sorting by price puts the dearer order first; filtering by server (then sorting) shows only its orders
    @Test
    public void sortingByPriceAndFilteringByServer() throws Exception {
        buyer = buyerOnServer(PHONE);
        Orders.Order telecom = postedOrder(buyer, "lol", LOL_CHOICES);
        Orders.Order netcom = postedOrder(buyer, "lol", LOL_NETCOM);
        final MainActivity main = startWithData();
        pickGame(main, 0);
        waitUntil("the lol orders", () -> hallTitles(main).size() == 2);

        // Wheel item 1 is the high-to-low price sort; the telecom order must then rank above the
        // netcom order shown at 60.00.
        click(main.findViewById(R.id.ll_sort));
        ((WheelView) latestDialog().findViewById(R.id.multi_wheel_1)).setCurrentItem(1);
        click(latestDialog().findViewById(R.id.multi_wheel_confirm));
        assertEquals("价格从高到低", text(main, R.id.tv_selectSort));
        waitUntil("the dearer order first", () -> hallTitles(main).equals(Arrays.asList(telecom.title, netcom.title)));

        // Province item 1 of the server picker is 网通, which the label must show once confirmed.
        click(main.findViewById(R.id.ll_sever));
        PopupWindow picker = serverPicker();
        ((WheelView) picker.getContentView().findViewById(R.id.provinceView)).setCurrentItem(1);
        click(picker.getContentView().findViewById(R.id.btn_myinfo_sure));
        assertEquals("网通", text(main, R.id.tv_selectSeverOrRegion));

        // Choosing the server only changes the label; confirming the sort again, wheel untouched,
        // is what reloads the list with the server filter, so the wait comes after this.
        click(main.findViewById(R.id.ll_sort));
        click(latestDialog().findViewById(R.id.multi_wheel_confirm));
        waitUntil("the netcom order alone", () -> hallTitles(main).size() == 1);
        assertEquals(Collections.singletonList(netcom.title), hallTitles(main));
    }

    // filtering by price: the range picked stays picked when the filter is opened again and confirmed as it
    // shows, and when the list is pulled down to refresh
    @Test
    public void thePickedPriceRangeStaysWhenTheFilterIsConfirmedAgain() throws Exception {
        buyer = buyerOnServer(PHONE);
        // A large balance leaves room for the dear orders this buyer posts below.
        buyer.balance = 10000;
        Orders.Order cheap = postedOrder(buyer, "lol", LOL_NETCOM);
        Orders.Order dear = postedOrder(buyer, "lol", LOL_EXPENSIVE);
        final MainActivity main = startWithData();
        pickGame(main, 0);
        waitUntil("the lol orders", () -> hallTitles(main).size() == 2);

        siftByPrice(main, 4);   // 301-500元
        waitUntil("the dear order alone", () -> hallTitles(main).equals(Collections.singletonList(dear.title)));

        // A third dear order is posted after filtering, so only a fresh request can list it;
        // confirming with no row tapped must keep 301-500元 rather than reset, giving two dear
        // titles and no cheap one.
        postedOrder(buyer, "lol", LOL_EXPENSIVE);
        siftByPrice(main, -1);
        waitUntil("the two dear orders", () -> hallTitles(main).size() == 2);
        assertFalse(hallTitles(main).contains(cheap.title));

        postedOrder(buyer, "lol", LOL_EXPENSIVE);
        ((RecyclerView) main.findViewById(R.id.mRVAllOrder)).scrollToPosition(0);
        idle();
        pull(main.findViewById(R.id.mRefreshLayout), 200);
        waitUntil("the three dear orders", () -> hallTitles(main).size() == 3);
        assertFalse(hallTitles(main).contains(cheap.title));
    }

    // 王者荣耀's region picker: the hall lists the orders of the region confirmed
    @Test
    public void pickingAGloryRegionListsItsOrders() throws Exception {
        buyer = buyerOnServer(PHONE);
        postedOrder(buyer, "glory", GLORY_CHOICES);
        postedOrder(buyer, "glory", GLORY_CHOICES.replace("安卓QQ", "苹果微信"));
        final MainActivity main = startWithData();
        waitUntil("the glory orders", () -> hallTitles(main).size() == 2);

        click(main.findViewById(R.id.ll_sever));
        waitUntil("the region picker", () -> latestDialog() != null && latestDialog().isShowing());
        ((WheelView) latestDialog().findViewById(R.id.multi_wheel_2)).setCurrentItem(1);
        click(latestDialog().findViewById(R.id.multi_wheel_confirm));
        waitUntil("the 苹果微信 order alone", () -> hallTitles(main).size() == 1);
        assertEquals("苹果微信", text(hallRow(main, 1), R.id.tv_gameServer));
    }

    // loading more of a price range goes on with the range: its next page, not the unfiltered list's
    @Test
    public void loadingMoreKeepsThePickedPriceRange() throws Exception {
        buyer = buyerOnServer(PHONE);
        buyer.balance = 10000;
        // Twenty-one dear orders fill one page of 20 plus one more, with the cheap order last.
        for (int i = 0; i < 21; i++) {
            postedOrder(buyer, "lol", LOL_EXPENSIVE);
        }
        Orders.Order cheap = postedOrder(buyer, "lol", LOL_NETCOM);
        final MainActivity main = startWithData();
        pickGame(main, 0);
        // The cheap order, posted last, appears on the unfiltered first page, which shows the hall
        // has loaded.
        waitUntil("the first page", () -> hallTitles(main).contains(cheap.title));

        siftByPrice(main, 4);   // 301-500元
        waitUntil("the dear orders' first page",
                () -> hallTitles(main).size() == 20 && !hallTitles(main).contains(cheap.title));
        // An upward pull asks for more. The filtered next page adds 1 order, for 21; a next page
        // of the unfiltered 22 orders would add 2, for 22.
        pull(main.findViewById(R.id.mRefreshLayout), -200);
        waitUntil("the next page", () -> hallTitles(main).size() > 20);
        assertEquals(21, hallTitles(main).size());
    }

    /** Home's filter (筛选): picks the price range at the given place (none when -1) and confirms. */
    private static void siftByPrice(MainActivity main, int priceRow) {
        click(main.findViewById(R.id.tv_swifting));
        Activity sifting = next(main);
        // A priceRow of -1 taps no row, so the range already picked is confirmed as it shows.
        if (priceRow >= 0) {
            click(((RecyclerView) sifting.findViewById(R.id.mRVList1)).getChildAt(priceRow));
        }
        click(sifting.findViewById(R.id.bt_confirm));
        // Returns to the main screen once the filter screen closes, so later lookups read the
        // hall.
        backTo(main, sifting);
    }

    // An order a worker took is no longer in the hall but among the game's closed orders
    @Test
    public void takenOrdersAreAmongTheClosedOnes() throws Exception {
        buyer = buyerOnServer(PHONE);
        Orders.Order open = postedOrder(buyer, "lol", LOL_CHOICES);
        Orders.Order taken = postedOrder(buyer, "lol", LOL_NETCOM);
        // The worker takes the order by its pjNo, closing it in the hall.
        call(worker(WORKER), "/paojiedan/fast_jiedan", "", taken.pjNo);

        final MainActivity main = startWithData();
        pickGame(main, 0);
        waitUntil("the open order", () -> hallTitles(main).size() == 1);
        assertEquals(Collections.singletonList(open.title), hallTitles(main));

        click(main.findViewById(R.id.tv_isClosedOrder));
        Activity closed = next(main);
        // The closed-orders screen receives the picked game, here lol, and lists that game's
        // closed orders.
        assertEquals("lol", closed.getIntent().getStringExtra(ClosedOrderFragment.EXTRA_GAME));
        final RecyclerView list = (RecyclerView) closed.findViewById(R.id.mRVClosedOrder);
        // Waits for a bound row, not just a child, since the title view may not be there yet.
        waitUntil("the closed order", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_title) != null);
        assertEquals(taken.title, text(list.getChildAt(0), R.id.tv_title));
        assertEquals("网通|比尔吉沃特", text(list.getChildAt(0), R.id.tv_gameServer));
    }
}
