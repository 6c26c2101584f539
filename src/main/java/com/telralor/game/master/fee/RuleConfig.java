package com.telralor.game.master.fee;

import com.telralor.game.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleConfig {
	
	// 规则类型
	public static int TYPE_DEPOSIT_NOSTOCK = 0;			// 无货赔偿
	public static int TYPE_DEPOSIT_COMPLETE = 1;		// 延误赔偿
	public static int TYPE_SAFE_INSURANCE = 2;     		// 安全赔偿
	public static int TYPE_MALL = 4;					// 商城
	public static int TYPE_DELEGATE = 5;				// 代练
	public static int TYPE_SERVICE_BUYER = 6;			// 买家服务费
	public static int TYPE_SERVICE_SELLER = 7;			// 卖家服务费
	public static int TYPE_PUBLISH_LIMIT = 100;			// 发布限制
	
	// 费用应用场景
	public static int SCOPE_COMMON = 0;
	public static int SCOPE_WP = 1;
	public static int SCOPE_DD = 2;

	
	// 赔偿类型
	private static String[] PENALTY_NAMES = {"无货赔偿金", "延误赔偿金", "账号安全保证金"};
	private static String[] PENALTY_DESCRIPTIONS = {"无货不承诺赔付", "延误不承诺赔付", "不保证账号安全"};
	
	public static String getPenaltyName(int type) {
		// Only types 0 to 2 have entries; type 3 or a negative type would index past the arrays.
		if (type < TYPE_MALL) {
			return PENALTY_NAMES[type];
		}
		return "";
	}
	
	public static String getPenaltyDescription(int type) {
		if (type < TYPE_MALL) {
			return PENALTY_DESCRIPTIONS[type];
		}
		return "";
	}	
	

	// 规则集
	public class RuleSet {
		private HashMap<Integer, FeeSchedule> feeSchedules;
		public String name;
		public boolean supportDdSearch;
		public boolean ddsearchFeeFix;
		
		
		private void putSchedule(int scope, FeeSchedule schedule) {
			if (feeSchedules == null) {
				feeSchedules = new HashMap<Integer, FeeSchedule>();
			}
			feeSchedules.put(scope, schedule);
		}
		
		
		// 获取费用, scope为0或2时使用wp规则, 为1时使用dd规则
		public int computeFee(int scope, boolean isDDSearch, int price, int defFee) {

			if (feeSchedules == null) {
				return defFee;
			}
			
			// A DD search in scope 1 on a rule set without DD support always gets defFee.
			if (scope == 1 && isDDSearch && !this.supportDdSearch) {
				return defFee;
			}

			
			if (scope == 1 && isDDSearch) {
				if (! this.supportDdSearch) {
					return defFee;
				}
				// With the fix flag set, a zero price is looked up as 1.
				if (this.ddsearchFeeFix && price == 0) {
					price = 1;
				}
			}
			
			
			FeeSchedule schedule = null;
			// Scopes other than 0, 1 and 2 go straight to the common schedule.
			if (scope == 0 || scope == 2) {
				schedule = feeSchedules.get(SCOPE_WP);
			} else if (scope == 1) {
				schedule = feeSchedules.get(SCOPE_DD);
			}

			if (schedule == null) {
				schedule = feeSchedules.get(SCOPE_COMMON);
			}
			if (schedule != null) {
				return applyFee(schedule, price, defFee);
			} else {
				return defFee;
			}
		}
		
		
		// 获取费用
		private int applyFee(FeeSchedule schedule, int price, int defFee) {
			FeeSchedule.Result r = schedule.lookup(price);
			if (!r.found) {
				// A price outside every range yields defFee instead of zero.
				return defFee;
			}
			// The fee rounds up, so 12.1 becomes 13.
			return (int) Math.ceil(r.value);
		}
	};
	
	
	private HashMap<Integer, RuleSet> ruleSets = new HashMap<Integer, RuleSet>();


	public RuleSet getRuleSet(int type) {
		return this.ruleSets.get(type);
	}
	
	
	public boolean parse(JSONObject jo) {
		try {
			JSONObject joRules = (JSONObject)jo.get("rules");
			// keys and types are parallel arrays and must stay in the same order.
			String[] keys = {"deposit_nostock", "deposit_complete", "safe_insurance", "mall", "delegate", "service_buyer", "service_seller", "publish_limit"};
			int[] types = {TYPE_DEPOSIT_NOSTOCK, TYPE_DEPOSIT_COMPLETE, TYPE_SAFE_INSURANCE, TYPE_MALL, TYPE_DELEGATE, TYPE_SERVICE_BUYER, TYPE_SERVICE_SELLER, TYPE_PUBLISH_LIMIT};
			for (int i = 0; i < keys.length; ++i) {
				Object obj = joRules.opt(keys[i]);
				if (obj == null) continue;
				RuleSet ruleSet = parseRuleSet((JSONObject)obj, types[i]);
				if (ruleSet != null) {
					// Rule sets add up across calls; only clear() removes sets whose key is
					// missing from a later object.
					ruleSets.put(types[i], ruleSet);
				}
			}
			// Counts sets kept from earlier parses as well.
			return ruleSets.size() > 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 解析单个规则集
	private RuleSet parseRuleSet(JSONObject jo, int ruleType) {
		RuleSet rs = new RuleSet();
		
		rs.name = JsonUtils.getString(jo, "name", "");
		rs.supportDdSearch = (JsonUtils.getInt(jo, "support_ddsearch", 0) == 1);
		rs.ddsearchFeeFix = (JsonUtils.getInt(jo, "ddsearch_fee_fix", 0) == 1);
		
		
		String[] keys = {"common", "wp", "dd"};
		int[] keyTypes = {SCOPE_COMMON, SCOPE_WP, SCOPE_DD};
		for (int i = 0; i < keys.length; ++i) {
			Object obj = jo.opt(keys[i]);
			if (obj == null) continue;
			
			// A key whose schedule fails to parse is skipped. A rule set with no schedules makes
			// computeFee return defFee.
			FeeSchedule schedule = FeeSchedule.parse((JSONArray)obj);
			if (schedule != null) {
				rs.putSchedule(keyTypes[i], schedule);
			}
		}
		
		return rs;
	}
	
	
	public void clear() {
		this.ruleSets.clear();
	}
}
