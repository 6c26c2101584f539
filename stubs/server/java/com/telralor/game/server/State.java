package com.telralor.game.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement server's whole state, in memory. Each area keeps its collections here so that
 * one request can see what another one built; clear() starts over.
 */
public class State {
    /** users by accid (md5 of the phone number) */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** verification codes sent, by phone + ":" + type */
    public final Map<String, String> vcodes = new LinkedHashMap<String, String>();
    /** order chat messages, the platform's system messages to users, feedback sent, red packets received */
    public final List<Messages.OrderMessage> orderMessages = new ArrayList<Messages.OrderMessage>();
    public final List<Messages.SystemMessage> systemMessages = new ArrayList<Messages.SystemMessage>();
    public final List<Messages.Suggestion> suggestions = new ArrayList<Messages.Suggestion>();
    public final List<Benefits.Benefit> benefits = new ArrayList<Benefits.Benefit>();
    /** power-levelling orders, oldest first */
    public final List<Orders.Order> orders = new ArrayList<Orders.Order>();
    /** workers each buyer has shut out, by buyer uuid */
    public final Map<String, Set<String>> blacklists = new LinkedHashMap<String, Set<String>>();
    /** pay orders (/pay/get_pay_no) */
    public final List<Payments.Payment> payments = new ArrayList<Payments.Payment>();
    /** money movements of the users */
    public final List<Payments.LedgerEntry> ledger = new ArrayList<Payments.LedgerEntry>();
    /** the worker's side of the orders, by order number */
    public final Map<String, OrderWork.Work> orderWork = new LinkedHashMap<String, OrderWork.Work>();
    private int ids = 1000;

    public synchronized String nextId(String prefix) {
        return prefix + (++ids);
    }

    public User userByUuid(String uuid) {
        for (User u : users.values()) {
            if (u.uuid.equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    public Set<String> blacklist(String buyerUuid) {
        if (!blacklists.containsKey(buyerUuid)) {
            blacklists.put(buyerUuid, new LinkedHashSet<String>());
        }
        return blacklists.get(buyerUuid);
    }

    public synchronized void clear() {
        users.clear();
        vcodes.clear();
        orderMessages.clear();
        systemMessages.clear();
        suggestions.clear();
        benefits.clear();
        orders.clear();
        blacklists.clear();
        payments.clear();
        ledger.clear();
        orderWork.clear();
        ids = 1000;
    }
}
