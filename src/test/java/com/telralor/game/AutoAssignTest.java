package com.telralor.game;

import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.ui.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "allow auto-assign orders" switch on the "Mine" page: a certified worker turns it on and off again;
 * a user who is no certified worker is refused.
 */
public class AutoAssignTest extends WorkerSteps {

    /** The switch on the Mine page of the user logged in from it. */
    private View autoAssignSwitch() {
        // The user must already exist on the server, as certified or not, before the app logs in,
        // so the login reads that state.
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);
        View switchView = minePage(main).findViewById(R.id.allow_assign_switch_btn);
        assertTrue(switchView.isShown());
        return switchView;
    }

    @Test
    public void certifiedWorkerTurnsAutoAssignOnAndOff() throws Exception {
        certifiedWorkerOnServer(PHONE, PASSWORD);
        View switchView = autoAssignSwitch();

        click(switchView);
        // The app's own user info changes only after the server answers; the server side is then
        // checked directly.
        waitUntil("auto-assign allowed", () -> GameApp.getLoginManager(null).getUserInfo().isAllowAssign());
        assertTrue(user(PHONE).allowAssign);

        click(switchView);
        waitUntil("auto-assign stopped", () -> !GameApp.getLoginManager(null).getUserInfo().isAllowAssign());
        assertFalse(user(PHONE).allowAssign);
    }

    @Test
    public void autoAssignIsRefusedToAUserWhoIsNoCertifiedWorker() {
        registerOnServer(PHONE, PASSWORD);
        View switchView = autoAssignSwitch();

        click(switchView);
        // The toast text must match exactly, punctuation included.
        waitToast("请先认证打手!");
        // Both the server and the app keep the switch off.
        assertFalse(user(PHONE).allowAssign);
        assertFalse(GameApp.getLoginManager(null).getUserInfo().isAllowAssign());
    }
}
