package com.telralor.game;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telralor.game.db.GameDatabase;
import com.telralor.game.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server runs in-process with a fresh state, the app runs
 * under Robolectric from its launcher, and helpers follow the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    /**
     * The saved-accounts database is a process-wide singleton opened on the first test's application; each test
     * runs in a new application, so it is let go before and after.
     */
    @Before
    @After
    public void forgetSavedAccountsDatabase() throws Exception {
        java.lang.reflect.Field instance = GameDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs what is due on the main looper and lets posted delays pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main looper run (network answers arrive on it) until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /** Starts the activity the launcher intent names. */
    protected static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next activity that this one started (permission requests skipped), or null. */
    protected static Intent nextIntent(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Starts the next activity the given one started. */
    protected static Activity next(Activity from) {
        Intent intent = nextIntent(from);
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        return start(intent);
    }

    /** Waits for the given activity to start the next one (once its loading is done), and starts that. */
    protected static Activity nextOnceStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " starting the next screen", () -> (started[0] = nextIntent(from)) != null);
        return start(started[0]);
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
