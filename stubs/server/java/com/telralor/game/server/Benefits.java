package com.telralor.game.server;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Benefits ("我收到的红包"): red packets a user received. The app's registration shows a "注册红包" (RegisterFragment,
 * RedPacketPopup), so every new account gets one from the platform; the amount shows once it is claimed, and claiming
 * puts it on the balance, once.
 */
public class Benefits {
    static final String REGISTER_TITLE = "注册红包";
    static final String PLATFORM_NAME = "代练通";
    static final float REGISTER_AMOUNT = 5.0f;

    public static class Benefit {
        public String benefitNo;
        public String uuid;
        public String orderNo = "";
        public String title;
        public float amount;
        public String sendName;
        public String msg;
        public String createDate;
        /** 0 waiting to be claimed, 1 claimed */
        public int state;
    }

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.register("/benefit/get_receive_benefits", r -> {
            User u = r.user();
            JSONArray items = new JSONArray();
            float claimed = 0;
            for (Benefit b : state.benefits) {
                if (!b.uuid.equals(u.uuid)) {
                    continue;
                }
                items.put(new JSONObject().put("benefit_no", b.benefitNo).put("orderno", b.orderNo)
                        .put("title", b.title).put("amount", b.state == 1 ? b.amount : 0).put("send_name", b.sendName)
                        .put("msg", b.msg).put("createdate", b.createDate).put("state", b.state));
                if (b.state == 1) {
                    claimed += b.amount;
                }
            }
            return new JSONObject().put("items", items).put("total_claim", claimed);
        });

        server.register("/benefit/claim_receive_benefit", r -> {
            User u = r.user();
            String no = r.require("benefit_no", "红包不存在");
            for (Benefit b : state.benefits) {
                if (b.benefitNo.equals(no) && b.uuid.equals(u.uuid)) {
                    if (b.state == 1) {
                        throw new ReplacementServer.Failure("红包已经领取过了");
                    }
                    b.state = 1;
                    u.balance += b.amount;
                    return new JSONObject().put("amount", b.amount).put("msg", "领取成功");
                }
            }
            throw new ReplacementServer.Failure("红包不存在");
        });
    }

    /** the platform's red packet for a new account, announced by a system message */
    static void giveRegisterPacket(State state, User u) {
        Benefit b = new Benefit();
        b.benefitNo = state.nextId("B");
        b.uuid = u.uuid;
        b.title = REGISTER_TITLE;
        b.amount = REGISTER_AMOUNT;
        b.sendName = PLATFORM_NAME;
        b.msg = "欢迎加入代练通, 送您一个注册红包";
        b.createDate = Orders.now();
        state.benefits.add(b);
        Messages.systemMessage(state, u, "您收到一个注册红包", "请到\"我的福利\"中领取");
    }

    /** red packets not yet claimed (the "Mine" page's badge) */
    static int unclaimed(State state, User u) {
        int n = 0;
        for (Benefit b : state.benefits) {
            if (b.uuid.equals(u.uuid) && b.state == 0) {
                n++;
            }
        }
        return n;
    }
}
