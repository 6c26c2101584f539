/*
 * Shows one game's authentication status (title, level, rank, status label and failure reason) and
 * opens the application form. bindGameInfo must run before the view is created and keeps the
 * caller's map, so data later loaded for this game is written back into that same map. refresh(0)
 * requests this user's auth info for the game; on success parseAuthInfo replaces gameInfo's
 * contents with the matching item and fillViews redraws. Tapping the apply row opens
 * ApplyGameAuthFrag with the same gameInfo, unless allow_auth forbids it.
 */
package com.telralor.game.ui.user.game_auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 单款游戏认证状态查看
public class GameAuthInfoViewFrag extends FragmentRoot {

    // ui
    View rootView;
    // ui end

    String gameName;

    // 所有的游戏的认证信息
    HashMap<String, SortedParamMap> gameInfoMap = null;
    /**
     * Same object as gameInfoMap's entry for gameName, so clearing and refilling it updates the
     * caller's map as well.
     */
    SortedParamMap gameInfo; // 单个游戏的认证信息

    // 在添加frag之前调用
    public void bindGameInfo(String gameName, HashMap<String, SortedParamMap> gameInfoMap) {
        // gameInfoMap must be non-null because get is called on it; gameInfo is null when the map
        // has no entry for the game.
        this.gameInfoMap = gameInfoMap;
        this.gameName = gameName;

        this.gameInfo = this.gameInfoMap.get(gameName);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auth_info_view, null);

        // The dialog opens before the first fillViews, which uses whatever gameInfo was bound.
        this.showLoading();
        this.fillViews();

        return rootView;
    }

    private void showLoading() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("");
        dlg.show();
        dlg.setCancelable(false);
    }

    /**
     * Opens the loading dialog for any reason, but requests data only for reason 0.
     */
    @Override
    public void refresh(int nReason) {
        this.showLoading();
        if(0 == nReason) {
            // 获取本人认证信息
            this.loadAuthInfo();

        }

    }

    /**
     * Runs on creation and after each successful load; with a null gameInfo every text becomes
     * empty and the status is treated as 0.
     */
    private void fillViews() {

        TextView textTemp = (TextView)rootView.findViewById(R.id.game);
        // The displayed title is looked up from the game source by gameName used as a code.
        textTemp.setText(GameApp.getGameSource(null).getTitleByCode(this.gameName));

        textTemp = (TextView)rootView.findViewById(R.id.level_name);
        textTemp.setText(this.gameInfo == null ? "" :this.gameInfo.getOrDefault("level_name", ""));

        rootView.findViewById(R.id.apply_auth_ll).setOnClickListener(new View.OnClickListener() {  // 申请认证界面
            public void onClick(View v) {
                GameAuthInfoViewFrag.this.openApplyFrag();
            }
        });

        // 段位
        if(this.gameInfo != null) {
            // The rank row is only made visible when the value is non-empty; fillViews never hides
            // it again.
            String strTemp = this.gameInfo.getOrDefault("", "");
            if(strTemp.length() > 0) {
                rootView.findViewById(R.id.game_duanwei_ll).setVisibility(View.VISIBLE);
                textTemp = (TextView)rootView.findViewById(R.id.game_duanwei);
                textTemp.setText(strTemp);
            }
        }

        String applyAuth = "";
        // Status values 0 to 3 each select a label; any other value keeps the initial text.
        int authState = this.gameInfo == null ? 0 : NumberUtils.parseInt(this.gameInfo.getOrDefault("auth_state", ""));
        if(authState == 0) {
            applyAuth = "";
        } else if(authState == 1) {
            applyAuth = "";
        } else if(authState == 2) {
            applyAuth = "";
        } else if(authState == 3) {
            applyAuth = "";
        }

        textTemp = (TextView)rootView.findViewById(R.id.apply_auth);
        textTemp.setText(applyAuth);

        textTemp = (TextView)rootView.findViewById(R.id.auth_fail_reason);
        if(this.gameInfo == null) {
            textTemp.setText("");
        } else {
            textTemp.setText(this.gameInfo.getOrDefault("auth_fail_reason", ""));
        }

    }

    /**
     * When gameInfo exists and allow_auth does not parse to 1, it toasts allow_auth_info and
     * stops; a null gameInfo goes straight to the form.
     */
    private void openApplyFrag() {
        // 不允许申请认证时提示原因
        if(this.gameInfo != null && NumberUtils.parseInt(this.gameInfo.getOrDefault("allow_auth", "")) != 1) {
            ToastUtils.showToast(getActivity(), this.gameInfo.getOrDefault("allow_auth_info", ""));
            return;
        }

        // 跳到游戏的申请认证界面
        ApplyGameAuthFrag applyFrag = new ApplyGameAuthFrag();
        // Passes the same gameInfo, so ApplyGameAuthFrag derives authed from this auth_state.
        applyFrag.bindGame(this.gameName, this.gameInfo);
        FragmentNavigator.showFragment(this, applyFrag, 0, false);
    }

    // 获取单个游戏的认证信息
    private void loadAuthInfo() {
        String url = HttpRequest.baseUrl + "/PlacingOrder/get_worker_auth_info";
        HttpRequest request = new HttpRequest(url, 1);
        // The games parameter carries only this fragment's game, although the reply is still
        // scanned as a list.
        request.addParam("games", this.gameName);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            public boolean isValid() {
                return GameAuthInfoViewFrag.this.isActive();
            }

            public void onResult(Object tag, String result, JSONObject order, boolean isSuccess) {
                if (isSuccess) {
                    // Parsing must run before fillViews so the redraw sees the new values;
                    // failures only toast the error.
                    GameAuthInfoViewFrag.this.parseAuthInfo(order);

                    GameAuthInfoViewFrag.this.fillViews();
                }

                if (!isSuccess) {
                    String msg = HttpRequest.getErrorMessage(order, result, "");
                    ToastUtils.showToast(getContext(), msg);
                }
            }
        });
    }

    // 保存自己的认证信息
    private void parseAuthInfo(JSONObject jsonObj) {
        // Walks items until the first entry whose game equals gameName, creating and registering
        // gameInfo if it was null or clearing it otherwise, then copies the entry into it. If
        // nothing matches, gameInfo is left unchanged; a JSONException is logged and the rest is
        // skipped.
        try {
            JSONArray items = (JSONArray) jsonObj.get("items");

            for (int i = 0, count = items.length(); i < count; i++) {
                JSONObject item = (JSONObject) items.get(i);
                String gameTmp = JsonUtils.getString(item, "game");

                if (gameTmp.equals(this.gameName)) {
                    if (this.gameInfo == null) {
                        this.gameInfo = new SortedParamMap();
                        this.gameInfoMap.put(gameTmp, this.gameInfo);
                    } else {
                        this.gameInfo.clear();
                    }

                    this.gameInfo.putAll(item);

                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
