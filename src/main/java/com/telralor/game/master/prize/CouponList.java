/*
 * Paged list of today's claimable coupons, overriding BaseList hooks for the endpoint, parameters,
 * page type and login requirement. Each reply parsed by parseResponse appends its valid coupons,
 * clearItems empties the list, and getItem and getCoupon read it by index.
 */
package com.telralor.game.master.prize;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.order.BaseList;
import com.telralor.game.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList extends BaseList {

    private ArrayList<Coupon> coupons;

    public CouponList() {
        coupons = new ArrayList<Coupon>();
    }

    @Override
    public Object getItem(int index) {
        return getCoupon(index);
    }

    @Override
    protected void clearItems() {
        coupons.clear();
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    protected String getUrl() {
        return String.format("%s/Coupon/list_claim_cupons_today", HttpRequest.baseUrl);
    }

    @Override
    protected NamePairsList getParams() {
        // No extra form parameters are sent for this endpoint.
        return null;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public boolean parseResponse(JSONObject jsonObject, String jsonString) {
        // Accepts either a parsed object or the raw string; the string is parsed only when no
        // object was given.
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject(jsonString);
            }
            if (!HttpRequest.isSuccess(jsonObject)) {
                return false;
            }
            // A missing "items" array throws JSONException and yields false; coupons added before
            // an error in the loop stay in the list.
            JSONArray array = jsonObject.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // Entries without a coupon id come back null and are skipped.
                Coupon coupon = Coupon.parse((JSONObject) array.get(i));
                if (coupon != null) {
                    coupons.add(coupon);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public Coupon getCoupon(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return coupons.get(index);
    }
}
