/*
 * Holds the current user's profile, tokens, seller and mall state in public fields filled from
 * server JSON. loadMallInfo and loadOrderStats create MallInfo on demand and fill different parts
 * of it. initialize marks the object ready and, if no mall data exists yet, creates it with the
 * shop switched on. VIP getters return empty values unless the VIP level is nonzero, and the
 * assignment permission applies only to a verified user. reloadProfile refreshes the nickname from
 * the server in the background.
 */
package com.telralor.game.master.account;

import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class UserInfo2 {

    public static class UserIds {
        public String uuid;
        public String sellerUuid;
        public String accountId;
        public String sid;
    }

    public static class MallInfo {
        public int vipLevel;
        public String vipName;
        public String vipEndTime;
        public int recommend;
        public int shopActive;
        public boolean tuiguangOpen;
        public int orderTotal;
        public int orderClosed;
        public int orderRefunded;
        public String orderClosedPercent;
        public String orderRefundPercent;
    }

    /**
     * Sets isMallSeller and the VIP and shop fields but leaves the order counters untouched, so it
     * can run before or after loadOrderStats. VIP level falls back to 0 when missing; the calls
     * without a fallback use the JsonUtils default.
     */
    public void loadMallInfo(JSONObject data) {
        if (mallInfo == null) {
            mallInfo = new MallInfo();
        }
        isMallSeller = JsonUtils.getInt(data, "is_mall_my_seller", 0) != 0;

        mallInfo.vipLevel = JsonUtils.getInt(data, "mallvip", 0);
        mallInfo.vipName = JsonUtils.getString(data, "vip_name");
        mallInfo.vipEndTime = JsonUtils.getString(data, "mall_yearfee_endtime");

        mallInfo.recommend = JsonUtils.getInt(data, "mall_recommend");
        mallInfo.shopActive = JsonUtils.getInt(data, "shop_active");
        mallInfo.tuiguangOpen = JsonUtils.getInt(data, "is_open_tuiguang") != 0;
    }

    /**
     * Fills only the order counters and percentage strings; the counters default to 0 when absent.
     */
    public void loadOrderStats(JSONObject data) {
        if (mallInfo == null) {
            mallInfo = new MallInfo();
        }
        mallInfo.orderTotal = JsonUtils.getInt(data, "order_total", 0);
        mallInfo.orderClosed = JsonUtils.getInt(data, "order_close", 0);
        mallInfo.orderRefunded = JsonUtils.getInt(data, "order_refund", 0);
        mallInfo.orderClosedPercent = JsonUtils.getString(data, "order_close_p");
        mallInfo.orderRefundPercent = JsonUtils.getString(data, "order_refund_p");
    }

    // Fields
    public String userToken = "";
    public String nickName = "";
    public String promoterUuid = "";
    public String phone = "";
    public String sessionId = "";
    public String roleName = "";
    public String remark = "";
    public String roleId = "";
    public String alias = "";
    public String headImage = "head_def";
    public String signature = "";
    public int level = 0;
    /**
     * Starts at -1; only 1 counts as verified, and setVerified writes 1 or 0.
     */
    public int verifyState = -1;

    public MallInfo mallInfo;

    public boolean isMallSeller = false;
    public String memo = "";
    public int score = 0;
    public int unreadMessageCount = 0;

    public int sellerLevel;
    public boolean allowAssign = false;
    public boolean jiedanOpen = false;

    public String bankName = "";
    public String bankCard = "";
    /**
     * Null until assigned; getUserId returns an empty string while it is null.
     */
    public UserIds userIds;
    public int rank;

    /**
     * 1 marks initialized; any other value, including the default 0, means not yet.
     */
    public int initialized;

    public static final String KEY_UUID = "uuid";
    public static final String KEY_SELLER_UUID = "seller_uuid";
    public static final String KEY_ACCID = "accid";
    public static final String KEY_SID = "sid";

    public boolean online;

    public String getUserId() {
        return userIds == null ? "" : userIds.uuid;
    }

    public String getToken() {
        return userToken;
    }

    /**
     * MD5 of the token, which GameRoleManager uses to name each account's preferences file.
     */
    public String getEncryptedToken() {
        return Md5Utils.md5String(userToken);
    }

    public String getSessionToken() {
        return userToken;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * Falls back to roleId when alias is empty; alias must be non-null.
     */
    public String getDisplayNameOrId() {
        return alias.isEmpty() ? roleId : alias;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setToken(String token) {
        userToken = token;
    }

    public void setRoleName(String name) {
        roleName = name;
    }

    public void setRoleId(String id) {
        roleId = id;
    }

    public boolean isInitialized() {
        return initialized == 1;
    }

    /**
     * If mallInfo already exists, its shopActive value is kept; only a fresh MallInfo is switched
     * to MALL_STATE_ON.
     */
    public void initialize() {
        initialized = 1;
        if (mallInfo == null) {
            mallInfo = new MallInfo();
            setShopActive(MALL_STATE_ON);
        }
    }

    public boolean isVerified() {
        return verifyState == 1;
    }

    public void setVerified(boolean verified) {
        verifyState = verified ? 1 : 0;
    }

    /**
     * False without mall data; only MALL_STATE_ON counts, so MALL_STATE_PENDING reads as inactive.
     */
    public boolean isShopActive() {
        return mallInfo != null && mallInfo.shopActive == MALL_STATE_ON;
    }

    public void setShopActive(int state) {
        if (mallInfo != null) {
            mallInfo.shopActive = state;
        }
    }

    /**
     * Ignored unless verified. isAllowAssign also reports false for an unverified user, even if
     * the flag was set earlier while verified.
     */
    public void setAllowAssign(boolean allow) {
        if (isVerified()) {
            allowAssign = allow;
        }
    }

    public boolean isAllowAssign() {
        return isVerified() ? allowAssign : false;
    }

    /**
     * Has no effect until mallInfo exists.
     */
    public void setTuiguangOpen(boolean open) {
        if (mallInfo == null) {
            return;
        }
        mallInfo.tuiguangOpen = open;
    }

    public boolean isTuiguangOpen() {
        return mallInfo != null && mallInfo.tuiguangOpen;
    }

    public boolean isJiedanOpen() {
        return jiedanOpen;
    }

    public void setJiedanOpen(boolean open) {
        jiedanOpen = open;
    }

    /**
     * Expects mallInfo to exist, as created by loadMallInfo, loadOrderStats or initialize.
     */
    public boolean hasMallVip() {
        return mallInfo.vipLevel != 0;
    }

    public String getVipName() {
        return !hasMallVip() ? "" : mallInfo.vipName;
    }

    public String getVipEndTime() {
        return !hasMallVip() ? "" : mallInfo.vipEndTime;
    }

    public int getVipLevel() {
        return !hasMallVip() ? 0 : mallInfo.vipLevel;
    }

    /**
     * isValid always answers true, and on success only nickName is updated; other fields in the
     * reply are not read.
     */
    public void reloadProfile() {
        HttpRequest http = new HttpRequest(HttpRequest.baseUrl + "/user/view_user_info", 1);
        http.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                if (ok) {
                    nickName = JsonUtils.getString(json, "nickname");
                }
            }
        });
    }

    /**
     * Values stored in MallInfo.shopActive; isShopActive tests for MALL_STATE_ON alone.
     */
    public static final int MALL_STATE_OFF = 0;
    public static final int MALL_STATE_ON = 1;
    public static final int MALL_STATE_PENDING = 2;
}
