package com.telralor.game.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
    /** worker application: -1 none, 0/1 applied / accepted, 2 refused */
    public int applyState = -1;
    /** taken orders, their amount, and the most orders the worker may take at once */
    public int jiedanCount;
    public float jiedanAmount;
    public int maxJiedanCount;
    /** worker: why the application was refused, auto-assign switch, take-limit level, authorised games,
     *  fast-take deposit returns, violations */
    public String rejectReason = "";
    public boolean allowAssign;
    public int jdLevel;
    public final Map<String, Workers.GameAuth> gameAuths = new LinkedHashMap<String, Workers.GameAuth>();
    public final List<Workers.DepositReturn> depositReturns = new ArrayList<Workers.DepositReturn>();
    public final List<Workers.Penalty> penalties = new ArrayList<Workers.Penalty>();
    /** daily sign-in: first and last day of the current run (yyyy-MM-dd), days in a row, points earned */
    public String firstSign = "";
    public String lastSign = "";
    public int persistDays;
    public int signPoints;
    /** the promoter this user registered with (tuiguang_id), "" for none */
    public String promoterUuid = "";
    // money
    public float balance;
    public float availableDeposit;
}
