/*
 * Holds one fee schedule per rank, loaded from the "common" array of each named entry under
 * "rank". Indexes 0 to 2 (star, diamond, crown) and 3 to 5 (copper, silver, gold) are searched as
 * two separate groups. getFee runs a rank's schedule and clamps the whole-number result.
 */
package com.telralor.game.master.fee;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 等级费用规则
public class RankConfig {

	public static final int RANK_STAR = 0;
	public static final int RANK_DIAMOND = 1;		
	public static final int RANK_CROWN = 2;			
	public static final int RANK_COPPER = 3;			
	public static final int RANK_SILVER = 4;			
	public static final int RANK_GOLD = 5;			
	
	
	private static final int RANK_COUNT = 6;
	private static final String[] RANK_NAMES = {"star", "diamond", "crown", "copper", "silver", "gold"};
	
	
	/**
	 * Indexes follow the RANK_* constants and the order of RANK_NAMES. A slot stays null while its
	 * rank has never been loaded.
	 */
	private FeeSchedule[] rankTables = new FeeSchedule[RANK_COUNT];
	
	public RankConfig() {
		
	}

	
	/**
	 * Always returns true. A JSONException stops the loop, leaving the ranks after it unchanged.
	 * Ranks absent from the JSON keep their previous tables.
	 */
	public boolean loadRanks(JSONObject jo) {
		try {
			JSONObject joRanks = (JSONObject)jo.get("rank");
			for (int i = 0; i < RANK_COUNT; ++i) {
				Object obj = joRanks.opt(RANK_NAMES[i]);
				if (obj == null) continue;
				JSONObject joRank = (JSONObject)obj;
				
				JSONArray joSchedule = (JSONArray)joRank.get("common");
				rankTables[i] = FeeSchedule.parse(joSchedule);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public int findTopRank(int price) {
		// The first of star, diamond and crown whose schedule contains the price wins. If none
		// does, the result is still RANK_STAR.
		for (int i = 0; i <= RANK_CROWN; ++i) {
			if (rankTables[i] == null) continue;
			if (rankTables[i].contains(price)) {
				return i;
			}
		}
		return 0;
	}

	
	// 在copper到gold之间查找等级
	public int findLowRank(int price) {
		for (int i = RANK_COPPER; i <= RANK_GOLD; ++i) {
			if (rankTables[i] == null) continue;
			if (rankTables[i].contains(price)) {
				return i;
			}
		}
		return RANK_COPPER;
	}

	
	/**
	 * nRank must be 0 to 5. The fee is truncated and then limited to at most 5, and 0 becomes 1:
	 * 0.8 gives 1, 7.3 gives 5, and a negative fee stays negative.
	 */
	public int getFee(int nRank, int price) {
		if (rankTables[nRank] == null) {
			return 0;
		}
		
		FeeSchedule.Result r = rankTables[nRank].lookup(price);
		if (! r.found) {
			return 0;
		}

		int fee = (int)r.value;
		if (fee == 0) {
			fee = 1;
		}
		if (fee > 5) {
			fee = 5;
		}
		
		return fee;	
	}
}
