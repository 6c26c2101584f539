/*
 * Holds order tip counts for buyer, seller and worker roles, plus a message count, in a string
 * map, and reads each one out as an int under a fixed key. parseAttFromJson loads the map from a
 * JSON object, and every getter goes through getAttrValue. The getters therefore return loaded
 * values only after that call; before it, each key is looked up as the text "0".
 */
package com.telralor.game.ui.bean;

import com.telralor.game.util.NumberUtils;
import com.telralor.game.master.SortedParamMap;

import org.json.JSONObject;

/**
 * 
 * 订单提示计数
 */
public class Ordertips {

    private SortedParamMap mAttrs = new SortedParamMap();

    /**
     * An absent key falls back to the text "0" before parsing, so a missing count and a zero count
     * look the same; a stored "3" comes back as 3.
     */
    private int getAttrValue(String pKey) {

        String value = mAttrs.getOrDefault(pKey, "0");
        return NumberUtils.parseInt(value);
    }

    public int getBuyer_tip_pay() {
        return getAttrValue("buyer_tip_pay");
    }

    public int getBuyer_wait_accept() {
        // The method name differs from its key; this one reads buyer_tip_wait_accept.
        return getAttrValue("buyer_tip_wait_accept");
    }

    public int getBuyer_tip_deliver() {
        // Reads buyer_tip_wait_deliver, a key that differs from the method name.
        return getAttrValue("buyer_tip_wait_deliver");
    }

    public int getBuyer_tip_receive() {
        return getAttrValue("buyer_tip_receive");
    }

    public int getBuyer_tip_refund() {
        return getAttrValue("buyer_tip_refund");
    }


    public int getBuyer_tip_wait_comment() {
        return getAttrValue("buyer_tip_wait_comment");
    }


    public int getSeller_tip_pay() {
        return getAttrValue("seller_tip_pay");
    }

    public int getSeller_tip_wait_accept() {
        return getAttrValue("seller_tip_wait_accept");
    }

    public int getSeller_tip_wait_deliver() {
        return getAttrValue("seller_tip_wait_deliver");
    }

    public int getSeller_tip_confirm() {
        return getAttrValue("seller_tip_confirm");
    }

    public int getSeller_tip_refund() {
        return getAttrValue("seller_tip_refund");
    }

    public int getSeller_tip_wait_comment() {
        return getAttrValue("seller_tip_wait_comment");
    }

    public int getWorker_tip_wait_accept() {
        return getAttrValue("worker_tip_wait_accept");
    }

    public int getWorker_tip_wait_deliver() {
        return getAttrValue("worker_tip_wait_deliver");
    }

    public int getWorker_tip_confirm() {
        return getAttrValue("worker_tip_confirm");
    }

    public int getWorker_tip_refund() {
        return getAttrValue("worker_tip_refund");
    }

    public int getWorker_tip_wait_comment() {
        return getAttrValue("worker_tip_wait_comment");
    }


    public int getBuyer_tip_message_comment() {
        // Reads msg_count, a key without the buyer prefix used in the method name.
        return getAttrValue("msg_count");
    }


    /**
     *  from json
     *
     */
    public void parseAttFromJson(JSONObject jsonObject) {

        // Merges the JSON object into mAttrs; nothing here clears entries that are already there.
        mAttrs.putAll(jsonObject);
    }
}
