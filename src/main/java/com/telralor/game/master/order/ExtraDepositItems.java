package com.telralor.game.master.order;

import com.telralor.game.master.SortedParamMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 订单可选的额外保证金项 (JSON的"extra_deposit_items")
 */
public class ExtraDepositItems {
    private final ArrayList<SortedParamMap> items = new ArrayList<SortedParamMap>();

    public static ExtraDepositItems parse(JSONArray array) {
        ExtraDepositItems result = new ExtraDepositItems();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                SortedParamMap item = new SortedParamMap();
                item.putAll(obj);
                result.items.add(item);
            }
        }
        return result;
    }
}
