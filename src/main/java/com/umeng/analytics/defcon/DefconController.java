/*
 * Strips sections from an analytics payload in place, according to a numeric level read from
 * online configuration. One lazily created instance serves both filters. Level 1 drops event data.
 * Level 3 also drops session and page data. Level 2 does the same as level 3 but substitutes a
 * synthetic one-minute session built from the current session id. Each of these three levels also
 * clears cached events through CacheManager.
 */
package com.umeng.analytics.defcon;

import android.content.Context;

import com.umeng.analytics.GlobalProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefconController {

	private static final int DEFCON_OFF = 0;

	private static final int DEFCON_LEVEL_1 = 1;
	
	private static final int DEFCON_LEVEL_2 = 2;
	
	private static final int DEFCON_LEVEL_3 = 3;

	/**
	 * Length given to every synthetic session: 60 * 1000 = 60000 ms, one minute.
	 */
	private final long defaultDurationMs = 60 * 1000l;

	public static DefconController getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The instance is built the first time this holder class is touched, and JVM class
	 * initialisation makes that happen once even across threads.
	 */
	private static class InstanceHolder {

		public static final DefconController INSTANCE = new DefconController();

	}
	
	private DefconController() {
	}

	public int getDefconLevel(final Context context) {
		// Falls back to "0" (off) when the config has no defcon value; any level other than 1 to 3
		// makes both filters do nothing.
		return Integer.valueOf(com.umeng.common.config.OnlineConfig.getValue(context, "defcon",
				String.valueOf(DEFCON_OFF)));
	}

	/**
	 * Filter event data due to defcon flag
	 */
	public void filterEventData(final JSONObject data, final Context context) {
		int defconLevel = getDefconLevel(context);
		// Levels are matched exactly, so each branch repeats its removals instead of building on a
		// lower level.
		if (defconLevel == DEFCON_LEVEL_1) {
			data.remove("events");
			CacheManager.getInstance(context).clearEvents();
		} else if (defconLevel == DEFCON_LEVEL_2) {
			data.remove("events");
			data.remove("session");
			data.remove("pageview");
			try {
				// The replacement session is a begin/end pair from createSessionPairs, not the
				// original session data.
				data.put("session", createSessionPairs());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CacheManager.getInstance(context).clearEvents();
		} else if (defconLevel == DEFCON_LEVEL_3) {
			data.remove("events");
			data.remove("session");
			data.remove("pageview");
			CacheManager.getInstance(context).clearEvents();
		}
	}

	/**
	 * Filter error data due to defcon flag
	 */
	public void filterErrorData(final JSONObject data, final Context context) {
		int defconLevel = getDefconLevel(context);

		if (defconLevel == DEFCON_LEVEL_1) {
			data.remove("error");
			data.remove("ekv");
			data.remove("gkv");
			CacheManager.getInstance(context).clear(false, true);
		} else if (defconLevel == DEFCON_LEVEL_2) {
			// If building the replacement throws, the exception is swallowed and "sessions" stays
			// removed.
			data.remove("sessions");
			try {
				data.put("sessions", createSessionInfo());
			} catch (Exception e) {
			}
			data.remove("error");
			data.remove("ekv");
			data.remove("gkv");
			CacheManager.getInstance(context).clear(false, true);
		} else if (defconLevel == DEFCON_LEVEL_3) {
			data.remove("sessions");
			data.remove("error");
			data.remove("ekv");
			data.remove("gkv");
			CacheManager.getInstance(context).clear(false, true);
		}
	}

	public JSONObject createSessionInfo() {
		JSONObject session = new JSONObject();
		try {
			long now = System.currentTimeMillis();
			session.put("id", SessionTracker.getInstance().getSessionId());
			session.put("start_time", now);
			// Example: now = 1000 gives end_time 61000 and duration 60000.
			session.put("end_time", now + defaultDurationMs);
			session.put("duration", defaultDurationMs);
		} catch (Throwable t) {
		}

		return session;
	}

	private JSONArray createSessionPairs() {
		JSONArray pairs = new JSONArray();
		try {
			long now = System.currentTimeMillis();
			JSONObject beginObj = new JSONObject();
			JSONObject sessionParams = GlobalProperties.getInstance().getSessionProperties(); 
			// Session properties are added to both the begin and the end object only when
			// non-empty, so an empty set adds no key.
			if (sessionParams.length() > 0) { 
				beginObj.put("_$!sp", sessionParams); 
			} 
			beginObj.put("_$!s_b", SessionTracker.getInstance().getSessionId());
			beginObj.put("_$!ts_b", now);
			JSONObject endObj = new JSONObject();
			endObj.put("_$!s_e", SessionTracker.getInstance().getSessionId());
			endObj.put("_$!ts_e", now + defaultDurationMs);
			if (sessionParams.length() > 0) { 
				endObj.put("_$!sp", sessionParams); 
			} 
			// The begin object goes first and the end object second; if any earlier put throws,
			// nothing has been added yet and an empty array is returned.
			pairs.put(beginObj).put(endObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pairs;
	}

}
