/*
 * Loads the register-gift or lucky-prize list through the BaseList hooks. The mode field picks the
 * endpoint, the request parameters and whether login is required. parseResponse appends each valid
 * PrizeItem to the prize list and records how many claims remain.
 */
package com.telralor.game.master.prize;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.order.BaseList;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 幸运大奖/注册有礼 列表加载器
 */
public class PrizeListLoader extends BaseList {
    /**
     * Only parseResponse adds to this list and only clearItems empties it; getItem and getPrize
     * index into it.
     */
    private ArrayList<PrizeItem> prizes = new ArrayList<PrizeItem>();

    // 模式： 1=注册有礼， 2=幸运大奖
    int mode = 2;
    String userId = "";
    String gameName = "";

    // 剩余领取商品次数
    private int remainCount = 0;

    @Override
    public Object getItem(int position) {
        return getPrize(position);
    }

    public void refresh() {
        load(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameName() {
        return gameName;
    }

    public int getRemainCount() {
        return this.remainCount;
    }

    @Override
    protected void clearItems() {
        this.prizes.clear();
    }

    @Override
    public boolean parseResponse(JSONObject jsonObject, String strResult) {
        // Stays false unless the response parses and reports success, so malformed JSON or a
        // server failure returns false and leaves remainCount unchanged.
        boolean isReady = false;
        try {
            // When no parsed object is passed in, the raw text is parsed here; text that is not
            // valid JSON throws JSONException, which is caught below.
            if (jsonObject == null) {
                jsonObject = new JSONObject(strResult);
            }

            if (HttpRequest.isSuccess(jsonObject)) {
                int count = JsonUtils.getInt(jsonObject, "prize_count");
                // The items array is read only when prize_count is positive, and the loop then
                // follows the array's own length. Entries with no id are dropped because fromJson
                // returns null for them.
                if (count > 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        PrizeItem prize = PrizeItem.fromJson(item);
                        if (prize != null) {
                            prizes.add(prize);
                        }
                    }
                }

                // Replaced on every successful response, even when prize_count is zero.
                this.remainCount = JsonUtils.getInt(jsonObject, "remain_count");
                isReady = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isReady;
    }

    @Override
    protected String getUrl() {
        String url = null;
        // Only mode 2 selects the lucky-prize endpoint; any other value, such as 1 or 0, falls
        // through to the register-gift endpoint.
        if (mode == 2) {
            url = String.format("%s/Prize/lucky_prize", HttpRequest.baseUrl);
        } else {
            url = String.format("%s/Prize/get_register_prize", HttpRequest.baseUrl);
        }
        return url;
    }

    @Override
    protected NamePairsList getParams() {
        NamePairsList params = new NamePairsList();

        // Lucky-prize requests send only the game; register-gift requests also send the user id.
        if (mode == 2) {
            params.addPair("game", gameName);
        } else {
            params.addPair("userid", userId);
            params.addPair("game", gameName);
        }

        return params;
    }

    @Override
    protected boolean isLoginRequired() {
        // Only the lucky-prize list requires login; register-gift requests carry the user in the
        // userid parameter instead.
        if (mode == 2) {
            return true;
        }

        return false;
    }

    @Override
    public int getCount() {
        return this.prizes == null ? 0 : this.prizes.size();
    }

    /**
     * Positions out of range, including negative ones, return null instead of throwing.
     */
    public PrizeItem getPrize(int position) {
        if (position >= 0 && position < getCount()) {
            return this.prizes.get(position);
        }

        return null;
    }

    @Override
    protected int getPageType() {
        return 1;
    }
}
