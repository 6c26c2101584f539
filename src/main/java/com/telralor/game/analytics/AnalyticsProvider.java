/*
 * Hands out the analytics tracker to use, choosing on every call between one that forwards each
 * call to the Umeng MobclickAgent and one that ignores everything. The choice follows
 * GameApp.isAnalyticsDisabled, so a change in that setting takes effect on the next getTracker
 * call. Each implementation is created lazily on first request and then reused, and both can exist
 * at once.
 */
package com.telralor.game.analytics;

import android.content.Context;

import com.telralor.game.GameApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AnalyticsProvider {
	/**
	 * Covers session pause and resume, page start and end, process-kill flushing and custom events
	 * with string attributes, so callers do not depend on MobclickAgent directly.
	 */
	public interface AnalyticsTracker {
		public void onPause(Context context);
		public void onResume(Context context);
		public void onPageStart(String pageName);
		public void onPageEnd(String pageName);
		public void onKillProcess(Context context);
		public void onEvent(Context context, String eventId, Map<String, String> attributes);
	}
	
	/**
	 * Both fields start null and are filled only by their getters, so code should go through
	 * getTracker and never read these fields directly.
	 */
	static AnalyticsTracker mobclickTracker;
	static AnalyticsTracker noOpTracker;
	
	public static AnalyticsTracker getTracker() {
		if (GameApp.isAnalyticsDisabled()) {
			return getNoOpTracker();
		}
		else {
			return getMobclickTracker();
		}
	}
	
	private static AnalyticsTracker getMobclickTracker() {
		if (mobclickTracker == null) {
			mobclickTracker = new MobclickAnalytics();
		}
		
		return mobclickTracker;
	}
	
	private static AnalyticsTracker getNoOpTracker() {
		if (noOpTracker == null) {
			noOpTracker = new NoOpAnalytics();
		}
		
		return noOpTracker;
	}
	
	/**
	 * Passes every argument unchanged to the matching static MobclickAgent method.
	 */
	private static class MobclickAnalytics implements AnalyticsTracker {
		@Override
		public void onPause(Context context) {
			MobclickAgent.onPause(context);
		}

		@Override
		public void onResume(Context context) {
			MobclickAgent.onResume(context);
		}

		@Override
		public void onPageStart(String pageName) {
			MobclickAgent.onPageStart(pageName);
		}

		@Override
		public void onPageEnd(String pageName) {
			MobclickAgent.onPageEnd(pageName);
		}

		@Override
		public void onKillProcess(Context context) {
			MobclickAgent.onKillProcess(context);			
		}

		@Override
		public void onEvent(Context context, String eventId,
				Map<String, String> attributes) {
			MobclickAgent.onEvent(context, eventId, attributes);
		}
	}
	
	/**
	 * Returned while analytics are disabled, so callers can keep calling tracker methods without
	 * null checks or flag tests.
	 */
	private static class NoOpAnalytics implements AnalyticsTracker {
		@Override
		public void onPause(Context context) {
		}

		@Override
		public void onResume(Context context) {
		}

		@Override
		public void onPageStart(String pageName) {
		}

		@Override
		public void onPageEnd(String pageName) {
		}

		@Override
		public void onKillProcess(Context context) {
		}

		@Override
		public void onEvent(Context context, String eventId,
				Map<String, String> attributes) {
		}
	};
}
