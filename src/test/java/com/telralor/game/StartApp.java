/*
 * Walks a first start of the app from the launcher to the main screen's Mine tab and prints each
 * screen's view tree on the way; it asserts nothing, so it fails only when a step cannot be taken.
 * print dumps an activity's decor view and, when given one, a dialog's. dump recurses depth first,
 * indenting two spaces per level and skipping GONE views together with their children. It names
 * each view by class, resource entry name and any non-empty text.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;

import org.junit.Test;

/**
 * The start command (see README): runs the app from its launcher against the replacement server,
 * prints each screen it passes through (view class, id, text) and follows it to the main screen and its "Mine" tab.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        Activity launch = launch();
        print(launch, null);
        Activity welcome = next(launch);
        // The consent dialog is taken as the latest dialog right after the welcome screen opens,
        // so it can be printed and then clicked.
        Dialog consent = latestDialog();
        print(welcome, consent);

        System.out.println(">>> agree to the privacy terms");
        click(consent.findViewById(R.id.tv_logout_confirm));
        grantPermissions();
        Activity guide = nextOnceStarted(welcome);
        print(guide, null);

        System.out.println(">>> swipe to the last guide page and start");
        ((ViewPager) guide.findViewById(R.id.game_welcome_nav)).setCurrentItem(2);
        idle();
        click(guide.findViewById(R.id.game_welcome_start));
        Activity main = next(guide);
        print(main, null);

        System.out.println(">>> the \"Mine\" tab");
        click(main.findViewById(R.id.main_tab_mine));
        print(main, null);
    }

    static void print(Activity activity, Dialog dialog) {
        System.out.println("=== screen: " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), 1);
        if (dialog != null) {
            System.out.println("--- dialog on " + activity.getClass().getSimpleName());
            dump(dialog.getWindow().getDecorView(), 1);
        }
    }

    static void dump(View v, int depth) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        // Views without an id (View.NO_ID is -1) print no id at all.
        if (v.getId() > 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
