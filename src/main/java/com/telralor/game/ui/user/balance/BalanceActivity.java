/*
 * Hosts either the balance screen or the recharge screen, chosen from an intent extra, and lets a
 * registered listener see activity results first. A result goes to super only when no listener is
 * set or the listener returns false.
 */
package com.telralor.game.ui.user.balance;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;
import com.telralor.game.ui.pay.PayGoodsActivity;

public class BalanceActivity extends TitlebarActivityRoot {

    public final static String START_FRAGMENT_EXTRA = "startfgt";
    public final static String BALANCE_FRAGMENT_TAG = "balancefgt";
    public final static String RECHARGE_FRAGMENT_TAG = "rechargefgt";

    private PayGoodsActivity.ActivityResultListener resultHandler;

    @Override
    protected Fragment createFragment() {
        String fgt = getIntent().getStringExtra(START_FRAGMENT_EXTRA);
        //BALANCE_FRAGMENT_TAG 或RECHARGE_FRAGMENT_TAG
        if (fgt.compareTo(BALANCE_FRAGMENT_TAG) == 0) {
            return new BalanceFragment();
        } else {
            return new RechargeMonenyFgt();
        }
    }

    public void setResultHandler(PayGoodsActivity.ActivityResultListener resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * The argument is not compared with the stored handler; any call clears it.
     */
    public void clearResultHandler(PayGoodsActivity.ActivityResultListener resultHandler) {
        this.resultHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (this.resultHandler != null) {
            // A true return means the listener consumed the result, so super is skipped.
            if (this.resultHandler.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
