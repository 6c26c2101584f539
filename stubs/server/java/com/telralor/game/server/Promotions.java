package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Promotion (tuiguang). A user who registers with a promoter's id (tuiguang_id: the id the promoter's QR code
 * carries, the phone on a register code, the uuid on a buy code) is that promoter's promoted user. Each order such a
 * user pays gives the promoter a share of the amount paid, written to the ledger as "tg_income"; the promoter
 * lists it by year and month (/tuiguang/list_tg_income_month) and by order within a month (list_tg_income_day),
 * and moves it to the balance (/money/tg_income_to_balance, ledger "tg_income_to_balance").
 */
public class Promotions {
    /** the promoter's share of what a promoted user pays for an order */
    static final float SHARE = 0.1f;
    static final String KIND_INCOME = "tg_income";
    static final String KIND_TO_BALANCE = "tg_income_to_balance";
    /** income state the day list shows: 2 = real income (the app reads real_income and close_time) */
    static final int STATE_REAL = 2;

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.register("/money/tg_income_to_balance", r -> {
            User u = r.user();
            int amount = r.getInt("amount");
            if (amount < 1 || amount > income(state, u)) {
                throw new ReplacementServer.Failure("转入金额超出可转的推广收入");
            }
            u.balance += amount;
            Payments.ledger(state, u, KIND_TO_BALANCE, "", amount);
            return new JSONObject()
                    .put("balance", Orders.money(u.balance))
                    .put("available_deposit", Orders.money(u.availableDeposit))
                    .put("tg_income", Orders.money(income(state, u)));
        });

        server.register("/tuiguang/list_tg_income_month", r -> {
            User u = r.user();
            Map<Integer, Float> years = new TreeMap<Integer, Float>();
            Map<Integer, Float> months = new TreeMap<Integer, Float>();
            for (Payments.LedgerEntry e : state.ledger) {
                if (e.uuid.equals(u.uuid) && e.kind.equals(KIND_INCOME)) {
                    Calendar c = calendar(e.time);
                    int year = c.get(Calendar.YEAR);
                    int month = year * 100 + c.get(Calendar.MONTH) + 1;
                    years.put(year, (years.containsKey(year) ? years.get(year) : 0) + e.amount);
                    months.put(month, (months.containsKey(month) ? months.get(month) : 0) + e.amount);
                }
            }
            JSONArray itemsYear = new JSONArray();
            for (Map.Entry<Integer, Float> y : years.entrySet()) {
                itemsYear.put(new JSONObject().put("year", y.getKey()).put("real_income", Orders.money(y.getValue())));
            }
            JSONArray itemsMonth = new JSONArray();
            for (Map.Entry<Integer, Float> m : months.entrySet()) {
                itemsMonth.put(new JSONObject().put("year", m.getKey() / 100).put("month", m.getKey() % 100)
                        .put("real_income", Orders.money(m.getValue())));
            }
            return new JSONObject().put("items_year", itemsYear).put("items_month", itemsMonth);
        });

        server.register("/tuiguang/list_tg_income_day", r -> {
            User u = r.user();
            int year = r.getInt("year");
            int month = r.getInt("month");
            JSONArray items = new JSONArray();
            for (Payments.LedgerEntry e : state.ledger) {
                Calendar c = calendar(e.time);
                if (e.uuid.equals(u.uuid) && e.kind.equals(KIND_INCOME)
                        && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                    items.put(new JSONObject().put("orderno", e.orderNo).put("state", STATE_REAL)
                            .put("real_income", Orders.money(e.amount)).put("close_time", Workers.time(e.time)));
                }
            }
            return new JSONObject().put("items", items);
        });
    }

    /** The uuid of the promoter a tuiguang_id names (phone or uuid), "" for none or an unknown one. */
    static String promoter(State state, String tuiguangId) {
        User byPhone = state.users.get(Accounts.md5(tuiguangId));
        if (byPhone != null) {
            return byPhone.uuid;
        }
        User byUuid = state.userByUuid(tuiguangId);
        return byUuid == null ? "" : byUuid.uuid;
    }

    /** A promoted user paid an order: the promoter's share goes to the promoter's ledger. */
    static void orderPaid(State state, User buyer, String orderNo, float amount) {
        User promoter = state.userByUuid(buyer.promoterUuid);
        if (promoter != null) {
            Payments.ledger(state, promoter, KIND_INCOME, orderNo, Math.round(amount * SHARE * 100) / 100f);
        }
    }

    /** The promotion income not yet moved to the balance. */
    static float income(State state, User u) {
        float income = 0;
        for (Payments.LedgerEntry e : state.ledger) {
            if (e.uuid.equals(u.uuid)) {
                if (e.kind.equals(KIND_INCOME)) {
                    income += e.amount;
                } else if (e.kind.equals(KIND_TO_BALANCE)) {
                    income -= e.amount;
                }
            }
        }
        return income;
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
