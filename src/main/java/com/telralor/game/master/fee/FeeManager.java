/*
 * Keeps one shared set of fee rules and fills it from two HTTP sources: mall rules from the API
 * base URL, and basic rules plus rank tables from a JSON resource. load sends the request and
 * hands the callback's reply to onMallLoaded or onBasicLoaded by type. Those methods parse the
 * reply into mallRules, or into basicRules and rankConfig, and then report to the listener.
 * getRules returns mall rules while a parsed set exists and falls back to basic rules otherwise.
 */
package com.telralor.game.master.fee;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeManager {
	
	public static final int TYPE_MALL = 0;
	public static final int TYPE_BASIC = 1;
	
	public interface ResultListener {
		boolean isActive();
		// 当sType为0 获取商城规则 1为基础规则
		void onResult(int sType,boolean success);
	}
	
	
	private RankConfig rankConfig = new RankConfig();
	private RuleConfig mallRules = null;
	private RuleConfig basicRules = null;
	
	private static FeeManager instance = null;
	private FeeManager() {
		
	}
	
	public static FeeManager getInstance() {
		if (instance == null) {
			instance = new FeeManager();
		}
		return instance;
	}
	
	public RankConfig getRankConfig() {
		return this.rankConfig;
	}
	
	/**
	 * Returns null until some load has succeeded. A failed mall parse nulls mallRules, so callers
	 * drop back to the basic rules.
	 */
	public RuleConfig getRules() {
		if (mallRules != null) {
			return mallRules;
		} else {
			return basicRules;
		}
	}

	private String buildUrl(int type) {
		String url = "";
		if (type == TYPE_MALL) {
			url = String.format("%s/mallvip/fee_rules", HttpRequest.baseUrl);
		}else {
			url = String.format("%s/json/rule/basic_rule.json", HttpRequest.resourceHost);
		}
		return url;
	}
	
	public void load(final int type,final ResultListener listener) {
		HttpRequest req = new HttpRequest(buildUrl(type), type == TYPE_MALL ? 1 : 0);
		
		ItemCallback callback = new ItemCallback() {

			@Override
			public void onItem(Object obj, String result, boolean success) {
				if (type == TYPE_MALL) {
					FeeManager.this.onMallLoaded(success, result, listener);
				}else {
					FeeManager.this.onBasicLoaded(success, result, listener);
				}
				
			}

			@Override
			public boolean isValid() {
				return true;
			}
		};
		
		if (type == TYPE_MALL) {
			req.executeWithCallback(callback);
		}else {
			req.executeWithCallback(callback);
		}
		
	}
	
	private void onMallLoaded(boolean success,String result,ResultListener listener) {
		
		// The transport flag is replaced by the parse result. A failed request leaves any earlier
		// mall rules in place, but a failed parse discards them.
		if (success) {
			success = parseMallRules(result);
			if (!success) {
				mallRules = null;
			}
		}
		
		// The result is reported only to a listener that is non-null and still active, so a caller
		// that has gone away is skipped silently.
		if (listener != null && listener.isActive()) {
			listener.onResult(TYPE_MALL, success);
		}
	}
	
	private void onBasicLoaded(boolean success,String result,ResultListener listener) {
		if (success) {
			// success ends up as whatever loadRanks returns, which is always true. A JSONException
			// while building jo leaves success true, and the return value of basicRules.parse is
			// ignored.
			try {
				
				
				JSONObject jo = new JSONObject(result);
				success = this.rankConfig.loadRanks(jo);
				// The basic rules object is created once and reused, so each reload parses into
				// the same instance.
				if (basicRules == null) {
					basicRules = new RuleConfig();
				}
				basicRules.parse(jo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}													
		}
		
		if (listener != null && listener.isActive()) {
			listener.onResult(TYPE_BASIC, success);
		}
	}
	
	private boolean parseMallRules(String result) {
		// The rules are reset before any check, so a bad reply never leaves half-old rules behind.
		// The caller nulls them when this returns false.
		if (mallRules == null) {
			mallRules = new RuleConfig();
		} else {
			mallRules.clear();
		}
		try {
			if (! HttpRequest.isSuccess(result)) {
				return false;
			}

			JSONObject joResult = new JSONObject(result);
			// "rule" holds a JSON document encoded as a string inside the reply, so it is parsed a
			// second time below.
			String encodeRule = JsonUtils.getString(joResult, "rule", "");
			if (encodeRule.equals("")) {
				return false;
			}
			
			JSONObject joRule = new JSONObject(encodeRule);
			return this.mallRules.parse(joRule);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
