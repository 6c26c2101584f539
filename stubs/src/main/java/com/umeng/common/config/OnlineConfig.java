// Stand-in for Umeng's online parameters com.umeng.common.config.OnlineConfig (not in the served analytics
// 8.0.0 / common 2.0.0 jars). The real one answers from parameters downloaded from the Umeng server; there is
// no such server here, so no parameter is ever set and every key answers its default value.
package com.umeng.common.config;

import android.content.Context;

public class OnlineConfig {

    public static String getValue(Context context, String key, String defaultValue) {
        return defaultValue;
    }
}
