/*
 * Plain data holder for one user coupon, filled by fromJson from the server's JSON object, one
 * field per named key.
 */
package com.telralor.game.master.account;

import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class Coupon {
	public String couponId = "";
	public String title = "";
	public boolean expired = false;
	public String startDate = "";
	public String endDate = "";
	public int type = 0;
	public float discount = 0;	
	public float minBuyAmount = 0;
	public String game = "";					// 适用游戏
	public String sellerUuid = "";
	public int claim = 0;
	public String useDate = "";				// 使用日期
	public String useCondition = "";		// 使用条件
	
	/**
	 * Returns null when "user_coupon_id" is absent, so callers must skip such entries. isexpire
	 * means expired for any non-zero value and defaults to 0 when missing. Other fields take the
	 * JsonUtils defaults when their keys are missing.
	 */
	public static Coupon fromJson(JSONObject json) {
		String couponId = JsonUtils.getString(json, "user_coupon_id", null);
		if (couponId == null){
			return null;
		}
		
		Coupon c = new Coupon();
		
		c.couponId = couponId;
		c.title = JsonUtils.getString(json, "title");
		c.expired = (JsonUtils.getInt(json, "isexpire", 0) != 0);
		c.startDate = JsonUtils.getString(json, "start_date");
		c.endDate = JsonUtils.getString(json, "end_date");
		c.type = JsonUtils.getInt(json, "type");
		c.discount = JsonUtils.getFloat(json, "discount");
		c.minBuyAmount = JsonUtils.getFloat(json, "min_buy_amount");
		c.game = JsonUtils.getString(json, "game");
		c.sellerUuid = JsonUtils.getString(json, "seller_uuid");
		c.claim = JsonUtils.getInt(json, "claim");
		
		c.useDate = JsonUtils.getString(json, "use_date");
		c.useCondition = JsonUtils.getString(json, "use_condition");
		
		return c;
	}
}
