/*
 * Shows the current and maximum instant-order counts fetched from the server, and lets the user
 * buy more by paying a fixed deposit per order. Tapping the pay control checks the entered count
 * and registers a one-shot result listener. It then hands a PayConstants description to
 * AppUtils.openPayGoods, with this fragment as the result target. A result with request code 260
 * and RESULT_OK shows a toast and finishes the host activity.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

/**
 * 增加秒接单数: 每个接单数缴纳200元押金
 */
public class AddSecondOrderFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * The deposit for each added order; the total is the count times this, so 3 orders cost 600.
     */
    private static final float DEPOSIT_PER_ORDER = 200;

    private View rootView;
    private TextView maxJieDanText;
    private TextView currentJieDanText;
    private EditText jieDanNumInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_second_order, container, false);
        initTitle();

        maxJieDanText = (TextView) rootView.findViewById(R.id.tv_maxJieDan);
        currentJieDanText = (TextView) rootView.findViewById(R.id.tv_curentJieDan);
        jieDanNumInput = (EditText) rootView.findViewById(R.id.ed_jieDanNum);
        TextView payButton = (TextView) rootView.findViewById(R.id.tv_openSecondPay);
        payButton.setText(R.string.second_deposit_each);
        // The fragment itself is the click listener, and onClick starts the payment flow.
        payButton.setOnClickListener(this);

        loadConfig();
        return rootView;
    }

    private void initTitle() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("增加秒接单数");
        loadingDialog.show();
    }

    @Override
    public void refresh(int type) {
        initTitle();
    }

    /**
     * Fills both counts from the response fields max_jiedan_count and jiedan_count, adding the
     * unit. On failure the server's error text, or a generic message, is shown as a toast.
     */
    private void loadConfig() {
        HttpRequest request = new HttpRequest(HttpRequest.baseUrl + "/dd/get_jiedan_config", 1);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object data, String body, JSONObject json, boolean ok) {
                if (ok) {
                    maxJieDanText.setText(JsonUtils.getString(json, "max_jiedan_count") + "单");
                    currentJieDanText.setText(JsonUtils.getString(json, "jiedan_count") + "单");
                } else {
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "未知错误"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int count = NumberUtils.parseInt(jieDanNumInput.getText().toString());
        // A count of zero or below is rejected before any payment screen opens.
        if (count <= 0) {
            ToastUtils.showToast(getActivity(), "请输入购买的接单数！");
            return;
        }

        // Registered before payment opens. It clears itself on the first result and returns false
        // for every result.
        setResultListener(new ResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                setResultListener(null);
                if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
                    ToastUtils.showToast(getActivity(), "秒接单数已增加");
                    getActivity().finish();
                }
                return false;
            }
        });

        PayConstants info = new PayConstants();
        info.title = "增加秒接单数";
        info.role = PayConstants.TYPE_DEPOSIT;
        // The amount is a float; for example, an input of 5 gives 5 * 200 = 1000.
        info.amount = count * DEPOSIT_PER_ORDER;
        info.payMask = 2;
        AppUtils.openPayGoods(getActivity(), this, info, null, true);
    }
}
