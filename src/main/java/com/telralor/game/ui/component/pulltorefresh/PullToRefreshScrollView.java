/*
 * Pull container around a ScrollView that judges both edges from the scroll offset against the
 * height of its single child.
 */
package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshView<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return true;
        }
        // Ready once the content is scrolled to its end: a 1000 px child in a 400 px view is ready
        // at scrollY 600; a child shorter than the view gives a negative limit, so it is always
        // ready.
        return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
