/*
 * Checks the settings screen opened from the Mine page, end to end through the app against the
 * replacement server. The test stops the server before opening settings, so the Mine page's
 * request fails and lands in the app's error log. It starts the server again, then checks the
 * version text, the terms link, the error log screen and cache clearing. Clearing the cache leads
 * to a delayed restart that comes back to MainActivity. The helpers (startToMain, openFromMine,
 * waitUntil, nextIntent) come from AccountSteps.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.server.ReplacementServer;
import com.telralor.game.ui.component.webview.CNWebView;
import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.welcome.LaunchActivity;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen from the "Mine" page: version, terms, the error log of failed requests, clear the cache. */
public class SettingsTest extends AccountSteps {
    @Test
    public void settingsShowErrorLogAndClearTheCache() throws Exception {
        Activity main = startToMain();
        // the backend can't be reached when the Mine page asks for the worker's take counts
        ReplacementServer.stop();
        Activity set = openFromMine(main, R.id.personal_set_ll);
        String failed = HttpRequest.baseUrl + "/dd/get_jiedan_config  网络请求失败";
        // The failure is logged asynchronously, so the test polls the log instead of reading it
        // once.
        waitUntil("the failed request", () -> GameApp.getErrorLog(main).getLog().contains(failed));
        // The new instance is stored in the shared server field, so later steps and helpers use
        // the running server.
        server = ReplacementServer.start();
        assertEquals("当前版本1.0", text(set, R.id.app_current_version));

        click(set.findViewById(R.id.app_about));
        // nextIntent only reads the Intent the tap started; the web screen itself is not launched
        // here.
        Intent terms = nextIntent(set);
        assertEquals(CNWebView.class.getName(), terms.getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        assertTrue(terms.getStringExtra(WebViewBase.URL_KEY).endsWith("/app_html/service_wz.html"));

        click(set.findViewById(R.id.app_errorinfo_ll));
        assertTrue(text(set, R.id.error_info).contains(failed));
        set.onBackPressed();
        // idle runs the main looper's pending work, so the settings layout is visible again before
        // isShown is checked.
        idle();
        assertTrue(set.findViewById(R.id.clear_cache_ll).isShown());

        grantPermissions();
        // The planted file gives the clearing step something observable to delete.
        File cached = new File(GameApp.getCachePath(set), "home.json");
        cached.createNewFile();
        click(set.findViewById(R.id.clear_cache_ll));
        waitToast("清除成功, 应用3s后将自动重启生效");
        assertFalse(cached.exists());

        // Advancing the main looper's clock by three seconds runs the restart that clearing posted
        // with a delay, matching the toast's 3s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent restart = nextIntent(set);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(set.isFinishing());

        // the restarted app loads its data again and comes back to the main screen
        final Activity welcome = next(start(restart));
        // The welcome screen finishes only after its start-up load completes, and only then has it
        // started the main screen.
        waitUntil("the start-up data load", welcome::isFinishing);
        assertTrue(next(welcome) instanceof MainActivity);
    }
}
