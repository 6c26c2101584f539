/*
 * Wraps a pull-to-refresh adapter view and turns its refreshes into a single pending state. A
 * refresh sets Up for a pull from the start or Down otherwise, and stamps the last-updated label.
 * Every pull event received while a state is pending passes that state to the subclass through
 * onRefreshStateChanged. While a state is pending, new refreshes are dropped, so a top refresh and
 * a bottom refresh never overlap. The owner calls consumeRefreshState once its data is loaded,
 * which clears the state and tells the view the refresh is complete.
 */
package com.telralor.game.ui.component;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.telralor.game.GameApp;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshAdapterView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.OnRefreshListener;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.PullMode;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.State;

/**
 * 对pulltrefresh 自动刷新的封装
 *
 */
public abstract class RefreshViewBase<T extends AbsListView> {

	/**
	 * Up marks a refresh from the start of the list, Down one from the end, and None means nothing
	 * is pending.
	 */
	public enum RefreshState {
		None, Up, Down
	}

	private PullToRefreshAdapterView<T> refreshView;

	private OnRefreshListener<T> refreshListener = null;

	private RefreshState refreshState = RefreshState.None;

	@SuppressLint("SimpleDateFormat")
	public RefreshViewBase(PullToRefreshAdapterView<T> refreshView,
			PullMode pullMode) {
		this.refreshView = refreshView;
		// With DISABLED no listeners are attached, so no state can become pending until the mode
		// changes.
		setRefreshMode(pullMode);
	}

	public RefreshViewBase(PullToRefreshAdapterView<T> refreshView) {
		this(refreshView, PullMode.BOTH);
	}

	public void setRefreshMode(PullMode pullMode) {
		this.refreshView.setMode(pullMode);

		if (pullMode == PullMode.DISABLED) {
			return;
		}

		this.bindListeners();
	}
	
	// 绑定监听器(包括PullToRefreshView.OnRefreshListener和事件监听器）
	@SuppressLint("SimpleDateFormat")
	private void bindListeners() {

		// Listeners are attached at most once, so repeated mode changes do not stack them, and
		// they stay attached after switching to DISABLED.
		if (this.refreshListener != null)
			return;

		this.refreshListener = new OnRefreshListener<T>() {
			@Override
			public void onRefresh(PullToRefreshView<T> refreshView) {
				// 防止上下刷新事件冲突，在刷新状态被处理前,不接收新的刷新事件，即不会发生上下刷新事件同时存在的情况
				if (refreshState != RefreshState.None)
					return;

				// The current date and time in abbreviated form, shown as the last-update time in
				// the loading layout.
				String label = DateUtils.formatDateTime(GameApp.getInstance()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// PULL_FROM_START gives Up; any other current mode gives Down.
				boolean bIsPullDown = refreshView.getCurrentMode() == PullMode.PULL_FROM_START;
				refreshState = bIsPullDown ? RefreshState.Up : RefreshState.Down;

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}
		};
		this.refreshView.setOnRefreshListener(this.refreshListener);

		this.refreshView
				.setOnPullEventListener(new PullToRefreshView.OnPullEventListener<T>() {

					@Override
					public void onPullEvent(PullToRefreshView<T> refreshView,
							State event, PullMode direction) {
						// Pull events with nothing pending are ignored; during a pending refresh
						// the subclass may be told more than once.
						if (refreshState == RefreshState.None)
							return;

						onRefreshStateChanged(refreshState);
					}

				});
	}

	/**
	 * 检查是刷新事件
	 * 
	 * @return true 处于刷新状态 false 已经结束刷新触发状态
	 */
	public boolean hasPendingRefresh() {
		return refreshState != RefreshState.None;
	}

	public RefreshState getRefreshState() {
		return refreshState;
	}

	/**
	 * 处理事件，调用后，会将刷新状态还原成None
	 * 
	 * @return None 没有待处理的刷新 Up 从顶部拉动触发的刷新  Down 从底部拉动触发的刷新 
	 */
	public RefreshState consumeRefreshState() {
		// Returns None without touching the view when nothing is pending.
		if (hasPendingRefresh() == false) {
			return RefreshState.None;
		}
		RefreshState temp = refreshState;
		refreshState = RefreshState.None;
		// The state is cleared before the view is reset, so the next pull is accepted as a new
		// refresh.
		refreshView.onRefreshComplete();
		return temp;
	}

	
	/**
	 * Sets visibility on both the wrapper and the inner list view.
	 */
	public void setVisibility2(int visibility) {
		refreshView.setVisibility(visibility);
		T view = refreshView.getRefreshableView();
		view.setVisibility(visibility);
	}

	/** 获取refreshable对象 */
	public T getRefreshableView() {
		return refreshView.getRefreshableView();
	}
	
	public void setAdapter(ListAdapter adapter) {
		refreshView.setAdapter(adapter);
	}
	
	///刷新状态发生变化，子类通过这个接口回调刷新数据
	public abstract void onRefreshStateChanged(RefreshState state);
	
}
