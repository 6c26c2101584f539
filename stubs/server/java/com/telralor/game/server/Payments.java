package com.telralor.game.server;

import org.json.JSONObject;

/**
 * Pay orders and money: /money/get_money2, /pay/get_pay_no. Paying by balance (or commodity deposit) is done at
 * once; an outside payment (UnionPay, Alipay, WeChat) stays unpaid until its provider reports it, which here is
 * only a test's own call to {@link #complete(ReplacementServer, String)}.
 */
public class Payments {
    /** pay purpose ("type") of a recharge (PayConstants.pageSize in the app) */
    static final int TYPE_RECHARGE = 2;
    /** pay purpose of a posted order, its price raise or price difference (PayConstants.defaultRole) */
    static final int TYPE_ORDER = 1;

    /** A pay order. */
    public static class Payment {
        public String payNo;
        public String uuid;
        public String orderNo;
        public String payment;
        public String subPayment;
        public float amount;
        public int type;
        /** the take-limit level a promote payment buys (target_jd_level) */
        public String targetLevel = "";
        public boolean paid;
    }

    /** A money movement of a user: recharge, buy (paid from balance or deposit) ... */
    public static class LedgerEntry {
        public String uuid;
        public String kind;
        public String orderNo;
        public float amount;
        public long time;
        /** a withdrawal's state (0 waiting to be paid out) */
        public int state;
    }

    static void install(final ReplacementServer server) {
        server.register("/money/get_money2", r -> Money.info(server.state, r.user()));

        server.register("/pay/get_pay_no", r -> {
            User u = r.user();
            State state = server.state;
            Payment p = new Payment();
            p.payNo = state.nextId("P");
            p.uuid = u.uuid;
            p.orderNo = r.get("orderno").length() > 0 ? r.get("orderno") : p.payNo;
            p.payment = r.get("payment");
            p.subPayment = r.get("sub_payment");
            p.amount = r.getFloat("amount");
            p.type = r.getInt("type");
            p.targetLevel = r.get("target_jd_level");
            if (p.amount <= 0) {
                throw new ReplacementServer.Failure("金额错误");
            }
            Workers.checkPayment(u, p);
            JSONObject answer = new JSONObject().put("payno", p.payNo).put("orderno", p.orderNo);
            switch (p.payment) {
                case "balancepay":
                    if (u.balance < p.amount) {
                        throw new ReplacementServer.Failure("余额不足");
                    }
                    u.balance -= p.amount;
                    break;
                case "depositpay":
                    if (u.availableDeposit < p.amount) {
                        throw new ReplacementServer.Failure("商品保证金不足");
                    }
                    u.availableDeposit -= p.amount;
                    break;
                case "upay":
                    break;
                case "alipay":
                    answer.put("alipay_url", "out_trade_no=" + p.payNo + "&total_amount=" + Orders.money(p.amount));
                    break;
                case "wxpay":
                    answer.put("appid", "YOUR_WX_APP_ID").put("partnerid", "1000000001")
                            .put("prepayid", "wx" + p.payNo).put("package", "Sign=WXPay")
                            .put("noncestr", p.payNo).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("sign", Accounts.md5(p.payNo));
                    break;
                default:
                    throw new ReplacementServer.Failure("不支持的支付方式");
            }
            state.payments.add(p);
            if (p.payment.equals("balancepay") || p.payment.equals("depositpay")) {
                paid(state, u, p);
            }
            return answer;
        });
    }

    /** The outside payment's provider reports the pay order paid (a test's own call). */
    public static void complete(ReplacementServer server, String payNo) {
        synchronized (server.state) {
            for (Payment p : server.state.payments) {
                if (p.payNo.equals(payNo) && !p.paid) {
                    User u = server.state.userByUuid(p.uuid);
                    // the balance (or deposit) chosen beside the outside payment pays all it holds: what is
                    // bought gets both parts
                    if ("balancepay".equals(p.subPayment)) {
                        p.amount += u.balance;
                        u.balance = 0;
                    } else if ("depositpay".equals(p.subPayment)) {
                        p.amount += u.availableDeposit;
                        u.availableDeposit = 0;
                    }
                    paid(server.state, u, p);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no unpaid pay order " + payNo);
    }

    private static void paid(State state, User u, Payment p) {
        p.paid = true;
        if (p.type == TYPE_RECHARGE) {
            u.balance += p.amount;
            ledger(state, u, "recharge", p.orderNo, p.amount);
        } else {
            ledger(state, u, "buy", p.orderNo, p.amount);
            Workers.paid(u, p);
            if (p.type == TYPE_ORDER) {
                Orders.paid(state, u, p.orderNo, p.amount);
            }
        }
    }

    static LedgerEntry ledger(State state, User u, String kind, String orderNo, float amount) {
        LedgerEntry e = new LedgerEntry();
        e.uuid = u.uuid;
        e.kind = kind;
        e.orderNo = orderNo;
        e.amount = amount;
        e.time = System.currentTimeMillis();
        state.ledger.add(e);
        return e;
    }
}
