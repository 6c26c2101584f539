/*
 * Loads the coupons usable for one order and price, and answers lookups on them. requestCoupons
 * posts the buy price and order fields, parseCoupons rebuilds the coupons list from the reply, and
 * the result goes to CouponListener only while its isActive returns true. setOrder must be called
 * before requestCoupons, and setBuyPrice first if a price other than 0 is meant.
 */
package com.telralor.game.master.pay;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.order.OrderInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList {
    public static class Coupon {
        public String couponNo;
        public float discountPrice;
    }

    public interface CouponListener {
        void onResult(boolean networkSuccess, String errorMessage);
        /**
         * Checked before each callback, so a listener that reports itself inactive receives
         * nothing.
         */
        boolean isActive();
    }

    OrderInfo order;
    FragmentRoot fragment;
    public ArrayList<Coupon> coupons;
    float buyPrice = 0;
    private CouponListener listener;

    public CouponList(FragmentRoot fragment) {
        this.fragment = fragment;
    }

    public void setListener(CouponListener lis) {
        this.listener = lis;
    }

    public void setBuyPrice(float buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public int getCount() {
        // Before any load the coupons list is null and the count is 0.
        return this.coupons == null ? 0 : this.coupons.size();
    }

    public Coupon getCoupon(int index) {
        // Out-of-range indexes, including any index before loading, give null instead of throwing.
        if (index < 0 || index >= getCount()) {
            return null;
        }

        return this.coupons.get(index);
    }

    /**
     * A linear search that returns the first match or null; parsed coupons always have a nonempty
     * couponNo, so a null argument simply finds nothing.
     */
    public Coupon findCoupon(String couponNo) {
        int count = this.getCount();
        for (int ii = 0; ii < count; ++ii) {
            Coupon coupon = this.coupons.get(ii);

            if (coupon.couponNo.equals(couponNo)) {
                return coupon;
            }
        }

        return null;
    }

    private void notifyFailure(String errorMessage) {
        if (this.listener != null && this.listener.isActive()) {
            this.listener.onResult(false, errorMessage);
        }
    }

    private void notifySuccess() {
        if (this.listener != null && this.listener.isActive()) {
            this.listener.onResult(true, "");
        }
    }

    private void handleResponse(String body) {
        if (this.parseCoupons(body) == false) {
            this.notifyFailure("");
        } else {
            this.notifySuccess();
        }
    }

    boolean parseCoupons(String body){
        try {
            JSONObject json = new JSONObject(body);
            if ( HttpRequest.isSuccess(json)==false) {
                return false;
            }

            // The list is replaced before items are read, so a success reply without an "items"
            // array leaves an empty list and still returns false.
            this.coupons = new ArrayList<Coupon>();
            JSONArray array = json.getJSONArray("items");
            for (int ii = 0; ii < array.length(); ++ii) {
                JSONObject item = (JSONObject) array.get(ii);

                String couponNo = JsonUtils.getString(item, "user_coupon_id");
                // Entries without a user_coupon_id are skipped, so indexes here need not match
                // positions in the server array.
                if (couponNo.length() == 0) {
                    continue;
                }

                Coupon coupon = new Coupon();
                coupon.couponNo = couponNo;
                coupon.discountPrice = JsonUtils.getFloat(item, "discount_price");
                this.coupons.add(coupon);
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void requestCoupons() {
        String url = String.format("%s/Coupon/get_available_CouponsInfo", HttpRequest.baseUrl);

        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("buyprice", NumberUtils.formatPriceString(this.buyPrice, false));
        request.addParam("game", this.order.category);
        request.addParam("category", this.order.subCategory);
        request.addParam("dbno", this.order.dbNo);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object param, String body, JSONObject json, boolean networkSuccess) {
                if (networkSuccess == true) {
                    handleResponse(body);
                } else {
                    // On a network failure the raw body becomes the error message; on a parse
                    // failure the message is empty.
                    notifyFailure(body);
                }
            }

            @Override
            public boolean isValid() {
                // The callback is dropped once the owning fragment is no longer active.
                return fragment.isActive();
            }
        });
    }

    /**
     * Joins with commas and no spaces, and null elements become "null": {"a", null} gives
     * "a,null", while a null or empty array gives "".
     */
    public String join(String[] array) {
        if (array == null || array.length == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        for (int ii = 0; ii < array.length; ++ii) {
            if (ii != 0) {
                buffer.append(',');
            }
            buffer.append("" + array[ii]);
        }

        return buffer.toString();
    }
}
