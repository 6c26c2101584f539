/*
 * Parses numbers that fall back to 0 instead of throwing, and formats prices as text with two
 * decimals.
 */
package com.telralor.game.util;

// 数字解析与金额格式化
public class NumberUtils {

    // 解析失败返回0, 带小数的取整数部分
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Parsing as a double lets "3.9" give 3 and "-2.7" give -2. The cast truncates toward
            // zero and clamps values beyond the int range.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(float value) {
        return (int) value;
    }

    // 解析失败返回0
    public static float parseFloat(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 保留两位小数, withUnit 为 true 时带 "元"
    public static String formatPriceString(float price, boolean withUnit) {
        String text = String.format("%.2f", price);
        return withUnit ? text + "元" : text;
    }

    public static String formatPriceString(String price, boolean withUnit) {
        return formatPriceString(parseFloat(price), withUnit);
    }

    // 元 -> 分
    public static int toCents(float value) {
        // Rounding instead of casting keeps a float product such as 28.999998 at 29 cents rather
        // than 28.
        return Math.round(value * 100);
    }

    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The three dots come on top of maxLength, so "abcdefg" at 5 gives "abcde...", which is
        // eight characters.
        return text.substring(0, maxLength) + "...";
    }
}
