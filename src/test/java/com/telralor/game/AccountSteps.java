package com.telralor.game;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.ReplacementServer;
import com.telralor.game.server.User;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.pay.PayGoodsActivity;
import com.telralor.game.ui.user.PersonalPageFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the account tests: the launcher path to the main screen, the "Mine" page's items and what they open,
 * logging in from it, typing, results handed back to the opener, and users built over the replacement server's HTTP.
 */
public abstract class AccountSteps extends AppTest {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "secret1";

    /** First start: launcher, privacy consent, first-run guide, main screen. */
    protected static MainActivity startToMain() {
        return startToMain(launch());
    }

    /** First start from the given launcher screen: privacy consent, first-run guide, main screen. */
    protected static MainActivity startToMain(Activity launcher) {
        Activity welcome = next(launcher);
        click(latestDialog().findViewById(R.id.tv_logout_confirm));
        Activity guide = nextOnceStarted(welcome);
        ((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(2);
        idle();
        click(guide.findViewById(R.id.game_welcome_start));
        return (MainActivity) next(guide);
    }


    /**
     * First start with the permissions the app asks for already granted: no privacy dialog, the start-up data
     * (games, fee rules, notices) is loaded, then the first-run guide and the main screen.
     */
    protected static MainActivity startWithData() {
        grantPermissions();
        Activity guide = nextOnceStarted(next(launch()));
        ((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(2);
        idle();
        click(guide.findViewById(R.id.game_welcome_start));
        return (MainActivity) next(guide);
    }

    /** The "Mine" page (PersonalPageFragment) of the main screen, its tab selected. */
    protected static View minePage(Activity main) {
        click(main.findViewById(R.id.main_tab_mine));
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof PersonalPageFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no Mine page");
    }

    /** Mine tab → a tap on the page's item (on show) → the screen the page started for it. */
    protected static Activity openFromMine(final Activity main, int item) {
        View view = minePage(main).findViewById(item);
        assertTrue(view.isShown());
        click(view);
        return nextOnceStarted(main);
    }

    /** Back on the screen below when the one on top closes: it resumes (it was paused under the other). */
    protected static void backTo(Activity below) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        idle();
    }

    /**
     * Back on the screen below when the one it started for result closes: the result goes to it (to the fragment
     * that started the closed screen, and its ResultListener), then it resumes.
     */
    protected static void backTo(Activity below, Activity closed) {
        assertTrue(closed.isFinishing());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(below);
        shadowOf(below).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        instrumentation.callActivityOnResume(below);
        idle();
    }

    /** The login screen as the "Mine" page's header opens it for a user who isn't logged in (request 257). */
    protected static LoginActivity openLogin(Activity main) {
        return (LoginActivity) openFromMine(main, R.id.personal_unlogin_info_manage);
    }

    /** Logs in from the "Mine" page's header; back on the main screen. */
    protected static void logIn(Activity main, String phone, String password) {
        logIn(main, openLogin(main), phone, password);
    }

    /** Logs in on the login screen the "Mine" page opened; its result goes back to the page. */
    protected static void logIn(Activity main, LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login.findViewById(R.id.login_btn));
        waitUntil("the login", login::isFinishing);
        assertEquals(LoginActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
        backTo(main, login);
    }

    /** Starts the activity the given one started, remembering the intent for the result. */
    protected static Activity nextFor(Activity from, Intent[] started) {
        started[0] = nextIntent(from);
        return start(started[0]);
    }

    /** Hands the result of a finished activity back to the one that started it. */
    protected static void returnResult(Activity child, Activity opener, Intent started) {
        assertTrue(child.isFinishing());
        shadowOf(opener).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The picture picker the activity started (CommonFragmentActivity + PictureSelectFragment): picks the picture at
     * the given place of its grid, confirms, and hands the result back to the activity.
     */
    protected static void pickPicture(Activity from, final int place) {
        Intent[] started = new Intent[1];
        final Activity picker = nextFor(from, started);
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        waitUntil("the pictures", () -> grid.getChildCount() > place);
        click(grid.getChildAt(place).findViewById(R.id.id_item_image));
        click(picker.findViewById(R.id.select_ok_btn));
        returnResult(picker, from, started[0]);
    }

    /**
     * Picks an outside payment on the pay screen once the app's system data has come: on its arrival the screen
     * selects the first payment it enables (Alipay), which would undo an earlier choice.
     */
    protected static void choosePayment(Activity pay, int row) {
        ViewGroup alipay = (ViewGroup) pay.findViewById(R.id.pay_type_alipay_ll);
        waitUntil("the payments offered", () -> ((CheckBox) alipay.getChildAt(1)).isChecked());
        click(pay.findViewById(row));
    }

    /** The pay screen the opener started for result; checks the request code the openers wait for. */
    protected static Activity payScreen(Activity opener) {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(PayGoodsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(260, started.requestCode & 0xffff);
        final Activity pay = start(started.intent);
        waitUntil("the balance shown", () -> ((android.widget.TextView) pay.findViewById(R.id.subpay_user_balance)).length() > 0);
        return pay;
    }

    /** The password popup (pay by balance, withdraw): type the password and confirm. */
    protected static void confirmPassword(String password) {
        PopupWindow popup = latestPopup();
        ((EditDelCtrl) popup.getContentView().findViewById(R.id.password_tv)).setText(password);
        click(popup.getContentView().findViewById(R.id.confirm_ok));
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static void type(Activity a, int id, String text) {
        Object v = a.findViewById(id);
        if (v instanceof EditDelCtrl) {
            ((EditDelCtrl) v).setText(text);
        } else {
            ((EditText) v).setText(text);
        }
        idle();
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets half a second pass with the main looper running, for answers that might still come. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitToast(final String text) {
        waitUntil("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected User user(String phone) {
        return server.state.users.get(Accounts.md5(phone));
    }

    /** The verification code the server sent to the phone. */
    protected String vcode(String phone, String type) {
        return server.state.vcodes.get(phone + ":" + type);
    }

    protected void waitVcode(final String phone, final String type) {
        waitUntil("the verification code", () -> vcode(phone, type) != null);
    }

    /** Fills in the worker registration form (the photos picked from the device's three) and sends it. */
    protected void registerWorker(Activity register, String phone) {
        type(register, R.id.register_phone_number, phone);
        click(register.findViewById(R.id.get_verification_code_btn));
        waitVcode(phone, "1");
        type(register, R.id.register_vcode, vcode(phone, "1"));
        type(register, R.id.register_password, PASSWORD);
        type(register, R.id.register_nickName, "小明");
        type(register, R.id.register_realName, "王小明");
        type(register, R.id.register_realIDNumber, "110101199003074512");
        type(register, R.id.register_contactQQ, "1234567");
        click(register.findViewById(R.id.iv_headIconUp));
        pickPicture(register, 1);
        click(register.findViewById(R.id.iv_headIDUp));
        pickPicture(register, 2);
        click(register.findViewById(R.id.iv_headIDUpTwo));
        pickPicture(register, 3);
        assertTrue(register.findViewById(R.id.register_btn_done).isEnabled());
        click(register.findViewById(R.id.register_btn_done));
    }

    /** A user registered over the server's HTTP (/user/send_vcode, /user/regist), as another phone would. */
    protected void registerOnServer(String phone, String password) {
        post("/user/send_vcode", "phone", phone, "type", "1");
        JSONObject r = post("/user/regist", "phone", phone, "accid", Accounts.md5(phone),
                "password", Accounts.md5(password), "vcode", vcode(phone, "1"));
        assertEquals(r.toString(), 1, r.optInt("status"));
    }

    protected static JSONObject post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.URL + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bo.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
