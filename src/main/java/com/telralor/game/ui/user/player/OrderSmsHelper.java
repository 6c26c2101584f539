/*
 * Lets the user send an order-related SMS notice and remembers, per user, which notices were sent.
 * showSendSmsConfirm shows a confirmation popup. On confirm it posts the type, the order number
 * and an MD5 sign built from both through the app's signed API client. On success it writes a flag
 * for that order and type into a SharedPreferences file named after the logged-in user, and
 * isSmsSent reads that flag back later. The callback gets false on cancel or on a failed status,
 * and true only after the flag has been written.
 */
package com.telralor.game.ui.user.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.ui.common.ConfirmPopup;

public class OrderSmsHelper {

    /**
     * Type codes sent as the "type" parameter. The same value is appended to the order number both
     * in the sign and in the saved preference key.
     */
    public static final int SMS_TYPE_PLAYER = 3;
    public static final int SMS_TYPE_SELLER = 4;
    public static final int SMS_TYPE_ORDER_TIP = 6;
    public static final int SMS_TYPE_LIMIT = 10;

    public interface SmsCallback {
        public void onResult(boolean isSuccess);
    }

    /**
     * Looks up the key that saveSmsSent writes: the order number followed by the type digits. For
     * example, order "A100" with type 3 reads key "A1003". A key that was never written reads as
     * false.
     */
    public static boolean isSmsSent(Context context, int smsType, String orderno) {
        SharedPreferences userPrivatePreferences = context.getSharedPreferences(getSmsPrefsName(context), 0);
        return userPrivatePreferences.getBoolean(orderno + smsType, false);
    }

    /**
     * Nothing is sent until the user confirms. The request is asynchronous, so the callback fires
     * later from the status listener, not before this method returns.
     */
    public static void showSendSmsConfirm(final FragmentRoot fragment, View rootView, final int smsType, final String orderNo, final SmsCallback callback) {
        ConfirmPopup smsConfirmPopup = new ConfirmPopup(fragment.getActivity(), "确定发送短信?", new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                String url = HttpRequest.baseUrl + "/order/order_sms_tips";

                NamePairsList pairs = new NamePairsList();
                pairs.addPair("type", String.valueOf(smsType));
                pairs.addPair("orderno", orderNo);
                // The sign is built from the same type and order number sent above, so it must be
                // computed with the values that go in the request.
                pairs.addPair("sign", buildSmsSign(smsType, orderNo));

                GameApp.getApiClient(fragment.getActivity()).post3(url, pairs, true, new SignedApiClient.StatusListener() {
                    @Override
                    public void onStatus(int status, String result) {
                        if (status != CODE_SUCCESS) {
                            ToastUtils.showToast(fragment.getActivity(), "短信发送失败！");
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return;
                        }
                        ToastUtils.showToast(fragment.getActivity(), "短信发送成功");
                        // The flag is stored before the callback runs, so a callback that checks
                        // isSmsSent already sees true.
                        saveSmsSent(fragment.getActivity(), smsType, orderNo, true);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                if(callback != null) {
                    callback.onResult(false);
                }
            }
        });
        smsConfirmPopup.show(rootView);
    }

    /**
     * Joins the order number, the type digits and a fixed suffix, then hashes the result with
     * Md5Utils. For example, order "A100" with type 4 hashes "A1004" followed by the suffix.
     */
    static String buildSmsSign(int smsType, String orderno) {
        String toSign = orderno + smsType + "SMS_SIGN_SALT_PLACEHOLDER";
        return Md5Utils.md5String(toSign);
    }

    /**
     * Uses the same key format as isSmsSent. commit writes synchronously before returning.
     */
    static void saveSmsSent(Context context, int smsType, String orderNo, boolean sent) {
        SharedPreferences userPrivatePreferences = context.getSharedPreferences(getSmsPrefsName(context), 0);
        SharedPreferences.Editor editor = userPrivatePreferences.edit();
        editor.putBoolean(orderNo + smsType, sent);
        editor.commit();
    }

    /**
     * Scopes the flags to a user: the user id replaces %s, so id 42 gives
     * "personal_order_msg_Info42". When nobody is logged in, the pattern is returned unformatted,
     * and that literal name is shared by every logged-out session.
     */
    static String getSmsPrefsName(Context context) {
        String smsPrefsNameFormat = "personal_order_msg_Info%s";
        if (GameApp.getLoginManager(context).isLoggedIn() == false) {
            return smsPrefsNameFormat;
        }

        return String.format(smsPrefsNameFormat, GameApp.getLoginManager(context).getUserInfo().getUserId());
    }
}
