/*
 * Hosts WelcomeNavFragment as the guide screen and needs two back presses within two seconds to
 * exit the app.
 */
package com.telralor.game.ui.welcome;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.esports.R;
import com.telralor.game.roots.NoTitlebarActivityRoot;

/**
 * 引导界面Activity
 */
public class WelcomeNavActivity extends NoTitlebarActivityRoot {

    private long lastBackPressTime = 0;

    @Override
    protected Fragment createFragment() {
        return new WelcomeNavFragment();
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last, shows a hint and restarts the
        // window; presses at 0 ms and 1500 ms exit.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, getString(R.string.exitapp_toast), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            GameApp.exitApp(this);
        }
    }

}
