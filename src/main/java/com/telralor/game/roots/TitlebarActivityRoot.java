/*
 * Base activity that shows a title-bar layout and hosts one fragment, made by createFragment, in
 * its container.
 */
package com.telralor.game.roots;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.telralor.game.esports.R;

/**
 * 带标题栏的activity，内容是createFragment()创建的Fragment
 */
public abstract class TitlebarActivityRoot extends ActivityRoot {

    protected abstract Fragment createFragment();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_titlebar_root);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After the activity is recreated, the FragmentManager restores the earlier fragment, so a
        // new one is created only when the container is empty; this avoids stacking duplicate
        // fragments.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
