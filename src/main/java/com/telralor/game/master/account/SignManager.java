/*
 * Tracks the user's daily sign-in status in a lazily created singleton. requestSign and
 * requestSignInfo post to their endpoints, and both pass the body through handleResponse.
 * handleResponse copies the server's sign fields into this object before the matching callback
 * method runs. resetDaily clears the day's flag and counters and records today's date, and
 * isSignedToday calls it once the date has moved on, so a flag from an earlier day is not
 * reported.
 */
package com.telralor.game.master.account;

import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignManager {

    boolean signedToday = false;
    String todayDate = "";
    String firstSign = "";
    String lastSign = "";
    int persistDays = 0;
    int claimNeedDays = 0;
    String signCredit = "";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SignManager instance;

    private SignManager() {
        resetDaily();
    }

    public static SignManager getInstance() {
        if (instance == null) {
            instance = new SignManager();
        }
        return instance;
    }

    /**
     * Resets only the per-day flag and counters; firstSign, lastSign and signCredit keep their
     * values. The stored date is what isNewDay later compares against.
     */
    public void resetDaily() {
        signedToday = false;
        todayDate = DateUtils2.formatDate("", "yyyy-MM-dd", 0);
        persistDays = 0;
        claimNeedDays = 0;
    }

    public void setSignedToday(boolean signed) {
        signedToday = signed;
    }

    public boolean isSignedToday() {
        if (isNewDay()) {
            resetDaily();
        }
        return signedToday;
    }

    public int getPersistDays() {
        return persistDays;
    }

    public int getClaimNeedDays() {
        return claimNeedDays;
    }

    /**
     * True once the current yyyy-MM-dd date differs from the date stored by the last resetDaily.
     */
    public boolean isNewDay() {
        return !DateUtils2.formatDate("yyyy-MM-dd").equals(todayDate);
    }

    public String getSignCredit() {
        return signCredit;
    }

    public void requestSign(final SignCallback callback) {
        String url = String.format("%s/user/user_sign", HttpRequest.baseUrl);
        HttpRequest requester = new HttpRequest(url, 1);
        requester.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return callback.isAlive();
            }

            @Override
            public void onItem(Object result, String response, boolean success) {
                // The singleton is updated before the callback hears the outcome, so the callback
                // can read the new values through the getters.
                boolean success2 = SignManager.this.handleResponse(response, success);
                callback.onSignResult(success2);
            }
        });
    }

    public void requestSignInfo(final SignCallback callback) {
        String url = String.format("%s/user/get_user_sign_info", HttpRequest.baseUrl);
        HttpRequest requester = new HttpRequest(url, 1);
        requester.executeWithCallback(new ItemCallback() {
            @Override
            public boolean isValid() {
                return callback.isAlive();
            }

            @Override
            public void onItem(Object result, String response, boolean success) {
                boolean success2 = SignManager.this.handleResponse(response, success);
                callback.onSignInfoResult(success2);
            }
        });
    }

    /**
     * A transport failure returns false without touching the stored fields.
     */
    public boolean handleResponse(String response, boolean success) {
        if (success) {
            return parseSignInfo(response);
        }
        return success;
    }

    /**
     * Returns false when the server marks the response unsuccessful; today_sign counts as signed
     * only when it equals 1.
     */
    private boolean parseSignInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!HttpRequest.isSuccess(json)) {
                return false;
            }
            signedToday = JsonUtils.getInt(json, "today_sign", 0) == 1;
            firstSign = JsonUtils.getString(json, "first_sign");
            lastSign = JsonUtils.getString(json, "last_sign");
            persistDays = JsonUtils.getInt(json, "persist_days", 0);
            claimNeedDays = JsonUtils.getInt(json, "claim_need_days", 0);
            signCredit = JsonUtils.getString(json, "sign_credit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * isAlive is returned as the request callback's isValid answer.
     */
    public interface SignCallback {
        void onSignResult(boolean success);

        boolean isAlive();

        void onSignInfoResult(boolean success);
    }
}
