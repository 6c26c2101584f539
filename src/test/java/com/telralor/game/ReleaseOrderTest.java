package com.telralor.game;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Post (release) a power-levelling order from the Release tab, and pay for it. */
public class ReleaseOrderTest extends BuyerSteps {

    /** Main screen → Release tab → the lol form, its fields loaded. */
    private Activity openLolForm() {
        click(main.findViewById(R.id.main_tab_release));
        waitUntil("the games", () -> rows(main, R.id.mRvGames) == 2);
        idle();
        assertEquals("英雄联盟", ((TextView) row(main, R.id.mRvGames, 0).findViewById(R.id.tv_selectGame)).getText().toString());
        click(row(main, R.id.mRvGames, 0));
        Activity form = next(main);
        waitUntil("the order form", () -> rows(form, R.id.mRVDDType) == 2);
        idle();
        return form;
    }

    /** Picks the first region/server of the server list (电信 / 艾欧尼亚). */
    private static void pickRegionAndServer(Activity form) {
        click(form.findViewById(R.id.ll_regionOrServer));
        click(serverPicker().getContentView().findViewById(R.id.btn_myinfo_sure));
        assertEquals("电信/艾欧尼亚", ((TextView) form.findViewById(R.id.tv_singleRegionOrSever)).getText().toString());
    }

    /** The lol form filled in: current rank 黄金 IV, the given target rank, region/server. */
    private Activity fillLolForm(int targetTier, int targetDivision) {
        Activity form = openLolForm();
        click(row(form, R.id.mRVDDType, 0));
        pickInWheelDialog(0, 0);
        click(row(form, R.id.mRVDDType, 1));
        pickInWheelDialog(targetTier, targetDivision);
        pickRegionAndServer(form);
        return form;
    }

    /** Next: the server prices the choices and the order details screen shows the price. */
    private static String priceShown(Activity form) {
        click(form.findViewById(R.id.bt_next));
        waitUntil("the priced order", () -> form.findViewById(R.id.et_price) != null
                && ((EditText) form.findViewById(R.id.et_price)).length() > 0);
        return ((EditText) form.findViewById(R.id.et_price)).getText().toString();
    }

    /** The game account, its password and the role filled in; the order released. */
    private static void release(Activity form) {
        type(form, R.id.et_account, "my_lol_id");
        type(form, R.id.et_password, "lolpass");
        type(form, R.id.et_roleName, "亚索");
        click(form.findViewById(R.id.tv_releaseOrder));
    }

    @Test
    public void postAnOrderAndPayIt() {
        loggedInBuyer(0);
        Activity form = fillLolForm(1, 0);              // → 铂金 IV: 4 steps of 黄金 at 20
        assertEquals("80.00", priceShown(form));
        assertEquals("英雄联盟 黄金IV-铂金IV", ((TextView) top(form).findViewById(R.id.tv_title)).getText().toString());

        release(form);
        waitUntil("the order created", () -> server.state.orders.size() == 1);
        Orders.Order order = server.state.orders.get(0);
        assertEquals(Orders.STATE_UNPAID, order.state);

        payByUnionPay(form);

        assertTrue(form.isFinishing());
        assertEquals(Orders.STATE_PAID, order.state);
        assertEquals(80f, order.price, 0.001f);
        assertEquals(24, order.finish);
        assertEquals("电信", order.region);
        assertEquals("艾欧尼亚", order.server);
    }

    // the price follows the choices: a higher target costs the steps of each tier it passes
    @Test
    public void priceFollowsTheChosenRanks() {
        loggedInBuyer(0);
        Activity form = fillLolForm(1, 2);              // → 铂金 II: 4 steps at 20 + 2 steps at 30
        assertEquals("140.00", priceShown(form));
        assertEquals("36", ((EditText) form.findViewById(R.id.et_finishTime)).getText().toString());
    }

    // a price the buyer types over the offered one is the price the order is posted at; none is refused
    @Test
    public void aTypedPriceIsTheOrdersPrice() {
        loggedInBuyer(0);
        Activity form = fillLolForm(1, 0);
        priceShown(form);
        type(form, R.id.et_price, "");
        release(form);
        waitToast("请修改正确的价格");
        type(form, R.id.et_price, "100");
        release(form);

        waitUntil("the order created", () -> server.state.orders.size() == 1);
        assertEquals(100f, server.state.orders.get(0).price, 0.001f);
    }

    // a required field of the order left empty is refused in the app, before any request
    @Test
    public void emptyGameAccountIsRefusedBeforeAnyRequest() {
        loggedInBuyer(500);
        Activity form = fillLolForm(1, 0);
        priceShown(form);
        type(form, R.id.et_password, "lolpass");
        type(form, R.id.et_roleName, "亚索");
        click(form.findViewById(R.id.tv_releaseOrder));

        waitToast("请输入游戏账号");
        idle();
        assertTrue(server.state.orders.isEmpty());
        assertFalse(form.isFinishing());
    }

    // the server refuses a form whose choices are not complete: no target rank chosen
    @Test
    public void formWithoutTargetRankIsRefusedByTheServer() {
        loggedInBuyer(0);
        Activity form = openLolForm();
        click(row(form, R.id.mRVDDType, 0));
        pickInWheelDialog(0, 0);
        pickRegionAndServer(form);

        click(form.findViewById(R.id.bt_next));
        waitToast("请选择目标段位");
        assertEquals(null, form.findViewById(R.id.et_price));
    }
}
