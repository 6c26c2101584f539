package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.util.StringCrypto;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.pay.PayGoodsActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the worker tests: workers built over the replacement server's HTTP (register, fill in the worker
 * information, have a game authorised), and taps on list rows.
 */
public abstract class WorkerSteps extends BuyerSteps {
    protected static final String WORKER = "13900139000";

    /**
     * First start with the permissions the app asks for already granted: no privacy dialog, the start-up data
     * (games, fee rules, notices) is loaded, then the first-run guide and the main screen.
     */
    protected static MainActivity startWithData() {
        grantPermissions();
        final Activity welcome = next(launch());
        waitUntil("the start-up data load", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Activity guide = next(welcome);
        ((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(2);
        idle();
        click(guide.findViewById(R.id.game_welcome_start));
        return (MainActivity) next(guide);
    }

    protected User user(String phone) {
        return server.state.users.get(Accounts.md5(phone));
    }

    /** Logs in over HTTP (as another device would) and returns the session's accid/sid pair. */
    protected static String[] session(String phone, String password) throws Exception {
        JSONObject r = post("/user/login", "accid", Accounts.md5(phone), "password", Accounts.md5(password));
        assertEquals(r.toString(), 1, r.optInt("status"));
        return new String[]{"accid", Accounts.md5(phone), "sid", r.getString("sid")};
    }

    /** As {@link AccountSteps#post}, logged in with the session. */
    protected static JSONObject post(String[] session, String path, String... params) {
        String[] all = new String[session.length + params.length];
        System.arraycopy(session, 0, all, 0, session.length);
        System.arraycopy(params, 0, all, session.length, params.length);
        JSONObject r = post(path, all);
        assertEquals(r.toString(), 1, r.optInt("status"));
        return r;
    }

    /** A worker registered, with the worker information filled in and League of Legends authorised. */
    protected void certifiedWorkerOnServer(String phone, String password) throws Exception {
        registerOnServer(phone, password);
        String[] s = session(phone, password);
        post(s, "/Worker/complete_worker_info", "json_data",
                "{\"seller\":\"打手\",\"real_name\":\"李四\",\"idcard\":\"110101199003074512\",\"qq\":\"10001\"}");
        post(s, "/PlacingOrder/apply_auth", "game", "lol", "auth_game_account", "lol001", "auth_game_password", "x",
                "auth_game_role", "提莫", "auth_game_region", "电信", "auth_game_server", "艾欧尼亚");
    }

    /** The pay screen the opener started for result (request 260), shown once it has the user's balance. */
    protected static Activity payScreen(Activity opener, Intent[] started) {
        ShadowActivity.IntentForResult pay = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(PayGoodsActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(260, pay.requestCode & 0xffff);
        started[0] = pay.intent;
        final Activity screen = start(pay.intent);
        waitUntil("the balance shown", () -> ((TextView) screen.findViewById(R.id.subpay_user_balance)).length() > 0);
        return screen;
    }

    /** Pays by balance, confirming with the login password as the pay screen asks, and waits until it closes. */
    protected static void payByBalance(Activity pay, String password) {
        click(pay.findViewById(R.id.pay_btn));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditDelCtrl) popup.getContentView().findViewById(R.id.password_tv)).setText(password);
        click(popup.getContentView().findViewById(R.id.confirm_ok));
        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        waitForToast("支付成功");
    }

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
        call(buyer, "/pay/get_pay_no", "orderno", o.orderNo, "order_title", o.title, "payment", "balancepay",
                "amount", String.format(java.util.Locale.US, "%.2f", o.price), "type", "1");
        assertEquals(Orders.STATE_PAID, o.state);
        return o;
    }

    /** A buyer registered over HTTP with money to post orders. */
    User buyerOnServer(String phone) {
        registerOnServer(phone, PASSWORD);
        post("/user/login", "accid", Accounts.md5(phone), "password", Accounts.md5(PASSWORD));
        User b = user(phone);
        b.balance = 1000;
        return b;
    }

    /** The titles of the orders the hall shows (the list's first row is the banner). */
    static java.util.List<String> hallTitles(Activity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mRVAllOrder);
        java.util.List<String> titles = new java.util.ArrayList<String>();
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
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a game in the hall's drawer (its first row is the header). */
    static void pickGame(Activity main, int gamePosition) {
        final ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        waitUntil("the games in the drawer", () -> drawer.getAdapter() != null && drawer.getAdapter().getCount() == 3);
        drawer.performItemClick(null, gamePosition + 1, gamePosition + 1);
        idle();
    }

    /** Taps row `position` of a list. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether a text view under the view shows the text. */
    protected static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
