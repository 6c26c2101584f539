/*
 * Sends push broadcasts into the app and checks three outcomes. When the app's screen is on top of
 * the device's task list, DisplayContentActivity opens and shows the content in a popup. When no
 * task of the app is listed, a notification is posted instead. When the app is not running,
 * tapping that notification goes through PushClickHandle and LaunchActivity to the main screen,
 * which then starts DisplayContentActivity. push builds each broadcast from its title, content and
 * custom content before the results are checked.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.Service.DisplayContentActivity;
import com.telralor.game.Service.PushClickHandle;
import com.telralor.game.esports.R;
import com.telralor.game.ui.welcome.LaunchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message (Tencent XG's broadcast) shows its content, or a notification that starts the app and shows
 * it on the main screen.
 */
public class PushTest extends AccountSteps {

    private static void push(String title, String content, String customContent) {
        // The action string is the one the app's push receiver is reached by, and the three extras
        // carry the message fields that the tests later find on screen or in the notification.
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        push.putExtra("title", title);
        push.putExtra("content", content);
        push.putExtra("custom_content", customContent);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Running pending work lets the receiver handle the broadcast before the caller looks for
        // started activities or notifications.
        idle();
    }

    @Test
    public void aPushWhileTheAppIsInFrontShowsItsContent() {
        Activity main = startToMain();
        // the device's task list: the app's screen is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // This task list is what makes the app count as in front. The second test leaves it empty
        // and gets a notification instead.
        shadowOf(am).setTasks(Collections.singletonList(task));

        push("订单通知", "您发布的订单已被接手", "{}");
        Application app = RuntimeEnvironment.getApplication();
        // The started intent is read from the application's shadow rather than from main's.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(DisplayContentActivity.class.getName(), shown.getComponent().getClassName());
        Activity display = start(shown);
        display.onWindowFocusChanged(true);   // the system gives the new window the focus
        idle();
        // the notice popup: a window of its own
        ShadowWindowManagerImpl windows = Shadow.extract(display.getSystemService(Context.WINDOW_SERVICE));
        // The popup is taken to be the last window view added, so it must be the newest window
        // when read.
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("订单通知", ((TextView) popup.findViewById(R.id.confirm_title)).getText().toString());
        assertEquals("您发布的订单已被接手", ((TextView) popup.findViewById(R.id.confirm_tip)).getText().toString());

        click(popup.findViewById(R.id.confirm_ok));
        // Confirming the popup finishes the whole display activity, not only the popup.
        assertTrue(display.isFinishing());
    }

    // the device lists no task of the app (e.g. it runs with no screen of its own left): a notification, no crash
    @Test
    public void aPushWithNoTaskOfTheAppListedShowsANotification() {
        startToMain();
        push("订单通知", "您发布的订单已被接手", "{\"bar\":1}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one active notification, with no screen started.
        assertEquals(1, shadowOf(nm).getActiveNotifications().length);
    }

    @Test
    public void aPushTappedWhileTheAppIsNotRunningStartsIt() {
        // No activity has been started in this test, so GameApp must report the app as not running
        // before the push arrives.
        assertFalse(GameApp.isAppRunning());
        push("订单通知", "您发布的订单已被接手", "{\"bar\":1}");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = shadowOf(nm).getActiveNotifications();
        assertEquals(1, shown.length);
        Notification n = shown[0].getNotification();
        // The notification's title and text come from the push's title and content extras.
        assertEquals("订单通知", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您发布的订单已被接手", n.extras.getString(Notification.EXTRA_TEXT));

        // the user taps the notification
        try {
            // Sending the content intent acts as the tap. Any exception is turned into an
            // AssertionError so that the test fails with its cause.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PushClickHandle.class.getName(), tapped.getComponent().getClassName());
        Activity handle = start(tapped);
        // PushClickHandle must start LaunchActivity with the content under Content_Key and finish
        // itself.
        Intent launch = nextIntent(handle);
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("您发布的订单已被接手", launch.getStringExtra("Content_Key"));
        assertTrue(handle.isFinishing());

        // the app starts from its launcher screen; on the main screen the push's content is shown once
        Activity main = startToMain(start(launch));
        assertTrue(GameApp.isAppRunning());
        // The display intent is read from the main screen itself and must carry the push's title
        // and content under DisplayContentActivity's keys.
        Intent display = nextIntent(main);
        assertEquals(DisplayContentActivity.class.getName(), display.getComponent().getClassName());
        assertEquals("订单通知", display.getStringExtra(DisplayContentActivity.TITLE_KEY));
        assertEquals("您发布的订单已被接手", display.getStringExtra(DisplayContentActivity.CONTENT_KEY));
    }
}
