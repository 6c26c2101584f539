/*
 * Serves help text and a "requires" string for item codes, read from a JSON asset bundled with the
 * app. The single shared instance loads the asset lazily on the first lookup and keeps the parsed
 * entries in a map keyed by code. getContent and getRequires both go through getEntry, which
 * triggers that load. For codes strictly between 10201 and 10299 that have no text of their own,
 * both lookups fall back to the entry for 10201.
 */
package com.telralor.game.master.help;

import android.content.Context;

import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpRepository {
    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * this one object and its loaded map.
     */
    private static HelpRepository instance = null;

    /**
     * Stays null until the first entry with a non-empty code is parsed, so an asset with no usable
     * entries leaves it null.
     */
    private HashMap<String, HelpEntry> helpMap;

    /**
     * Set after the first load attempt whether or not it succeeded, so the asset is read at most
     * once per instance.
     */
    private boolean ensureLoaded = false;

    private HelpRepository() {
    }

    public static HelpRepository getInstance() {
        if (instance == null) {
            instance = new HelpRepository();
        }
        return instance;
    }

    private void loadHelp(Context context) {
        try {
            // Reads the whole asset into one byte array sized by available(), then decodes it as
            // UTF-8 before parsing.
            InputStream is = context.getAssets().open("wow_input_help.json");
            byte[] data = new byte[is.available()];
            is.read(data);
            is.close();
            String txt = new String(data, "UTF-8");
            try {
                JSONObject jobj = new JSONObject(txt);
                JSONArray categoryArray = jobj.getJSONArray("category");
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject c = (JSONObject) categoryArray.get(i);
                    // Entries whose code comes back empty are skipped; a repeated code replaces
                    // the earlier entry because HashMap.put overwrites.
                    String code = JsonUtils.getString(c, "", "");
                    if (!code.equals("")) {
                        HelpEntry entry = new HelpEntry();
                        entry.content = JsonUtils.getString(c, "content", "");
                        entry.requires = JsonUtils.getString(c, "requires", "");
                        if (helpMap == null) {
                            helpMap = new HashMap<String, HelpEntry>();
                        }
                        helpMap.put(code, entry);
                    }
                }
            } catch (JSONException e) {
                // JSON and I/O errors are only printed; entries added before the failure stay in
                // the map.
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private HelpEntry getEntry(Context context, String itemId) {
        if (!ensureLoaded) {
            loadHelp(context);
            ensureLoaded = true;
        }
        // A null result covers both a failed or empty load and an unknown code.
        if (helpMap == null || helpMap.size() == 0) {
            return null;
        }
        return helpMap.get(itemId);
    }

    public String getContent(Context context, String itemId) {
        String text = "";
        HelpEntry entry = getEntry(context, itemId);
        if (entry != null) {
            text = entry.content;
        }
        // Example: "10205" with no entry or empty content parses to 10205, which lies within
        // 10202..10298, so the content of "10201" is returned; "10201" itself is outside the
        // range, so the recursion stops after one step.
        if (text == null || text.equals("")) {
            int id = NumberUtils.parseInt(itemId);
            if (id > 10201 && id < 10299) {
                text = getContent(context, "10201");
            }
        }
        return text;
    }

    public String getRequires(Context context, String itemId) {
        String text = "";
        HelpEntry entry = getEntry(context, itemId);
        if (entry != null) {
            text = entry.requires;
        }
        // Same fallback as getContent, applied to the requires text.
        if (text == null || text.equals("")) {
            int id = NumberUtils.parseInt(itemId);
            if (id > 10201 && id < 10299) {
                text = getRequires(context, "10201");
            }
        }
        return text;
    }

    /**
     * Inner class; content and requires hold the two strings read from each JSON entry.
     */
    class HelpEntry {
        String content;
        String requires;
    }

    /**
     * Each call returns a new array, so callers may fill it without affecting other callers.
     */
    public static String[] defaultPair() {
        return new String[]{"", ""};
    }

    public static String[] defaultPairAlt() {
        return new String[]{"", ""};
    }

    public static String[] defaultQuad() {
        return new String[]{"", "", "", ""};
    }

    public static String[] defaultQuadAlt() {
        return new String[]{"", "", "", ""};
    }
}
