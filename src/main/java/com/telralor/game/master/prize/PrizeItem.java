/*
 * Builds one prize entry from a server JSON object for the prize lists. It returns null when the
 * object has neither a prize id nor a coupon id; otherwise it copies the type, title, count, game
 * and picture URL.
 */
package com.telralor.game.master.prize;

import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class PrizeItem {
    public static final int TYPE_ITEM = 1;		// 普通奖品
    public static final int TYPE_COUPON = 2;	// 代金券
    public int type = TYPE_ITEM;			// 类型：1=普通奖品;2=代金券

    public String prizeId = "";	// 奖品id 或 代金券id
    public String title = "";	// 标题
    public int count = 1;		// 数量
    public String game = "";	// 游戏名
    public String picUrl = "";	// 图片url

    public static PrizeItem fromJson(JSONObject json) {
        PrizeItem item = null;

        String prizeId = JsonUtils.getString(json, "prize_id", "");
        String couponId = JsonUtils.getString(json, "coupon_id", "");
        // With both ids empty the entry cannot be identified, so the method returns null and
        // callers skip it.
        if (prizeId.length() == 0 && couponId.length() == 0) {
            return item;
        }

        item = new PrizeItem();
        item.type = JsonUtils.getInt(json, "prize_type", TYPE_ITEM);
        item.prizeId = prizeId;
        // A coupon entry keeps its coupon id in prizeId, so prizeId is non-empty on every item
        // returned.
        if (item.prizeId.length() == 0) {
            item.prizeId = couponId;
        }

        item.title = JsonUtils.getString(json, "title");
        item.count = JsonUtils.getInt(json, "prize_num");
        item.game = JsonUtils.getString(json, "game");
        item.picUrl = JsonUtils.getString(json, "pic");

        return item;
    }
}
