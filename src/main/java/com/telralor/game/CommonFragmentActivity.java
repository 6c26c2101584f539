/*
 * Hosts any Fragment chosen at run time: callers build an Intent that holds the fragment's class
 * name, createFragment instantiates that class, and fragments can register BackListeners that get
 * the back key before the activity's normal handling.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

import java.util.ArrayList;

/**
 * 通用的Fragment容器: 按类名创建Fragment, 参数在本Activity的Intent中
 */
public class CommonFragmentActivity extends TitlebarActivityRoot {
    public static final String FRAGMENT_KEY = "FragmentClassKey";

    public interface BackListener {
        boolean onBack();
    }

    private ArrayList<BackListener> backListeners = new ArrayList<BackListener>();

    public static Intent createIntent(Context context, String fragmentClass) {
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra(FRAGMENT_KEY, fragmentClass);
        return intent;
    }

    public static void startFragment(Activity activity, String fragmentClass) {
        activity.startActivity(createIntent(activity, fragmentClass));
    }

    /**
     * 打开Fragment, 带上extras中的参数; from不为空时结果回到from
     */
    public static void startFragment(Activity activity, Fragment from, int requestCode, String fragmentClass, Intent extras) {
        Intent intent = createIntent(activity, fragmentClass);
        // Only the extras bundle of the given Intent is copied, so its action or component is
        // ignored; a null Intent or one without extras adds nothing.
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        if (from != null) {
            // Starting through the fragment sends onActivityResult to that fragment instead of to
            // the activity.
            from.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected Fragment createFragment() {
        // Fragment.instantiate creates the class by reflection, so the named class needs a public
        // no-argument constructor; no arguments bundle is set here, so the fragment reads its
        // parameters from the activity Intent.
        return Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT_KEY));
    }

    public void addBackListener(BackListener listener) {
        backListeners.add(listener);
    }

    public void removeBackListener(BackListener listener) {
        backListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // Walks from the most recently added listener back to the oldest, and the first one that
        // returns true consumes the key; the activity handles back itself only when none does.
        for (int i = backListeners.size() - 1; i >= 0; i--) {
            if (backListeners.get(i).onBack()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
