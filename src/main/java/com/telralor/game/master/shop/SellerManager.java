/*
 * Requests the recommended seller list for a game and type and hands the parsed Seller objects to
 * a SellerCallback. fetchRecommendedSellers sends the request, and its listener takes its validity
 * check from the caller's callback. The listener turns the reply into a list through parseSellers,
 * which builds each entry with parseSeller.
 */
package com.telralor.game.master.shop;

import com.telralor.game.master.ItemCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerManager {

    private static SellerManager instance = null;

    private SellerManager() {
    }

    public static SellerManager getInstance() {
        if (instance == null) {
            instance = new SellerManager();
        }
        return instance;
    }

    private String buildListUrl() {
        return String.format("%s/shop/list_recommend_seller", HttpRequest.baseUrl);
    }

    /**
     * 请求推荐商家列表
     *
     * @param game     游戏
     * @param type     类型
     * @param callback 回调
     */
    public void fetchRecommendedSellers(String game, int type, final SellerCallback callback) {
        // The type is sent as its decimal string; for example, 2 becomes "2".
        String url = buildListUrl();
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("game", game);
        req.addParam("type", "" + type);
        req.executeWithCallback(new ItemCallback() {

            @Override
            public boolean isValid() {
                // Validity comes from the caller's own callback.
                return callback.isValid();
            }

            @Override
            public void onItem(Object targetCbItem, String cachedResponse, boolean success) {
                if (success == false) {
                    callback.onSellers(false, null);
                    return;
                }
                ArrayList<Seller> sellers = new ArrayList<Seller>();
                boolean parsed = parseSellers(cachedResponse, sellers);
                // A parse failure reports false with a null list rather than a partial one, even
                // though parseSellers may have added entries before failing.
                callback.onSellers(parsed, parsed ? sellers : null);
            }
        });
    }

    /**
     * Returns false for a server-rejected reply, unparsable JSON or a missing "items" array.
     * Entries without a seller id are skipped, not treated as errors.
     */
    private boolean parseSellers(String json, ArrayList<Seller> sellers) {
        try {
            JSONObject jo = new JSONObject(json);
            if (!HttpRequest.isSuccess(jo)) {
                return false;
            }
            JSONArray array = jo.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                Seller seller = parseSeller((JSONObject) array.get(i));
                if (seller != null) {
                    sellers.add(seller);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private Seller parseSeller(JSONObject obj) {
        // An empty default marks a missing "seller_uuid"; the other fields also default to empty
        // strings.
        String sellerUuid = JsonUtils.getString(obj, "seller_uuid", "");
        if (sellerUuid.length() == 0) {
            return null;
        }
        Seller seller = new Seller();
        seller.sellerUuid = sellerUuid;
        seller.webName = JsonUtils.getString(obj, "webname", "");
        seller.credit = JsonUtils.getString(obj, "credit", "");
        seller.orderSuccess = JsonUtils.getString(obj, "order_success", "");
        seller.orderCancel = JsonUtils.getString(obj, "order_cancel", "");
        return seller;
    }

    public interface SellerCallback {

        boolean isValid();

        void onSellers(boolean success, ArrayList<Seller> sellers);
    }
}
