/*
 * Supplies the URL, parameters and parse step for a login-required, paged BaseList of the user's
 * prizes. parseResponse appends each usable PrizeItem to the list, and getItem, getCount and
 * getPrize read it back by position.
 */
package com.telralor.game.master.account;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.order.BaseList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeList extends BaseList {

    /**
     * Created lazily by putParam; stays null until setState is called, so getParams returns null
     * before then.
     */
    NamePairsList params;
    private ArrayList<PrizeItem> prizes = new ArrayList<>();

    public static final int STATE_ALL = -1;
    public static final int STATE_UNUSED = 0;
    public static final int STATE_USED = 1;

    @Override
    public Object getItem(int index) {
        return getPrize(index);
    }

    @Override
    protected void clearItems() {
        prizes.clear();
    }

    @Override
    public boolean parseResponse(JSONObject json, String response) {
        try {
            // Parses the raw body only when the caller has not passed an already parsed object.
            JSONObject response2 = json != null ? json : new JSONObject(response);
            if (!HttpRequest.isSuccess(response2)) {
                return false;
            }
            JSONArray items = response2.getJSONArray("items");
            // Appends to whatever is already held; emptying the list is left to clearItems.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = (JSONObject) items.get(i);
                PrizeItem prize = PrizeItem.fromJson(item);
                // Entries without a user_prize_id come back null from fromJson and are skipped, so
                // positions count only the kept prizes.
                if (prize != null) {
                    prizes.add(prize);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void putParam(String name, String value) {
        if (params == null) {
            params = new NamePairsList();
        }
        params.addPair(name, value);
    }

    public void setKeyword(String keyword) {
    }

    /**
     * Each call adds another state pair rather than replacing a previous one; expected values are
     * STATE_ALL, STATE_UNUSED or STATE_USED.
     */
    public void setState(int state) {
        putParam("state", "" + state);
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    protected String getUrl() {
        return String.format("%s/Prize/list_my", HttpRequest.baseUrl);
    }

    @Override
    protected NamePairsList getParams() {
        return params;
    }

    @Override
    public int getCount() {
        return prizes == null ? 0 : prizes.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public PrizeItem getPrize(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return prizes.get(position);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
