/*
 * Hosts the payment screen. createFragment builds a PayGoodsFragment from the pay info and
 * parameters passed as Intent extras. The activity also relays activity results to registered
 * listeners, turns the payment result into its own result code and sends a pay_result analytics
 * event. The static payActive flag is true from onCreate until onDestroy.
 */
package com.telralor.game.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telralor.game.analytics.AnalyticsProvider;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面: 显示PayGoodsFragment, 支付成功时以RESULT_OK返回 (请求码见AppUtils.openPayGoods)
 */
public class PayGoodsActivity extends TitlebarActivityRoot {
    public static final String PAY_INFO_EXTRA = "PayInfoKey";
    public static final String PAY_PARAMS_EXTRA = "PayParamsKey";

    // 支付界面打开期间为true, 此时才处理微信支付结果
    public static boolean payActive = false;

    public interface ActivityResultListener {
        boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Filled through addActivityResultListener and removeActivityResultListener, and consulted in
     * onActivityResult.
     */
    private ArrayList<ActivityResultListener> resultListeners = new ArrayList<ActivityResultListener>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payActive = true;
    }

    @Override
    protected void onDestroy() {
        payActive = false;
        super.onDestroy();
    }

    @Override
    protected Fragment createFragment() {
        PayGoodsFragment fragment = new PayGoodsFragment();
        fragment.setPayInfo((PayConstants) getIntent().getSerializableExtra(PAY_INFO_EXTRA),
                (NamePairsList) getIntent().getParcelableExtra(PAY_PARAMS_EXTRA));
        return fragment;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The walk starts from the end, so the newest listener is asked first. A listener that
        // removes itself does not shift the ones still to visit. The first listener to return true
        // stops the walk; if none does, the result goes to super.
        for (int i = resultListeners.size() - 1; i >= 0; i--) {
            if (resultListeners.get(i).handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付结果交给打开支付界面的一方
     */
    public void setPayResult(int payResult) {
        // Only PAY_SUCCESS maps to RESULT_OK. Cancel, fail and any other code all become
        // RESULT_CANCELED.
        setResult(payResult == PayConstants.PAY_SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    /**
     * 统计未成功的支付
     */
    public void reportPayResult(PayConstants.PayType type, float money, int payResult) {
        // Every result passed in is sent, whatever its value. The event carries the pay type name,
        // the money as formatted by NumberUtils and the numeric result code.
        Map<String, String> map = new HashMap<String, String>();
        map.put("payType", PayConstants.payTypeName(type));
        map.put("money", NumberUtils.formatPriceString(money, false));
        map.put("result", String.valueOf(payResult));
        AnalyticsProvider.getTracker().onEvent(this, "pay_result", map);
    }
}
