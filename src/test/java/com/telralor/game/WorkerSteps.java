package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;

/** Steps of the worker tests: buyers and their orders built over the replacement server's HTTP, and the order hall. */
public abstract class WorkerSteps extends BuyerSteps {
    protected static final String WORKER = "13900139000";

    /** lol: 黄金 IV → 黄金 I on 网通/比尔吉沃特 (60) */
    static final String LOL_NETCOM = "[{\"title\":\"当前段位\",\"key\":\"cur_rank\",\"value\":\"黄金/IV\"},"
            + "{\"title\":\"目标段位\",\"key\":\"target_rank\",\"value\":\"黄金/I\"},"
            + "{\"title\":\"\",\"value\":\"网通/比尔吉沃特\",\"key\":\"region_server\"}]";
    /** lol: 黄金 IV → 钻石 I on 电信/艾欧尼亚 (350, above the take limit a worker starts with) */
    static final String LOL_EXPENSIVE = "[{\"title\":\"当前段位\",\"key\":\"cur_rank\",\"value\":\"黄金/IV\"},"
            + "{\"title\":\"目标段位\",\"key\":\"target_rank\",\"value\":\"钻石/I\"},"
            + "{\"title\":\"\",\"value\":\"电信/艾欧尼亚\",\"key\":\"region_server\"}]";
    /** glory: 钻石 1星 → 钻石 3星, 安卓QQ (16) */
    static final String GLORY_CHOICES = "[{\"title\":\"当前段位\",\"key\":\"cur_rank\",\"value\":\"钻石/1星\"},"
            + "{\"title\":\"目标段位\",\"key\":\"target_rank\",\"value\":\"钻石/3星\"},"
            + "{\"title\":\"\",\"value\":\"安卓QQ\",\"key\":\"region_server\"}]";

    /** An order of the buyer with the form's choices, created and paid by balance over HTTP: in the hall. */
    Orders.Order postedOrder(User buyer, String game, String choices) throws Exception {
        call(buyer, "/paodan/order/calc_pd_price", "game", game, "json_data", choices);
        JSONObject data = new JSONObject().put("game", game).put("game_account", StringCrypto.encrypt("acc"))
                .put("game_password", StringCrypto.encrypt("pw")).put("buyer_role", "亚索").put("matchs", choices);
        Orders.Order o = order(call(buyer, "/paodan/order/create_order", "jsondata", data.toString()).getString("orderno"));
        // Locale.US keeps "." as the decimal sign under any default locale, so 60 goes as "60.00".
        call(buyer, "/pay/get_pay_no", "orderno", o.orderNo, "order_title", o.title, "payment", "balancepay",
                "amount", String.format(java.util.Locale.US, "%.2f", o.price), "type", "1");
        // Paying by balance must leave the order paid, which is what lists it in the hall.
        assertEquals(Orders.STATE_PAID, o.state);
        return o;
    }

    /** A buyer registered over HTTP with money to post orders. */
    User buyerOnServer(String phone) {
        registerOnServer(phone, PASSWORD);
        // Both go as MD5 hex, and the server keys its users by md5(phone).
        post("/user/login", "accid", Accounts.md5(phone), "password", Accounts.md5(PASSWORD));
        User b = user(phone);
        // Set on the server's user directly, so the orders can be paid by balance, the 350 one
        // included.
        b.balance = 1000;
        return b;
    }

    /** The titles of the orders the hall shows (the list's first row is the banner). */
    static java.util.List<String> hallTitles(Activity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mRVAllOrder);
        java.util.List<String> titles = new java.util.ArrayList<String>();
        // Starts at 1 to skip the banner. Rows without a title view are left out.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View title = hallRow(main, i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    /** Row `position` of the hall's list, scrolled into view. */
    static View hallRow(Activity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mRVAllOrder);
        // Idling after the scroll lets the row get laid out. findViewHolderForAdapterPosition
        // gives null for a position not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a game in the hall's drawer (its first row is the header). */
    static void pickGame(Activity main, int gamePosition) {
        final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Three rows, the header included, means the games have loaded before the click.
        waitUntil("the games in the drawer", () -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 3);
        // The +1 skips the header. The position also serves as the row id.
        drawer.performItemClick(null, gamePosition + 1, gamePosition + 1);
        idle();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown is false also when an ancestor is hidden or the view is detached, unlike
        // checking getVisibility alone.
        return v != null && v.isShown();
    }
}
