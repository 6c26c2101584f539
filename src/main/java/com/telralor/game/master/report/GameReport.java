/*
 * Sends fire-and-forget click and out-of-stock reports to the server's applog endpoints. Click
 * reports are deduplicated through AppCache. A marker key is stored after the request is issued,
 * so each game, or each game and category pair, is reported once for as long as that cache entry
 * lasts. Out-of-stock reports are limited to daytime hours and to logged-in users.
 */
package com.telralor.game.master.report;

import com.telralor.game.GameApp;
import com.telralor.game.AppCache;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.account.RoleInfo;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.filter.FilterLabels;

import java.util.Calendar;

public class GameReport
{
    public static void reportGameClick(String catalogName)
    {
        // For example, catalog "abc" gives the key "report_game_click_abc"; any stored value, not
        // only "1", suppresses the report.
        String cacheKey = "report_game_click_" + catalogName;
        String log = AppCache.get(cacheKey);
        if(log != null) 
            return;

        GameConfig config = GameApp.getGameSource(null).getGameByCode(catalogName);
        // Unknown games are neither reported nor marked, so a later call tries again once the game
        // config exists.
        if(config == null)
            return;

        sendChannelClick(catalogName, "100", config.title);

        AppCache.put(cacheKey, "1");
    }

    public static void reportCategoryClick(String catalogName, String categoryName, String title)
    {
        // The key joins catalog and category with an underscore, so each pair is reported
        // separately.
        String cacheKey = "report_category_click_" + catalogName + "_" + categoryName;
        String log = AppCache.get(cacheKey);
        if(log != null) 
            return;

        sendChannelClick(catalogName, categoryName, title);

        AppCache.put(cacheKey, "1");
    }

    private static void sendChannelClick(String game, String category, String title)
    {
        String url = String.format("%s/applog/log_channel_click", HttpRequest.baseUrl);
        HttpRequest request= new HttpRequest(url, 1);    
        
        request.addParam("game", game);
        request.addParam("category", category);
        request.addParam("title", title);

        // With a null callback the response is not examined, so the caller's cache marker is set
        // whether or not the request succeeds.
        request.executeWithCallback((ItemCallback) null);
    }

    //game order not find stock 库存不足向服务器报告
    public static void reportNoStock(GameItem gameItem, String toProduct) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour_Of_Day = cal.get(Calendar.HOUR_OF_DAY);
        // Reports only between 08:00 and 21:59 local time: at hour 21 it sends, and at hour 22 or
        // 7 it returns.
        if (hour_Of_Day < 8 || hour_Of_Day >= 22) {
            return;
        }

        // 用户没有登录,不报告
        if (GameApp.getLoginManager(null).getUserInfo() == null) {
            return;
        }

        String server = null;
        String zhengying = null;
        // Server and faction come from FilterLabels only for non-boosting items; otherwise both
        // are sent as empty strings.
        if (gameItem.isBoosting() == false) {
            RoleInfo.RoleDetail roleDeetail = FilterLabels.findServer(gameItem.catalogName);
            if (roleDeetail != null) {
                server = roleDeetail.server;
                zhengying = roleDeetail.faction;
            }
        }
        if (server == null) {
            server = "";
        }
        if (zhengying == null) {
            zhengying = "";
        }

        String url = String.format("%s/applog/log_nostock", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);

        request.addParam("game", gameItem.catalogName);
        GameConfig gc = GameApp.getGameSource(null).getGameByCode(gameItem.catalogName);
        request.addParam("game_string", gc != null ? gc.title : "");
        request.addParam("category", gameItem.categoryName);
        request.addParam("title", gameItem.title);
        request.addParam("product", toProduct);
        request.addParam("server", server);
        request.addParam("zhenying", zhengying);

        request.executeWithCallback((ItemCallback) null);
    }
}
