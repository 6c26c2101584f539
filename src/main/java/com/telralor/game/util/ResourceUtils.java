/*
 * Looks up resources by name in the app's own package and turns hex colour text into an int, with
 * -1 and 0 as failure values.
 */
package com.telralor.game.util;

import android.content.Context;
import android.os.Build;

// 资源查找与颜色解析
public class ResourceUtils {

    // 按名称查找资源id, 找不到返回-1
    public static int getResourceId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }

    // 解析 "RRGGBB", "AARRGGBB" 或 "0X..." 形式的颜色, 失败返回0
    public static int parseColor(String value) {
        String hex = value;
        if (hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        try {
            // Parsing as a long lets eight digits go past the int range: "80FF0000" is 2164195328,
            // which casts to -2130771968. Six digits leave alpha at 0.
            return (int) Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // AsyncTask 是否使用并行线程池
    public static boolean useParallelExecutor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
