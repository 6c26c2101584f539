/*
 * Checks three launcher paths. On a first start, consent is accepted, the permission request is
 * answered and the guide is stepped through to the main screen. When consent is refused, a quit
 * intent is sent back to the launcher. On a restart with permissions already granted, the guide is
 * skipped. The first test answers the permission request by calling onRequestPermissionsResult
 * itself instead of going through a system dialog. Each test checks the start-up data through
 * GameApp.getGameSource, or the intent sent back.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.welcome.LaunchActivity;
import com.telralor.game.ui.welcome.WelcomeActivity;
import com.telralor.game.ui.welcome.WelcomeNavActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app from the launcher (consent, permissions, first-run guide) to the main screen. */
public class StartAppTest extends AppTest {

    @Test
    public void firstStartGoesThroughConsentAndGuideToMain() {
        Activity launch = launch();
        assertTrue(launch instanceof LaunchActivity);
        Activity welcome = next(launch);
        assertTrue(welcome instanceof WelcomeActivity);

        click(latestDialog().findViewById(R.id.tv_logout_confirm));
        // the welcome screen asks for the permissions and hears the answer
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The screen reacts to the answer asynchronously, so the test waits for its toast instead
        // of asserting at once.
        waitUntil("the fragment told", () -> "用户授权成功".equals(ShadowToast.getTextOfLatestToast()));
        // the start-up data loads as on a start with the permissions, then the guide opens
        Activity guide = nextOnceStarted(welcome);
        assertTrue(guide instanceof WelcomeNavActivity);
        // A non-empty game source proves the start-up data finished loading before the guide
        // opened.
        assertFalse(GameApp.getGameSource(guide).count() == 0);

        ((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(2);
        idle();
        click(guide.findViewById(R.id.game_welcome_start));
        assertTrue(guide.isFinishing());
        Activity main = next(guide);
        assertTrue(main instanceof MainActivity);
        assertEquals("我的", ((TextView) main.findViewById(R.id.main_tab_mine)).getText().toString());
    }

    @Test
    public void refusingConsentExits() {
        Activity welcome = next(launch());
        click(latestDialog().findViewById(R.id.tv_logout_cancel));
        Intent quit = nextIntent(welcome);
        // Refusal does not just finish: it starts LaunchActivity with QUIT_EXTRA set, and the
        // launcher is expected to end the app on that flag.
        assertEquals(LaunchActivity.class.getName(), quit.getComponent().getClassName());
        assertTrue(quit.getBooleanExtra(LaunchActivity.QUIT_EXTRA, false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void secondStartLoadsDataAndSkipsGuide() {
        Activity welcome = next(launch());
        click(latestDialog().findViewById(R.id.tv_logout_confirm));
        // The first start has to reach the guide before the restart, so the second start follows a
        // completed first run.
        assertTrue(nextOnceStarted(welcome) instanceof WelcomeNavActivity);

        // the user granted the permissions; the app starts again in a new process
        grantPermissions();
        RuntimeEnvironment.getApplication().onCreate();
        final Activity welcome2 = next(launch());
        // The second welcome screen closes by itself once its load is done; waiting on isFinishing
        // avoids racing that load.
        waitUntil("the start-up data load", () -> welcome2.isFinishing());
        Activity main = next(welcome2);
        assertTrue(main instanceof MainActivity);
        // The main screen opens straight from welcome with the data loaded, with no guide between
        // them.
        assertFalse(GameApp.getGameSource(main).count() == 0);
    }
}
