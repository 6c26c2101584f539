/*
 * Logs in through GameRoleManager, then copies the user's basic and key fields from the returned
 * UserInfo into the inputs. Saving writes the trimmed input values back into that same UserInfo
 * and sends the basic fields first. The key fields follow only if the first update succeeded and a
 * key field changed. Each callback answers isReady with the fragment's isActive().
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
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 编辑个人基本信息: 昵称, QQ, 邮箱, 微信 (/user/update_user_info_by_fields),
 * 真实姓名和身份证号 (/user/update_user_key_info)
 */
public class PersonalBasicsInfoEditFgt extends FragmentRoot {
    /**
     * Each key array pairs with its id array by index, so the two must keep the same order and
     * length.
     */
    private static final String[] BASIC_KEYS = {UserInfo.KEY_NICKNAME, UserInfo.KEY_QQ, UserInfo.KEY_MAIL, UserInfo.KEY_WEIXIN};
    private static final String[] KEY_INFO_KEYS = {UserInfo.KEY_REAL_NAME, UserInfo.KEY_IDCARD};
    private static final int[] BASIC_IDS = {R.id.basics_nickname, R.id.basics_qq, R.id.basics_mail, R.id.basics_weixin};
    private static final int[] KEY_INFO_IDS = {R.id.basics_real_name, R.id.basics_idcard};

    private View rootView;
    private UserInfo userInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_basics_info_edit, container, false);
        setupTitleBar();

        rootView.findViewById(R.id.basics_save).setOnClickListener(new View.OnClickListener() {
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
                    // userInfo stays null until this runs, and until then save() does nothing.
                    userInfo = roleManager.getLoginTask();
                    fill(BASIC_KEYS, BASIC_IDS);
                    fill(KEY_INFO_KEYS, KEY_INFO_IDS);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.personal_info_load_failed));
                }
            }
        });
        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.setTitle(getString(R.string.personal_basics_title));
        titleBar.show();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }

    private void fill(String[] keys, int[] ids) {
        for (int i = 0; i < keys.length; i++) {
            // Example: at i = 1 of the basic arrays, the QQ field goes into the basics_qq input.
            input(ids[i]).setText(userInfo.getField(keys[i]));
        }
    }

    private EditDelCtrl input(int id) {
        return (EditDelCtrl) rootView.findViewById(id);
    }

    /**
     * 写入输入的值, 返回是否有改变
     */
    private boolean collect(String[] keys, int[] ids) {
        boolean changed = false;
        for (int i = 0; i < keys.length; i++) {
            // Values are trimmed before the comparison, so added spaces alone do not count as a
            // change. Only fields that differ from the stored value are written.
            String value = input(ids[i]).getText().toString().trim();
            if (!value.equals(userInfo.getField(keys[i]))) {
                userInfo.setSecureField(keys[i], value);
                changed = true;
            }
        }
        return changed;
    }

    private void save() {
        if (userInfo == null) {
            return;
        }
        // Its change flag is not kept, so the basic update is sent on every save.
        collect(BASIC_KEYS, BASIC_IDS);
        // Example: if only the nickname changed, this is false, so a single request is sent and
        // its result goes to onSaved.
        final boolean keyInfoChanged = collect(KEY_INFO_KEYS, KEY_INFO_IDS);

        showLoading(true, false);
        userInfo.updateUserInfo(new Callback() {
            @Override
            public void onDoneWithMessage(boolean success, String message) {
                // If the basic update fails, the key update is skipped and the failure message is
                // reported.
                if (success && keyInfoChanged) {
                    userInfo.updateUserKeyInfo(new Callback() {
                        @Override
                        public void onDoneWithMessage(boolean success, String message) {
                            onSaved(success, message);
                        }
                    }, KEY_INFO_KEYS);
                } else {
                    onSaved(success, message);
                }
            }
        }, BASIC_KEYS);
    }

    private void onSaved(boolean success, String message) {
        hideLoading();
        if (success) {
            ToastUtils.showToast(getActivity(), getString(R.string.personal_basics_saved));
            // The page is left only on success. On failure the inputs remain for another try.
            getActivity().onBackPressed();
        } else {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    /**
     * Empty defaults let each use override only the callback it needs.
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
