/*
 * LinearLayoutManager subclass that adds no behavior; each constructor passes its arguments
 * unchanged to the matching support-library constructor.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
