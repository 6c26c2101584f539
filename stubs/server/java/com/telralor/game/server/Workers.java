package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Scanner;

/**
 * The worker's side of an account: the worker application (apply state), game authorisation, the auto-assign
 * switch, the take limit (levels bought with a deposit), the fast-take service (slots bought with a deposit of
 * {@link #FAST_SLOT_DEPOSIT} each, returned on request) and the violation log.
 * The back office's review is not rebuilt: a complete game authorisation is approved when it is submitted, which
 * makes the worker certified (verify_state 1) and opens order taking.
 */
public class Workers {
    /** deposit of one fast-take slot (one order taken at a time) */
    static final float FAST_SLOT_DEPOSIT = 200;
    /** days a deposit return waits before it is paid back */
    static final int RETURN_DAYS = 3;

    /** A game the worker applied to be authorised for. */
    public static class GameAuth {
        public String game;
        /** 0 reviewing, 1 authorised */
        public int authState;
        public String account = "";
        public String os = "";
        public String region = "";
        public String server = "";
        public String role = "";
        public String picture = "";
        public int credit = 100;
    }

    /** A violation of a worker (see Hall.checkOverdue). */
    public static class Penalty {
        public String type;
        public String title;
        public String game;
        public String orderNo;
        public int credit;
        public String reason;
        public String event;
        public String createTime;
    }

    /** A request to return fast-take slots: their deposit comes back after RETURN_DAYS. */
    public static class DepositReturn {
        public int count;
        public float amount;
        public long createTime;
        public long returnTime;
        /** 0 waiting, 1 paid back */
        public int state;
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.register("/Worker/get_apply_jiedan_status", r -> {
            User u = r.user();
            return new JSONObject().put("apply_state", u.applyState).put("reject_reason", u.rejectReason);
        });

        // the worker's information of an account that was registered as a plain user (DDCompleteInfoFragment)
        server.register("/Worker/complete_worker_info", r -> {
            User u = r.user();
            JSONObject info = new JSONObject(r.require("json_data", "请填写资料"));
            for (String key : new String[]{"real_name", "idcard", "qq"}) {
                if (info.optString(key).length() == 0) {
                    throw new ReplacementServer.Failure("请填写完整资料");
                }
            }
            if (info.optString("seller").length() > 0) {
                u.nickname = info.optString("seller");
            }
            for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                u.profile.put(key, info.optString(key));
            }
            u.applyState = 0;
            u.rejectReason = "";
            return new JSONObject().put("msg", "资料已提交");
        });

        server.register("/PlacingOrder/get_worker_auth_info", r -> {
            User u = r.user();
            String only = r.get("games");
            JSONArray items = new JSONArray();
            for (GameAuth a : u.gameAuths.values()) {
                if (only.length() == 0 || only.equals(a.game)) {
                    items.put(new JSONObject().put("game", a.game).put("credit", String.valueOf(a.credit))
                            .put("level_name", a.authState == 1 ? "认证打手" : "审核中")
                            .put("auth_state", a.authState).put("auth_fail_reason", "")
                            .put("allow_auth", 1).put("allow_auth_info", "")
                            .put("auth_game_pic", a.picture).put("auth_game_account", a.account)
                            .put("auth_game_region", a.region).put("auth_game_server", a.server)
                            .put("auth_game_os", a.os).put("auth_game_role", a.role));
                }
            }
            return new JSONObject().put("items", items);
        });

        server.register("/PlacingOrder/apply_auth", r -> {
            User u = r.user();
            if (u.applyState < 0) {
                throw new ReplacementServer.Failure("请先完善打手资料");
            }
            if (u.applyState == 2) {
                throw new ReplacementServer.Failure("打手申请未通过: " + u.rejectReason);
            }
            GameAuth a = new GameAuth();
            a.game = r.require("game", "请选择游戏");
            a.account = r.require("auth_game_account", "游戏账号不能为空!");
            r.require("auth_game_password", "游戏密码不能为空!");
            a.role = r.require("auth_game_role", "游戏角色不能为空!");
            a.region = r.require("auth_game_region", "游戏大区不能为空!");
            a.server = r.require("auth_game_server", "服务器不能为空!");
            a.os = r.get("auth_game_os");
            byte[] picture = r.files.get("userfile");
            if (picture != null && picture.length > 0) {
                a.picture = server.storeFile(r.get("userfile.filename"), picture);
            }
            if (mobileGame(a.game) && (a.os.length() == 0 || a.picture.length() == 0)) {
                throw new ReplacementServer.Failure("手游认证需要填写游戏平台并上传角色截图");
            }
            // the review: a complete application is approved, the worker is certified
            a.authState = 1;
            u.gameAuths.put(a.game, a);
            u.applyState = 1;
            u.verifyState = 1;
            return new JSONObject().put("msg", "认证成功");
        });

        server.register("/PlacingOrder/cancel_apply_auth", r -> {
            User u = r.user();
            if (u.gameAuths.remove(r.get("game")) == null) {
                throw new ReplacementServer.Failure("该游戏没有认证");
            }
            boolean authed = false;
            for (GameAuth a : u.gameAuths.values()) {
                authed |= a.authState == 1;
            }
            u.verifyState = authed ? 1 : 0;
            return new JSONObject().put("msg", "已取消认证");
        });

        server.register("/PlacingOrder/allow_assign_order", r -> {
            User u = r.user();
            if (u.verifyState != 1) {
                throw new ReplacementServer.Failure("请先认证打手!");
            }
            u.allowAssign = r.get("allow_assign").equals("1");
            return new JSONObject().put("msg", u.allowAssign ? "已允许派单" : "已关闭派单");
        });

        // ---------------- take limit ----------------
        server.register("/Worker/get_jiedan_limit_money", r -> {
            User u = r.user();
            JSONObject current = level(u.jdLevel);
            JSONArray items = new JSONArray();
            JSONArray levels = levels();
            for (int i = 0; i < levels.length(); i++) {
                JSONObject l = levels.getJSONObject(i);
                float need = (float) l.getDouble("jd_deposit") - (float) current.getDouble("jd_deposit");
                items.put(new JSONObject().put("jd_level", l.getInt("jd_level"))
                        .put("jd_deposit", Orders.money((float) l.getDouble("jd_deposit")))
                        .put("jd_max_amount", limit((float) l.getDouble("jd_max_amount")))
                        .put("need_append_money", Orders.money(Math.max(0, need))));
            }
            return new JSONObject().put("cur_jd_deposit", Orders.money((float) current.getDouble("jd_deposit")))
                    .put("cur_jd_limit_amount", limit((float) current.getDouble("jd_max_amount")))
                    .put("items", items);
        });

        // ---------------- fast take ----------------
        server.register("/money/balance_to_fast_jiedan", r -> {
            User u = r.user();
            if (u.verifyState != 1) {
                throw new ReplacementServer.Failure("请先认证打手!");
            }
            if (u.balance < FAST_SLOT_DEPOSIT) {
                throw new ReplacementServer.Failure("账号余额不足！");
            }
            u.balance -= FAST_SLOT_DEPOSIT;
            addFastSlots(u, FAST_SLOT_DEPOSIT);
            return new JSONObject().put("msg", "秒接单已开通");
        });

        server.register("/money/apply_return_jiedan_deposit", r -> {
            User u = r.user();
            int count = r.getInt("return_count");
            if (count <= 0) {
                throw new ReplacementServer.Failure("请输入退回的接单数！");
            }
            if (count > u.maxJiedanCount - u.jiedanCount) {
                throw new ReplacementServer.Failure("最多可退回" + (u.maxJiedanCount - u.jiedanCount) + "单");
            }
            DepositReturn d = new DepositReturn();
            d.count = count;
            d.amount = count * FAST_SLOT_DEPOSIT;
            d.createTime = System.currentTimeMillis();
            u.depositReturns.add(d);
            u.maxJiedanCount -= count;
            u.jiedanAmount -= d.amount;
            return new JSONObject().put("msg", "申请已提交，押金将在" + RETURN_DAYS + "天后退回余额");
        });

        server.register("/money/get_return_deposit_list", r -> {
            User u = r.user();
            JSONArray items = new JSONArray();
            for (DepositReturn d : u.depositReturns) {
                long due = d.createTime + RETURN_DAYS * 24L * 3600 * 1000;
                if (d.state == 0 && System.currentTimeMillis() >= due) {
                    d.state = 1;
                    d.returnTime = due;
                    u.balance += d.amount;
                }
                items.put(new JSONObject().put("jiedan_cnt", String.valueOf(d.count)).put("pay_amount", Orders.money(d.amount))
                        .put("create_time", time(d.createTime)).put("auto_close_time", time(due))
                        .put("return_time", d.state == 1 ? time(d.returnTime) : "").put("state", d.state));
            }
            return new JSONObject().put("items", items);
        });
    }

    /** pay purposes of the worker's payments (PayConstants.TYPE_DEPOSIT / PAY_TYPE_PROMOTE in the app) */
    static final int TYPE_FAST_DEPOSIT = 5;
    static final int TYPE_PROMOTE = 10;

    /** A take-limit payment must name a level above the one held and pay the deposit it still needs. */
    static void checkPayment(User u, Payments.Payment p) throws Exception {
        if (p.type == TYPE_PROMOTE) {
            int level = p.targetLevel.matches("[0-9]+") ? Integer.parseInt(p.targetLevel) : -1;
            if (level <= u.jdLevel || p.amount < (float) (level(level).getDouble("jd_deposit")
                    - level(u.jdLevel).getDouble("jd_deposit"))) {
                throw new ReplacementServer.Failure("接单等级错误");
            }
        }
    }

    /** A worker's payment is done: fast-take slots, or the take-limit level it buys. */
    static void paid(User u, Payments.Payment p) {
        if (p.type == TYPE_FAST_DEPOSIT) {
            addFastSlots(u, p.amount);
        } else if (p.type == TYPE_PROMOTE) {
            u.jdLevel = Integer.parseInt(p.targetLevel);
        }
    }

    /** Fast-take deposit paid (by balance or through the pay screen): one slot per FAST_SLOT_DEPOSIT. */
    static void addFastSlots(User u, float amount) {
        int slots = (int) (amount / FAST_SLOT_DEPOSIT);
        u.maxJiedanCount += slots;
        u.jiedanAmount += slots * FAST_SLOT_DEPOSIT;
    }

    /** The most money the worker's taken orders may add up to (-1 = no limit). */
    static float limitAmount(User u) throws Exception {
        return (float) level(u.jdLevel).getDouble("jd_max_amount");
    }

    /** A mobile game (category 1 in the home data's game list). */
    static boolean mobileGame(String game) throws Exception {
        JSONArray groups = new JSONObject(data("/home/home5_jd.json")).getJSONArray("all");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray games = groups.getJSONObject(i).optJSONArray("games");
            for (int k = 0; games != null && k < games.length(); k++) {
                if (games.getJSONObject(k).optString("code").equals(game)) {
                    return games.getJSONObject(k).optInt("category") == 1;
                }
            }
        }
        return false;
    }

    /** The take-limit levels (a data file); level 0 is what every worker holds without a deposit. */
    private static JSONArray levels() throws Exception {
        return new JSONObject(data("/Worker/jiedan_levels.json")).getJSONArray("levels");
    }

    private static JSONObject level(int level) throws Exception {
        JSONArray levels = levels();
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getInt("jd_level") == level) {
                return levels.getJSONObject(i);
            }
        }
        if (level == 0) {
            return new JSONObject(data("/Worker/jiedan_levels.json")).getJSONObject("base");
        }
        throw new ReplacementServer.Failure("接单等级错误");
    }

    static String data(String path) {
        InputStream in = Workers.class.getResourceAsStream("/server" + path);
        if (in == null) {
            throw new IllegalStateException("no data file " + path);
        }
        return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }

    private static String limit(float amount) {
        return amount < 0 ? "-1" : Orders.money(amount);
    }

    static String time(long millis) {
        return Orders.format().format(new Date(millis));
    }
}
