package com.telralor.game;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;

import org.json.JSONObject;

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

    /** Taps row `position` of a list. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }
}
