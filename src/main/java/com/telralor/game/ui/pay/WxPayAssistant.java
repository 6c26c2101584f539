/*
 * Checks whether the package named by PACKAGE_NAME is installed, and can open its app-market page
 * when it is not.
 */
package com.telralor.game.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 星辰微信支付助手: 以它的包名向微信发起支付, 微信的支付结果由它转发给本应用 (WXPayEntryActivity)
 */
public class WxPayAssistant {
    public static final String PACKAGE_NAME = "com.telralor.game";

    private Context context;

    public WxPayAssistant(Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes false.
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 到应用市场安装
     */
    public void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
        // NEW_TASK lets the market page start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
