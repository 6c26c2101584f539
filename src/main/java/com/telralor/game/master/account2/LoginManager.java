/*
 * Keeps the login state and one saved account: onStart loads the first stored AccountInfo, and
 * login and autoLogin both post credentials to /user/login. A successful reply fills the role
 * manager's shared UserInfo2, sets the state to LOGIN and stores the account id and password
 * signature for later auto-login. clearLoginInfo blanks the stored signature, so canAutoLogin
 * becomes false. Results reach the caller through LoginCallback with RESULT_OK or RESULT_FAIL.
 */
package com.telralor.game.master.account2;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.account.AccountInfo;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.db.GameDatabase;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.ContextHolder;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录模块: 登录, 保存账号(login_accountinfo)用于自动登录, 退出
 */
public class LoginManager extends ContextHolder {
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;

    public enum LoginState {
        LOGOUT, LOGIN
    }

    /**
     * Starts as LOGOUT on each new instance; only a successful request sets LOGIN, and only
     * clearLoginInfo sets it back.
     */
    private LoginState state = LoginState.LOGOUT;
    /**
     * The saved account, null until onStart finds one or a login succeeds; updatePassword replaces
     * it.
     */
    private AccountInfo account;

    public LoginManager(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        try {
            List<AccountInfo> saved = GameDatabase.getInstance(getContext()).getEntityDao().queryForAll();
            // Only the first row is used when several are stored; a database error leaves account
            // unchanged and is only printed.
            account = saved.isEmpty() ? null : saved.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public LoginState getLoginState() {
        return state;
    }

    public boolean isLoggedIn() {
        return state == LoginState.LOGIN;
    }

    /**
     * 当前用户
     */
    public UserInfo2 getUserInfo() {
        return GameApp.getRoleManager(getContext()).getUserInfo();
    }

    public AccountInfo getAccountInfo() {
        return account;
    }

    public boolean canAutoLogin() {
        // Needs a saved account with a non-empty password signature and the role manager's
        // auto-login setting; after clearLoginInfo the signature is empty, so this returns false.
        return account != null && account.getPassword() != null && account.getPassword().length() > 0
                && GameApp.getRoleManager(getContext()).isAutoLogin();
    }

    /**
     * 用保存的账号重新登录
     */
    public void autoLogin(LoginListeners.LoginCallback callback) {
        // account must not be null, so call this only after canAutoLogin returns true; the stored
        // values are already hashed and signed and are sent as they are.
        request(account.getAccountId(), account.getPassword(), callback);
    }

    public void login(String phone, String password, LoginListeners.LoginCallback callback) {
        // The phone is sent as its MD5 and the password as AppUtils.sign output, the same pair
        // that updatePassword stores, so autoLogin can resend the saved values unchanged.
        request(Md5Utils.md5String(phone), AppUtils.sign(password), callback);
    }

    private void request(final String accId, final String passwordSign, final LoginListeners.LoginCallback callback) {
        HttpRequest http = new HttpRequest(HttpRequest.baseUrl + "/user/login", 1);
        http.addParam("accid", accId);
        http.addParam("password", passwordSign);
        http.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                if (!ok) {
                    // A failure reports a null user with the server's message or the fallback
                    // text; the state and the saved account stay as they were.
                    callback.onLoginResult(RESULT_FAIL, null, HttpRequest.getErrorMessage(json, body, "登录失败"));
                    return;
                }
                // Fields are written onto the role manager's shared UserInfo2, so every holder of
                // that object sees the new login.
                UserInfo2 user = getUserInfo();
                // The reply's phone field fills both userToken and phone.
                user.userToken = JsonUtils.getString(json, "phone");
                user.phone = user.userToken;
                user.sessionId = JsonUtils.getString(json, UserInfo2.KEY_SID);
                user.nickName = JsonUtils.getString(json, "nickname");
                // verify_state defaults to -1 when it is missing, which keeps it distinct from a
                // real 0.
                user.verifyState = JsonUtils.getInt(json, "verify_state", -1);
                // Each of the two flags is true only when the reply holds exactly 1.
                user.setJiedanOpen(JsonUtils.getInt(json, "jiedan_open") == 1);
                user.setAllowAssign(JsonUtils.getInt(json, "allow_assign") == 1);
                user.userIds = new UserInfo2.UserIds();
                user.userIds.uuid = JsonUtils.getString(json, UserInfo2.KEY_UUID);
                user.userIds.sellerUuid = JsonUtils.getString(json, UserInfo2.KEY_SELLER_UUID);
                // The account id kept here is the one that was sent, not a value from the reply,
                // so it matches what updatePassword saves.
                user.userIds.accountId = accId;
                user.userIds.sid = user.sessionId;
                user.loadMallInfo(json);
                user.loadOrderStats(json);
                user.initialize();
                // The state switches to LOGIN and the credentials are saved before the callback,
                // so the caller already sees a logged-in manager and a stored account.
                state = LoginState.LOGIN;
                updatePassword(accId, passwordSign);
                callback.onLoginResult(RESULT_OK, user, "");
            }
        });
    }

    /**
     * 重新读取当前用户的信息 (/user/view_user_info): 卖家等级, 0 表示还没有完善取现信息
     */
    public void refreshUserInfo(final ResultCallback callback) {
        HttpRequest http = new HttpRequest(HttpRequest.baseUrl + "/user/view_user_info", 1);
        http.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // Uses the caller's isReady as this request's validity check, whereas login always
                // answers true.
                return callback.isReady();
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                if (ok) {
                    // A missing seller_level counts as 0; on failure the old level is kept and
                    // only ok is reported.
                    getUserInfo().sellerLevel = JsonUtils.getInt(json, "seller_level", 0);
                }
                callback.onDone(ok);
            }
        });
    }

    /**
     * 保存账号和密码签名, 下次启动自动登录
     */
    public void updatePassword(String accId, String passwordSign) {
        // createOrUpdate updates a row with the same identity or inserts a new one; account is
        // replaced only after the write succeeds.
        AccountInfo info = new AccountInfo();
        info.setAccountId(accId);
        info.setPassword(passwordSign);
        try {
            GameDatabase.getInstance(getContext()).getEntityDao().createOrUpdate(info);
            account = info;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录, 不再自动登录
     */
    public void clearLoginInfo() {
        // Also resets the role manager, which owns the UserInfo2 that login filled.
        state = LoginState.LOGOUT;
        GameApp.getRoleManager(getContext()).reset();
        if (account != null) {
            // The password is blanked in memory and in the database, while the account id stays
            // saved.
            account.setPassword("");
            updatePassword(account.getAccountId(), "");
        }
    }
}
