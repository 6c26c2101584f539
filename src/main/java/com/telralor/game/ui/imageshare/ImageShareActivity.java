/*
 * Activity that shows the order photo preview. createFragment returns a new PreviewImageFgt, which
 * reads ORDER_NO from this activity's intent itself.
 */
package com.telralor.game.ui.imageshare;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

public class ImageShareActivity extends TitlebarActivityRoot {

    public final static String ORDER_NO = "orederno";

    public ImageShareActivity() {
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        PreviewImageFgt imagefgt = new PreviewImageFgt();
        return imagefgt;
    }
}
