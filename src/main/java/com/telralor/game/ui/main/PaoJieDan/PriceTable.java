/*
 * Maps pairs of ranks to price and deposit limits for one game. The constructor loads the game's
 * ordered rank names. parseRules fills two rule maps, from items and bf_items, each keyed by a
 * step's start rank. findPriceRange walks the rank order from start to target, combining the rule
 * of each step.
 */
package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.GameApp;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceTable extends ExtraDepositHolder {

    /**
     * One step of the price table; findPriceRange looks it up by startRank only.
     */
    public static class RankRule {
        String label;
        String startRank;
        String targetRank;
        PriceRange range;
    }

    // key为区间起始名次
    HashMap<String, RankRule> itemRules = new HashMap<String, RankRule>();
    /**
     * Filled from bf_items and used by findPriceRange when the type is not 0.
     */
    HashMap<String, RankRule> bfItemRules = new HashMap<String, RankRule>();

    /**
     * Rank order that defines each step, taken from the game config; a rank must appear here to be
     * priced.
     */
    protected String[] rankNames;

    /**
     * getGameKey is called from the constructor, so an override must work before the subclass's
     * own fields are set.
     */
    public PriceTable() {
        String gameKey = getGameKey();
        loadRankNames(gameKey);
    }

    protected String getGameKey() {
        return "lol";
    }

    protected void loadRankNames(String gameKey) {
        final GameConfig.DuanWeiInfo rankInfo = GameApp.getGameSource(null).getGameByCode(gameKey).getDuanWei();

        rankNames = new String[rankInfo.size()];
        rankInfo.getNames().toArray(rankNames);
    }

	/**
	 * Returns null when a rank is unknown, when the target comes before the start, or when any
	 * step lacks a rule.
	 */
	public PriceRange findPriceRange(int jiedanType, String startDuanwei, String targetDuanwei) {
		HashMap<String, RankRule> items;
        if (jiedanType == 0 ) {
            items = itemRules;
        } else {
            items = bfItemRules;
        }
		if (items == null) {
			return null;
		}
		
		// 1 - 找到起始段位
		int i = 0;
		// The search stops before the last rank, so the highest rank can never be a start and is
		// reported as not found.
		for (i = 0; i < rankNames.length - 1; ++i) {
			if (startDuanwei.equals(rankNames[i])) {
				break;
			}
		}
		if (i == rankNames.length - 1) {
			return null;
		}
		
		// 2 - 找到目标段位
		int targetRank = 0;
		for (targetRank = 0; targetRank < rankNames.length; ++targetRank) {
			if (targetDuanwei.equals(rankNames[targetRank])) {
				break;
			}
		}
		if (targetRank == rankNames.length) {
			return null;
		}
		// When start and target are the same rank, the code skips this check and the loop below
		// runs zero times, so an all-zero range is returned.
		if (targetRank < i) {
			return null;
		}
		
		// 3 - 段位累加
        if (targetRank - i == 1) {
            final RankRule rule = items.get(startDuanwei);
            if (rule == null) {
                return null;
            }

            return rule.range;
        } else {
            PriceRange priceRange = new PriceRange();
            // Example: with rankNames [A, B, C, D], start A and target C give i=0 and
            // targetRank=2. The rules for A and B are summed, for instance minFinish 10+15=25 and
            // minPrice 30+40=70, and the deposit bounds come from B alone.
            for ( ; i < targetRank; ++i) {
                final RankRule rule = items.get(rankNames[i]);
                if (rule == null) {
                    return null;
                }
                
                priceRange.minFinish += rule.range.minFinish;
                priceRange.minPrice += rule.range.minPrice;
                if (i == targetRank - 1) {
                    // 目标段位保证金来自最后一个，而不是累加
                    priceRange.minDepositDdsafe = rule.range.minDepositDdsafe;
                    priceRange.maxDepositDdsafe = rule.range.maxDepositDdsafe;
                    priceRange.minDepositComplete = rule.range.minDepositComplete;
                    priceRange.maxDepositComplete = rule.range.maxDepositComplete;
                }
            }
            
            return priceRange;
        }
	}
	
	// 解析价格表
    public static void parseRules(PriceTable priceTable, JSONObject priceRuleObj) {
    	// Extra deposit items are read from the same root as the rules.
    	priceTable.parseExtraDeposit(priceRuleObj);
    	
        Object itemsJsonObj = priceRuleObj.opt("items");
    	if (itemsJsonObj instanceof JSONArray) {
    		parseRuleArray(priceTable, (JSONArray)itemsJsonObj, 0);
    	}

        itemsJsonObj = priceRuleObj.opt("bf_items");
    	// Unlike items, bf_items is only checked for presence and is then taken to be an array.
    	if (itemsJsonObj != null) {
    		parseRuleArray(priceTable, (JSONArray)itemsJsonObj, 1);
    	}
    }
    
    /**
     * A JSONException stops the loop and keeps the rules read so far.
     */
    private static void parseRuleArray(PriceTable priceTable, JSONArray itemsJson, int type) {
        try {
            int length = itemsJson.length();
            for (int i = 0; i < length; ++i) {
            	JSONObject itemJson = (JSONObject)itemsJson.get(i);
            	RankRule rule = new RankRule();
            	rule.startRank = JsonUtils.getString(itemJson, "start_duanwei");
            	rule.targetRank = JsonUtils.getString(itemJson, "target_duanwei");
            	
            	rule.range = new PriceRange();
            	rule.range.minFinish = JsonUtils.getInt(itemJson, "min_finish");
            	rule.range.minPrice = JsonUtils.getFloat(itemJson, "min_price");
            	rule.range.minDepositDdsafe = JsonUtils.getFloat(itemJson, "min_deposit_ddsafe");
            	rule.range.maxDepositDdsafe = JsonUtils.getFloat(itemJson, "max_deposit_ddsafe");
            	rule.range.minDepositComplete = JsonUtils.getFloat(itemJson, "min_deposit_complete");
            	rule.range.maxDepositComplete = JsonUtils.getFloat(itemJson, "max_deposit_complete");
                // A later rule with the same start rank replaces an earlier one in the map.
                if (type == 1) {
            	    priceTable.bfItemRules.put(rule.startRank, rule);
                } else {
                    priceTable.itemRules.put(rule.startRank, rule);
                }
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }
}
