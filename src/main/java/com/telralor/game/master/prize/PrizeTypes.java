package com.telralor.game.master.prize;

/*
 * 奖品类型
 */
public class PrizeTypes {
    // 普通奖品
    public static final int TYPE_ITEM = 1;

    // 代金券
    public static final int TYPE_COUPON = 2;
}
