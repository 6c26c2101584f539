package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The order hall: the orders buyers posted and paid, as workers see them (listed, filtered, closed ones), their
 * detail, and taking one with the fast-take service. Taking needs a certified worker with a free fast-take slot,
 * room under the take limit and the order's deposits in the balance; the deposits are held while the worker has
 * the order and come back when the buyer confirms it. A worker who lets an order run past its hours gets a
 * violation: credit is taken off and the delay deposit goes to the buyer.
 */
public class Hall {
    static final int PAGE_SIZE = 20;
    /** credit taken off for an order delivered late */
    static final int OVERDUE_CREDIT = 5;

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.register("/paojiedan/list_all_dan", r -> {
            boolean closed = r.get("is_close").equals("1");
            List<Orders.Order> found = new ArrayList<Orders.Order>();
            for (Orders.Order o : state.orders) {
                if (o.state == Orders.STATE_UNPAID || open(o) == closed) {
                    continue;
                }
                if (!matches(r.get("game"), o.game) || !matches(r.get("region"), o.region)
                        || !matches(r.get("server"), o.server)) {
                    continue;
                }
                String key = r.get("key");
                if (key.length() > 0 && !o.title.contains(key) && !o.pjNo.equals(key)) {
                    continue;
                }
                if ((r.get("min_price").length() > 0 && o.price < r.getFloat("min_price"))
                        || (r.get("max_price").length() > 0 && o.price > r.getFloat("max_price"))) {
                    continue;
                }
                found.add(o);
            }
            Collections.reverse(found);
            Comparator<Orders.Order> order = sortOrder(r.get("order_by"));
            if (order != null) {
                Collections.sort(found, order);
            }
            String uuid = currentUuid(state, r);
            int start = Math.max(0, r.getInt("start"));
            JSONArray items = new JSONArray();
            for (int i = start; i < found.size() && i < start + PAGE_SIZE; i++) {
                items.put(item(found.get(i), uuid));
            }
            return new JSONObject().put("items", items).put("last_start", String.valueOf(start + items.length()));
        });

        server.register("/paojiedan/detail", r -> {
            Orders.Order o = hallOrder(state, r);
            return item(o, currentUuid(state, r));
        });

        server.register("/paojiedan/check_can_fast_jiedan", r -> {
            JSONObject refusal = refusal(state, r.user(), hallOrder(state, r));
            return refusal != null ? refusal : new JSONObject();
        });

        server.register("/paojiedan/fast_jiedan", r -> {
            User w = r.user();
            Orders.Order o = hallOrder(state, r);
            JSONObject refusal = refusal(state, w, o);
            if (refusal != null) {
                return refusal;
            }
            take(w, o);
            return new JSONObject().put("msg", "接单成功");
        });

        server.register("/worker/get_log_dd_level", r -> {
            User w = r.user();
            checkOverdue(state);
            JSONArray items = new JSONArray();
            for (Workers.Penalty p : w.penalties) {
                items.put(new JSONObject().put("type", p.type).put("title", p.title).put("game", p.game)
                        .put("orderno", p.orderNo).put("credit", String.valueOf(-p.credit)).put("reason", p.reason)
                        .put("create_time", p.createTime));
            }
            return new JSONObject().put("items", items);
        });

        server.register("/money/get_traffic_ticket", r -> {
            User w = r.user();
            checkOverdue(state);
            JSONArray items = new JSONArray();
            for (Workers.Penalty p : w.penalties) {
                items.put(new JSONObject().put("title", p.title).put("orderno", p.orderNo).put("event", p.event)
                        .put("op_date", p.createTime));
            }
            return new JSONObject().put("items", items);
        });
    }

    /** The worker's order is done (confirmed by the buyer) or charged back: its deposits come back. */
    static void released(State state, Orders.Order o) {
        User w = state.userByUuid(o.workerUuid);
        if (w == null) {
            return;
        }
        w.balance += deposits(o) - (penalized(w, o) ? o.depositComplete : 0);
        w.jiedanCount--;
    }

    /** Orders taken and not delivered within their hours: a violation of their worker, once per order. */
    static void checkOverdue(State state) throws Exception {
        long now = System.currentTimeMillis();
        for (Orders.Order o : state.orders) {
            if (!o.taken() || o.state != Orders.STATE_PAID || o.deliverTime.length() > 0) {
                continue;
            }
            User w = state.userByUuid(o.workerUuid);
            long due = Orders.format().parse(o.takeTime).getTime() + o.finish * 3600_000L;
            if (now < due || penalized(w, o)) {
                continue;
            }
            Workers.Penalty p = new Workers.Penalty();
            p.type = "overdue";
            p.title = "代练超时";
            p.game = o.game;
            p.orderNo = o.orderNo;
            p.credit = OVERDUE_CREDIT;
            p.reason = "超过代练时限" + o.finish + "小时未交付";
            p.event = "延误赔偿" + Orders.money(o.depositComplete) + "元赔付给发单方";
            p.createTime = Orders.format().format(new Date(due));
            w.penalties.add(p);
            Workers.GameAuth auth = w.gameAuths.get(o.game);
            if (auth != null) {
                auth.credit -= OVERDUE_CREDIT;
            }
            state.userByUuid(o.buyerUuid).balance += o.depositComplete;
        }
    }

    private static boolean penalized(User w, Orders.Order o) {
        for (Workers.Penalty p : w.penalties) {
            if (p.orderNo.equals(o.orderNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Why the worker may not take the order now: a failure, or an answer with status 0 that tells the app what to
     * do next (open fast take, recharge); null when the worker may take it.
     */
    private static JSONObject refusal(State state, User w, Orders.Order o) throws Exception {
        if (!open(o)) {
            throw new ReplacementServer.Failure("订单已被接走或已关闭");
        }
        if (o.buyerUuid.equals(w.uuid)) {
            throw new ReplacementServer.Failure("不能接自己发布的订单");
        }
        if (w.verifyState != 1) {
            throw new ReplacementServer.Failure("请先认证打手!");
        }
        if (state.blacklist(o.buyerUuid).contains(w.uuid)) {
            throw new ReplacementServer.Failure("您已被该买家拉黑，不能接此订单");
        }
        if (w.maxJiedanCount == 0) {
            return refused("您还未开通秒接单").put("need_open_fast_jiedan", 1);
        }
        if (w.jiedanCount >= w.maxJiedanCount) {
            return refused("秒接单数已满，请增加秒接单数").put("need_open_fast_jiedan", 1);
        }
        float limit = Workers.limitAmount(w);
        if (limit >= 0 && takenAmount(state, w) + o.price > limit) {
            throw new ReplacementServer.Failure("接单总金额超过接单额度" + Orders.money(limit) + "元，请提升接单额度");
        }
        if (w.balance < deposits(o)) {
            return refused("余额不足以支付接单保证金" + Orders.money(deposits(o)) + "元")
                    .put("need_cz_balance", Double.parseDouble(Orders.money(deposits(o) - w.balance)));
        }
        return null;
    }

    private static JSONObject refused(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static float takenAmount(State state, User w) {
        float sum = 0;
        for (Orders.Order o : state.orders) {
            if (o.workerUuid.equals(w.uuid) && (o.state == Orders.STATE_PAID || o.state == Orders.STATE_DELIVERED)) {
                sum += o.price;
            }
        }
        return sum;
    }

    /** The worker takes the order: its deposits are held from his balance. */
    static void take(User w, Orders.Order o) {
        o.workerUuid = w.uuid;
        o.takeTime = Orders.now();
        w.balance -= deposits(o);
        w.jiedanCount++;
    }

    static float deposits(Orders.Order o) {
        return o.depositComplete + o.depositDdsafe;
    }

    /** Paid, not taken, not being charged back: in the hall. */
    static boolean open(Orders.Order o) {
        return o.state == Orders.STATE_PAID && !o.taken() && o.refundState == 0;
    }

    private static boolean matches(String wanted, String value) {
        return wanted.length() == 0 || wanted.equals(value);
    }

    private static Comparator<Orders.Order> sortOrder(String orderBy) {
        switch (orderBy) {
            case "price_desc":
                return (a, b) -> Float.compare(b.price, a.price);
            case "price_asc":
                return (a, b) -> Float.compare(a.price, b.price);
            case "deposit_asc":
                return (a, b) -> Float.compare(deposits(a), deposits(b));
            case "finish_asc":
                return (a, b) -> Integer.compare(a.finish, b.finish);
            default:
                return null;
        }
    }

    private static Orders.Order hallOrder(State state, ReplacementServer.Request r) {
        for (Orders.Order o : state.orders) {
            // the app's requests carry the pjno under a blanked parameter name
            if (o.pjNo.equals(r.get("")) && o.state != Orders.STATE_UNPAID) {
                return o;
            }
        }
        throw new ReplacementServer.Failure("订单不存在");
    }

    private static String currentUuid(State state, ReplacementServer.Request r) {
        User u = state.users.get(r.get("accid"));
        return u != null && u.sid != null && u.sid.equals(r.get("sid")) ? u.uuid : "";
    }

    /** The order as the hall's list (AllOrderData), its detail (AllOrderDetailData) and PaoJieDanEditor read it. */
    static JSONObject item(Orders.Order o, String uuid) throws Exception {
        JSONArray choices = new JSONArray(o.matchs.length() == 0 ? "[]" : o.matchs);
        JSONObject external = new JSONObject();
        JSONArray infos = new JSONArray();
        for (int i = 0; i < choices.length(); i++) {
            JSONObject c = choices.getJSONObject(i);
            if (c.optString("title").length() > 0 && !c.optString("key").equals("region_server")) {
                external.put(c.getString("title"), c.optString("value"));
                infos.put(new JSONObject().put("key", c.getString("title")).put("value", c.optString("value")));
            }
        }
        return new JSONObject()
                .put("pjno", o.pjNo).put("orderno", o.orderNo).put("game", o.game).put("game_category", o.gameCategory)
                .put("game_os", "").put("title", o.title).put("state", o.state)
                .put("buyer_uuid", o.buyerUuid).put("buyer_region", o.region).put("buyer_server", o.server)
                .put("worker_level", "").put("finish", o.finish)
                .put("pd_dd_end_time", Orders.format().format(new Date(System.currentTimeMillis() + o.finish * 3600_000L)))
                .put("price", Orders.money(o.price)).put("raw_price", Orders.money(o.price)).put("ext_price", 0)
                .put("is_game_limit", 0).put("my_paodan", o.buyerUuid.equals(uuid) ? 1 : 0)
                .put("deposit_ddsafe", Orders.money(o.depositDdsafe)).put("deposit_complete", Orders.money(o.depositComplete))
                .put("content", "").put("require", o.require).put("create_date", o.createDate)
                .put("jiedan_uuid", o.workerUuid).put("jiedan_date", o.takeTime)
                .put("external_info", external).put("dd_infos", infos).put("dditems", new JSONArray());
    }
}
