/*
 * Parses a JSON object whose values are arrays of option objects into ConfigItem lists keyed by
 * the JSON key. Each item copies status, text, title and amount into fields. It also keeps every
 * field of the source object in its store map, so extra fields stay reachable. Callers then fetch
 * a list, or its size, by key.
 */
package com.telralor.game.master.order;

import com.telralor.game.master.SortedParamMap;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的附加代练服务 (/order/order_extra_dd_list): 上号, 直播, 上分速度, 胜率等配置项
 */
public class OrderExtraInfo {

    public static class ConfigItem {
        public int statusCode;
        public String text = "";
        public String title = "";
        public float amount;
        // 配置项的其它字段, 如直播平台和房间号
        public SortedParamMap store;
    }

    /**
     * Keys are the top-level JSON keys; the map is filled only in fromJson.
     */
    private HashMap<String, ArrayList<ConfigItem>> lists = new HashMap<String, ArrayList<ConfigItem>>();

    /**
     * 解析接口返回的内容, 格式不正确时返回null
     */
    public static OrderExtraInfo fromJson(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            OrderExtraInfo info = new OrderExtraInfo();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose value is not an array is skipped, so getConfigList returns null for
                // it and getCount returns 0.
                JSONArray array = json.optJSONArray(key);
                if (array == null) {
                    continue;
                }
                ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object, and that turns the
                    // whole parse into a null result rather than a partial one.
                    JSONObject o = array.getJSONObject(i);
                    ConfigItem item = new ConfigItem();
                    item.statusCode = JsonUtils.getInt(o, "status");
                    item.text = JsonUtils.getString(o, "text");
                    item.title = JsonUtils.getString(o, "title");
                    item.amount = JsonUtils.getFloat(o, "amount");
                    item.store = new SortedParamMap();
                    item.store.putAll(o);
                    items.add(item);
                }
                info.lists.put(key, items);
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 某类配置项, 没有时返回null
     */
    public ArrayList<ConfigItem> getConfigList(String key) {
        return lists.get(key);
    }

    public int getCount(String key) {
        ArrayList<ConfigItem> items = lists.get(key);
        // An unknown key counts as 0, unlike getConfigList, which returns null.
        return items == null ? 0 : items.size();
    }
}
