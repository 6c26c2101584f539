/*
 * Posts payment parameters to a given URL and reports the order number and amount from the reply.
 * The callback supplies the parameters through getParams and receives the outcome through
 * onResult, so it must be set before send. A reply counts as a success only when the network call
 * succeeded and the reply holds a nonempty "orderno".
 */
package com.telralor.game.master.pay;

import android.content.Context;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest {
    private String orderNo = "";
    private float payAmount = 0;
    private String errorMessage = "";
    /**
     * Optional for failure reports, but required by send, which calls getParams on it.
     */
    private PayCallback callback;
    private Context context;
    private String payUrl;

    public interface PayCallback {
        public void onResult(boolean success, String orderNo, float payAmount, String errorMessage);

        public NamePairsList getParams();
    }

    public PayRequest(Context context, String payUrl) {
        this.context = context;
        this.payUrl = payUrl;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    /**
     * Failures report an empty order number and an amount of 0.
     */
    private void notifyFailure(String errorMessage) {
        if (this.callback != null) {
            this.callback.onResult(false, "", 0, errorMessage);
        }
    }
    private void notifySuccess() {
        if (this.callback != null) {
            this.callback.onResult(true, this.orderNo, this.payAmount, "");
        }
    }

    private void handleResult(boolean networkSuccess, JSONObject json, String body) {
        if ( networkSuccess == false || parseOrder(json, body) == false) {
            // The message comes from HttpRequest.getErrorMessage over the reply, with "" as the
            // fallback.
            this.errorMessage = HttpRequest.getErrorMessage(json, body, "");
            this.notifyFailure(this.errorMessage);
        } else {
            this.notifySuccess();
        }
    }

    /**
     * Reuses the JSON already parsed by HttpRequest when present, and otherwise parses the body;
     * orderNo and payAmount change only when a nonempty order number is found, so a failed parse
     * leaves earlier values.
     */
    boolean parseOrder(JSONObject json, String body) {
        try {
            if ( json == null ) {
                json = new JSONObject(body);
            }

            String tmpOrderNo = JsonUtils.getString(json, "orderno", "");
            if (tmpOrderNo.length() > 0) {
                this.orderNo = tmpOrderNo;

                this.payAmount = JsonUtils.getFloat(json, "pay_amount");
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    public void send() {
        // A missing or empty URL fails at once, before any network call.
        if (this.payUrl == null || this.payUrl.equals("")) {
            this.notifyFailure("");
            return;
        }

        // Cleared so that a message from a previous send does not carry over.
        this.errorMessage = "";

        HttpRequest request = new HttpRequest(this.payUrl, 1);
        NamePairsList getParams = this.callback.getParams();
        request.uploadWith(getParams, new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object param, String body, JSONObject json, boolean networkSuccess) {
                handleResult(networkSuccess, json, body);
            }

            @Override
            public boolean isValid() {
                // Always valid, so the result is delivered whatever state the UI is in.
                return true;
            }
        });
    }
}
