/*
 * Fetches the account's money figures by posting to the money endpoint under HttpRequest.baseUrl,
 * and keeps a successful JSON reply as a MoneyInfo map. dispatch sets the URL and POST mode before
 * the base class sends. onResult parses the body before passing the outcome on, so listeners see a
 * failure whenever parsing fails. parseFrom runs the same parsing on a body obtained elsewhere.
 */
package com.telralor.game.master.balance;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.master.SortedParamMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyRequest extends HttpRequest {
    // 余额金额
    public static final String balanceKey = "balance";

    public static final String availableDepositKey = "available_deposit";

    private MoneyInfo info;

    @Override
    protected void onResult(boolean networkSuccess, boolean isCache, String body) {
        // The body is parsed only after a network success; a reply that is not JSON, or not a
        // success, turns the result into a failure and leaves info as it was.
        networkSuccess = networkSuccess && parseInfo(body);
        super.onResult(networkSuccess, isCache, body);
    }

    protected boolean parseInfo(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!HttpRequest.isSuccess(json)) {
                return  false;
            }

            // A new map is made for each successful parse, so keys from an earlier reply never
            // linger.
            info = (new MoneyInfo());
            info.putAll(json);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null on a failed parse even when a request was supplied; that request then keeps its
     * previous info.
     */
    public static MoneyRequest parseFrom(MoneyRequest request, String body) {
        if ( request == null ) {
            request = (new MoneyRequest());
        }

        if ( request.parseInfo(body) == false ) {
            return null;
        }

        return request;
    }

    public MoneyInfo getInfo() {
        return this.info;
    }

    @Override
    protected void dispatch(NamePairsList getParamList) {
        this.setUrl(String.format("%s/money/get_money2", HttpRequest.baseUrl));
        this.setMode(NetworkRequest.MODE_POST);
        super.dispatch(getParamList);
    }

    public class MoneyInfo extends SortedParamMap {
    }
}
