package com.telralor.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.server.User;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.main.PaoJieDan.DDCompleteInfoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Become a certified worker from the "Mine" page: fill in the worker information, then have a game
 * authorised; a rejected application is shown with its reason and can be made again.
 */
public class WorkerAuthTest extends WorkerSteps {

    @Test
    public void fillInWorkerInformationAndAuthoriseAGame() {
        registerOnServer(PHONE, PASSWORD);
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);

        // Mine → game authorisation for a user who never applied (apply state -1): the worker information form
        assertEquals(-1, user(PHONE).applyState);
        final Activity form = openFromMine(main, R.id.personal_game_auth_ll);
        type(form, R.id.dd_seller, "小李飞刀");
        type(form, R.id.dd_real_name, "李四");
        type(form, R.id.dd_idcard, "110101199003074512");
        type(form, R.id.dd_qq, "10001");
        click(form.findViewById(R.id.dd_submit_btn));
        waitToast("资料已提交");
        // Submitting the form moves the apply state from -1 to 0.
        assertEquals(0, user(PHONE).applyState);

        // then the game authorisation: League of Legends, its account and role
        final Activity auth = next(form);
        // The form finishes itself when it opens the game authorisation.
        assertTrue(form.isFinishing());
        final ListView games = (ListView) auth.findViewById(R.id.product_game_lv);
        // The adapter is null until the games arrive; two games are offered.
        waitUntil("the games", () -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        // Row 0 is League of Legends, as the next check shows.
        clickRow(games, 0);
        waitUntil("the game's authorisation", () -> shown(auth, R.id.apply_auth_ll));
        assertEquals("英雄联盟", text(auth, R.id.game));
        click(auth.findViewById(R.id.apply_auth_ll));
        waitUntil("the application form", () -> shown(auth, R.id.apply_btn));
        type(auth, R.id.game_account, "lol001");
        type(auth, R.id.role_game_region, "电信");
        type(auth, R.id.role_game_server, "艾欧尼亚");
        type(auth, R.id.game_role, "提莫");
        // The game password and its confirmation must match.
        type(auth, R.id.game_password, "game-pw");
        type(auth, R.id.confirm_game_password, "game-pw");
        click(auth.findViewById(R.id.apply_btn));
        waitToast("认证成功");

        // back on the game's page, which shows the new state; the user is now a certified worker
        waitUntil("the certified level", () -> text(auth, R.id.level_name).equals("认证打手"));
        User u = user(PHONE);
        // A verify state of 1 makes the user a certified worker.
        assertEquals(1, u.verifyState);
        assertEquals("提莫", u.gameAuths.get("lol").role);
        assertEquals("电信", u.gameAuths.get("lol").region);
    }

    // Mine → game authorisation for a user whose application was turned down: the reason, then the form again
    @Test
    public void aRejectedApplicantSeesTheReasonAndAppliesAgain() {
        registerOnServer(PHONE, PASSWORD);
        // Apply state 2 is a rejected application, with this reason.
        user(PHONE).applyState = 2;
        user(PHONE).rejectReason = "身份证照片不清晰";
        MainActivity main = startWithData();
        logIn(main, PHONE, PASSWORD);

        // Clicked on the Mine page directly, since a dialog opens here rather than a new screen.
        click(minePage(main).findViewById(R.id.personal_game_auth_ll));
        // The reason is shown both as a toast and in the dialog.
        waitToast("身份证照片不清晰");
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("拒绝原因:身份证照片不清晰", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the worker information form again.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Activity form = next(main);
        assertEquals(DDCompleteInfoFragment.class.getName(), form.getIntent().getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        // The form's submit button is shown, so the user can apply again.
        assertTrue(form.findViewById(R.id.dd_submit_btn).isShown());
    }
}
