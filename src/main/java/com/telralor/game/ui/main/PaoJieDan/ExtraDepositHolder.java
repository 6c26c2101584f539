/*
 * Holds the extra deposit items read from a price-rule JSON root, and defines PriceRange, the
 * finish count, minimum price and deposit bounds that price tables store for each rank step.
 */
package com.telralor.game.ui.main.PaoJieDan;

import com.telralor.game.master.order.ExtraDepositItems;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持有额外保证金项
 */
public class ExtraDepositHolder {

    /**
     * Per-step limits read from a rule's min_* and max_* keys; PriceTable sums minFinish and
     * minPrice over several steps.
     */
    public static class PriceRange {
        public int minFinish;
        public float minPrice;
        public float minDepositDdsafe;
        public float maxDepositDdsafe;
        public float minDepositComplete;
        public float maxDepositComplete;
    }

    protected ExtraDepositItems extraDeposit;

    public ExtraDepositItems getExtraDeposit() {
        return extraDeposit;
    }

    /**
     * Keeps the previous value (initially null) when extra_deposit_items is absent or not an
     * array.
     */
    public void parseExtraDeposit(JSONObject rootObj) {
        Object obj = rootObj.opt("extra_deposit_items");
        if (obj instanceof JSONArray) {
            extraDeposit = ExtraDepositItems.parse((JSONArray) obj);
        }
    }

}
