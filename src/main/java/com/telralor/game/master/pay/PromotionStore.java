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
        public String first;
        public String second;
        public String third;
        public String fourth;

        public String fifth;
        public String sixth;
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
        String text = String.format("=%s;=%s;=%s;=%s;=%s;=%s",
                info.first==null?"" : info.first,
                info.second==null?"" : info.second,
                info.fourth==null?"" : info.fourth,
                info.third==null?"" : info.third,

                info.fifth==null?"" : info.fifth,
                info.sixth==null?"" : info.sixth
        );

        AppCache.put(key, text);
    }

    public PromotionInfo loadPromotion(String first, String second) {
        final String key = "buy_promotion_info";
        String text = AppCache.get(key);

        if ( text == null || text.length() == 0) {
            return null;
        }

        String [] arrays = text.split(";");
        if (arrays.length < 6) {
            return null;
        }

        String firstKey = arrays[0].substring(1);
        String secondKey = arrays[1].substring(1);

        if ( first != null && second != null ) {
            if ( firstKey.equals(first) == false || secondKey.equals(second) == false ) {
                return null;
            }
        }

        PromotionInfo info = new PromotionInfo();
        info.first = firstKey;
        info.second = secondKey;
        info.fourth = arrays[2].substring(1);
        info.third = arrays[3].substring(1);

        info.fifth = arrays[4].substring(1);
        info.sixth = arrays[5].substring(1);
        return (info);
    }

    public static void clearPromotion() {
        final String key = "buy_promotion_info";
        AppCache.remove(key);
    }

    @Override
    public void onStop() {
        clearPromotion();
    }
}
