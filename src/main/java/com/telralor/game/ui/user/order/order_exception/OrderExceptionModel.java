/*
 * Holds a SortedParamMap that loadFrom fills from a JSON object and getValue reads back as
 * strings, with a default for missing keys.
 */
package com.telralor.game.ui.user.order.order_exception;

import com.telralor.game.master.SortedParamMap;

import org.json.JSONObject;

public class OrderExceptionModel {
    public SortedParamMap api = new SortedParamMap();
    public void loadFrom(JSONObject jsonObj) {
        this.api.putAll(jsonObj);
    }

    public String getValue(String key, String defaultValue) {
        return this.api.getOrDefault(key, defaultValue);
    }
}
