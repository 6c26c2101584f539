// Stand-in for com.tencent.mm.opensdk.openapi.WxPayContext, which the app expects beside the WeChat OpenSDK but
// which the served SDK (6.8.0) does not contain. A Context that the app builds empty and then points at its own
// context through the public field mCtx; it is handed to WXAPIFactory.createWXAPI and forwards the calls the
// WeChat SDK makes on its context to mCtx.
package com.tencent.mm.opensdk.openapi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WxPayContext extends ContextWrapper {

    public Context mCtx;

    public WxPayContext() {
        super(null);
    }

    @Override
    public Context getApplicationContext() {
        return mCtx.getApplicationContext();
    }

    @Override
    public ContentResolver getContentResolver() {
        return mCtx.getContentResolver();
    }

    @Override
    public PackageManager getPackageManager() {
        return mCtx.getPackageManager();
    }

    @Override
    public String getPackageName() {
        return mCtx.getPackageName();
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        mCtx.sendBroadcast(intent, receiverPermission);
    }

    @Override
    public void startActivity(Intent intent) {
        mCtx.startActivity(intent);
    }
}
