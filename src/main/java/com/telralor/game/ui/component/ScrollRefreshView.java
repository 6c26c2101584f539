/*
 * Gives a pull-to-refresh ScrollView the same single pending refresh state as RefreshViewBase, but
 * tells the subclass directly inside onRefresh, so onRefreshStateChanged runs once per accepted
 * refresh. A refresh that arrives while one is pending is dropped. The owner must call
 * consumeRefreshState to clear the state and tell the view the refresh is complete.
 */
package com.telralor.game.ui.component;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.widget.ScrollView;

import com.telralor.game.GameApp;
import com.telralor.game.ui.component.RefreshViewBase.RefreshState;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshScrollView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.OnRefreshListener;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView.PullMode;

public abstract class ScrollRefreshView {

	private PullToRefreshScrollView refreshView;
	
	private OnRefreshListener<ScrollView> listener = null;
	
	/**
	 * Shared by onRefresh and consumeRefreshState; any value but None blocks new refreshes.
	 */
	private RefreshState refreshState = RefreshState.None;

	@SuppressLint("SimpleDateFormat")
	public ScrollRefreshView(PullToRefreshScrollView refreshView,
			PullMode pullMode) {
		this.refreshView = refreshView;
		setRefreshMode(pullMode);
	}

	public ScrollRefreshView(PullToRefreshScrollView refreshView) {
		this(refreshView, PullMode.BOTH);
	}
	
	
	public void setRefreshMode(PullMode pullMode) {
		this.refreshView.setMode(pullMode);

		// DISABLED skips binding, so no refresh is recorded in that mode.
		if (pullMode == PullMode.DISABLED) {
			return;
		}

		this.bindListeners();
	}

	// 绑定监听器
	@SuppressLint("SimpleDateFormat")
	private void bindListeners() {

		// Bound only once; later mode changes reuse the existing listener.
		if (this.listener != null)
			return;

		this.listener = new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshView<ScrollView> refreshView) {
				if (refreshState != RefreshState.None)
					return;

				String label = DateUtils.formatDateTime(GameApp.getInstance()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Pulling from the start gives Up; pulling in any other mode, such as from the
				// end, gives Down.
				boolean bIsPullDown = refreshView.getCurrentMode() == PullMode.PULL_FROM_START;
				refreshState = bIsPullDown ? RefreshState.Up : RefreshState.Down;

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Runs after the state and the label are set, so getRefreshState inside the
				// callback returns the same value.
				onRefreshStateChanged(refreshState);
			}
		};
		this.refreshView.setOnRefreshListener(this.listener);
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
	 * @return None 没有待处理的刷新 Up 从顶部拉动触发的刷新 Down
	 *         从底部拉动触发的刷新
	 */
	public RefreshState consumeRefreshState() {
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
	
	// /刷新状态发生变化，子类通过这个接口回调刷新数据
	public abstract void onRefreshStateChanged(RefreshState state);
	
}
