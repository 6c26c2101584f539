/*
 * Requests one user's detail by uuid from the server and hands the result to a callback, with
 * isValid following whether the fragment is still active. parseUserDetail builds the UserInfo2
 * from the reply and never returns null, so the callback gets false with null only when the
 * request itself fails.
 */
package com.telralor.game.ui.user.seller;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

/**
 * 公共Helper：获取用户详细信息
 */
public class UserDetailFetcher {

    public interface UserDetailCallback {
        void onResult(boolean success, UserInfo2 userInfo);
    }

    /**
     * Sends the uuid as the only parameter; callback.onResult runs from the request's reply
     * handler.
     */
    public static void fetchUserDetail(final FragmentRoot fragment, String uuid, final UserDetailCallback callback) {
        final String url = HttpRequest.baseUrl + "/user/get_user_detail_info_by_uuid";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("uuid", uuid);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject response, boolean success) {
                UserInfo2 info = null;
                if (success) {
                    info = parseUserDetail(response);
                }
                if (info != null) {
                    callback.onResult(true, info);
                } else {
                    callback.onResult(false, null);
                }
            }

            @Override
            public boolean isValid() {
                return fragment.isActive();
            }
        });
    }

    /**
     * Copies the reply's "nickname" into roleId and its "userid" into userToken; all other fields
     * keep their defaults.
     */
    public static UserInfo2 parseUserDetail(JSONObject json) {
        UserInfo2 info = new UserInfo2();
        info.roleId = JsonUtils.getString(json, "nickname");
        info.userToken = JsonUtils.getString(json, "userid");
        return info;
    }
}
