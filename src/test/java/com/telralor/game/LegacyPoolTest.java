/*
 * Takes a buyer's posted order through the per-game pool reached from the Mine page: the game
 * list, that game's pending orders, the detail fragment, and the confirmation dialog. The final
 * check is on the server's order record, which carries the worker's uuid once the pool activity
 * closes.
 */
package com.telralor.game;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.main.PaoJieDan.JieDanGoodsDetailFragment;
import com.telralor.game.ui.main.PaoJieDan.SelectGameForPaojieDanFrag;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Take an order from the per-game pool (Mine → 接单): pick the game, the pending orders, the detail, take. */
public class LegacyPoolTest extends WorkerSteps {

    @Test
    public void takeAnOrderFromTheGamesPool() throws Exception {
        User buyer = buyerOnServer("13700137000");
        Orders.Order order = postedOrder(buyer, "lol", LOL_CHOICES);
        User w = worker(PHONE);
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);

        final Activity pool = openFromMine(main, R.id.worker_jiedan);
        // The pool activity is the game picker opened in take-order mode; the default of -1 makes
        // a missing extra fail the check.
        assertEquals(SelectGameForPaojieDanFrag.MODE_JIEDAN, pool.getIntent().getIntExtra(SelectGameForPaojieDanFrag.MODE_KEY, -1));
        final ListView games = (ListView) pool.findViewById(R.id.product_game_lv);
        waitUntil("the games", () -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        assertEquals("英雄联盟", text(games.getAdapter().getView(0, null, games), R.id.lv_item_title));
        clickRow(games, 0);

        // the game's pending orders
        waitUntil("the pending orders", () -> pendingOrders(pool) != null && pendingOrders(pool).getCount() == 1);
        // The adapter renders the row afresh rather than reading a laid-out child, so the row's
        // texts can be checked even before it is drawn.
        View row = pendingOrders(pool).getView(0, null, (ListView) pool.findViewById(android.R.id.list));
        assertEquals(order.title, text(row, R.id.dan_title));
        assertEquals("游戏区服：电信|艾欧尼亚", text(row, R.id.game_info));
        click(row);

        // its detail, then take it
        waitUntil("the detail", () -> shown(pool, R.id.pay_prices_tv) && text(pool, R.id.pay_prices_tv).equals("100.00"));
        waitUntil("the detail on top", () -> findText(top(pool), order.title) != null);
        // The detail is pushed once; a second copy among the fragments would make this count 2.
        assertEquals(1, ((FragmentActivity) pool).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof JieDanGoodsDetailFragment).count());
        click(top(pool).findViewById(R.id.pay_btn));
        waitUntil("the confirmation", () -> inWindow(pool, R.id.confirm_ok) != null);
        click(inWindow(pool, R.id.confirm_ok));
        waitUntil("the pool closes", pool::isFinishing);
        assertEquals(w.uuid, order.workerUuid);
    }

    /** The adapter of the pending-orders tab, once it has loaded. */
    private static ListAdapter pendingOrders(Activity pool) {
        // Returns null until the pull list exists and is shown, so the waitUntil callers keep
        // polling instead of failing on a missing view.
        View pullList = pool.findViewById(R.id.jie_dan_pull_list);
        if (pullList == null || !pullList.isShown()) {
            return null;
        }
        ListAdapter adapter = ((ListView) pullList.findViewById(android.R.id.list)).getAdapter();
        // A list with header or footer rows wraps its adapter; unwrapping leaves the order rows
        // alone, so getCount is the number of orders.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
