package com.telralor.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.Payments;
import com.telralor.game.server.User;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.main.mypaodan.ObligationCentreFragment;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.util.StringCrypto;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the buyer's tests: the buyer logged in on the main screen (the account steps), orders built over the
 * server's HTTP (the worker's few steps too: take, progress, deliver, ask for more time), the app's pickers and
 * popups, and the pay screen.
 */
abstract class BuyerSteps extends AccountSteps {
    /** the choices of the lol form: 黄金 IV → 铂金 IV, 电信/艾欧尼亚 */
    static final String LOL_CHOICES = "[{\"title\":\"当前段位\",\"key\":\"cur_rank\",\"value\":\"黄金/IV\"},"
            + "{\"title\":\"目标段位\",\"key\":\"target_rank\",\"value\":\"铂金/IV\"},"
            + "{\"title\":\"\",\"value\":\"电信/艾欧尼亚\",\"key\":\"region_server\"}]";

    /** The buyer: registered, with the given balance, logged in through the login screen from the main screen. */
    protected User buyer;
    /** The main screen the buyer is on. */
    protected Activity main;

    void loggedInBuyer(float balance) {
        registerOnServer(PHONE, PASSWORD);
        buyer = user(PHONE);
        buyer.balance = balance;
        main = startToMain();
        logIn(main, PHONE, PASSWORD);
    }

    /**
     * A worker who may take orders: registered and logged in over HTTP (the worker's steps are the server's
     * endpoints here), certified for League of Legends, with a fast-take slot and the deposits of an order.
     */
    User worker(String phone) {
        certifiedWorkerOnServer(phone, PASSWORD);
        User w = user(phone);
        w.balance = 300;
        call(w, "/money/balance_to_fast_jiedan");
        return w;
    }

    /** A worker registered, with the worker information filled in and League of Legends authorised. */
    void certifiedWorkerOnServer(String phone, String password) {
        registerOnServer(phone, password);
        post("/user/login", "accid", Accounts.md5(phone), "password", Accounts.md5(password));
        User w = user(phone);
        call(w, "/Worker/complete_worker_info", "json_data",
                "{\"seller\":\"打手\",\"real_name\":\"李四\",\"idcard\":\"110101199003074512\",\"qq\":\"10001\"}");
        call(w, "/PlacingOrder/apply_auth", "game", "lol", "auth_game_account", "lol001", "auth_game_password", "x",
                "auth_game_role", "提莫", "auth_game_region", "电信", "auth_game_server", "艾欧尼亚");
    }

    /** Calls a server endpoint over HTTP as the given user; it must succeed. */
    static JSONObject call(User as, String path, String... keyValues) {
        String[] params = new String[keyValues.length + 4];
        params[0] = "accid";
        params[1] = as.accid;
        params[2] = "sid";
        params[3] = as.sid;
        System.arraycopy(keyValues, 0, params, 4, keyValues.length);
        JSONObject answer = post(path, params);
        assertEquals(path + ": " + answer.optString("msg"), 1, answer.optInt("status"));
        return answer;
    }

    /** An unpaid lol order of the buyer, priced and created over HTTP. */
    Orders.Order unpaidOrder() throws Exception {
        call(buyer, "/paodan/order/calc_pd_price", "game", "lol", "json_data", LOL_CHOICES);
        JSONObject data = new JSONObject().put("game", "lol").put("game_account", StringCrypto.encrypt("my_lol_id"))
                .put("game_password", StringCrypto.encrypt("lolpass"))
                .put("buyer_role", "亚索").put("matchs", LOL_CHOICES);
        String orderNo = call(buyer, "/paodan/order/create_order", "jsondata", data.toString()).getString("orderno");
        return order(orderNo);
    }

    /** A paid order (paid by balance over HTTP). */
    Orders.Order paidOrder() throws Exception {
        Orders.Order o = unpaidOrder();
        call(buyer, "/pay/get_pay_no", "orderno", o.orderNo, "order_title", o.title, "payment", "balancepay",
                "amount", "80.00", "type", "1");
        assertEquals(Orders.STATE_PAID, o.state);
        return o;
    }

    /** A paid order a worker took. */
    Orders.Order takenOrder(User worker) throws Exception {
        Orders.Order o = paidOrder();
        call(worker, "/paojiedan/fast_jiedan", "", o.pjNo);
        return o;
    }

    Orders.Order order(String orderNo) {
        for (Orders.Order o : server.state.orders) {
            if (o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    /** Picks option (column 1, column 2) in the app's wheel dialog and confirms it. */
    static void pickInWheelDialog(int first, int second) {
        Dialog dialog = latestDialog();
        ((WheelView) dialog.findViewById(R.id.multi_wheel_1)).setCurrentItem(first);
        ((WheelView) dialog.findViewById(R.id.multi_wheel_2)).setCurrentItem(second);
        click(dialog.findViewById(R.id.multi_wheel_confirm));
    }

    /** Whether the wheel got its options (the app fills it when its list has loaded). */
    static boolean hasOptions(WheelView wheel) {
        try {
            java.lang.reflect.Field adapter = WheelView.class.getDeclaredField("adapter");
            adapter.setAccessible(true);
            return adapter.get(wheel) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The region/server picker popup, once the game's server list has loaded into it. */
    static PopupWindow serverPicker() {
        waitUntil("the server list", () -> latestPopup() != null && latestPopup().isShowing()
                && hasOptions((WheelView) latestPopup().getContentView().findViewById(R.id.provinceView)));
        return latestPopup();
    }

    /** The latest window the app added itself (the app's BaseDialog popups) that holds the view. */
    static View inWindow(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        java.util.List<View> views = windows.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * My posted orders on the given tab (ObligationCentreFragment.TAB_*), from the Mine page: its "post" side, then
     * the button of the tab (pay, take order, confirm, refund); the Mine page has no button for the orders in play:
     * the "take order" button, then the tab's title.
     */
    Activity myPostedOrders(int tab) {
        click(minePage(main).findViewById(R.id.worker_manage_paodan_linarlayout));
        int button = tab == ObligationCentreFragment.TAB_PAY ? R.id.order_worker_wait_pay_paodan
                : tab == ObligationCentreFragment.TAB_CONFIRM ? R.id.order_worker_wait_confirm_paodan
                : tab == ObligationCentreFragment.TAB_REFUND ? R.id.order_worker_refund_btn_paodan
                : R.id.order_worker_wait_accept_paodan;
        Activity myOrders = openFromMine(main, button);
        if (tab == ObligationCentreFragment.TAB_DELIVER) {
            click(((ViewGroup) myOrders.findViewById(R.id.indicator_order)).getChildAt(tab));
        }
        return myOrders;
    }

    /** The view of the screen on top: the last fragment FragmentNavigator pushed in this activity. */
    static View top(Activity activity) {
        return topFragment(activity).getView();
    }

    /** The fragment on top of the activity's stack. */
    static android.support.v4.app.Fragment topFragment(Activity activity) {
        java.util.List<android.support.v4.app.Fragment> list =
                ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return list.get(list.size() - 1);
    }

    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity activity, int recyclerId) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The next activity of the given class started for result (the ones started before it are passed over). */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> activity) {
        ShadowActivity.IntentForResult[] found = {null};
        waitUntil(activity.getSimpleName() + " started", () -> {
            for (ShadowActivity.IntentForResult s; found[0] == null && (s = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (s.intent.getComponent() != null && activity.getName().equals(s.intent.getComponent().getClassName())) {
                    found[0] = s;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The pay screen the opener started for result (request 260), paid by UnionPay: the provider reports the pay
     * order paid (the test's own call, as the UnionPay stand-in wants) and UnionPay's screen answers "success".
     */
    void payByUnionPay(Activity opener) {
        ShadowActivity.IntentForResult started = startedForResult(opener, PayGoodsActivity.class);
        assertEquals(260, started.requestCode & 0xffff);
        final Activity pay = start(started.intent);
        waitUntil("the balance shown", () -> ((TextView) pay.findViewById(R.id.subpay_user_balance)).length() > 0);
        choosePayment(pay, R.id.pay_type_unionpay_ll);
        click(pay.findViewById(R.id.pay_btn));
        ShadowActivity.IntentForResult unionPayStarted = startedForResult(pay, PayActivity.class);
        Payments.complete(server, server.state.payments.get(server.state.payments.size() - 1).payNo);
        PayActivity.setNextResult("success");
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, unionPayStarted.intent).setup().get();
        shadowOf(pay).receiveResult(unionPayStarted.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        idle();

        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // ToastUtils shows each toast from a thread of its own: the opener's toast must not come before this one
        waitToast("支付成功");
        shadowOf(opener).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
    }

    /** The shown view under the root that displays exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a pull-to-refresh layout's content by dp (down > 0: refresh; up < 0: load more), from its middle. */
    protected static void pull(View layout, float dp) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        float dy = dp * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Taps row `position` of a list. */
    protected static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }
}
