/*
 * Lets a signed-in user change the login password by entering the old and the new one. Two
 * parallel arrays hold the inputs and their show/hide switches, indexed by oldPswdIndex and
 * newPswdIndex. One shared switch listener maps a toggled switch back to its index and flips that
 * field between masked and plain text. submitModify validates both fields, disables the OK button
 * and asks AccountAuth to change the password for the user's phone, passing the fragment itself as
 * callback. onModifyResult then re-enables the button, shows a message and goes back on success.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.esports.R;
import com.telralor.game.master.account2.AccountAuth;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 修改登录密码页面
 */
public class ModifyLoginPswdFragment extends FragmentRoot implements AccountAuth.AuthCallback {

    View rootView;

    private final int oldPswdIndex = 0;
    private final int newPswdIndex = 1;

    /**
     * Both arrays hold two entries and are filled by bindInputs, which must run before bindButtons
     * loops over the switches.
     */
    EditDelCtrl[] pswdInputs = new EditDelCtrl[2];
    SwitchView[] pswdSwitches = new SwitchView[2];

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.modify_login_pswd, null);

        setupTitleBar();
        bindInputs();
        bindButtons();

        return this.rootView;
    }

    void setupTitleBar() {
        LoadingDialog titleBar = new LoadingDialog(this.getActivity());
        titleBar.setTitle("");
        titleBar.show();
        titleBar.showRightButton(false);
    }

    @Override
    public void refresh(int state) {
        this.setupTitleBar();
    }

    private void bindInputs() {
        pswdInputs[oldPswdIndex] = (EditDelCtrl) rootView.findViewById(R.id.old_pswd);
        pswdInputs[newPswdIndex] = (EditDelCtrl) rootView.findViewById(R.id.new_pswd);
        pswdSwitches[oldPswdIndex] = (SwitchView) rootView.findViewById(R.id.old_pswd_switch);
        pswdSwitches[newPswdIndex] = (SwitchView) rootView.findViewById(R.id.new_pswd_switch);
    }

    private void bindButtons() {
        ((Button) this.rootView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitModify();
            }
        });

        for (int i = 0; i < pswdSwitches.length; i++) {
            pswdSwitches[i].setOnStateChangedListener(switchListener);
        }
    }

    SwitchView.SwitchListener switchListener = new SwitchView.SwitchListener() {
        @Override
        public void toggleToOn(View view) {
            applyState(view, true);
        }

        @Override
        public void toggleToOff(View view) {
            applyState(view, false);
        }

        private void applyState(View view, boolean state) {
            // Any view other than the old-password switch is treated as the new-password switch;
            // only these two switches use this listener.
            int index = (view == pswdSwitches[oldPswdIndex]) ? oldPswdIndex : newPswdIndex;
            pswdSwitches[index].setState(state);

            togglePswdVisibility(index, state);
        }
    };

    private void togglePswdVisibility(int index, boolean bShow) {
        // Changing the input type can move the cursor, so the selection is saved first and
        // restored afterwards when the field has focus.
        final EditText edit = pswdInputs[index].getEdit();

        int position0 = edit.getSelectionStart();
        int position1 = edit.getSelectionEnd();

        int type = edit.getInputType();
        // The current variation flag is cleared before the other one is added, so the two
        // variations are never combined.
        if (bShow) {
            type &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD; // 清除密码显示

            type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 显示密码
        } else {
            type &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 清除 "显示密码" 显示

            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD; // 隐藏密码
        }

        edit.setInputType(type);
        if (edit.hasFocus()) {
            edit.setSelection(position0, position1);
        }
    }

    private void submitModify() {
        // Returns early on invalid input. Otherwise the OK button is disabled so repeated taps
        // cannot start a second request, and only onModifyResult enables it again.
        if (!validateInput()) {
            return;
        }
        ((Button) this.rootView.findViewById(R.id.btn_ok)).setEnabled(false);

        AccountAuth.AuthParams params = new AccountAuth.AuthParams();
        params.phone = GameApp.getLoginManager(getActivity()).getUserInfo().phone;
        params.oldPassword = pswdInputs[oldPswdIndex].getText().toString();
        params.password = pswdInputs[newPswdIndex].getText().toString();

        GameApp.getAccountAuth(getActivity()).modifyPassword(params, this);
    }

    private boolean validateInput() {
        final EditDelCtrl[] edits = { pswdInputs[oldPswdIndex], pswdInputs[newPswdIndex] };

        final String[] tips = { "", "" };

        // Checks the old password and then the new one, stopping at the first field that is empty
        // or shorter than 6 characters; for example, an old password of "abc" fails with the
        // length message.
        for (int i = 0; i < edits.length; i++) {
            if (edits[i].getText().toString().isEmpty()) {
                ToastUtils.showToast(this.getActivity(), tips[i] + "");
                return false;
            }
            if (edits[i].getText().toString().length() < 6) {
                ToastUtils.showToast(this.getActivity(), tips[i] + "长度不能小于6位!");
                return false;
            }
        }

        if (pswdInputs[newPswdIndex].getText().length() < 6) {
            ToastUtils.showToast(this.getActivity(), "密码长度需要6个字符以上");
            return false;
        }

        return true;
    }

    /**
     * Only modifyPassword is requested here, so the other AuthCallback results are left empty.
     */
    @Override
    public void onCodeResult(boolean bResult, String message) {

    }

    @Override
    public void onRegisterResult(boolean bResult, String message) {

    }

    @Override
    public void onSetResult(boolean bResult, String message) {

    }

    @Override
    public void onModifyResult(boolean bResult, String message) {
        String defMsg = "修改密码失败了:(";
        // A failure with no server message falls back to defMsg, while a success shows whatever
        // message came back.
        if (!bResult && (message == null || message.length() == 0)) {
            message = defMsg;
        }
        ToastUtils.showToast(this.getActivity(), message);
        ((Button) this.rootView.findViewById(R.id.btn_ok)).setEnabled(true);

        if (bResult) {
            this.getActivity().onBackPressed();
        }
    }
}
