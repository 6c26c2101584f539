/*
 * Reads typed values from a JSONObject with fallback defaults, and turns name-value pairs, string
 * maps or any object into JSON text. All getters accept a null object, and getString also maps a
 * JSON null to its default, so optional fields can be read without checks.
 */
package com.telralor.game.util;

import com.google.gson.Gson;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

// JSON 读取/生成工具, 读取时 json 为 null 或 key 不存在都返回默认值
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defValue) {
        if (json == null) {
            return defValue;
        }
        Object value = json.opt(key);
        // JSON null needs its own test, since opt returns JSONObject.NULL and its toString would
        // yield the text "null".
        if (value == null || value == JSONObject.NULL) {
            return defValue;
        }
        // Values that are not strings come back as text, so a number 50 yields "50".
        return value.toString();
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        if (json == null) {
            return defValue;
        }
        // optInt also converts numeric strings, so "7" gives 7; values that cannot convert give
        // defValue.
        return json.optInt(key, defValue);
    }

    public static float getFloat(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        // Missing or unconvertible values give 0, and the double is narrowed to float.
        return (float) json.optDouble(key, 0);
    }

    // 名值对 -> json对象字符串
    public static String toJson2(NamePairsList pairs) {
        JSONObject json = new JSONObject();
        try {
            for (NameValuePair pair : pairs) {
                json.put(pair.getName(), pair.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String toJson3(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String toGsonString(Object obj) {
        // A new Gson instance is built on every call.
        return new Gson().toJson(obj);
    }

    public static String toStringOrNull(Object obj) {
        return obj == null ? null : obj.toString();
    }
}
