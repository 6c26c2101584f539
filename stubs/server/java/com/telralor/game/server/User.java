package com.telralor.game.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** A user account of the replacement server. */
public class User {
    public String uuid;
    public String phone;
    public String accid;
    public String passwordSign;
    public String tradePasswordSign = "";
    public String sid;
    public String nickname = "";
    public int verifyState = -1;
    /** profile fields shown by /user/view_user_info (qq, mail, weixin, real_name, idcard ...) */
    public final Map<String, String> profile = new LinkedHashMap<String, String>();
    // money
    public float balance;
    public float availableDeposit;
}
