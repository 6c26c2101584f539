/*
 * Implements initContent by inflating a container layout and adding the subclass's fragment to it
 * once. It also offers a switch for the light status-bar flag.
 */
package com.telralor.game.roots;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telralor.game.esports.R;

/**
 * 逻辑层与显示层分离的activity，实际上内容均是一个Fragment显示
 * Fragment被此层动态加入至ActivityRoot上
 */
public abstract class NoTitlebarActivityRoot extends ActivityRoot {

    /**
     * 创建包含内容的Fragment
     */
    protected abstract Fragment createFragment();

    /**
     * 初始化内容，容器中没有Fragment时加入createFragment()创建的Fragment
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_root);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After recreation, the fragment manager may already hold the restored fragment, so a new
        // one is added only when the container is empty.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    public void setLightStatusBar(boolean bLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decoreView = getWindow().getDecorView();
            if (null != decoreView) {
                // Only the light-status-bar bit is set or cleared, and other flags are kept. Below
                // API 23 the call does nothing.
                int uiFlag = decoreView.getSystemUiVisibility();
                if (bLight) {
                    decoreView.setSystemUiVisibility(uiFlag | (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                } else {
                    decoreView.setSystemUiVisibility(uiFlag & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                }
            }
        }


    }
}
