package com.telralor.game.server;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Accounts: verification codes, register (user and worker), log in / out, passwords, the user's info,
 * daily sign-in, and the counts the "Mine" page shows.
 */
public class Accounts {
    /** verification code types of /user/send_vcode */
    static final String VCODE_REGISTER = "1";
    static final String VCODE_FIND_PASSWORD = "2";
    static final String VCODE_TRADE_PASSWORD = "3";
    /** days of signing in a row that complete a sign-in round, and the points one sign-in earns */
    static final int SIGN_ROUND_DAYS = 7;
    static final int SIGN_POINTS = 10;

    private static final Random random = new Random();

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.register("/user/send_vcode", r -> {
            String phone = r.require("phone", "请输入手机号");
            String type = r.get("type");
            boolean registered = state.users.containsKey(md5(phone));
            if (type.equals(VCODE_REGISTER) && registered) {
                throw new ReplacementServer.Failure("该手机号已注册");
            }
            if (!type.equals(VCODE_REGISTER) && !registered) {
                throw new ReplacementServer.Failure("该手机号未注册");
            }
            state.vcodes.put(phone + ":" + type, String.valueOf(100000 + random.nextInt(900000)));
            return new JSONObject().put("msg", "验证码已发送");
        });

        server.register("/user/regist", r -> {
            createUser(state, r);
            return new JSONObject().put("msg", "注册成功");
        });

        server.register("/Worker/regist_worker", r -> {
            User u = createUser(state, r);
            JSONObject info = new JSONObject(r.require("json_data", "请填写资料"));
            u.nickname = info.optString("seller");
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                u.profile.put(key, info.optString(key));
            }
            u.applyState = 0;
            return new JSONObject().put("msg", "注册成功, 请等待审核");
        });

        server.register("/Mall/upload_apply_picture", r -> {
            byte[] data = r.files.get("userfile");
            if (data == null || data.length == 0) {
                throw new ReplacementServer.Failure("没有上传图片");
            }
            return new JSONObject().put("url_picture", server.storeFile(r.get("userfile.filename"), data));
        });

        server.register("/user/login", r -> {
            User u = state.users.get(r.get("accid"));
            if (u == null) {
                throw new ReplacementServer.Failure("账号不存在");
            }
            if (!u.passwordSign.equals(r.get("password"))) {
                throw new ReplacementServer.Failure("密码错误");
            }
            u.sid = state.nextId("S");
            return userJson(u).put("sid", u.sid);
        });

        server.register("/user/logout", r -> {
            r.user().sid = null;
            return new JSONObject();
        });

        server.register("/user/find_login_password", r -> {
            String phone = r.require("phone", "请输入手机号");
            User u = state.users.get(md5(phone));
            if (u == null) {
                throw new ReplacementServer.Failure("该手机号未注册");
            }
            useVcode(state, phone, VCODE_FIND_PASSWORD, r.get("vcode"));
            u.passwordSign = r.require("password", "请输入密码");
            return new JSONObject().put("msg", "密码已重置");
        });

        server.register("/user/modify_login_password", r -> {
            User u = r.user();
            if (!u.passwordSign.equals(r.get("old_password"))) {
                throw new ReplacementServer.Failure("原密码错误");
            }
            u.passwordSign = r.require("new_password", "请输入新密码");
            return new JSONObject().put("msg", "修改成功");
        });

        server.register("/user/modify_tradepassword", r -> {
            User u = r.user();
            useVcode(state, u.phone, VCODE_TRADE_PASSWORD, r.get("vcode"));
            u.tradePasswordSign = r.require("new_tradepassword", "请输入提现密码");
            return new JSONObject().put("msg", "提现密码已设置");
        });

        server.register("/user/view_user_info", r -> {
            User u = r.user();
            JSONObject o = new JSONObject().put("nickname", u.nickname).put("seller_level", Money.sellerLevel(u));
            for (String key : u.profile.keySet()) {
                o.put(key, u.profile.get(key));
            }
            return o;
        });

        server.register("/user/update_user_info_by_fields", r -> {
            updateFields(r.user(), r.get("json_user"), "nickname", "qq", "mail", "weixin");
            return new JSONObject().put("msg", "修改成功");
        });

        server.register("/user/update_user_key_info", r -> {
            updateFields(r.user(), r.get("json_user"), "real_name", "idcard");
            return new JSONObject().put("msg", "修改成功");
        });

        server.register("/user/get_user_sign_info", r -> signJson(r.user()));

        server.register("/user/user_sign", r -> {
            User u = r.user();
            String today = day(0);
            if (today.equals(u.lastSign)) {
                throw new ReplacementServer.Failure("今天已经签到过了");
            }
            u.persistDays = day(-1).equals(u.lastSign) ? u.persistDays + 1 : 1;
            if (u.firstSign.length() == 0 || u.persistDays == 1) {
                u.firstSign = today;
            }
            u.lastSign = today;
            u.signPoints += SIGN_POINTS;
            return signJson(u).put("msg", "签到成功");
        });

        // the counts on the "Mine" page: the order tabs' lists, the unclaimed benefits and the unread messages
        server.register("/user/user_tips2", r -> {
            User u = r.user();
            JSONObject tips = new JSONObject();
            String[] buyerTabs = {"pay", "jiedan", "deliver", "confirm", "refund"};
            String[] buyerKeys = {"buyer_tip_pay", "buyer_tip_wait_accept", "buyer_tip_deliver", "buyer_tip_receive",
                    "buyer_tip_refund"};
            int[] buyer = new int[buyerTabs.length];
            // the worker's (and seller's, the same list) tabs: wait accept, wait deliver, confirm, refund
            int[] worker = new int[4];
            for (Orders.Order o : state.orders) {
                if (o.buyerUuid.equals(u.uuid)) {
                    for (int i = 0; i < buyerTabs.length; i++) {
                        buyer[i] += Orders.inTab(o, buyerTabs[i]) ? 1 : 0;
                    }
                }
                if (OrderWork.seesAsWorker(state, o, u)) {
                    int s = OrderWork.workerState(o);
                    worker[0] += s == Orders.STATE_PAID && !o.taken() ? 1 : 0;
                    worker[1] += s == Orders.STATE_PAID && o.taken() ? 1 : 0;
                    worker[2] += s == Orders.STATE_DELIVERED ? 1 : 0;
                    worker[3] += s == OrderWork.STATE_REFUND ? 1 : 0;
                }
            }
            for (int i = 0; i < buyerKeys.length; i++) {
                tips.put(buyerKeys[i], buyer[i]);
            }
            String[] workerTabs = {"wait_accept", "wait_deliver", "confirm", "refund"};
            for (int i = 0; i < workerTabs.length; i++) {
                tips.put("seller_tip_" + workerTabs[i], worker[i]).put("worker_tip_" + workerTabs[i], worker[i]);
            }
            tips.put("msg_count", Messages.unread(state, u));
            return new JSONObject().put("benefits_count", Benefits.unclaimed(state, u)).put("ordertips", tips);
        });

        server.register("/dd/get_jiedan_config", r -> {
            User u = r.user();
            return new JSONObject().put("jiedan_count", u.jiedanCount).put("jiedan_amount", u.jiedanAmount)
                    .put("max_jiedan_count", u.maxJiedanCount);
        });
    }

    /** a new user from phone, password and the register verification code */
    private static User createUser(State state, ReplacementServer.Request r) {
        String phone = r.require("phone", "请输入手机号");
        if (state.users.containsKey(md5(phone))) {
            throw new ReplacementServer.Failure("该手机号已注册");
        }
        useVcode(state, phone, VCODE_REGISTER, r.get("vcode"));
        User u = new User();
        u.uuid = state.nextId("U");
        u.phone = phone;
        u.accid = md5(phone);
        u.passwordSign = r.require("password", "请输入密码");
        u.promoterUuid = Promotions.promoter(state, r.get("tuiguang_id"));
        state.users.put(u.accid, u);
        Benefits.giveRegisterPacket(state, u);
        return u;
    }

    private static void useVcode(State state, String phone, String type, String vcode) {
        String key = phone + ":" + type;
        if (vcode.length() == 0 || !vcode.equals(state.vcodes.get(key))) {
            throw new ReplacementServer.Failure("验证码错误");
        }
        state.vcodes.remove(key);
    }

    private static void updateFields(User u, String json, String... allowed) throws Exception {
        JSONObject fields = new JSONObject(json.length() == 0 ? "{}" : json);
        for (String key : allowed) {
            if (!fields.has(key)) {
                continue;
            }
            if (key.equals("nickname")) {
                u.nickname = fields.getString(key);
            } else {
                u.profile.put(key, fields.getString(key));
            }
        }
    }

    private static JSONObject signJson(User u) throws Exception {
        return new JSONObject()
                .put("today_sign", day(0).equals(u.lastSign) ? 1 : 0)
                .put("first_sign", u.firstSign)
                .put("last_sign", u.lastSign)
                .put("persist_days", u.persistDays)
                .put("claim_need_days", SIGN_ROUND_DAYS)
                .put("sign_credit", String.valueOf(u.signPoints));
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 24L * 3600 * 1000));
    }

    static JSONObject userJson(User u) throws Exception {
        return new JSONObject()
                .put("uuid", u.uuid)
                .put("phone", u.phone)
                .put("nickname", u.nickname)
                .put("verify_state", u.verifyState)
                .put("is_mall_my_seller", u.shopName.length() > 0 ? 1 : 0)
                // a certified worker may take orders
                .put("jiedan_open", u.verifyState == 1 ? 1 : 0)
                .put("allow_assign", u.allowAssign ? 1 : 0);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
