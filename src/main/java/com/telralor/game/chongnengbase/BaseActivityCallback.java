/*
 * Declares the lifecycle and layout hooks an activity foundation exposes, plus access to its
 * Android context.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.content.res.Configuration;

//for activity foundations.
public interface BaseActivityCallback {
    void initialize();
    void setContentLayout(int id);

    void onConfigurationChanged(Configuration newConfig);

    void onResume();

    void onDestroy();

    Context getContext();
}
