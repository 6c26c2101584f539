/*
 * Thin static wrapper that sends every get, put and remove to TimedPreferences with the
 * application instance and the fixed store name below, so all callers share one preference file;
 * GameApp.onCreate must have run first.
 */
package com.telralor.game;

import com.telralor.game.chongnengbase.TimedPreferences;

// 持久化的字符串键值缓存 (带有效期, -1 为永久有效)
public class AppCache {
    private static final String PREF_NAME = "app_cache";

    public static String get(String key) {
        return TimedPreferences.getWithExpiry(GameApp.getInstance(), PREF_NAME, key, null);
    }

    public static void put(String key, String value) {
        put(key, value, -1L);
    }

    public static void put(String key, String value, long validDate) {
        TimedPreferences.putWithExpiry(GameApp.getInstance(), PREF_NAME, key, value, validDate);
    }

    public static void remove(String key) {
        TimedPreferences.removeWithExpiry(GameApp.getInstance(), PREF_NAME, key);
    }
}
