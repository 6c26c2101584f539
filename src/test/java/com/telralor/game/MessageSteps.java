package com.telralor.game;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Steps of the message, support, help and benefit tests: finding a row of a list by its text and tapping it. */
public abstract class MessageSteps extends BuyerSteps {

    /** The shown view with this id (screens pushed in one activity leave the views of the ones below in place). */
    protected static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String shownText(Activity a, int id) {
        return ((TextView) shown(a.getWindow().getDecorView(), id)).getText().toString();
    }

    /** Waits until the text shows, scrolling the shown lists down to it. */
    protected static View waitText(final Activity a, final String text) {
        final View root = a.getWindow().getDecorView();
        waitUntil("\"" + text + "\" on the screen", () -> findText(root, text) != null || scrollLists(root));
        return findText(root, text);
    }

    /** Moves each shown list one screen down (so rows below its end get laid out); always false. */
    private static boolean scrollLists(View v) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            if (list.getLastVisiblePosition() < list.getCount() - 1) {
                list.setSelection(list.getLastVisiblePosition());
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollLists(((ViewGroup) v).getChildAt(i));
            }
        }
        return false;
    }

    /** The row of the (shown) list (ListView or RecyclerView) that shows the text. */
    protected static View rowOf(Activity a, String text) {
        View row = waitText(a, text);
        while (!(row.getParent() instanceof AdapterView) && !(row.getParent() instanceof RecyclerView)) {
            assertTrue("\"" + text + "\" is not in a list", row.getParent() instanceof View);
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The server gone, the title bar's refresh of the row's list: once the request has failed, the user touches
     * the screen (the window enters touch mode, which lays the list out again), and the list holds no rows.
     */
    protected static void failedRefreshEmptiesTheList(final Activity a, View row, String path) {
        ListView list = (ListView) row.getParent();
        ReplacementServer.stop();
        click(a.findViewById(R.id.title_right));
        String failed = HttpRequest.baseUrl + path + "  网络请求失败";
        waitUntil("the failed request", () -> GameApp.getErrorLog(a).getLog().contains(failed));
        idle();
        list.onTouchModeChanged(true);
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** Taps the row of the (shown) list that shows the text, as the list's item click. */
    protected static void tapRow(Activity a, String text) {
        View row = rowOf(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }
}
