/*
 * Resolves a wrong-game-password exception. It shows the exception text and start time from the
 * params map, takes a new password, encrypts it with StringCrypto and posts it with the exception
 * id. On success it closes this activity, opens MyOrderFragment in a CommonFragmentActivity on the
 * TAB_DELIVERY tab and shows a toast; on failure it toasts the error. setData must run before the
 * view is created, because initViews reads exceptionParams immediately.
 */
package com.telralor.game.ui.main.mypaodan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;

/**
 * 跑单中心-待办中心-密码错误异常: 买家提交正确的游戏密码
 */
public class GamWrongPwFragment extends FragmentRoot {
    private View rootView;
    private String exceptionId;
    /**
     * Exception details read by the keys "exception" and "start_time". When this is null, both
     * labels keep the text from the layout.
     */
    private SortedParamMap exceptionParams;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gam_wrong_pw, container, false);
        showLoadingDialog();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView reasonView = (TextView) rootView.findViewById(R.id.tv_choose);
        TextView timeView = (TextView) rootView.findViewById(R.id.tv_exprice_time);
        if (exceptionParams != null) {
            // getOrDefault supplies empty text when a key is missing.
            reasonView.setText(exceptionParams.getOrDefault("exception", ""));
            timeView.setText(exceptionParams.getOrDefault("start_time", ""));
        }
        final EditText passwordInput = (EditText) rootView.findViewById(R.id.et_gamePassword);
        rootView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getActivity(), "请输入正确的游戏密码");
                } else {
                    submitPassword(password);
                }
            }
        });
    }

    private void submitPassword(String password) {
        String url = String.format("%s/order_exception/set_game_password", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("exception_id", exceptionId);
        // Only the encrypted form of the password is sent. exception_id identifies which exception
        // this answers.
        req.addParam("game_password", StringCrypto.encrypt(password));
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return GamWrongPwFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                if (ok) {
                    getActivity().finish();
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderFragment.class.getName());
                    // The follow-up screen opens on the delivery tab of MyOrderFragment, selected
                    // through the pageTypeKey extra.
                    intent.putExtra(MyOrderFragment.pageTypeKey, MyOrderFragment.TAB_DELIVERY);
                    startActivity(intent);
                    ToastUtils.showToast(getActivity(), "游戏密码已提交");
                } else {
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "提交失败"));
                }
            }
        });
    }

    public void setData(PaoDanDetailOrderInfo orderInfo, String exceptionId, SortedParamMap exceptionParams) {
        // Only the exception id and params are kept; the orderInfo argument is not stored.
        this.exceptionId = exceptionId;
        this.exceptionParams = exceptionParams;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("密码错误");
        ld.show();
        // This dialog cannot be cancelled, unlike the dialogs on the other screens in this
        // package.
        ld.setCancelable(false);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }
}
