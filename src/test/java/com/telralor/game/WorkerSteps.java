package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Payments;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the worker tests: workers built over the replacement server's HTTP (register, fill in the worker
 * information, have a game authorised), and taps on list rows.
 */
public abstract class WorkerSteps extends AccountSteps {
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
    }

    /** Pays through UnionPay, whose provider reports the payment paid (the test's call), and waits until it closes. */
    protected void payByUnionPay(final Activity pay) {
        click(pay.findViewById(R.id.pay_type_unionpay_ll));
        click(pay.findViewById(R.id.pay_btn));
        waitUntil("UnionPay opened", () -> {
            ShadowActivity.IntentForResult latest = shadowOf(pay).peekNextStartedActivityForResult();
            return latest != null && latest.intent.getComponent().getClassName().equals(PayActivity.class.getName());
        });
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        Payments.complete(server, server.state.payments.get(server.state.payments.size() - 1).payNo);
        PayActivity.setNextResult("success");
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadowOf(pay).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        idle();
        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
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

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
