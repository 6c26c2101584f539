/*
 * Copies one order's JSON fields into an OrderInfo the caller has already created, along with the
 * category and subCategory passed in. The choice of deposit field depends on outInfo.status, so
 * status must be set before the call, usually by the subclass constructor. Most string fields fall
 * back to a default when their key is absent, and the sale times are cut to hours and minutes.
 */
package com.telralor.game.master.order;

import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class OrderInfoParser {
    //region Methods
    public static void parseInto(JSONObject obj, String category, String subCategory, OrderInfo outInfo) {
        // Taken from the arguments, not from the JSON.
        outInfo.category = category;
        outInfo.subCategory = subCategory;
        outInfo.tradeType = JsonUtils.getInt(obj, "trade_type", 0);
        outInfo.remark = JsonUtils.getString(obj, "", "");
        outInfo.smallRank = JsonUtils.getString(obj, "ismallrank", "0");
        outInfo.title = JsonUtils.getString(obj, "title", "");
        outInfo.stock = JsonUtils.getString(obj, "stock", "0");
        outInfo.unitPrice = JsonUtils.getString(obj, "unit_price", "0");
        outInfo.totalPrice = JsonUtils.getString(obj, "total_price", "0");
        outInfo.unitQty = JsonUtils.getString(obj, "unit_qty", "1");
        outInfo.unitName = JsonUtils.getString(obj, "unit_name", "");
        outInfo.minQty = JsonUtils.getString(obj, "minqty", "1");
        outInfo.saleQty = JsonUtils.getString(obj, "sale_qty", "");
        outInfo.orderSuccess = JsonUtils.getString(obj, "order_success", "");
        outInfo.orderCancel = JsonUtils.getString(obj, "order_cancel", "");
        outInfo.seller = JsonUtils.getString(obj, "seller", "");
        outInfo.sellerUuid = JsonUtils.getString(obj, "seller_uuid", "");
        outInfo.mallRecommend = JsonUtils.getInt(obj, "mall_recommend");
        outInfo.mallVip = JsonUtils.getInt(obj, "mallvip");
        outInfo.credit = JsonUtils.getString(obj, "credit", "");
        outInfo.rank = JsonUtils.getString(obj, "rank", "");
        outInfo.sellerZhenying = JsonUtils.getString(obj, "seller_zhenying", "");
        outInfo.sellerServer = JsonUtils.getString(obj, "seller_server", "");
        outInfo.sellerRegion = JsonUtils.getString(obj, "seller_region", "");
        outInfo.sellerGameOs = JsonUtils.getString(obj, "seller_game_os", "");
        // Finished orders take deposit_complete and other states take deposit_nostock; both land
        // in the same deposit field, which getPayHint then reads.
        if (com.telralor.game.ui.user.order.OrderInfo.isFinishedState(outInfo.status)) {
            outInfo.deposit = JsonUtils.getString(obj, "deposit_complete", "");        // 完单赔付
        } else {
            outInfo.deposit = JsonUtils.getString(obj, "deposit_nostock", "");        // 无货赔付
        }
        outInfo.depositDdsafe = JsonUtils.getString(obj, "deposit_ddsafe", "");    // 履约保障
        outInfo.createDate = JsonUtils.getString(obj, "createdate", "");
        outInfo.saleStartTime = JsonUtils.getString(obj, "sale_starttime", "08:00");
        // An eight-character value such as "09:30:00" is cut to "09:30"; the "08:00" default is
        // already five characters and is kept as is.
        if (outInfo.saleStartTime.length() == 8) {
            outInfo.saleStartTime = outInfo.saleStartTime.substring(0, 5);        // 裁剪成 HH:mm
        }
        outInfo.saleEndTime = JsonUtils.getString(obj, "sale_endtime", "21:59");
        // Same trimming for the end time, whose "21:59" default is kept.
        if (outInfo.saleEndTime.length() == 8) {
            outInfo.saleEndTime = outInfo.saleEndTime.substring(0, 5);
        }
        // Any nonzero value counts as limited.
        outInfo.limited = JsonUtils.getInt(obj, "islimit", 0) != 0;
        outInfo.limitQty = JsonUtils.getString(obj, "limit_qty");
        outInfo.discountType = JsonUtils.getInt(obj, "discount_type", 0);
        outInfo.discountOriginalPrice = JsonUtils.getString(obj, "discount_original_price");
        outInfo.buyDiscount = JsonUtils.getInt(obj, "is_buy_discount") != 0;
        outInfo.buyExtraDeposit = JsonUtils.getInt(obj, "is_buy_extra_deposit") != 0;
        outInfo.hasExtraDd = JsonUtils.getInt(obj, "has_extra_dd") != 0;
        // Unlike the other flags, only the value 1 sets placing; a value of 2 would leave it
        // false.
        outInfo.placing = JsonUtils.getInt(obj, "is_placing") == 1;
        outInfo.mallDiscMsg = JsonUtils.getString(obj, "mall_disc_msg");
        outInfo.mallDiscDetail = JsonUtils.getString(obj, "mall_disc_detail");

    }
    //endregion
}
