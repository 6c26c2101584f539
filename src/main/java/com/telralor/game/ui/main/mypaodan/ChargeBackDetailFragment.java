/*
 * Shows an order's title and refund amount, takes a reason, and posts a refund request with the
 * order number and that reason. The reply appears as a toast, with getErrorMessage choosing
 * between the server's text and a success or failure default. Only success closes the activity.
 * orderInfo must be supplied through setOrderInfo before the view is built.
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

/**
 * 跑单中心-退单: 填写退单原因后申请退款
 */
public class ChargeBackDetailFragment extends FragmentRoot {
    private View rootView;
    private PaoDanDetailOrderInfo orderInfo;
    private EditText reasonInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_charge_back_detail, container, false);
        showLoadingDialog();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView amountView = (TextView) rootView.findViewById(R.id.tv_refundAmount);
        reasonInput = (EditText) rootView.findViewById(R.id.et_reason);
        titleView.setText(orderInfo.title);
        amountView.setText(NumberUtils.formatPriceString(orderInfo.amount, true));
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRefund(reasonInput.getText().toString().trim());
            }
        });
    }

    private void applyRefund(String reason) {
        String url = String.format("%s/refund/buyer_apply_refund", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderInfo.orderno);
        req.addParam("reason", reason);
        // isValid returns the fragment's isActive() state, which ties this callback to the
        // fragment's lifetime.
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ChargeBackDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                // The fallback text given to getErrorMessage switches on ok, so success and
                // failure each have their own default wording.
                ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, ok ? "退单成功" : "退单失败"));
                if (ok) {
                    // On failure the activity stays open and the typed reason is kept, so the user
                    // can resubmit.
                    getActivity().finish();
                }
            }
        });
    }

    public void setOrderInfo(PaoDanDetailOrderInfo info) {
        this.orderInfo = info;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("退单");
        ld.show();
        ld.setCancelable(true);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }
}
