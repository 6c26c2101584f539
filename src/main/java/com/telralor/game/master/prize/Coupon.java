/*
 * Value object for one coupon, filled from a server JSON object by parse. The constructor gives
 * every field an empty or zero default, and parse overwrites them from the matching JSON keys.
 */
package com.telralor.game.master.prize;

import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class Coupon {

    /**
     * Numeric codes compared against the "type" value from JSON; TYPE_0 is also the default when
     * the key is absent.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public String couponId;
    public String title;
    public String startDate;
    public String endDate;
    public int type;
    public float discount;
    public float minBuyAmount;
    public String game;
    public String sellerUuid;
    public boolean claimToday;
    public boolean isUsed;
    public String useCondition;

    public Coupon() {
        this.couponId = "";
        this.title = "";
        this.startDate = "";
        this.endDate = "";
        this.type = TYPE_0;
        this.discount = 0;
        this.minBuyAmount = 0;
        this.game = "";
        this.sellerUuid = "";
        this.claimToday = false;
        this.isUsed = false;
        this.useCondition = "";
    }

    public static Coupon parse(JSONObject obj) {
        // The null default marks a missing "coupon_id". Such entries yield null so list parsers
        // can skip them instead of keeping a coupon with no id.
        String couponId = JsonUtils.getString(obj, "coupon_id", null);
        if (couponId == null) {
            return null;
        }
        Coupon coupon = new Coupon();
        coupon.couponId = couponId;
        coupon.title = JsonUtils.getString(obj, "title");
        coupon.startDate = JsonUtils.getString(obj, "start_date");
        coupon.endDate = JsonUtils.getString(obj, "end_date");
        coupon.type = JsonUtils.getInt(obj, "type", TYPE_0);
        coupon.discount = JsonUtils.getFloat(obj, "discount");
        coupon.minBuyAmount = JsonUtils.getFloat(obj, "min_buy_amount");
        coupon.game = JsonUtils.getString(obj, "game");
        coupon.sellerUuid = JsonUtils.getString(obj, "seller_uuid");
        // The server sends flags as integers; any nonzero value, for example 1, becomes true and 0
        // becomes false.
        coupon.claimToday = JsonUtils.getInt(obj, "claim_today") != 0;
        coupon.isUsed = JsonUtils.getInt(obj, "isuse") != 0;
        coupon.useCondition = JsonUtils.getString(obj, "use_condition");
        return coupon;
    }
}
