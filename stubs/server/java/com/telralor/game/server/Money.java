package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The user's money: what /money/get_money2 shows (balance, commodity deposit, and what the user's orders hold), the
 * bills (the ledger, one list per kind), moves between balance and commodity deposit, withdrawals to a bank card,
 * WeChat or Alipay account, those accounts, and the seller shop application.
 * The bank catalog (/bank/get_bank_list) and the withdrawal notice (/money/check_time_can_take_money) are data files.
 */
public class Money {
    static final String KIND_BANK = "bank";
    static final String KIND_WX = "wx";
    static final String KIND_ALIPAY = "alipay";

    /** An account to withdraw to: a bank card, or a WeChat / Alipay account (card_no = the account). */
    public static class Account {
        public int userBankId;
        public String kind;
        public int bankId;
        public String bankName = "";
        public String bankImg = "";
        public String cardNo = "";
        public String realName = "";
        public String sheng = "";
        public String xian = "";
        public String address = "";
        public boolean isDefault;
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        // ---------------- balance and deposit ----------------
        server.register("/money/balance_to_commodity_deposit", r -> {
            User u = r.user();
            float amount = transferAmount(r, u.balance, "可提现余额不足");
            u.balance -= amount;
            u.availableDeposit += amount;
            return info(state, u);
        });

        server.register("/money/commodity_deposit_to_balance", r -> {
            User u = r.user();
            float amount = transferAmount(r, u.availableDeposit, "可用商品保证金不足");
            u.availableDeposit -= amount;
            u.balance += amount;
            return info(state, u);
        });

        // ---------------- bills ----------------
        server.register("/money/get_recharge_list", r -> bills(state, r.user(), "recharge"));
        server.register("/money/get_withdraw_list", r -> bills(state, r.user(), "withdraw"));
        server.register("/money/get_buy_list", r -> bills(state, r.user(), "buy"));
        server.register("/money/get_sell_list", r -> bills(state, r.user(), "sell"));
        server.register("/money/get_refund_list", r -> bills(state, r.user(), "refund"));

        server.register("/money/get_transit_orders", r -> {
            JSONArray items = new JSONArray();
            for (Orders.Order o : openOrders(state, r.user())) {
                items.put(new JSONObject().put("orderno", o.orderNo).put("title", o.title).put("transit", Orders.money(o.price)));
            }
            return new JSONObject().put("items", items);
        });

        server.register("/money/get_used_deposit_orders", r -> {
            JSONArray items = new JSONArray();
            for (Orders.Order o : openOrders(state, r.user())) {
                items.put(new JSONObject().put("orderno", o.orderNo).put("title", o.title)
                        .put("seller_used_deposit", Orders.money(Hall.deposits(o))).put("subcontract_used_deposit", Orders.money(0)));
            }
            return new JSONObject().put("items", items);
        });

        server.register("/money/get_mall_deposit_orders", r -> {
            User u = r.user();
            JSONArray items = new JSONArray();
            for (Payments.LedgerEntry e : state.ledger) {
                if (e.uuid.equals(u.uuid) && e.kind.equals("mall_deposit")) {
                    items.put(new JSONObject().put("orderno", e.orderNo).put("mall_deposit", Orders.money(e.amount)));
                }
            }
            return new JSONObject().put("items", items);
        });

        // ---------------- withdraw ----------------
        server.register("/money/user_take_money_ex", r -> {
            User u = r.user();
            Account account = account(u, r.getInt("user_bank_id"));
            if (account == null) {
                throw new ReplacementServer.Failure("请选择提现账户");
            }
            if (u.tradePasswordSign.length() == 0) {
                throw new ReplacementServer.Failure("请先设置提现密码");
            }
            if (!u.tradePasswordSign.equals(r.get("tradepassword"))) {
                throw new ReplacementServer.Failure("提现密码错误");
            }
            float amount = r.getFloat("amount");
            if (amount <= 0) {
                throw new ReplacementServer.Failure("请输入提现金额");
            }
            if (amount > u.balance) {
                throw new ReplacementServer.Failure("提现金额超过可提现余额");
            }
            u.balance -= amount;
            Payments.LedgerEntry e = Payments.ledger(state, u, "withdraw", "", amount);
            e.state = 0;
            return new JSONObject().put("amount", Orders.money(amount)).put("fees", Orders.money(0));
        });

        // ---------------- accounts to withdraw to ----------------
        server.register("/bank/get_user_bank_list", r -> {
            JSONArray items = new JSONArray();
            for (Account a : r.user().accounts) {
                if (a.kind.equals(KIND_BANK)) {
                    items.put(accountJson(a));
                }
            }
            return new JSONObject().put("items", items);
        });

        server.register("/bank/add_user_bank", r -> {
            User u = r.user();
            JSONObject bank = bank(r.getInt("bank_id"));
            Account a = new Account();
            a.kind = KIND_BANK;
            a.realName = r.require("real_name", "请输入持卡人姓名");
            a.cardNo = r.require("card_no", "请输入银行卡号");
            a.sheng = r.require("sheng", "请输入开户省份");
            a.xian = r.get("xian");
            a.address = r.require("address", "请填写开户地址");
            a.bankId = bank.getInt("bank_id");
            a.bankName = bank.getString("bank_name");
            a.bankImg = bank.optString("bank_img");
            for (Account each : u.accounts) {
                if (each.kind.equals(KIND_BANK) && each.cardNo.equals(a.cardNo)) {
                    throw new ReplacementServer.Failure("该银行卡已添加");
                }
            }
            a.isDefault = account(u, KIND_BANK) == null;
            a.userBankId = Integer.parseInt(state.nextId(""));
            u.accounts.add(a);
            return new JSONObject().put("msg", "添加成功");
        });

        server.register("/bank/get_user_wx", r -> otherAccount(r.user(), KIND_WX));
        server.register("/bank/get_user_alipay", r -> otherAccount(r.user(), KIND_ALIPAY));
        server.register("/bank/add_user_wx", r -> setOtherAccount(state, r, KIND_WX, "微信"));
        server.register("/bank/add_user_alipay", r -> setOtherAccount(state, r, KIND_ALIPAY, "支付宝"));

        // ---------------- seller shop ----------------
        server.register("/mall/apply_open_shop", r -> {
            User u = r.user();
            if (sellerLevel(u) == 0) {
                throw new ReplacementServer.Failure("请先完善取现信息");
            }
            String name = r.get("shop_name");
            String desc = r.get("shop_desc");
            if (name.length() < 3) {
                throw new ReplacementServer.Failure("商铺名称不能小于3个字符");
            }
            if (desc.length() < 10) {
                throw new ReplacementServer.Failure("商铺简介不能少于10个字符");
            }
            u.shopName = name;
            u.shopDesc = desc;
            return new JSONObject().put("msg", "开店申请已提交");
        });
    }

    /**
     * What the money pages show: balance, commodity deposit, what the user's open orders and mall hold, and the
     * promotion income (Promotions).
     */
    static JSONObject info(State state, User u) throws Exception {
        float transit = 0;
        float usedDeposit = 0;
        for (Orders.Order o : openOrders(state, u)) {
            transit += o.price;
            usedDeposit += Hall.deposits(o);
        }
        float mallDeposit = 0;
        for (Payments.LedgerEntry e : state.ledger) {
            if (e.uuid.equals(u.uuid) && e.kind.equals("mall_deposit")) {
                mallDeposit += e.amount;
            }
        }
        return new JSONObject()
                .put("balance", Orders.money(u.balance))
                .put("transit", Orders.money(transit))
                .put("available_deposit", Orders.money(u.availableDeposit))
                .put("used_deposit", Orders.money(usedDeposit))
                .put("mall_deposit", Orders.money(mallDeposit))
                .put("tg_income", Orders.money(Promotions.income(state, u)));
    }

    /** 1 once the user gave the withdraw information (real name and ID card), else 0. */
    static int sellerLevel(User u) {
        String realName = u.profile.get("real_name");
        String idcard = u.profile.get("idcard");
        return realName != null && realName.length() > 0 && idcard != null && idcard.length() > 0 ? 1 : 0;
    }

    /**
     * The orders the user took and has not finished (paid or delivered): their price is on the way to the user and
     * their deposits are held (taken from the balance when the order was taken, see Hall).
     */
    private static List<Orders.Order> openOrders(State state, User u) {
        List<Orders.Order> open = new ArrayList<Orders.Order>();
        for (Orders.Order o : state.orders) {
            if (o.workerUuid.equals(u.uuid) && (o.state == Orders.STATE_PAID || o.state == Orders.STATE_DELIVERED)) {
                open.add(o);
            }
        }
        return open;
    }

    private static float transferAmount(ReplacementServer.Request r, float available, String tooMuch) {
        float amount = r.getFloat("amount");
        if (amount < 1) {
            throw new ReplacementServer.Failure("请输入转账金额");
        }
        if (amount > available) {
            throw new ReplacementServer.Failure(tooMuch);
        }
        return amount;
    }

    /** One bill list: the user's ledger entries of a kind, newest first, and their total. */
    private static JSONObject bills(State state, User u, String kind) throws Exception {
        JSONArray items = new JSONArray();
        float total = 0;
        for (int i = state.ledger.size() - 1; i >= 0; i--) {
            Payments.LedgerEntry e = state.ledger.get(i);
            if (!e.uuid.equals(u.uuid) || !e.kind.equals(kind)) {
                continue;
            }
            JSONObject item = new JSONObject().put("time", Workers.time(e.time)).put("amount", Orders.money(e.amount))
                    .put("orderno", e.orderNo);
            Orders.Order o = null;
            try {
                o = Orders.order(state, e.orderNo);
            } catch (ReplacementServer.Failure notAnOrder) {
                // a payment of something else (a deposit, a recharge)
            }
            if (kind.equals("withdraw")) {
                item.put("state", e.state).put("is_back", 0).put("fail_reason", "");
            } else if (kind.equals("buy") && o != null) {
                item.put("type", 1);
            } else if (kind.equals("refund")) {
                boolean buyer = o == null || o.buyerUuid.equals(u.uuid);
                item.put("order_role", buyer ? "buyer" : "seller")
                        .put("real_refund_money_to_buyer", Orders.money(buyer ? e.amount : 0))
                        .put("real_refund_money_to_seller", Orders.money(buyer ? 0 : e.amount))
                        .put("indemnity_money", Orders.money(0));
            }
            items.put(item);
            total += e.amount;
        }
        return new JSONObject().put("items", items).put("total", Orders.money(total));
    }

    private static Account account(User u, int userBankId) {
        for (Account a : u.accounts) {
            if (a.userBankId == userBankId) {
                return a;
            }
        }
        return null;
    }

    private static Account account(User u, String kind) {
        for (Account a : u.accounts) {
            if (a.kind.equals(kind)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject otherAccount(User u, String kind) throws Exception {
        Account a = account(u, kind);
        if (a == null) {
            throw new ReplacementServer.Failure(kind.equals(KIND_WX) ? "还没有微信信息" : "还没有支付宝信息");
        }
        return accountJson(a);
    }

    /** Sets the user's one WeChat / Alipay account (a new one, or the one named by user_bank_id). */
    private static JSONObject setOtherAccount(State state, ReplacementServer.Request r, String kind, String name)
            throws Exception {
        User u = r.user();
        Account a = account(u, kind);
        if (a == null) {
            a = new Account();
            a.kind = kind;
            a.bankName = name;
            a.userBankId = Integer.parseInt(state.nextId(""));
            u.accounts.add(a);
        }
        a.cardNo = r.require("account", "账号不能为空");
        a.realName = r.get("account_name");
        return accountJson(a);
    }

    private static JSONObject accountJson(Account a) throws Exception {
        return new JSONObject().put("user_bank_id", a.userBankId).put("bank_id", a.bankId).put("card_no", a.cardNo)
                .put("bank_name", a.bankName).put("bank_img", a.bankImg).put("real_name", a.realName)
                .put("is_default", a.isDefault ? 1 : 0);
    }

    /** a bank of the catalog (the data file /bank/get_bank_list) */
    private static JSONObject bank(int bankId) throws Exception {
        InputStream in = Money.class.getResourceAsStream("/server/bank/get_bank_list");
        JSONArray banks;
        try (Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            banks = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("items");
        }
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getInt("bank_id") == bankId) {
                return banks.getJSONObject(i);
            }
        }
        throw new ReplacementServer.Failure("请选择开户银行");
    }
}
