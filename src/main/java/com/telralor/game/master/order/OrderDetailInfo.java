/*
 * Plain holder for an order's detail: a subcategory, a text field and a list of equipment
 * attributes read by index.
 */
package com.telralor.game.master.order;

import java.util.ArrayList;

/**
 * 订单的代练内容: 子类别为0时是一段文字说明 (unitPrice), 否则是代练项目列表
 */
public class OrderDetailInfo {
    public int subCategory;
    public String unitPrice = "";
    public ArrayList<OrderInfo.CustomEquipInfo.EquipAttribute> items = new ArrayList<OrderInfo.CustomEquipInfo.EquipAttribute>();

    public int getItemCount() {
        return items.size();
    }

    public OrderInfo.CustomEquipInfo.EquipAttribute getItem(int index) {
        // The index must be within 0..getItemCount()-1, or ArrayList throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }
}
