package com.telralor.game.master.order;

/**
 * 订单折扣
 */
public class OrderDiscount {

    /**
     * 推广保存的订单折扣信息 (PromotionStore.OrderDetail.discount)
     */
    public static class DiscountInfo {
    }
}
