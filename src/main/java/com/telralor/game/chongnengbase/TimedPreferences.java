/*
 * Stores string settings in SharedPreferences together with an expiry timestamp and drops them on
 * read once that time has passed, plus a process-wide in-memory map that is never persisted.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.HashMap;

//带有效期的配置工具
public class TimedPreferences {
    /**
     * Created lazily on the first put; until then get returns null and remove does nothing.
     */
    private static HashMap<String, String> memoryCache;
    private static final String EXPIRY_KEY_PREFIX = "validDate_Key_";

    public static void putCache(String key, String value) {
        if(null == memoryCache)
            memoryCache = new HashMap<>();
        memoryCache.put(key, value);
    }

    public static String getCache(String key) {
        if(null == memoryCache)
            return null;
        return memoryCache.get(key);

    }

    public static void removeCache(String key){
        if(null == memoryCache)
            return;
        memoryCache.remove(key);
    }

    /***
     * 带有效期的存放配置
     * @param validDate 该配置的有效日期,validDate = -1，永远有效
     */
    public static void putWithExpiry(Context context, String preferenceName, String key, String value, long validDate){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // The expiry lives under the key with EXPIRY_KEY_PREFIX prepended and is compared against
        // System.currentTimeMillis, so it is an absolute time in milliseconds; commit writes
        // synchronously.
        editor.putLong(EXPIRY_KEY_PREFIX+key, validDate);
        editor.commit();
    }

    /***
     * 获取配置，带有效期检查，如果有效则返回配置，如果无效返回默认值
     */
    public static String getWithExpiry(Context context, String preferenceName, String key, @Nullable String defaultValue){
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        long validDate =  preferences.getLong(EXPIRY_KEY_PREFIX+key, 0);
        // A missing expiry reads as 0 and returns the default even if a value exists, so values
        // stored by plain putString, or with validDate 0, are never returned.
        if(validDate == 0) {
            return defaultValue;
        } else if(validDate != -1 && System.currentTimeMillis() > validDate) {
            removeWithExpiry(context, preferenceName, key);
            return defaultValue;
        } else {
            return preferences.getString(key, defaultValue);
        }
    }

    public static void removeWithExpiry(Context context, String preferenceName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.remove(EXPIRY_KEY_PREFIX+key);
        editor.commit();
    }
}
