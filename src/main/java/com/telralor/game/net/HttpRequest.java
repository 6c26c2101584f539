/*
 * Extends NetworkRequest for the app's API. Before sending, dispatch copies the caller's
 * parameters, adds the logged-in user's token and session id, then the common parameters and
 * finally a signature. Failed requests are logged together with their URL. configure sets every
 * static host field from one server address. HttpCallback, isSuccess and getErrorMessage turn a
 * response body into JSON, a success flag (status equal to 1) and a message.
 */
package com.telralor.game.net;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.master.api.SignedApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务接口请求: 已登录时带上accid/sid, 加公共参数和签名后发出
 */
public class HttpRequest extends NetworkRequest {
    // 接口地址
    public static String baseUrl = "";
    // 静态文件 (服务器列表, 帮助文本)
    public static String STATIC_HOST = "";
    // 游戏资源和规则文件
    public static String resourceHost = "";
    // 图片
    public static String imageBaseUrl = "";
    // 网页
    public static String webBaseUrl = "";
    public static String PRIVACY_URL = "";
    public static String USER_AGREEMENT_URL = "";

    /**
     * 请求结果: 网络成功且status为1时ok为true, 失败时json仍带有服务器的msg
     */
    public static abstract class HttpCallback implements ItemCallback {
        @Override
        public void onItem(Object sender, String body, boolean success) {
            // json stays null on network failure or when the body does not parse, and ok is then
            // false.
            JSONObject json = null;
            if (success) {
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    json = null;
                }
            }
            // ok needs both network success and status 1; for example, a body with status 0 gives
            // ok false, but json is still passed so the caller can read msg.
            onResult(sender, body, json, success && isSuccess(json));
        }

        public abstract void onResult(Object sender, String body, JSONObject json, boolean ok);
    }

    /**
     * 所有地址来自一个服务器设置
     */
    public static void configure(String serverUrl) {
        // Until this runs, every host field holds its initial value.
        baseUrl = serverUrl;
        STATIC_HOST = serverUrl;
        resourceHost = serverUrl;
        imageBaseUrl = serverUrl;
        webBaseUrl = serverUrl;
        // The two page URLs are built by appending fixed paths to the server address.
        PRIVACY_URL = serverUrl + "/app_html/privacy.html";
        USER_AGREEMENT_URL = serverUrl + "/app_html/service_wz.html";
    }

    public HttpRequest() {
    }

    public HttpRequest(String url, int mode) {
        super(url, mode);
    }

    @Override
    protected void dispatch(NamePairsList list) {
        // A new list is built, so the pairs added below never go into the caller's list.
        NamePairsList all = new NamePairsList();
        if (list != null) {
            all.addAll(list);
        }
        LoginManager manager = GameApp.getLoginManager(null);
        // The account and session pairs are sent only while the login state is LOGIN.
        if (manager.getLoginState() == LoginManager.LoginState.LOGIN) {
            UserInfo2 user = manager.getUserInfo();
            all.addPair("accid", user.getEncryptedToken());
            all.addPair("sid", user.getSessionId());
        }
        // The order matters: the signature step runs after every other pair is already in the
        // list.
        SignedApiClient.addCommonParams(all);
        SignedApiClient.addSignature(all);
        super.dispatch(all);
    }

    /**
     * 请求失败(没有应答或HTTP错误)时记入错误日志
     */
    @Override
    protected void onResult(boolean ok, boolean onError, String result) {
        // Only the error path is logged; a reply whose status is not 1 is not logged here.
        if (onError) {
            GameApp.getErrorLog(null).append(url + "  " + result);
        }
        super.onResult(ok, onError, result);
    }

    public static boolean isSuccess(JSONObject json) {
        return json != null && json.optInt("status") == 1;
    }

    /**
     * Any exception while parsing the body gives false.
     */
    public static boolean isSuccess(String body) {
        try {
            return isSuccess(new JSONObject(body));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 服务器返回的提示信息, 没有时返回默认值
     */
    public static String getErrorMessage(JSONObject json, String body, String def) {
        // The body is parsed only when no JSON object was passed in.
        if (json == null && body != null) {
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                json = null;
            }
        }
        String msg = json != null ? json.optString("msg", "") : "";
        // An empty or missing msg falls back to def; for example, a body with only a status field
        // returns def.
        return msg.length() > 0 ? msg : def;
    }
}
