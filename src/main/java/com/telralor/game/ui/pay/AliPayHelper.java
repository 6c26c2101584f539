/*
 * Runs an Alipay payment for PayGoodsFragment. pay() hands the server-signed order string to the
 * Alipay SDK on a new thread. It then posts the outcome back to the main thread, where the
 * fragment's onPayResult receives success, cancel or fail.
 */
package com.telralor.game.ui.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.telralor.game.master.pay.PayConstants;

import java.util.Map;

/**
 * 支付宝支付: 在后台线程调起支付宝, 结果回到支付界面
 */
public class AliPayHelper {
    /**
     * The fragment supplies the Activity that the SDK needs and receives the result.
     */
    private PayGoodsFragment fragment;

    public AliPayHelper(PayGoodsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param payNo       支付单号
     * @param orderInfo   服务器签好的支付宝订单串 (alipay_url)
     * @param callbackUrl 支付宝异步通知地址 (alipay_callback_url), 已在订单串中
     */
    public void pay(String payNo, final String orderInfo, String callbackUrl) {
        final Activity activity = fragment.getActivity();
        // Bound to the main looper so that onPayResult runs on the UI thread rather than on the
        // worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 returns only when the Alipay flow ends, so this blocking call stays off
                // the main thread.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A resultStatus of "9000" means success and "6001" means cancel. Any
                        // other code, or a missing one, counts as failure.
                        if ("9000".equals(status)) {
                            fragment.onPayResult(PayConstants.PayType.EnPay_AliPay, PayConstants.PAY_SUCCESS, "");
                        } else if ("6001".equals(status)) {
                            fragment.onPayResult(PayConstants.PayType.EnPay_AliPay, PayConstants.PAY_CANCEL, "");
                        } else {
                            fragment.onPayResult(PayConstants.PayType.EnPay_AliPay, PayConstants.PAY_FAIL, "");
                        }
                    }
                });
            }
        }).start();
    }
}
