package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages and support: the order chat between an order's buyer and its worker, the platform's system messages to
 * a user, feedback (/user/user_suggest). The mall notices, the customer-service contacts, the QQ group and the help
 * files are data files (stubs/server/data/message, common, appqq, help).
 */
public class Messages {

    public static class SystemMessage {
        public String uuid;
        public String title;
        public String message;
        public boolean read;
    }

    /** A message left on an order by its buyer or its worker for the other one. */
    public static class OrderMessage {
        public String msgId;
        public String orderNo;
        public String sendUuid;
        public String receiveUuid;
        public String content;
        public String sendTime;
        public boolean read;
    }

    public static class Suggestion {
        public String uuid;
        public String msg;
        public String phone;
        public String qq;
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        // the user's system messages, newest first; reading them marks them read
        server.register("/message/system_message", r -> {
            User u = r.user();
            JSONArray items = new JSONArray();
            for (int i = state.systemMessages.size() - 1; i >= 0; i--) {
                SystemMessage m = state.systemMessages.get(i);
                if (m.uuid.equals(u.uuid)) {
                    items.put(new JSONObject().put("title", m.title).put("message", m.message));
                    m.read = true;
                }
            }
            return new JSONObject().put("items", items);
        });

        // ---------------- order chat: the buyer and the worker of an order leave each other messages ----------------
        server.register("/message/send_order_msg_by_seller", r -> {
            User u = r.user();
            Orders.Order o = Orders.party(state, r);
            OrderMessage m = new OrderMessage();
            m.msgId = state.nextId("M");
            m.orderNo = o.orderNo;
            m.sendUuid = u.uuid;
            m.receiveUuid = u.uuid.equals(o.buyerUuid) ? o.workerUuid : o.buyerUuid;
            if (m.receiveUuid.length() == 0) {
                throw new ReplacementServer.Failure("订单还没有打手接单");
            }
            m.content = r.require("msg_content", "请输入留言内容");
            m.sendTime = Orders.now();
            state.orderMessages.add(m);
            return new JSONObject().put("msg", "留言成功");
        });

        // the messages of an order, oldest first; send_type 2 = sent by the asker, 1 = by the other side
        server.register("/message/get_order_msg_by_seller", r -> {
            User u = r.user();
            Orders.Order o = Orders.party(state, r);
            JSONArray items = new JSONArray();
            for (OrderMessage m : state.orderMessages) {
                if (!m.orderNo.equals(o.orderNo)) {
                    continue;
                }
                items.put(new JSONObject().put("msg_id", m.msgId).put("msg_content", m.content)
                        .put("send_type", m.sendUuid.equals(u.uuid) ? "2" : "1").put("send_time", m.sendTime)
                        .put("send_uuid", m.sendUuid).put("receive_uuid", m.receiveUuid));
                if (m.receiveUuid.equals(u.uuid)) {
                    m.read = true;
                }
            }
            return new JSONObject().put("items", items);
        });

        // the worker's conversations: his orders that have messages, with the count of unread ones
        server.register("/message/get_msg_users_by_seller", r -> {
            User u = r.user();
            JSONArray items = new JSONArray();
            for (Orders.Order o : state.orders) {
                if (!o.workerUuid.equals(u.uuid)) {
                    continue;
                }
                int count = 0;
                int unread = 0;
                for (OrderMessage m : state.orderMessages) {
                    if (m.orderNo.equals(o.orderNo)) {
                        count++;
                        if (m.receiveUuid.equals(u.uuid) && !m.read) {
                            unread++;
                        }
                    }
                }
                if (count > 0) {
                    items.put(new JSONObject().put("orderno", o.orderNo).put("title", o.title)
                            .put("msg_seller_new_cnt", unread).put("seller", u.nickname).put("buyer_uuid", o.buyerUuid));
                }
            }
            return new JSONObject().put("items", items).put("system_msg_cnt", unreadSystemMessages(state, u));
        });

        server.register("/user/user_suggest", r -> {
            User u = r.user();
            Suggestion s = new Suggestion();
            s.uuid = u.uuid;
            s.msg = r.require("msg", "请输入反馈内容");
            s.phone = r.get("phone");
            s.qq = r.get("qq");
            state.suggestions.add(s);
            return new JSONObject().put("msg", "提交成功");
        });
    }

    static void systemMessage(State state, User u, String title, String message) {
        SystemMessage m = new SystemMessage();
        m.uuid = u.uuid;
        m.title = title;
        m.message = message;
        state.systemMessages.add(m);
    }

    /** unread messages for the user: system messages and order messages (the "Mine" page's badge) */
    static int unread(State state, User u) {
        int n = unreadSystemMessages(state, u);
        for (OrderMessage m : state.orderMessages) {
            if (m.receiveUuid.equals(u.uuid) && !m.read) {
                n++;
            }
        }
        return n;
    }

    static int unreadSystemMessages(State state, User u) {
        int n = 0;
        for (SystemMessage m : state.systemMessages) {
            if (m.uuid.equals(u.uuid) && !m.read) {
                n++;
            }
        }
        return n;
    }
}
