/*
 * Binds RefreshViewBase to a pull-to-refresh list and exposes the inner ListView; the pull mode
 * defaults to BOTH when none is given, and subclasses still implement onRefreshStateChanged.
 */
package com.telralor.game.ui.component;

import android.widget.ListView;

import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.PullMode;

public abstract class ListRefreshView extends RefreshViewBase<ListView> {

	public ListRefreshView(PullToRefreshListView refreshView, PullMode pullMode) {
		super(refreshView, pullMode);
	}

	public ListRefreshView(PullToRefreshListView refreshView) {
		super(refreshView);
	}
	
	public ListView getListView() {
		return super.getRefreshableView();
	}

	/**
	 * Applies to the inner ListView, not to the pull-to-refresh wrapper.
	 */
	public void setHeaderDividersEnabled2(boolean headerDividersEnabled) {
		ListView lv = getListView();
		lv.setHeaderDividersEnabled(headerDividersEnabled);
	}

}
