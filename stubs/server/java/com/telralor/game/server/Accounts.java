package com.telralor.game.server;

import org.json.JSONObject;

import java.security.MessageDigest;

/** Log in and sessions. */
public class Accounts {

    static void install(final ReplacementServer server) {
        server.register("/user/login", r -> {
            User u = server.state.users.get(r.get("accid"));
            if (u == null) {
                throw new ReplacementServer.Failure("账号不存在");
            }
            if (!u.passwordSign.equals(r.get("password"))) {
                throw new ReplacementServer.Failure("密码错误");
            }
            u.sid = server.state.nextId("S");
            return userJson(u).put("sid", u.sid);
        });
    }

    static JSONObject userJson(User u) throws Exception {
        return new JSONObject()
                .put("uuid", u.uuid)
                .put("phone", u.phone)
                .put("nickname", u.nickname)
                .put("verify_state", u.verifyState);
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
