/*
 * Holds fixed item codes grouped into parallel arrays and classifies a code into level 2, 1 or 0.
 * getItemLevel checks the special list first and the known lists second, so a code in both would
 * rank as special. Within each group, the NAMES, CODES and KEYS arrays line up by index.
 */
package com.telralor.game.master.help;

public class ItemIds {
    /**
     * These values match what getItemLevel returns for the matching class; 0 means the code is in
     * neither class.
     */
    public static final int LEVEL_KNOWN = 1;
    public static final int LEVEL_SPECIAL = 2;
    public static final String CODE_10900 = "10900";
    public static final String CODE_10100 = "10100";
    public static final String CODE_10500 = "10500";
    public static final String CODE_10400 = "10400";
    public static final int FLAG_KNOWN = 1;
    public static final int FLAG_SPECIAL = 2;
    public static final String CODE_10200 = "10200";
    public static final String CODE_10300 = "10300";
    public static final String CODE_10301 = "10301";
    public static final String CODE_10303 = "10303";
    public static final String CODE_10203 = "10203";
    /**
     * Codes counted as known by isKnownItem, in addition to GROUP_10700_CODES and
     * GROUP_10800_CODES.
     */
    private static final String[] PRIMARY_CODES = {CODE_10200, CODE_10300};
    /**
     * The only code isSpecialItem accepts.
     */
    private static final String[] SPECIAL_CODES = {CODE_10301};
    public static final String[] GROUP_10600_NAMES = {"", "", ""};
    public static final String[] GROUP_10600_CODES = {"10600", "10601", "10602"};
    public static final String[] GROUP_10600_KEYS = {"", "", ""};
    public static final String[] GROUP_10610_NAMES = {"", "", "", "", "", ""};
    public static final String[] GROUP_10610_CODES = {"10610", "10611", "10612", "10613", "10614", "10615"};
    public static final String[] GROUP_10610_KEYS = {"", "", "", "", "", ""};
    public static final String[] GROUP_10200_NAMES = {"", "", "", "", ""};
    /**
     * Index i here pairs with index i of GROUP_10200_NAMES and GROUP_10200_KEYS, e.g. "10203" with
     * "ah_zb_custom"; "10200" sits last in this group, not first.
     */
    public static final String[] GROUP_10200_CODES = {"10201", "10202", "10203", "10205", "10200"};
    public static final String[] GROUP_10200_KEYS = {"", "", "ah_zb_custom", "ah_zb_chengjie", "ah_zb_single"};
    public static final String[] GROUP_10206_NAMES = {""};
    public static final String[] GROUP_10206_CODES = {"10206"};
    public static final String[] GROUP_10206_KEYS = {"ah_jinbi"};
    public static final String[] GROUP_10300_NAMES = {"", "", "", ""};
    public static final String[] GROUP_10300_KEYS = {"", "", "", ""};
    /**
     * CODE_10303 sits at index 3, paired with index 3 of GROUP_10300_NAMES and GROUP_10300_KEYS.
     */
    public static final String[] GROUP_10300_CODES = {"10300", "10301", "10304", CODE_10303};
    public static final String[] GROUP_10700_NAMES = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Twelve codes from 10701 to 10712 followed by 10700, thirteen entries in all, the same length
     * as GROUP_10700_NAMES and RAW_NAMES.
     */
    public static final String[] GROUP_10700_CODES = {"10701", "10702", "10703", "10704", "10705", "10706",
            "10707", "10708", "10709", "10710", "10711", "10712", "10700"};
    public static final String[] RAW_NAMES = {"raw_bulao", "raw_yuangsu", "raw_kuangshi", "", "raw_pige", "raw_fumo",
            "raw_mingwen", "raw_jinshu", "", "raw_gongcheng", "raw_pengren", "raw_misc", ""};
    public static final String[] CATEGORY_LABELS = {"\u5305\u5305", "\u5168\u5957\u804c\u4e1a\u96d5\u6587", ""};
    public static final String[] GROUP_10800_CODES = {"10800", "10801", "10802"};
    public static final String[] GROUP_10800_KEYS = {"", "", ""};

    /**
     * equals is called on the stored codes, so a null itemId returns false instead of throwing.
     */
    public static boolean isSpecialItem(String itemId) {
        int length = SPECIAL_CODES.length;
        for (int i = 0; i < length; i++) {
            if (SPECIAL_CODES[i].equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans three lists in turn and returns on the first match; e.g. "10300" matches PRIMARY_CODES
     * and "10705" matches GROUP_10700_CODES, while "10600" appears in none and yields false.
     */
    public static boolean isKnownItem(String itemId) {
        int length = PRIMARY_CODES.length;
        for (int i = 0; i < length; i++) {
            if (PRIMARY_CODES[i].equals(itemId)) {
                return true;
            }
        }
        length = GROUP_10700_CODES.length;
        for (int i = 0; i < length; i++) {
            if (GROUP_10700_CODES[i].equals(itemId)) {
                return true;
            }
        }
        length = GROUP_10800_CODES.length;
        for (int i = 0; i < length; i++) {
            if (GROUP_10800_CODES[i].equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    public static int getItemLevel(String itemId) {
        // Example: "10301" gives 2, "10200" gives 1 and "10610" gives 0.
        return isSpecialItem(itemId) ? 2 : isKnownItem(itemId) ? 1 : 0;
    }

}
