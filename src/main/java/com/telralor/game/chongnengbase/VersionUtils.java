/*
 * Reads this app's own PackageInfo and returns its version code or name, with 0 or an empty string
 * when the package lookup fails.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

// 当前应用的版本号/版本名
public class VersionUtils {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package info; NameNotFoundException becomes null,
            // which both getters turn into their fallback values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
