/*
 * Binds RefreshViewBase to a pull-to-refresh grid and exposes the inner GridView; the pull mode
 * defaults to BOTH when none is given, and subclasses still implement onRefreshStateChanged.
 */
package com.telralor.game.ui.component;

import android.widget.GridView;

import com.telralor.game.ui.component.pulltorefresh.PullToRefreshGridView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.PullMode;

public abstract class GridRefreshView extends RefreshViewBase<GridView> {


	public GridRefreshView(PullToRefreshGridView refreshView) {
		super(refreshView);
	}

	public GridRefreshView(PullToRefreshGridView refreshView, PullMode pullMode) {
		super(refreshView, pullMode);
	}

	public GridView getGridView() {

		return super.getRefreshableView();
	}
}
