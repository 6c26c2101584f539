/*
 * Shows the phone number from the login manager at once. It then logs in through GameRoleManager
 * and fills nickname, QQ, real name and ID card from the returned UserInfo. Both steps happen on
 * creation and again on every refresh. Taps on the four entries start the matching fragment
 * through CommonFragmentActivity.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.account.UserInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 个人信息: 显示账号资料(/user/view_user_info), 进入基本信息编辑, 修改登录密码, 设置提现密码, 每日签到
 */
public class PersonalInfoManageFgt extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_info_manage, container, false);
        setupTitleBar();

        rootView.findViewById(R.id.personal_info_basics).setOnClickListener(this);
        rootView.findViewById(R.id.personal_info_login_pswd).setOnClickListener(this);
        rootView.findViewById(R.id.personal_info_pay_pswd).setOnClickListener(this);
        rootView.findViewById(R.id.personal_info_sign).setOnClickListener(this);

        // Needs rootView to be set above, since it writes into that view's TextViews.
        loadUserInfo();
        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.setTitle(getString(R.string.personal_info_title));
        titleBar.show();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
        // Runs the full load again on each refresh, phone number included.
        loadUserInfo();
    }

    private void loadUserInfo() {
        ((TextView) rootView.findViewById(R.id.personal_info_phone)).setText(GameApp.getLoginManager(getActivity()).getUserInfo().phone);

        showLoading(true, false);
        final GameRoleManager roleManager = GameApp.getRoleManager(getActivity());
        // Only onDone acts on the result. onDoneWithMessage does nothing, and isReady reports
        // isActive().
        roleManager.login(new ResultCallback() {
            @Override
            public void onDone(boolean success) {
                hideLoading();
                if (success) {
                    showUserInfo(roleManager.getLoginTask());
                } else {
                    // On failure the phone number stays shown, and the other fields keep whatever
                    // text they had before.
                    ToastUtils.showToast(getActivity(), getString(R.string.personal_info_load_failed));
                }
            }

            @Override
            public void onDoneWithMessage(boolean success, String message) {
            }

            @Override
            public boolean isReady() {
                return isActive();
            }
        });
    }

    /**
     * The mail and WeChat fields are not shown on this page.
     */
    private void showUserInfo(UserInfo info) {
        setText(R.id.personal_info_nickname, info.getField(UserInfo.KEY_NICKNAME));
        setText(R.id.personal_info_qq, info.getField(UserInfo.KEY_QQ));
        setText(R.id.personal_info_real_name, info.getField(UserInfo.KEY_REAL_NAME));
        setText(R.id.personal_info_idcard, info.getField(UserInfo.KEY_IDCARD));
    }

    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        String target;
        switch (v.getId()) {
            case R.id.personal_info_basics:
                target = PersonalBasicsInfoEditFgt.class.getName();
                break;
            case R.id.personal_info_login_pswd:
                target = ModifyLoginPswdFragment.class.getName();
                break;
            case R.id.personal_info_pay_pswd:
                target = ModifyPayPswdFragment.class.getName();
                break;
            // Covers personal_info_sign and any other view that uses this listener.
            default:
                target = UserSignFgt.class.getName();
                break;
        }
        // Started with request code 0 and no extra arguments.
        CommonFragmentActivity.startFragment(getActivity(), this, 0, target, null);
    }
}
