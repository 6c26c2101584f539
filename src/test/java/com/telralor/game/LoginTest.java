/*
 * Tests logging in against the fake server and reads the result both from the screens and from the
 * app's LoginManager. A good login fills the Mine page header and stores the server's uuid and
 * session id. A wrong password or an empty phone leaves the user logged out on the login screen.
 * The last test runs the application's onCreate again to stand for a new process, and checks that
 * the saved account logs in again with a fresh session.
 */
package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.server.User;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in from the "Mine" page; wrong input refused; the saved account logs in on the next start. */
public class LoginTest extends AccountSteps {

    @Test
    public void logInWithPhoneAndPassword() {
        registerOnServer(PHONE, PASSWORD);
        MainActivity main = startToMain();

        logIn(main, PHONE, PASSWORD);

        // the Mine page got the login's result: its header is the user's, it loads the user's take numbers
        final View page = minePage(main);
        assertTrue(page.findViewById(R.id.personal_login_info_manage).isShown());
        assertFalse(page.findViewById(R.id.personal_unlogin_info_manage).isShown());
        // A freshly registered user has no slots and no taken orders, so both numbers show 0.
        waitUntil("the take numbers", () -> "最大秒接0单，已接单0单".equals(
                ((TextView) page.findViewById(R.id.tv_jieDanNumer)).getText().toString()));
        LoginManager manager = GameApp.getLoginManager(main);
        assertTrue(manager.isLoggedIn());
        UserInfo2 user = manager.getUserInfo();
        User onServer = user(PHONE);
        assertEquals(PHONE, user.phone);
        // The client's user id and session id must be the server's uuid and sid for the same
        // phone.
        assertEquals(onServer.uuid, user.getUserId());
        assertEquals(onServer.sid, user.getSessionId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        registerOnServer(PHONE, PASSWORD);
        LoginActivity login = openLogin(startToMain());
        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_password, "wrong-password");
        click(login.findViewById(R.id.login_btn));

        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(GameApp.getLoginManager(login).isLoggedIn());
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        registerOnServer(PHONE, PASSWORD);
        LoginActivity login = openLogin(startToMain());
        type(login, R.id.login_password, PASSWORD);
        click(login.findViewById(R.id.login_btn));

        waitToast("手机号码格式不正确");
        // settle lets pending work run; the latest toast is still the format message and the sid
        // stays null, which shows that no login request reached the server.
        settle();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, user(PHONE).sid);
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedAccountLogsInOnTheNextStart() {
        registerOnServer(PHONE, PASSWORD);
        logIn(startToMain(), PHONE, PASSWORD);
        String firstSession = user(PHONE).sid;

        // the app starts again in a new process, permissions granted
        grantPermissions();
        // Running onCreate again on the same application stands for a fresh process, and right
        // after it the manager reports logged out, so the later login must come from the saved
        // account.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(GameApp.getLoginManager(null).isLoggedIn());
        final Activity welcome = next(launch());
        waitUntil("the start-up data load and auto-login", welcome::isFinishing);
        assertTrue(next(welcome) instanceof MainActivity);

        User onServer = user(PHONE);
        assertTrue(GameApp.getLoginManager(null).isLoggedIn());
        // A new sid on the server shows that a real login ran at start-up, rather than the old
        // session being reused.
        assertFalse(firstSession.equals(onServer.sid));
        assertEquals(onServer.sid, GameApp.getLoginManager(null).getUserInfo().getSessionId());
    }
}
