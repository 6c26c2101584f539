package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The worker's side of the orders ({@link Orders.Order}): the lists of the orders a worker took, was dispatched or
 * was handed on, accepting a dispatched order, carrying it out step by step (first picture, logging into the
 * buyer's account, live stream, progress, game screenshots), the worker's exceptions, refunds the worker applies
 * for or answers, a discount, handing an order on to another user (subcontract) and the SMS reminders (the
 * messages between buyer and worker about an order are in {@link Messages}).
 * <p>
 * What a worker sees of an order is {@link Orders#detail} plus the worker's fields ({@link #workerView}): an order
 * with a refund pending is in the refund state (99) for the worker, and "dd_exception_new" counts the open
 * exceptions. The back office's dispatching of an order to a worker is not rebuilt: {@link #dispatch} is a test's
 * own call, as the pay providers' reports are.
 */
public class OrderWork {
    /** the worker-side state of an order in the refund tab */
    static final int STATE_REFUND = 99;
    /** price of one point the worker asks the buyer to make up (补分加价) */
    static final float POINT_PRICE = 1f;
    /** the screenshots an order asks of the worker: key and title */
    static final String[][] SCREENSHOTS = {{"start", "接单时的段位截图"}, {"finish", "完成时的段位截图"}};
    static final String SMS_SALT = "SMS_SIGN_SALT_PLACEHOLDER";

    /** The worker's side of one order. */
    public static class Work {
        /** the worker the back office dispatched the order to, until he accepts it */
        public String dispatchedTo = "";
        /** 0 the worker has not yet logged into the buyer's account, 1 he has */
        public int uphao;
        public String zhiboPlatform = "";
        public String zhiboNumber = "";
        /** percent done (/status/update_status) */
        public float progress;
        /** the discount the worker gave the buyer (once) */
        public float adjustPrice;
        // the worker's refund application
        public String refundGroup = "";
        public String refundApplyTime = "";
        public int requireIndemnity;
        /** the percent done the application sent (dd_percent): the worker's share of the price */
        public int refundPercent;
        // handed on to another user: 0 none, 1 waiting for him, 2 accepted, 3 refused
        public String subcontractUuid = "";
        public int subcontractState;
        public float subcontractIncome;
        public float subcontractDepositDdsafe;
        public float subcontractDepositComplete;
        public String subcontractTime = "";
        /** screenshots by key: their urls */
        public final Map<String, String> screenshots = new LinkedHashMap<String, String>();
        /** SMS reminder types sent to the buyer */
        public final Set<Integer> smsSent = new LinkedHashSet<Integer>();
    }

    /** A refund application (the buyer's or the worker's) on a taken order: its group, time, percent done. */
    static void applied(State state, Orders.Order o, ReplacementServer.Request r) {
        Work w = work(state, o);
        w.refundGroup = r.get("group");
        w.requireIndemnity = r.getInt("require_indemnity");
        w.refundPercent = r.getInt("dd_percent");
        w.refundApplyTime = Orders.now();
    }

    /** The worker's share of the price when the refund is carried out: the percent done the application sent. */
    static float workerShare(State state, Orders.Order o) {
        Work w = state.orderWork.get(o.orderNo);
        return w == null ? 0 : o.price * w.refundPercent / 100;
    }

    static Work work(State state, Orders.Order o) {
        Work w = state.orderWork.get(o.orderNo);
        if (w == null) {
            w = new Work();
            state.orderWork.put(o.orderNo, w);
        }
        return w;
    }

    /** The back office dispatches a paid order nobody took to a worker, who may accept it (a test's own call). */
    public static void dispatch(ReplacementServer server, String orderNo, User worker) {
        synchronized (server.state) {
            Orders.Order o = Orders.order(server.state, orderNo);
            if (!Hall.open(o)) {
                throw new IllegalStateException("order " + orderNo + " can't be dispatched");
            }
            work(server.state, o).dispatchedTo = worker.uuid;
        }
    }

    /** Whether the user does the work of the order: its worker, or the user it was handed on to who accepted it. */
    static boolean works(State state, Orders.Order o, User u) {
        Work w = work(state, o);
        return o.workerUuid.equals(u.uuid) || (w.subcontractState == 2 && w.subcontractUuid.equals(u.uuid));
    }

    /** Whether the order is in the user's worker lists: taken, dispatched to him, or handed on to him. */
    static boolean seesAsWorker(State state, Orders.Order o, User u) {
        Work w = work(state, o);
        return o.workerUuid.equals(u.uuid) || (w.dispatchedTo.equals(u.uuid) && !o.taken())
                || ((w.subcontractState == 1 || w.subcontractState == 2) && w.subcontractUuid.equals(u.uuid));
    }

    /** /order/detail: the buyer's view for the buyer, the worker's view for the worker. */
    static JSONObject detail(State state, ReplacementServer.Request r) throws Exception {
        User u = r.user();
        Orders.Order o = Orders.order(state, r.get("orderno"));
        if (o.buyerUuid.equals(u.uuid)) {
            return Orders.detail(o);
        }
        if (!seesAsWorker(state, o, u)) {
            throw new ReplacementServer.Failure("订单不存在");
        }
        return workerView(state, o, u);
    }

    /** The order as the worker's order screens read it (ui.user.order.OrderInfo). */
    static JSONObject workerView(State state, Orders.Order o, User viewer) throws Exception {
        Work w = work(state, o);
        int open = o.openException() == null ? 0 : 1;
        int unread = 0;
        for (Messages.OrderMessage m : state.orderMessages) {
            if (m.orderNo.equals(o.orderNo) && !m.read && m.receiveUuid.equals(viewer.uuid)) {
                unread++;
            }
        }
        User sub = w.subcontractUuid.length() > 0 ? state.userByUuid(w.subcontractUuid) : null;
        return Orders.detail(o)
                .put("sale_type", 1).put("state", workerState(o)).put("dbno", o.orderNo).put("buyer_game", o.game)
                // the deposits are held from the balance when the worker takes the order (Hall, take_order)
                .put("is_seller_payed", 1)
                .put("confirm_state", o.progress.isEmpty() ? -1 : 0).put("progress", (int) w.progress)
                .put("seller_income", Orders.money(o.price)).put("adjust_price", Orders.money(w.adjustPrice))
                .put("dd_exception_cnt", o.exceptions.size()).put("dd_exception_new", open)
                .put("role_range_name", "分").put("role_range_discount", Orders.money(POINT_PRICE))
                .put("need_game_screenshot", 1).put("msg_seller_new_cnt", unread).put("dditems", new JSONArray())
                .put("money_to_balance_time", o.receiveTime).put("order_closetime", o.receiveTime)
                .put("deal_type", w.subcontractState == 0 ? 0 : 2).put("subcontract_uuid", w.subcontractUuid)
                .put("subcontract_state", w.subcontractState).put("subcontract_apply_time", w.subcontractTime)
                .put("subcontract_income", Orders.money(w.subcontractIncome))
                .put("subcontract_deposit_ddsafe", Orders.money(w.subcontractDepositDdsafe))
                .put("subcontract_deposit_complete", Orders.money(w.subcontractDepositComplete))
                .put("subcontract_userid", sub == null ? "" : sub.phone);
    }

    /** The order's state in the worker's lists: a paid order with a refund pending is in the refund state. */
    static int workerState(Orders.Order o) {
        return o.state == Orders.STATE_PAID && o.refundState == 1 ? STATE_REFUND : o.state;
    }

    /** An order in progress: paid, taken, no refund pending. */
    static void inProgress(Orders.Order o) {
        if (o.state != Orders.STATE_PAID || !o.taken() || o.refundState != 0) {
            throw new ReplacementServer.Failure("订单当前状态不能进行该操作");
        }
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        // ---------------- the worker's orders ----------------
        ReplacementServer.Endpoint list = r -> {
            User u = r.user();
            int wanted = r.getInt("state");
            JSONArray items = new JSONArray();
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                Orders.Order o = state.orders.get(i);
                if (!seesAsWorker(state, o, u)) {
                    continue;
                }
                JSONObject view = workerView(state, o, u);
                int s = view.getInt("state");
                if (s == wanted) {
                    items.put(view);
                }
            }
            return new JSONObject().put("items", items);
        };
        server.register("/order/list_worker_orders", list);
        server.register("/order/list_seller_orders", list);

        server.register("/order/take_order", r -> {
            User u = r.user();
            Orders.Order o = Orders.order(state, r.get("orderno"));
            Work w = work(state, o);
            if (!w.dispatchedTo.equals(u.uuid)) {
                throw new ReplacementServer.Failure("订单不存在");
            }
            if (!Hall.open(o)) {
                throw new ReplacementServer.Failure("订单已被接走或已关闭");
            }
            // as taking from the hall: the order's deposits are held from the worker's balance
            if (u.balance < Hall.deposits(o)) {
                throw new ReplacementServer.Failure("余额不足以支付接单保证金" + Orders.money(Hall.deposits(o)) + "元");
            }
            Hall.take(u, o);
            w.dispatchedTo = "";
            return new JSONObject().put("msg", "接单成功");
        });

        server.register("/user/get_user_detail_info_by_uuid", r -> {
            r.user();
            User other = state.userByUuid(r.get("uuid"));
            if (other == null) {
                throw new ReplacementServer.Failure("用户不存在");
            }
            return new JSONObject().put("nickname", other.nickname).put("userid", other.phone);
        });

        // ---------------- carrying it out ----------------
        server.register("/order/order_extra_dd_list", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            Work w = work(state, o);
            JSONObject uphao = new JSONObject().put("status", w.uphao).put("title", "上号")
                    .put("text", w.uphao == 0 ? "登录玩家账号前请先通知玩家" : "已通知玩家上号");
            JSONObject zhibo = new JSONObject().put("status", w.zhiboPlatform.length() > 0 ? 1 : 0)
                    .put("title", "直播").put("text", "直播代练过程")
                    .put("zhibo_platform", w.zhiboPlatform).put("zhibo_number", w.zhiboNumber);
            return new JSONObject().put("uphao", new JSONArray().put(uphao)).put("zhibo", new JSONArray().put(zhibo));
        });

        server.register("/order/start_uphao", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            work(state, o).uphao = 1;
            return new JSONObject().put("msg", "已通知玩家上号");
        });

        server.register("/order/start_zhibo", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            Work w = work(state, o);
            w.zhiboPlatform = r.require("zhibo_platform", "请选择直播平台");
            w.zhiboNumber = r.require("zhibo_number", "请输入直播房间号");
            return new JSONObject().put("msg", "已通知玩家直播上号");
        });

        server.register("/status/update_status", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            float progress = r.getFloat("progress");
            if (!(progress > 0 && progress <= 100)) {
                throw new ReplacementServer.Failure("进度有误");
            }
            work(state, o).progress = progress;
            return new JSONObject().put("msg", "进度已更新");
        });

        server.register("/attachment/get_pics_by_dbno", r -> {
            r.params.put("orderno", r.get("dbno"));
            Orders.Order o = Orders.party(state, r);
            JSONArray pics = new JSONArray();
            for (int i = 0; i < o.progress.size(); i++) {
                String url = o.progress.get(i).optString("dd_url_picture");
                if (url.length() > 0) {
                    pics.put(new JSONObject().put("pic_id", String.valueOf(i + 1)).put("pic_url", url));
                }
            }
            return new JSONObject().put("pics", pics);
        });

        server.register("/order/list_game_screenshot", r -> {
            Orders.Order o = Orders.party(state, r);
            Work w = work(state, o);
            JSONArray items = new JSONArray();
            for (String[] shot : SCREENSHOTS) {
                String url = w.screenshots.get(shot[0]);
                items.put(new JSONObject().put("pic_id", shot[0]).put("title", shot[1])
                        .put("screenshot_url", url == null ? "" : url));
            }
            return new JSONObject().put("items", items);
        });

        server.register("/order/upload_game_screenshot", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            if (o.state != Orders.STATE_PAID && o.state != Orders.STATE_DELIVERED) {
                throw new ReplacementServer.Failure("订单当前状态不能上传截图");
            }
            String key = r.get("pic_id");
            boolean known = false;
            for (String[] shot : SCREENSHOTS) {
                known |= shot[0].equals(key);
            }
            if (!known || r.files.isEmpty()) {
                throw new ReplacementServer.Failure("请上传截图");
            }
            String url = "";
            for (byte[] file : r.files.values()) {
                url = server.storeFile("screenshot.jpg", file);
            }
            work(state, o).screenshots.put(key, url);
            return new JSONObject().put("msg", "截图已上传");
        });

        server.register("/order/order_sms_tips", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            int type = r.getInt("type");
            if (!r.get("sign").equals(Accounts.md5(o.orderNo + type + SMS_SALT))) {
                throw new ReplacementServer.Failure("签名错误");
            }
            if (!work(state, o).smsSent.add(type)) {
                throw new ReplacementServer.Failure("短信已发送过");
            }
            return new JSONObject().put("msg", "短信已发送");
        });

        // ---------------- exceptions the worker raises ----------------
        server.register("/order_exception/get_login_code", r -> {
            Orders.Order o = Orders.party(state, r);
            String code = "";
            for (Orders.Exception e : o.exceptions) {
                if (e.type == Orders.EXCEPTION_LOGIN_CODE && e.loginCode.length() > 0) {
                    code = e.loginCode;
                }
            }
            return new JSONObject().put("login_code", code);
        });

        server.register("/order_exception/add_login_code", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            Orders.raise(state, o, Orders.EXCEPTION_LOGIN_CODE, "需要玩家提供登录验证码");
            return new JSONObject().put("msg", "已通知玩家提供验证码");
        });

        server.register("/Order_exception/add_password_error", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            Orders.raise(state, o, Orders.EXCEPTION_PASSWORD, "游戏密码错误");
            return new JSONObject().put("msg", "已通知玩家");
        });

        server.register("/Order_exception/add_chajia", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            int points = r.getInt("role_range");
            if (points <= 0) {
                throw new ReplacementServer.Failure("请填写需补的分数");
            }
            Orders.Exception e = Orders.raise(state, o, Orders.EXCEPTION_ADD_PRICE,
                    r.get("reason").length() > 0 ? r.get("reason") : "需补" + points + "分");
            e.chajia = points * POINT_PRICE;
            for (byte[] file : r.files.values()) {
                e.picture = server.storeFile("exception.jpg", file);
            }
            return new JSONObject().put("msg", "已通知玩家补差价");
        });

        server.register("/Order_exception/get_exception_count", r -> {
            Orders.Order o = Orders.party(state, r);
            return new JSONObject().put("dd_exception_cnt", o.exceptions.size())
                    .put("dd_exception_new", o.openException() == null ? 0 : 1);
        });

        // ---------------- refunds the worker applies for or answers ----------------
        server.register("/refund/seller_apply_refund", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            Work w = work(state, o);
            o.refundState = 1;
            o.refundApplyRole = "worker";
            o.refundReason = r.get("reason");
            r.require("group", "请选择退单原因");
            applied(state, o, r);
            return new JSONObject().put("msg", "退单申请已提交，等待玩家同意");
        });

        server.register("/refund/refund_detail", r -> {
            Orders.Order o = Orders.party(state, r);
            Work w = work(state, o);
            boolean byBuyer = "buyer".equals(o.refundApplyRole);
            boolean refunded = o.refundState == 2;
            float toWorker = workerShare(state, o);
            return new JSONObject()
                    .put("refund_state", refunded ? 4 : o.refundState)
                    .put("apply_role", byBuyer ? 1 : "worker".equals(o.refundApplyRole) ? 2 : 0)
                    .put("buyer_agree", byBuyer || refunded ? 1 : 0)
                    .put("seller_agree", !byBuyer || refunded ? 1 : 0)
                    .put("require_indemnity", w.requireIndemnity).put("applay_refund_time", w.refundApplyTime)
                    .put("group", w.refundGroup).put("refund_reason", o.refundReason)
                    .put("refund_money_to_buyer", Orders.money(o.price - toWorker))
                    .put("refund_money_to_seller", Orders.money(toWorker))
                    .put("real_refund_money_to_buyer", refunded ? Orders.money(o.price - toWorker) : "")
                    .put("real_refund_money_to_seller", refunded ? Orders.money(toWorker) : "")
                    .put("indemnity_money", Orders.money(0));
        });

        server.register("/refund/seller_agree_refund_status", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            if (o.refundState != 1 || !"buyer".equals(o.refundApplyRole)) {
                throw new ReplacementServer.Failure("没有待处理的退单申请");
            }
            if (r.getInt("agree_refund") == 2) {
                Orders.refund(state, o, state.userByUuid(o.buyerUuid));
            } else {
                o.refundState = 0;
            }
            return new JSONObject().put("msg", "已处理退单申请");
        });

        server.register("/refund/recover_refund_order", r -> {
            User u = r.user();
            Orders.Order o = Orders.party(state, r);
            boolean applicant = "buyer".equals(o.refundApplyRole) ? o.buyerUuid.equals(u.uuid) : works(state, o, u);
            if (o.refundState != 1 || !applicant) {
                throw new ReplacementServer.Failure("没有可撤销的退单申请");
            }
            o.refundState = 0;
            o.refundApplyRole = "";
            return new JSONObject().put("msg", "已撤销退单");
        });

        // ---------------- discount ----------------
        server.register("/Order/amount_discount", r -> {
            Orders.Order o = Orders.workerOrder(state, r);
            inProgress(o);
            Work w = work(state, o);
            if (w.adjustPrice != 0) {
                throw new ReplacementServer.Failure("订单只能优惠一次");
            }
            float discount = r.getFloat("adjust_price");
            if (discount <= 0 || discount >= o.price) {
                throw new ReplacementServer.Failure("优惠金额有误");
            }
            w.adjustPrice = discount;
            o.price -= discount;
            // the buyer paid the whole price already: the discount goes back to his balance
            User buyer = state.userByUuid(o.buyerUuid);
            buyer.balance += discount;
            Payments.ledger(state, buyer, "refund", o.orderNo, discount);
            return new JSONObject().put("msg", "优惠成功");
        });

        // ---------------- handing the order on to another user ----------------
        server.register("/studioMage/subcontract_order2", r -> {
            User u = r.user();
            Orders.Order o = Orders.order(state, r.get("orderno"));
            if (!o.workerUuid.equals(u.uuid)) {
                throw new ReplacementServer.Failure("不是您接的订单");
            }
            inProgress(o);
            Work w = work(state, o);
            if (w.subcontractState == 1 || w.subcontractState == 2) {
                throw new ReplacementServer.Failure("订单已外派");
            }
            User other = state.users.get(Accounts.md5(r.get("subcontractuserid")));
            if (other == null) {
                throw new ReplacementServer.Failure("外派的账号不存在");
            }
            if (other == u || other.uuid.equals(o.buyerUuid)) {
                throw new ReplacementServer.Failure("不能外派给该账号");
            }
            float income = r.getFloat("subcontract_income");
            if (income <= 0 || income > o.price) {
                throw new ReplacementServer.Failure("外派价格有误");
            }
            w.subcontractUuid = other.uuid;
            w.subcontractState = 1;
            w.subcontractIncome = income;
            w.subcontractDepositDdsafe = r.getFloat("subcontract_deposit_ddsafe");
            w.subcontractDepositComplete = r.getFloat("subcontract_deposit_complete");
            w.subcontractTime = Orders.now();
            return new JSONObject().put("msg", "外派申请成功");
        });

        server.register("/order/cancel_subcontract_order", r -> {
            User u = r.user();
            Orders.Order o = Orders.order(state, r.get("orderno"));
            Work w = work(state, o);
            if (!o.workerUuid.equals(u.uuid) || w.subcontractState == 0) {
                throw new ReplacementServer.Failure("订单没有外派");
            }
            w.subcontractState = 0;
            w.subcontractUuid = "";
            return new JSONObject().put("msg", "外派已取消");
        });

        server.register("/studioMage/accept_subcontract_order", r -> {
            User u = r.user();
            Orders.Order o = Orders.order(state, r.get("orderno"));
            Work w = work(state, o);
            if (w.subcontractState != 1 || !w.subcontractUuid.equals(u.uuid)) {
                throw new ReplacementServer.Failure("没有待确认的外派订单");
            }
            int accept = r.getInt("accept");
            if (accept != 2 && accept != 3) {
                throw new ReplacementServer.Failure("参数错误");
            }
            w.subcontractState = accept;
            return new JSONObject().put("msg", accept == 2 ? "已接受外派" : "已拒绝外派");
        });
    }
}
