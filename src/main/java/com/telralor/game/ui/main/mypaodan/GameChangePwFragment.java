/*
 * Shows the buyer's game account and password for an order and lets the password be changed. On
 * creation it fetches the account, decrypts the account and password with StringCrypto, shows both
 * and keeps the account in a field. A change posts that stored account with the new password, both
 * encrypted; on success it shows the new password and clears the input. setOrderInfo must be
 * called before the view is created, since loadAccount reads orderInfo.orderno at once.
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;

/**
 * 跑单中心-查看游戏账号, 修改游戏密码
 */
public class GameChangePwFragment extends FragmentRoot {
    private View rootView;
    private PaoDanDetailOrderInfo orderInfo;
    private TextView accountView;
    private TextView passwordView;
    private EditText passwordInput;
    /**
     * Holds the decrypted account from loadAccount. Until that call succeeds it keeps its initial
     * value, and changePassword sends whatever it holds.
     */
    private String account = "";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_change_pw, container, false);
        showLoadingDialog();
        // initViews must run before loadAccount, so that accountView and passwordView exist when
        // the reply arrives.
        initViews();
        loadAccount();
        return rootView;
    }

    private void initViews() {
        accountView = (TextView) rootView.findViewById(R.id.tv_account);
        passwordView = (TextView) rootView.findViewById(R.id.tv_password);
        passwordInput = (EditText) rootView.findViewById(R.id.et_newPassword);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getActivity(), "请输入新的游戏密码");
                } else {
                    changePassword(password);
                }
            }
        });
    }

    private void loadAccount() {
        String url = String.format("%s/order/get_order_buyer_account", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderInfo.orderno);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return GameChangePwFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                if (ok) {
                    // The account is stored as well as shown, because changePassword has to send
                    // it back with the new password.
                    account = StringCrypto.decrypt(JsonUtils.getString(json, "account"));
                    accountView.setText(account);
                    passwordView.setText(StringCrypto.decrypt(JsonUtils.getString(json, "password")));
                } else {
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "获取账号失败"));
                }
            }
        });
    }

    private void changePassword(final String password) {
        String url = String.format("%s/order/update_order_buyer_account", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderInfo.orderno);
        // The update carries the account as well as the new password, each encrypted the same way.
        req.addParam("game_account", StringCrypto.encrypt(account));
        req.addParam("game_password", StringCrypto.encrypt(password));
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return GameChangePwFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                if (ok) {
                    // The new plain password is shown directly instead of being reloaded from the
                    // server.
                    passwordView.setText(password);
                    // The input is left empty, so a second tap is refused by the empty check until
                    // new text is entered.
                    passwordInput.setText("");
                    ToastUtils.showToast(getActivity(), "游戏密码已修改");
                } else {
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "修改失败"));
                }
            }
        });
    }

    public void setOrderInfo(PaoDanDetailOrderInfo info) {
        this.orderInfo = info;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("游戏账号");
        ld.show();
        ld.setCancelable(true);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }
}
