/*
 * Logs in through GameRoleManager and fills the real-name and ID-card inputs from the returned
 * UserInfo. Saving requires both fields, writes them into UserInfo and sends the key-info update.
 * When openShop is set and that update succeeds, it then posts the shop name and description to
 * the open-shop endpoint. Both paths end in onSaved, which shows a toast and leaves the page only
 * on success.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.account.UserInfo;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.ItemInfo;

import org.json.JSONObject;

/**
 * 完善取现信息: 真实姓名和身份证号 (/user/update_user_key_info);
 * 开店申请时随后提交商铺名称和简介 (/mall/apply_open_shop)
 */
public class PersonalWithdrawInfoEditFgt extends FragmentRoot {
    /**
     * KEYS and IDS pair by index, so they must stay the same length and in the same order.
     */
    private static final String[] KEYS = {UserInfo.KEY_REAL_NAME, UserInfo.KEY_IDCARD};
    private static final int[] IDS = {R.id.withdraw_info_real_name, R.id.withdraw_info_idcard};

    private View rootView;
    private UserInfo userInfo;
    private ItemInfo shopInfo;
    private boolean openShop;

    /**
     * 开店申请: 商铺名称(title)和简介(value), openShop 为 true 时保存取现信息后提交开店申请
     */
    public void setItemInfo(ItemInfo shopInfo, boolean openShop) {
        // Must be set before save when openShop is true, because applyShop reads shopInfo.title
        // and shopInfo.value.
        this.shopInfo = shopInfo;
        this.openShop = openShop;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_withdraw_info_edit, container, false);
        setupTitleBar();

        rootView.findViewById(R.id.withdraw_info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        showLoading(true, false);
        final GameRoleManager roleManager = GameApp.getRoleManager(getActivity());
        roleManager.login(new Callback() {
            @Override
            public void onDone(boolean success) {
                hideLoading();
                if (success) {
                    // userInfo stays null until this runs. A save before then shows the
                    // load-failed toast instead.
                    userInfo = roleManager.getLoginTask();
                    for (int i = 0; i < KEYS.length; i++) {
                        input(IDS[i]).setText(userInfo.getField(KEYS[i]));
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.personal_info_load_failed));
                }
            }
        });
        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.setTitle(getString(R.string.withdraw_info_title));
        titleBar.show();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }

    private EditDelCtrl input(int id) {
        return (EditDelCtrl) rootView.findViewById(id);
    }

    private void save() {
        if (userInfo == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.personal_info_load_failed));
            return;
        }
        // Each value is written as soon as it passes the check. Example: with a name entered and
        // an empty ID card, the name is already in userInfo when the incomplete toast returns.
        for (int i = 0; i < KEYS.length; i++) {
            String value = input(IDS[i]).getText().toString().trim();
            if (value.length() == 0) {
                ToastUtils.showToast(getActivity(), getString(R.string.withdraw_info_incomplete));
                return;
            }
            userInfo.setSecureField(KEYS[i], value);
        }

        showLoading(true, false);
        userInfo.updateUserKeyInfo(new Callback() {
            @Override
            public void onDoneWithMessage(boolean success, String message) {
                // The shop request follows only a successful key update. Otherwise the key result
                // goes straight to onSaved with its server message.
                if (success && openShop) {
                    applyShop();
                } else {
                    onSaved(success, getString(R.string.withdraw_info_saved), message);
                }
            }
        }, KEYS);
    }

    private void applyShop() {
        // The loading shown in save() stays on through this request and is hidden in onSaved.
        HttpRequest http = new HttpRequest(HttpRequest.baseUrl + "/mall/apply_open_shop", 1);
        http.addParam("shop_name", shopInfo.title);
        http.addParam("shop_desc", shopInfo.value);
        http.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                // ok decides success. The response's error text, with an empty fallback, is shown
                // only on failure.
                onSaved(ok, getString(R.string.shop_apply_sent), HttpRequest.getErrorMessage(json, body, ""));
            }
        });
    }

    /**
     * doneMessage names what finished, either the saved info or the sent application. errorMessage
     * is shown only on failure.
     */
    private void onSaved(boolean success, String doneMessage, String errorMessage) {
        hideLoading();
        if (success) {
            ToastUtils.showToast(getActivity(), doneMessage);
            getActivity().onBackPressed();
        } else {
            ToastUtils.showToast(getActivity(), errorMessage);
        }
    }

    /**
     * Empty defaults let each use override a single method, and isReady reports isActive().
     */
    private abstract class Callback implements ResultCallback {
        @Override
        public void onDone(boolean success) {
        }

        @Override
        public void onDoneWithMessage(boolean success, String message) {
        }

        @Override
        public boolean isReady() {
            return isActive();
        }
    }
}
