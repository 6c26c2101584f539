/*
 * Base for list-style pull containers that decides whether the content is at an edge by checking
 * the first or last laid-out child against the list's padding; subclasses only create the concrete
 * AbsListView.
 */
package com.telralor.game.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

/**
 * 包装列表类视图: 第一项完整可见时可下拉, 最后一项完整可见时可上拉
 */
public abstract class PullToRefreshAdapterView<T extends AbsListView> extends PullToRefreshView<T> {

    public PullToRefreshAdapterView(Context context) {
        super(context);
    }

    public PullToRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        // With no adapter, no data or no children laid out yet there is nothing to scroll, so
        // pulling either way is allowed.
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // A first row even 1 px above the top padding fails this check.
        return first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() < list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Mirror of the top check: the last child's bottom must lie within the bottom padding.
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
