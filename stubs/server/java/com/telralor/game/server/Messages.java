package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages and support: the platform's system messages to a user, feedback (/user/user_suggest). The mall notices,
 * the customer-service contacts, the QQ group and the help files are data files (stubs/server/data/message,
 * common, appqq, help).
 */
public class Messages {

    public static class SystemMessage {
        public String msgId;
        public String uuid;
        public String title;
        public String message;
        public String createDate;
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
                    items.put(new JSONObject().put("msg_id", m.msgId).put("title", m.title)
                            .put("message", m.message).put("createdate", m.createDate));
                    m.read = true;
                }
            }
            return new JSONObject().put("items", items);
        });

        // the worker's conversations about his orders (none until orders exist), and his unread system messages
        server.register("/message/get_msg_users_by_seller", r -> {
            User u = r.user();
            return new JSONObject().put("items", new JSONArray()).put("system_msg_cnt", unreadSystemMessages(state, u));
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
        m.msgId = state.nextId("M");
        m.uuid = u.uuid;
        m.title = title;
        m.message = message;
        m.createDate = Benefits.now();
        state.systemMessages.add(m);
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
