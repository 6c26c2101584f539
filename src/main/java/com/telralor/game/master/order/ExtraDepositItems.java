/*
 * Type for an order's extra deposit items, created through the static parse method.
 */
package com.telralor.game.master.order;

import org.json.JSONArray;

/**
 * 订单可选的额外保证金项 (JSON的"extra_deposit_items"); 没有界面读取其中的项
 */
public class ExtraDepositItems {

    public static ExtraDepositItems parse(JSONArray array) {
        return new ExtraDepositItems();
    }
}
