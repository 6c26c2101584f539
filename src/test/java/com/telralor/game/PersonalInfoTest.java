/*
 * Drives the personal info screen of a logged-in user end to end. Each test registers the account
 * on the server first, opens the screen through the main activity, and then checks what the screen
 * shows against the server's stored User record. openPersonalInfo sets the shared main field, and
 * viewAndEditPersonalInfo reuses it to reopen the screen after an edit, so that helper must run
 * before main is read. Edits, password changes, the withdraw password and sign-in are each checked
 * through the app's reaction (a toast or the screen finishing) and then through the server's
 * record.
 */
package com.telralor.game;

import android.app.Activity;
import android.text.InputType;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * From the "Mine" page's header (logged in): the personal info screen and what it leads to:
 * change the login password, set the withdraw password, daily sign-in.
 */
public class PersonalInfoTest extends AccountSteps {
    /**
     * Set only by openPersonalInfo, so it stays null in a test until that helper has run.
     */
    private MainActivity main;

    /**
     * Runs before every test, so each test starts with PHONE already registered with PASSWORD and
     * can log in without going through the register form.
     */
    @Before
    public void registeredUser() {
        registerOnServer(PHONE, PASSWORD);
    }

    /** The registered user, logged in through the app, on the personal info screen. */
    private Activity openPersonalInfo() {
        main = startToMain();
        logIn(main, PHONE, PASSWORD);
        final Activity info = openFromMine(main, R.id.personal_login_info_manage);
        // Confirms that the screen belongs to the logged-in account before any test acts on it.
        assertEquals(PHONE, text(info, R.id.personal_info_phone));
        return info;
    }

    @Test
    public void viewAndEditPersonalInfo() throws Exception {
        // the user's nickname as another device set it
        JSONObject session = post("/user/login", "accid", Accounts.md5(PHONE), "password", Accounts.md5(PASSWORD));
        // Writes the nickname straight to the server using the sid returned by the HTTP login
        // above it, so the app can only learn the new name by loading the user's info.
        post("/user/update_user_info_by_fields", "accid", Accounts.md5(PHONE), "sid", session.getString("sid"),
                "json_user", "{\"nickname\":\"老王\"}");
        final Activity info = openPersonalInfo();
        // The nickname may not be on screen right after opening, so the test waits for it rather
        // than asserting at once.
        waitUntil("the user's info", () -> text(info, R.id.personal_info_nickname).equals("老王"));

        click(info.findViewById(R.id.personal_info_basics));
        final Activity edit = next(info);
        type(edit, R.id.basics_nickname, "小明");
        type(edit, R.id.basics_qq, "12345678");
        type(edit, R.id.basics_real_name, "王小明");
        type(edit, R.id.basics_idcard, "110101199003074512");
        click(edit.findViewById(R.id.basics_save));
        waitToast("保存成功");
        // The server record is read only after both the toast and the edit screen finishing, so it
        // already holds the saved values.
        waitUntil("the edit screen to close", edit::isFinishing);

        User u = user(PHONE);
        assertEquals("小明", u.nickname);
        // QQ and ID card number are stored encrypted in the profile and are compared after
        // StringCrypto.decrypt. The real name is compared as stored.
        assertEquals("12345678", StringCrypto.decrypt(u.profile.get("qq")));
        assertEquals("王小明", u.profile.get("real_name"));
        assertEquals("110101199003074512", StringCrypto.decrypt(u.profile.get("idcard")));

        // Reopening from the same main activity checks that the app shows the edited values rather
        // than the ones it loaded before the edit.
        Activity again = openFromMine(main, R.id.personal_login_info_manage);
        assertEquals("小明", text(again, R.id.personal_info_nickname));
        assertEquals("王小明", text(again, R.id.personal_info_real_name));
    }

    @Test
    public void changeLoginPassword() {
        Activity info = openPersonalInfo();
        click(info.findViewById(R.id.personal_info_login_pswd));
        final Activity modify = next(info);
        type(modify, R.id.old_pswd, PASSWORD);
        click(modify.findViewById(R.id.old_pswd_switch));
        // After the switch, masking the input type with TYPE_MASK_VARIATION keeps only the
        // variation bits, which must equal TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. Class and flag
        // bits do not affect the check.
        int shown = ((EditDelCtrl) modify.findViewById(R.id.old_pswd)).getEdit().getInputType();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, shown & InputType.TYPE_MASK_VARIATION);
        type(modify, R.id.new_pswd, "newpass1");
        click(modify.findViewById(R.id.btn_ok));

        waitToast("修改成功");
        waitUntil("the screen to close", modify::isFinishing);
        // The server keeps the MD5 of the new password as passwordSign. The next assertion checks
        // that the login manager's saved account carries the same hash.
        assertEquals(Accounts.md5("newpass1"), user(PHONE).passwordSign);
        // the saved account logs in with the new password next time
        assertEquals(Accounts.md5("newpass1"), GameApp.getLoginManager(main).getAccountInfo().getPassword());
    }

    @Test
    public void setWithdrawPassword() {
        Activity info = openPersonalInfo();
        click(info.findViewById(R.id.personal_info_pay_pswd));
        final Activity pay = next(info);
        click(pay.findViewById(R.id.get_verification_code_btn));
        // The code is read back with the same phone and the same second argument "3" that
        // waitVcode waited on.
        waitVcode(PHONE, "3");
        type(pay, R.id.verification_tv, vcode(PHONE, "3"));
        type(pay, R.id.new_withdraw_pswd, "654321");
        click(pay.findViewById(R.id.btn_ok));

        waitUntil("the screen to close", pay::isFinishing);
        // Only a hash reaches the server, so it is compared with Accounts.md5 of the typed
        // password.
        assertEquals(Accounts.md5("654321"), user(PHONE).tradePasswordSign);
    }

    @Test
    public void signInForPoints() {
        Activity info = openPersonalInfo();
        click(info.findViewById(R.id.personal_info_sign));
        final Activity sign = next(info);
        // Waiting for zero consecutive days ensures the sign-in state has loaded before the button
        // is clicked.
        waitUntil("the sign-in state", () -> text(sign, R.id.persist_days_info).equals("您已连续签到0天"));

        click(sign.findViewById(R.id.sign_today_btn));
        waitToast("签到成功，您已持续签到1天!");
        // One sign-in gives 1 consecutive day and 10 points, shown on screen and kept on the
        // server.
        assertEquals("10", text(sign, R.id.user_credit));
        assertEquals(1, user(PHONE).persistDays);

        // A second click on the same day is refused by a toast and leaves signPoints at 10, so
        // points are not added twice.
        click(sign.findViewById(R.id.sign_today_btn));
        waitToast("您今天已签过到了!");
        assertEquals(10, user(PHONE).signPoints);
    }
}
