// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (SDK not served). A billing stand-in: no payment can be
// made here, so payV2 answers at once with resultStatus "6001" (the user left without paying). A test that wants
// another answer sets it with its own call before paying:
//     PayTask.setNextResult("9000");   // paid; "4000" = failed
// The result set this way is used for the next payment only. payV2 is called off the main thread, as the real one.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResult;

    public static void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextResult != null ? nextResult : "6001";
        nextResult = null;
        Map<String, String> result = new HashMap<String, String>();
        // Only resultStatus is set; Alipay's answer also carries result and memo.
        result.put("resultStatus", status);
        return result;
    }
}
