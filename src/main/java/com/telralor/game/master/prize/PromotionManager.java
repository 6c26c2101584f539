/*
 * Fetches and holds the promotion list as one shared instance. loadPromotions requests the list,
 * and parsePromotions picks the size-specific keys for the screen. It then fills the header image,
 * heights and items, which the getters serve afterwards. The loading flag keeps a second request
 * from starting while one is in flight, and the callback is told when the request has finished.
 */
package com.telralor.game.master.prize;

import android.content.Context;
import android.view.WindowManager;

import com.telralor.game.GameApp;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static PromotionManager instance = null;

    String imageUrl;
    int titleHeight;
    int rowHeight;
    ArrayList<Promotion> items;
    boolean loading = false;

    private PromotionManager() {
    }

    public static PromotionManager getInstance() {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void loadPromotions(final PromotionCallback callback) {
        // A call made while a request is in flight completes at once without starting another, and
        // without checking isValid.
        if (loading) {
            callback.onComplete();
            return;
        }
        loading = true;
        String url = String.format("%s/Yingxiao/list_yingxiao2", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("ver", "2");
        req.executeWithCallback(new ItemCallback() {

            @Override
            public boolean isValid() {
                // Always valid, so the reply is parsed even if the caller has gone away; the
                // caller's validity is checked only when notifying.
                return true;
            }

            @Override
            public void onItem(Object targetCbItem, String cachedResponse, boolean success) {
                if (success) {
                    success = parsePromotions(cachedResponse);
                }
                // The flag is cleared before notifying, so the callback may start a new load.
                loading = false;
                notifyCallback(callback, success);
            }
        });
    }

    /**
     * No success flag is passed on; callers read getCount and the getters to see what was loaded.
     */
    private void notifyCallback(final PromotionCallback callback, boolean success) {
        if (callback != null && callback.isValid()) {
            callback.onComplete();
        }
    }

    private boolean parsePromotions(String json) {
        WindowManager wm = (WindowManager) GameApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度 >= 720 时使用 1080P 资源
        int densityWidth = screenWidth >= 720 ? 1080 : 480;
        // The list is replaced before parsing, so a failed reply leaves it empty or holding only
        // the entries read before the error.
        items = new ArrayList<Promotion>();
        try {
            JSONObject jo = new JSONObject(json);
            if (!HttpRequest.isSuccess(jo)) {
                return false;
            }

            String titleKey = densityWidth == 480 ? "title_image" : "title_1080P_image";
            imageUrl = JsonUtils.getString(jo, titleKey);
            imageUrl = Promotion.resolveImageUrl(imageUrl);
            String titleHeightKey = densityWidth == 480 ? "title_height" : "title_1080P_height";
            // 52 is the fallback passed to JsonUtils for a missing key; the row height uses the
            // same fallback.
            titleHeight = JsonUtils.getInt(jo, titleHeightKey, 52);
            String rowHeightKey = densityWidth == 480 ? "row_height" : "row_1080P_height";
            rowHeight = JsonUtils.getInt(jo, rowHeightKey, 52);

            JSONArray array = jo.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                Promotion item = Promotion.fromJson((JSONObject) array.get(i), densityWidth);
                if (item != null) {
                    // Each promotion copies the shared row height because Promotion.fromJson does
                    // not set it.
                    item.rowHeight = rowHeight;
                    items.add(item);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Promotion getPromotion(int index) {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        return items.get(index);
    }

    public interface PromotionCallback {
        boolean isValid();

        void onComplete();
    }
}
