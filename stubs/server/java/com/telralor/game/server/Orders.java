package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Power-levelling orders. One {@link Order} is both the listing in the order hall (key pjno) and the transaction
 * between buyer and worker (key orderno). The buyer prices it from the game's order form
 * (/paodan/game/&lt;game&gt;.json, whose "pricing" part the app does not read), creates it unpaid, pays it through the
 * pay screen ({@link #paid}), follows it, answers the worker's exceptions, confirms receipt or charges it back.
 * The worker's few steps the buyer's flows need are here too: take, progress, deliver, ask for more time.
 */
public class Orders {
    // order states, as the app's order screens read them
    public static final int STATE_UNPAID = 0;
    public static final int STATE_PAID = 1;
    public static final int STATE_DELIVERED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_CANCELLED = 99;

    // exception types (PaoDanDetailOrderInfo.OrderException_*)
    public static final int EXCEPTION_PASSWORD = 1;
    public static final int EXCEPTION_LOGIN_CODE = 6;
    public static final int EXCEPTION_ADD_TIME = 8;
    public static final int EXCEPTION_ADD_PRICE = 9;

    public static class Order {
        public String orderNo;
        public String pjNo;
        public String buyerUuid;
        public String workerUuid = "";
        public String game;
        public int gameCategory;
        public String title;
        public String require = "";
        /** the form's choices as sent to calc_pd_price (json_data) */
        public String matchs = "";
        public String region = "";
        public String server = "";
        public String role = "";
        public float price;
        /** hours the worker has */
        public int finish;
        public float depositDdsafe;
        public float depositComplete;
        // opaque (encrypted by the app)
        public String gameAccount = "";
        public String gamePassword = "";
        public String gameSubAccount = "";
        public String phone = "";
        public String qq = "";

        public int state = STATE_UNPAID;
        public String createDate;
        public String payTime = "";
        public String takeTime = "";
        public String deliverTime = "";
        public String receiveTime = "";
        /** 0 none, 1 applied (waiting for the other side), 2 refunded */
        public int refundState;
        public String refundReason = "";
        public String refundApplyRole = "";
        public final List<JSONObject> progress = new ArrayList<JSONObject>();
        public final List<Exception> exceptions = new ArrayList<Exception>();
        public final List<String> complaints = new ArrayList<String>();

        public boolean taken() {
            return workerUuid.length() > 0;
        }

        Exception openException() {
            for (int i = exceptions.size() - 1; i >= 0; i--) {
                if (exceptions.get(i).state == 0) {
                    return exceptions.get(i);
                }
            }
            return null;
        }
    }

    /** An exception the worker raised on an order, answered by the buyer. */
    public static class Exception {
        public String id;
        public String orderNo;
        public int type;
        /** 0 open, 1 answered */
        public int state;
        public String reason = "";
        public int addTime;
        public float chajia;
        /** 0 not answered, 1 refused, 2 agreed */
        public int buyerAgree;
        public String loginCode = "";
        public String startTime;
        public String solutionTime = "";
        public String picture = "";
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        // ---------------- release: price, create ----------------
        server.register("/paodan/order/calc_pd_price", r -> {
            JSONObject form = form(r.require("game", "请选择游戏"));
            JSONArray choices = new JSONArray(r.require("json_data", "请选择代练内容"));
            Price p = price(form, choices);
            return new JSONObject().put("pd_info", new JSONObject()
                    .put("region", p.region).put("server", p.server).put("title", p.title)
                    .put("price", money(p.price)).put("finish", String.valueOf(p.finish))
                    .put("deposit_ddsafe", money(p.depositDdsafe)).put("deposit_complete", money(p.depositComplete))
                    .put("sms_phone", r.user().phone));
        });

        server.register("/paodan/order/create_order", r -> {
            User u = r.user();
            JSONObject data = new JSONObject(r.require("jsondata", "订单信息为空"));
            JSONObject form = form(data.optString("game"));
            // the form's choices give the title, time and deposits; the price is the one the buyer asks (buy_price)
            Price p = price(form, new JSONArray(data.optString("matchs", "[]")));
            Order o = new Order();
            o.orderNo = state.nextId("DD");
            o.pjNo = state.nextId("PJ");
            o.buyerUuid = u.uuid;
            o.game = data.optString("game");
            o.gameCategory = form.optInt("game_category");
            o.title = p.title;
            o.price = (float) data.optDouble("buy_price", p.price);
            o.finish = p.finish;
            o.depositDdsafe = p.depositDdsafe;
            o.depositComplete = p.depositComplete;
            o.region = p.region;
            o.server = p.server;
            o.matchs = data.optString("matchs");
            o.gameAccount = required(data, "game_account", "请输入游戏账号");
            o.gamePassword = required(data, "game_password", "请输入游戏密码");
            o.role = required(data, "buyer_role", "请输入角色名");
            o.require = data.optString("require");
            o.phone = data.optString("phone");
            o.qq = data.optString("qq");
            o.createDate = now();
            state.orders.add(o);
            return new JSONObject().put("orderno", o.orderNo).put("title", o.title).put("qty", "1");
        });

        // ---------------- the buyer's orders ----------------
        server.register("/order/list_buyer_orders2", r -> {
            User u = r.user();
            String tab = r.get("tab");
            JSONArray items = new JSONArray();
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                Order o = state.orders.get(i);
                if (o.buyerUuid.equals(u.uuid) && inTab(o, tab)) {
                    items.put(detail(o));
                }
            }
            return new JSONObject().put("items", items);
        });

        server.register("/order/detail", r -> OrderWork.detail(state, r));

        server.register("/order/receive", r -> {
            Order o = ownOrder(state, r);
            if (o.state == STATE_FINISHED) {
                throw new ReplacementServer.Failure("订单已确认收货");
            }
            if (o.state != STATE_DELIVERED) {
                throw new ReplacementServer.Failure("订单尚未交付，不能确认收货");
            }
            o.state = STATE_FINISHED;
            o.receiveTime = now();
            User worker = state.userByUuid(o.workerUuid);
            worker.balance += o.price;
            Payments.ledger(state, worker, "sell", o.orderNo, o.price);
            Hall.released(state, o);
            return new JSONObject().put("msg", "已确认收货");
        });

        ReplacementServer.Endpoint progress = r -> new JSONObject().put("items", new JSONArray(party(state, r).progress));
        server.register("/state/buyer_get_dd_state", progress);
        server.register("/state/worker_get_dd_state", progress);

        server.register("/order/add_blacklist", r -> {
            User u = r.user();
            Order o = ownOrder(state, r);
            if (!o.taken()) {
                throw new ReplacementServer.Failure("订单还没有打手接单");
            }
            state.blacklist(u.uuid).add(o.workerUuid);
            return new JSONObject();
        });

        server.register("/order/alert_dd_time", r -> {
            Order o = ownOrder(state, r);
            if (o.state != STATE_PAID || o.taken()) {
                throw new ReplacementServer.Failure("订单已被接单，不能延期");
            }
            int finish = r.getInt("finish");
            if (finish <= o.finish) {
                throw new ReplacementServer.Failure("延期后的时限须大于" + o.finish + "小时");
            }
            o.finish = finish;
            return new JSONObject();
        });

        server.register("/order/add_complaint", r -> {
            Order o = ownOrder(state, r);
            if (!o.taken()) {
                throw new ReplacementServer.Failure("订单还没有打手接单");
            }
            o.complaints.add(r.require("content", "请填写投诉内容"));
            return new JSONObject().put("msg", "投诉已提交，客服会尽快处理");
        });

        server.register("/order/get_order_buyer_account", r -> {
            Order o = party(state, r);
            return new JSONObject().put("account", o.gameAccount).put("password", o.gamePassword)
                    .put("game_sub_account", o.gameSubAccount);
        });

        server.register("/order/update_order_buyer_account", r -> {
            Order o = party(state, r);
            if (r.get("game_account").length() > 0) {
                o.gameAccount = r.get("game_account");
            }
            o.gamePassword = r.require("game_password", "请输入游戏密码");
            o.gameSubAccount = r.get("game_sub_account");
            return new JSONObject();
        });

        // ---------------- refund ----------------
        server.register("/refund/is_allow_refund", r -> {
            Order o = ownOrder(state, r);
            if (o.state != STATE_PAID || o.refundState != 0) {
                throw new ReplacementServer.Failure("当前订单状态不能退单");
            }
            return new JSONObject();
        });

        server.register("/refund/buyer_apply_refund", r -> {
            User u = r.user();
            Order o = ownOrder(state, r);
            if (o.state != STATE_PAID || o.refundState != 0) {
                throw new ReplacementServer.Failure("当前订单状态不能退单");
            }
            o.refundReason = r.get("reason");
            o.refundApplyRole = "buyer";
            if (!o.taken()) {
                // nobody works on it yet: the money goes back at once
                refund(state, o, u);
                return new JSONObject().put("msg", "退单成功，款项已退回余额");
            }
            o.refundState = 1;
            OrderWork.applied(state, o, r);
            return new JSONObject().put("msg", "退单申请已提交，等待打手同意");
        });

        server.register("/refund/buyer_agree_refund_status", r -> {
            User u = r.user();
            Order o = ownOrder(state, r);
            if (o.refundState != 1 || !"worker".equals(o.refundApplyRole)) {
                throw new ReplacementServer.Failure("没有待处理的退单申请");
            }
            if (r.getInt("agree_refund") == 2) {
                refund(state, o, u);
            } else {
                o.refundState = 0;
            }
            return new JSONObject();
        });

        // ---------------- exceptions ----------------
        server.register("/order_exception/list_order_exception", r -> {
            Order o = party(state, r);
            JSONArray items = new JSONArray();
            for (Exception e : o.exceptions) {
                items.put(new JSONObject().put("exception_id", e.id).put("type", e.type)
                        .put("state", e.state).put("exception", e.reason).put("adjust_dd_duration", e.addTime)
                        .put("chajia", money(e.chajia)).put("buyer_agree", e.buyerAgree).put("start_time", e.startTime)
                        .put("solution_time", e.solutionTime).put("sp_picture", e.picture).put("group", e.type));
            }
            return new JSONObject().put("items", items);
        });

        server.register("/order_exception/buyer_agree_state", r -> {
            Exception e = buyerException(state, r);
            Order o = order(state, e.orderNo);
            int agree = r.getInt("agree");
            if (agree != 1 && agree != 2) {
                throw new ReplacementServer.Failure("参数错误");
            }
            if (agree == 2 && e.type == EXCEPTION_ADD_TIME) {
                o.finish += e.addTime;
            } else if (agree == 2 && e.type == EXCEPTION_ADD_PRICE) {
                throw new ReplacementServer.Failure("请支付差价");
            }
            e.reason = agree == 1 && r.get("reject_reason").length() > 0 ? e.reason + "（" + r.get("reject_reason") + "）" : e.reason;
            answered(e, agree);
            return new JSONObject();
        });

        server.register("/order_exception/set_login_code", r -> {
            Exception e = buyerException(state, r);
            e.loginCode = r.require("login_code", "请输入验证码");
            answered(e, 2);
            return new JSONObject();
        });

        server.register("/order_exception/set_game_password", r -> {
            Exception e = buyerException(state, r);
            order(state, e.orderNo).gamePassword = r.require("game_password", "请输入新的游戏密码");
            answered(e, 2);
            return new JSONObject();
        });

        // ---------------- the worker's steps ----------------
        server.register("/state/update_dd_state", r -> {
            Order o = workerOrder(state, r);
            String picture = "";
            for (byte[] file : r.files.values()) {
                picture = server.storeFile("dd_state.jpg", file);
            }
            o.progress.add(new JSONObject().put("dd_state", r.get("dd_state")).put("create_time", now())
                    .put("dd_url_picture", picture));
            return new JSONObject();
        });

        server.register("/order/deliver", r -> {
            Order o = workerOrder(state, r);
            if (o.state != STATE_PAID || o.refundState != 0) {
                throw new ReplacementServer.Failure("当前订单状态不能交付");
            }
            o.state = STATE_DELIVERED;
            o.deliverTime = now();
            return new JSONObject();
        });

        server.register("/Order_exception/add_dd_time", r -> {
            Order o = workerOrder(state, r);
            int hours = r.getInt("add_time");
            if (hours <= 0) {
                throw new ReplacementServer.Failure("请选择延长的时间");
            }
            Exception e = raise(state, o, EXCEPTION_ADD_TIME, r.get("reason"));
            e.addTime = hours;
            for (byte[] file : r.files.values()) {
                e.picture = server.storeFile("exception.jpg", file);
            }
            return new JSONObject();
        });
    }

    // ---------------- paying (called by the pay orders of /pay/get_pay_no) ----------------

    /**
     * A payment for an order (pay purpose 1) is done: an unpaid order becomes paid at the price paid; on a paid order
     * it pays the price difference the worker asked for, or, before anyone took it, raises its price.
     */
    public static void paid(State state, User buyer, String orderNo, float amount) {
        Order o = null;
        for (Order each : state.orders) {
            if (each.orderNo.equals(orderNo) && each.buyerUuid.equals(buyer.uuid)) {
                o = each;
            }
        }
        if (o == null) {
            return;
        }
        if (o.state == STATE_UNPAID) {
            o.state = STATE_PAID;
            o.price = amount;
            o.payTime = now();
            Promotions.orderPaid(state, buyer, o.orderNo, amount);
            return;
        }
        Exception e = o.openException();
        if (e != null && e.type == EXCEPTION_ADD_PRICE) {
            o.price += amount;
            answered(e, 2);
        } else if (o.state == STATE_PAID && !o.taken()) {
            o.price += amount;
        }
    }

    // ---------------- helpers ----------------

    /** The order as the app's order beans read it (PaoDanOrderInfo.ItemsBean, PaoDanDetailOrderInfo). */
    static JSONObject detail(Order o) throws java.lang.Exception {
        Exception open = o.openException();
        return new JSONObject()
                .put("orderno", o.orderNo).put("pjno", o.pjNo).put("game", o.game).put("game_category", o.gameCategory)
                .put("title", o.title).put("require", o.require).put("content", o.require)
                .put("price", money(o.price)).put("amount", money(o.price)).put("qty", "1")
                .put("finish", o.finish).put("deposit_ddsafe", money(o.depositDdsafe))
                .put("deposit_complete", money(o.depositComplete))
                .put("state", o.state).put("sub_state", o.taken() ? 1 : 0).put("is_take_order", o.taken() ? 1 : 0)
                .put("buyer_uuid", o.buyerUuid).put("buyer_region", o.region).put("buyer_server", o.server)
                .put("buyer_role", o.role).put("buyer_phone", o.phone).put("buyer_qq", o.qq)
                .put("seller_uuid", o.workerUuid).put("createdate", o.createDate).put("order_paytime", o.payTime)
                .put("ddbegindate", o.takeTime).put("ddenddate", endTime(o)).put("order_delivertime", o.deliverTime)
                .put("refund_state", o.refundState)
                .put("is_allow_refund", o.state == STATE_PAID && o.refundState == 0 ? 1 : 0)
                .put("dd_exception_cnt", String.valueOf(o.exceptions.size()))
                .put("dd_exception_new", open == null ? "0" : open.id)
                .put("url_image", ReplacementServer.URL + "/images/game_logo/app/" + o.game + ".png");
    }

    static boolean inTab(Order o, String tab) {
        switch (tab) {
            case "pay":
                return o.state == STATE_UNPAID;
            case "jiedan":
                return o.state == STATE_PAID && !o.taken() && o.refundState == 0;
            case "deliver":
                return o.state == STATE_PAID && o.taken() && o.refundState == 0;
            case "confirm":
                return o.state == STATE_DELIVERED;
            case "refund":
                return o.refundState != 0;
            case "complete":
                return o.state == STATE_FINISHED;
            default:
                return true;
        }
    }

    private static String endTime(Order o) {
        if (o.takeTime.length() == 0) {
            return "";
        }
        try {
            Date taken = format().parse(o.takeTime);
            return format().format(new Date(taken.getTime() + o.finish * 3600_000L));
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    static void refund(State state, Order o, User buyer) {
        float toWorker = OrderWork.workerShare(state, o);
        o.state = STATE_CANCELLED;
        o.refundState = 2;
        buyer.balance += o.price - toWorker;
        if (o.taken()) {
            Hall.released(state, o);
        }
        Payments.ledger(state, buyer, "refund", o.orderNo, o.price - toWorker);
        if (toWorker > 0) {
            User worker = state.userByUuid(o.workerUuid);
            worker.balance += toWorker;
            Payments.ledger(state, worker, "refund", o.orderNo, toWorker);
        }
    }

    static Exception raise(State state, Order o, int type, String reason) {
        if (o.openException() != null) {
            throw new ReplacementServer.Failure("还有未处理的异常");
        }
        Exception e = new Exception();
        e.id = state.nextId("E");
        e.orderNo = o.orderNo;
        e.type = type;
        e.reason = reason;
        e.startTime = now();
        o.exceptions.add(e);
        return e;
    }

    private static void answered(Exception e, int agree) {
        e.state = 1;
        e.buyerAgree = agree;
        e.solutionTime = now();
    }

    static Order order(State state, String orderNo) {
        for (Order o : state.orders) {
            if (o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        throw new ReplacementServer.Failure("订单不存在");
    }

    /** The logged-in buyer's order named by orderno. */
    static Order ownOrder(State state, ReplacementServer.Request r) {
        User u = r.user();
        Order o = order(state, r.get("orderno"));
        if (!o.buyerUuid.equals(u.uuid)) {
            throw new ReplacementServer.Failure("订单不存在");
        }
        return o;
    }

    /** The order named by orderno, seen by its buyer or by a user in whose worker lists it is. */
    static Order party(State state, ReplacementServer.Request r) {
        User u = r.user();
        Order o = order(state, r.get("orderno"));
        if (!o.buyerUuid.equals(u.uuid) && !OrderWork.seesAsWorker(state, o, u)) {
            throw new ReplacementServer.Failure("订单不存在");
        }
        return o;
    }

    /** The order named by orderno, taken by the logged-in worker. */
    static Order workerOrder(State state, ReplacementServer.Request r) {
        User u = r.user();
        Order o = order(state, r.get("orderno"));
        if (!OrderWork.works(state, o, u)) {
            throw new ReplacementServer.Failure("不是您接的订单");
        }
        return o;
    }

    /** An open exception (exception_id) on one of the logged-in buyer's orders. */
    private static Exception buyerException(State state, ReplacementServer.Request r) {
        User u = r.user();
        for (Order o : state.orders) {
            for (Exception e : o.exceptions) {
                if (e.id.equals(r.get("exception_id")) && o.buyerUuid.equals(u.uuid)) {
                    if (e.state != 0) {
                        throw new ReplacementServer.Failure("该异常已处理");
                    }
                    return e;
                }
            }
        }
        throw new ReplacementServer.Failure("异常不存在");
    }

    private static String required(JSONObject data, String key, String msg) {
        String v = data.optString(key);
        if (v.length() == 0) {
            throw new ReplacementServer.Failure(msg);
        }
        return v;
    }

    // ---------------- pricing from the game's order form ----------------

    static class Price {
        String title;
        String region = "";
        String server = "";
        float price;
        int finish;
        float depositDdsafe;
        float depositComplete;
    }

    /** The game's order form (the static data file the app also reads). */
    static JSONObject form(String game) throws java.lang.Exception {
        InputStream in = game.matches("[a-z0-9_]+")
                ? Orders.class.getResourceAsStream("/server/paodan/game/" + game + ".json") : null;
        if (in == null) {
            throw new ReplacementServer.Failure("暂不支持该游戏");
        }
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /**
     * The price of the form's choices: every choice of the form must be one of its options; the "pricing" part
     * names the two rank fields; each step from the current rank up to the target costs its tier's step_price and
     * takes hours_per_step; the deposits are fixed.
     */
    static Price price(JSONObject form, JSONArray choices) throws java.lang.Exception {
        JSONObject pricing = form.getJSONObject("pricing");
        JSONArray fields = form.getJSONArray("list");
        Price p = new Price();
        String regionServer = "";
        int[] rankIndex = new int[2];
        String[] rankText = new String[2];
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String value = choice(choices, field.getString("key"));
            int index = optionIndex(field, value);
            if (index < 0) {
                throw new ReplacementServer.Failure("请选择" + field.getString("title"));
            }
            for (int k = 0; k < 2; k++) {
                if (field.getString("key").equals(pricing.getJSONArray("rank_fields").getString(k))) {
                    rankIndex[k] = index;
                    rankText[k] = value;
                }
            }
        }
        regionServer = choice(choices, "region_server");
        String[] parts = regionServer.split("/");
        if (!serverListed(form, parts)) {
            throw new ReplacementServer.Failure(form.optInt("game_category") == 1 ? "请选择大区" : "请选择大区/服务器");
        }
        p.region = parts[0];
        p.server = parts.length > 1 ? parts[1] : "";
        int steps = rankIndex[1] - rankIndex[0];
        if (steps <= 0) {
            throw new ReplacementServer.Failure("目标段位须高于当前段位");
        }
        JSONArray tiers = fields.getJSONObject(0).getJSONArray("values");
        int perTier = tiers.getJSONObject(0).getJSONArray("items").length();
        for (int s = rankIndex[0]; s < rankIndex[1]; s++) {
            p.price += (float) tiers.getJSONObject(s / perTier).getDouble("step_price");
        }
        p.finish = steps * pricing.getInt("hours_per_step");
        p.depositDdsafe = (float) pricing.getDouble("deposit_ddsafe");
        p.depositComplete = (float) pricing.getDouble("deposit_complete");
        p.title = form.getString("name") + " " + rankText[0].replace("/", "") + "-" + rankText[1].replace("/", "");
        return p;
    }

    private static String choice(JSONArray choices, String key) throws java.lang.Exception {
        for (int i = 0; i < choices.length(); i++) {
            JSONObject c = choices.getJSONObject(i);
            if (key.equals(c.optString("key"))) {
                return c.optString("value");
            }
        }
        return "";
    }

    /** The rank of "tier/division" among the field's options (tier-major), or -1 when it is not one of them. */
    private static int optionIndex(JSONObject field, String value) throws java.lang.Exception {
        JSONArray tiers = field.getJSONArray("values");
        int index = 0;
        for (int t = 0; t < tiers.length(); t++) {
            JSONArray items = tiers.getJSONObject(t).getJSONArray("items");
            for (int d = 0; d < items.length(); d++, index++) {
                String option = tiers.getJSONObject(t).getString("value") + "/" + items.getJSONObject(d).getString("value");
                if (option.equals(value)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /** Whether region (and, for client games, server) are in the game's server list. */
    private static boolean serverListed(JSONObject form, String[] parts) throws java.lang.Exception {
        String path = "/server/json/serverlists/" + (form.optInt("game_category") == 1 ? "mobile_games/" : "client_games/")
                + form.getString("game") + ".json";
        JSONArray regions;
        try (Scanner s = new Scanner(Orders.class.getResourceAsStream(path), StandardCharsets.UTF_8.name())) {
            regions = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("ServerLists");
        }
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            if (!region.getString("region").equals(parts[0])) {
                continue;
            }
            if (form.optInt("game_category") == 1) {
                return parts.length == 1;
            }
            JSONArray servers = region.getJSONArray("Lists");
            for (int k = 0; k < servers.length(); k++) {
                if (parts.length == 2 && servers.getJSONObject(k).getString("server").equals(parts[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    static String money(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String now() {
        return format().format(new Date());
    }

    static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
