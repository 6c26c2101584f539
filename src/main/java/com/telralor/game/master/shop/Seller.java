/*
 * Data holder for one recommended seller, with every field kept as a string.
 */
package com.telralor.game.master.shop;

/** 推荐商家(SellerManager 解析 /shop/list_recommend_seller 的一项) */
public class Seller {
    public String sellerUuid;
    public String webName;
    public String credit;
    public String orderSuccess;
    public String orderCancel;
}
