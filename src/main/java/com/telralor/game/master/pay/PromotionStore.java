/*
 * Keeps the current order detail in memory and persists one promotion record in AppCache under a
 * fixed key. savePromotion writes the six PromotionInfo fields as one string. loadPromotion reads
 * them back in the same order and can require a match on game code and category. onStop removes
 * the record.
 */
package com.telralor.game.master.pay;

import android.content.Context;

import com.telralor.game.AppCache;
import com.telralor.game.master.order.OrderDiscount;
import com.telralor.game.master.order.OrderExtraInfo;
import com.telralor.game.master.order.OrderInfo;
import com.telralor.game.roots.ContextHolder;

import java.util.ArrayList;

public class PromotionStore extends ContextHolder {
    private OrderDetail orderDetail = null;

    public static class BaseItem {
        public int count;
        public float value;
    }

    public static class OrderDetail {
        public String title = "";
        public BaseItem [] items;
        public ArrayList<OrderExtraInfo.ConfigItem> configItems;
        public OrderDiscount.DiscountInfo discount;
        public float unitPrice;
        public float totalPrice;
        public float serviceFee;
        public float extraFee;

        /**
         * Index fields start at -1 until set.
         */
        public int typeIndex = -1;
        public int levelIndex = -1;
        public int zoneIndex = -1;

        public OrderInfo orderInfo;
    }

    public static class ItemDiscount extends BaseItem {
        public String note = "";
        public boolean selected = false;
        public float amount;
    }

    public static class ThresholdItem extends BaseItem {
        public float threshold = -1;
    }

    public static class PromotionInfo {
        public String gameCode;
        public String category;
        public String promoterId;
        public String sellerUuid;

        public String timeHash;
        public String sign;
    }

    public PromotionStore(Context context) {
        super(context);
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public OrderDetail getOrderDetail() {
        return this.orderDetail;
    }

    public void savePromotion(PromotionInfo info) {
        final String key = "buy_promotion_info";
        // Each field is written as "=" plus its value, joined by ";", with null stored as empty:
        // gameCode "g1", category "c2" and the rest null give "=g1;=c2;=;=;=;=". The leading "="
        // keeps every piece nonempty, so split keeps all six even when trailing values are empty.
        String text = String.format("=%s;=%s;=%s;=%s;=%s;=%s",
                info.gameCode==null?"" : info.gameCode,
                info.category==null?"" : info.category,
                info.sellerUuid==null?"" : info.sellerUuid,
                info.promoterId==null?"" : info.promoterId,

                info.timeHash==null?"" : info.timeHash,
                info.sign==null?"" : info.sign
        );

        AppCache.put(key, text);
    }

    public PromotionInfo loadPromotion(String gameCode, String category) {
        final String key = "buy_promotion_info";
        String text = AppCache.get(key);

        if ( text == null || text.length() == 0) {
            return null;
        }

        String [] arrays = text.split(";");
        // A record with fewer than six pieces cannot be read and is treated as absent.
        if (arrays.length < 6) {
            return null;
        }

        // substring(1) strips the "=" prefix that savePromotion writes.
        String firstKey = arrays[0].substring(1);
        String secondKey = arrays[1].substring(1);

        // The match is checked only when both arguments are non-null; otherwise any stored record
        // is returned.
        if ( gameCode != null && category != null ) {
            if ( firstKey.equals(gameCode) == false || secondKey.equals(category) == false ) {
                return null;
            }
        }

        PromotionInfo info = new PromotionInfo();
        info.gameCode = firstKey;
        info.category = secondKey;
        // The indexes follow the save order, in which sellerUuid comes before promoterId.
        info.sellerUuid = arrays[2].substring(1);
        info.promoterId = arrays[3].substring(1);

        info.timeHash = arrays[4].substring(1);
        info.sign = arrays[5].substring(1);
        return (info);
    }

    public static void clearPromotion() {
        final String key = "buy_promotion_info";
        AppCache.remove(key);
    }

    @Override
    public void onStop() {
        // The stored promotion lasts only until this holder stops.
        clearPromotion();
    }
}
