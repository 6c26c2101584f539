// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (SDK not served).
// startPayByJAR opens the pay screen (the given activity class, com.unionpay.uppay.PayActivity) for result with
// request code 10 on the calling activity, handing it the order's transaction number (extra "paydata").
// The pay screen answers with the extra "pay_result" (see PayActivity).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_CODE_PAY = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String orderInfo, String mode) {
        // Mode, the SDK's live/test switch, is ignored here.
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("paydata", orderInfo);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }
}
