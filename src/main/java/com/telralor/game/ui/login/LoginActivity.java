/*
 * Validates the phone and password, logs in through the app's LoginManager while a loading
 * indicator shows, and on success returns RESULT_LOGIN and closes; failures stay on the page with
 * the returned message. The register and reset-password links open RegisterActivity with the typed
 * phone, and a successful result from there refills the phone and clears the password.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.account2.LoginListeners;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.roots.ActivityRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;

/**
 * 登录: 手机号和密码; 可进入注册和找回密码. 登录成功时结果为1
 */
public class LoginActivity extends ActivityRoot {
    /**
     * Request code used by start(); callers compare against it in their own onActivityResult.
     */
    public static final int REQUEST_LOGIN = 257;
    public static final int RESULT_LOGIN = 1;
    private static final int REQUEST_REGISTER = 1;

    private EditDelCtrl phoneInput;
    private EditDelCtrl passwordInput;
    /**
     * One LoadingDialog serves both as the page title and as the progress display during login.
     */
    private LoadingDialog titleBar;

    public static void start(Activity activity, Fragment from) {
        // Started from the fragment, so the result reaches that fragment's onActivityResult; the
        // activity is used only as the Intent's context.
        from.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        titleBar = new LoadingDialog(this);
        titleBar.setTitle(getString(R.string.login_title));
        titleBar.show();

        phoneInput = (EditDelCtrl) findViewById(R.id.login_phone);
        passwordInput = (EditDelCtrl) findViewById(R.id.login_password);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(RegisterFragment.TYPE_REGISTER);
            }
        });
        findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(RegisterFragment.TYPE_RESET_PASSWORD);
            }
        });
    }

    private void login() {
        String phone = phoneInput.getText().toString().trim();
        // The password is not trimmed, so surrounding spaces are sent as typed, unlike the phone.
        String password = passwordInput.getText().toString();
        if (!AppUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(this, getString(R.string.register_phonenumber_invalid));
            return;
        }
        if (password.length() == 0) {
            ToastUtils.showToast(this, getString(R.string.login_password_empty));
            return;
        }

        titleBar.show(true, false, getString(R.string.login_loading));
        GameApp.getLoginManager(this).login(phone, password, new LoginListeners.LoginCallback() {
            @Override
            public void onLoginResult(int result, UserInfo2 info, String message) {
                // Hides the indicator before either outcome so a failure leaves the form usable.
                titleBar.setShowing(false, false);
                if (result == LoginManager.RESULT_OK) {
                    // The result set before finish() is what the caller receives; on failure the
                    // page stays open and shows the server message.
                    setResult(RESULT_LOGIN);
                    finish();
                } else {
                    ToastUtils.showToast(LoginActivity.this, message);
                }
            }
        });
    }

    /**
     * 注册或找回密码, 成功后带回手机号
     */
    private void openRegister(int type) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra(RegisterFragment.REG_TYPE_KEY, type);
        // Sends the phone as typed, possibly empty, under PHONE_KEY.
        intent.putExtra(RegisterFragment.PHONE_KEY, phoneInput.getText().toString().trim());
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK carrying data, as RegisterSuccessFragment sends, refills the phone; the
        // password is cleared so it must be typed again.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            phoneInput.setText(data.getStringExtra(RegisterFragment.PHONE_KEY));
            passwordInput.setText("");
        }
    }
}
