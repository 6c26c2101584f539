/*
 * Holds one prize record parsed from server JSON, including buyer delivery details and claim and
 * send state. fromJson builds it and rejects any object that lacks user_prize_id.
 */
package com.telralor.game.master.account;

import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class PrizeItem {

    public String userPrizeId = "";
    /**
     * Objects made directly default to PRIZE_TYPE_SIGN, whereas fromJson falls back to
     * PRIZE_TYPE_NONE when prize_type is absent.
     */
    public int prizeType = PRIZE_TYPE_SIGN;
    /**
     * -1 is also the value fromJson uses when sale_type is missing.
     */
    public int saleType = -1;
    public String quantity = "";
    public String title = "";
    public String subtitle = "";
    public boolean expired = false;
    public String startDate = "";
    public String endDate = "";
    public String picUrl = "";
    public String game = "";
    public String sellerUuid = "";
    public String claimDate = "";
    public String sendDate = "";
    public int sendState = 0;
    public String buyerServer = "";
    public String buyerRegion = "";
    public String buyerRole = "";
    public String buyerZhenying = "";
    public String buyerAccount = "";
    public String buyerSubAccount = "";
    public String buyerPassword = "";
    private String prizeFrom = "";

    public static final int PRIZE_TYPE_NONE = 0;
    public static final int PRIZE_TYPE_SIGN = 1;
    public static final int PRIZE_TYPE_TWO = 2;
    public static final int PRIZE_TYPE_THREE = 3;

    /**
     * Maps the prize_from code to a display label: "1" and "2" each have a label, and any other
     * value gives an empty string.
     */
    public String getPrizeSource() {
        if (prizeFrom.equals("1")) {
            return "注册抽奖";
        } else if (prizeFrom.equals("2")) {
            return "积分抽奖";
        }
        return "";
    }

    /**
     * Returns null when user_prize_id is missing, so list parsing can skip the entry. quantity
     * falls back to "1" when qty is absent, and expired is true for any nonzero isexpire.
     */
    public static PrizeItem fromJson(JSONObject json) {
        String id = JsonUtils.getString(json, "user_prize_id", null);
        if (id == null) {
            return null;
        }
        PrizeItem prize = new PrizeItem();
        prize.userPrizeId = id;
        prize.prizeType = JsonUtils.getInt(json, "prize_type", PRIZE_TYPE_NONE);
        prize.saleType = JsonUtils.getInt(json, "sale_type", -1);
        prize.quantity = JsonUtils.getString(json, "qty", "1");
        prize.prizeFrom = JsonUtils.getString(json, "prize_from");
        prize.title = JsonUtils.getString(json, "title");
        prize.subtitle = JsonUtils.getString(json, "subtitle");
        prize.picUrl = JsonUtils.getString(json, "pic");
        prize.expired = JsonUtils.getInt(json, "isexpire", 0) != 0;
        prize.startDate = JsonUtils.getString(json, "start_date");
        prize.endDate = JsonUtils.getString(json, "end_date");
        prize.game = JsonUtils.getString(json, "game");
        prize.buyerServer = JsonUtils.getString(json, "buyer_server");
        prize.buyerRegion = JsonUtils.getString(json, "buyer_region");
        prize.buyerRole = JsonUtils.getString(json, "buyer_role");
        prize.buyerZhenying = JsonUtils.getString(json, "buyer_zhenying");
        prize.buyerAccount = JsonUtils.getString(json, "buyer_account");
        prize.buyerSubAccount = JsonUtils.getString(json, "buyer_sub_account");
        prize.buyerPassword = JsonUtils.getString(json, "buyer_password");
        prize.sellerUuid = JsonUtils.getString(json, "seller_uuid");
        prize.claimDate = JsonUtils.getString(json, "claim_date");
        prize.sendDate = JsonUtils.getString(json, "send_date");
        prize.sendState = JsonUtils.getInt(json, "send_state", 0);
        return prize;
    }

    public int getSendState() {
        return sendState;
    }

    /**
     * Relies on claimDate being non-null; the field starts as an empty string.
     */
    public boolean hasClaimDate() {
        return !claimDate.equals("");
    }
}
