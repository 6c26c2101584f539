// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity (SDK not served). A billing stand-in:
// no payment can be made here, so it finishes at once with the result extra "pay_result" = "cancel" (the user
// left without paying). A test that wants another answer sets it with its own call before the pay screen opens:
//     PayActivity.setNextResult("success");   // or "fail"
// The result set this way is used for the next payment only; after that the answer is "cancel" again.
// The pay request is in the starting intent: extra "paydata" (UnionPay transaction number, see UPPayAssistEx).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static String nextResult;

    public static void setNextResult(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
