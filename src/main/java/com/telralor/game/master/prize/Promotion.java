/*
 * One entry of the promotion list, holding a title, image URL and command. An entry is built only
 * when its command is one of the known values in COMMANDS.
 */
package com.telralor.game.master.prize;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class Promotion {

    private static String[] COMMANDS = new String[]{
            "cmd_daysign",
            "cmd_1rmb",
            "cmd_luck_draw",
            "cmd_coupon",
            "cmd_wishing_wall",
            "cmd_flash_sale"
    };

    public String title;
    public String imageUrl;
    public String command;
    public int rowHeight;

    /**
     * A non-empty file name is prefixed with the resource host and "/yingxiao/"; an empty name
     * comes back empty, so no URL is formed.
     */
    public static String resolveImageUrl(String filename) {
        if (filename.length() > 0) {
            return HttpRequest.resourceHost + "/yingxiao/" + filename;
        }
        return filename;
    }

    public static Promotion fromJson(JSONObject obj, int screenWidth) {
        String title = JsonUtils.getString(obj, "title");
        String command = JsonUtils.getString(obj, "command");

        boolean found = false;
        for (int i = 0; i < COMMANDS.length; i++) {
            if (command.equals(COMMANDS[i])) {
                found = true;
                break;
            }
        }
        // Unknown commands return null, and PromotionManager drops them.
        if (found == false) {
            return null;
        }

        // Only an exact width of 480 reads "image"; any other value, such as 1080, reads
        // "image_1080p".
        String imageKey = screenWidth == 480 ? "image" : "image_1080p";
        String imageUrl = JsonUtils.getString(obj, imageKey);

        Promotion item = new Promotion();
        item.title = title;
        item.command = command;
        item.imageUrl = resolveImageUrl(imageUrl);
        return item;
    }
}
