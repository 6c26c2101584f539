/*
 * Lets the user extend the time limit of an order. It shows the order's title and current limit in
 * hours, reads a new value, and posts the order number with that value. setOrderInfo must be
 * called before the view is created, because initViews reads orderInfo at once. On success the
 * host activity finishes; on failure the server's error text or a fallback is shown as a toast and
 * the screen stays.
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

import org.json.JSONObject;

/**
 * 跑单中心-延期: 未接单的订单延长代练时限
 */
public class AlertDDTimeFragment extends FragmentRoot {
    private View rootView;
    private PaoDanDetailOrderInfo orderInfo;
    private EditText timeInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alert_dd_time, container, false);
        showLoadingDialog();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView oldTimeView = (TextView) rootView.findViewById(R.id.tv_oldTime);
        timeInput = (EditText) rootView.findViewById(R.id.et_newTime);
        titleView.setText(orderInfo.title);
        oldTimeView.setText(orderInfo.finish + "小时");
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the trimmed text is sent as-is, without parsing it as
                // a number.
                String hours = timeInput.getText().toString().trim();
                if (TextUtils.isEmpty(hours)) {
                    ToastUtils.showToast(getActivity(), "请输入新的代练时限");
                } else {
                    submitTime(hours);
                }
            }
        });
    }

    private void submitTime(String hours) {
        String url = String.format("%s/order/alert_dd_time", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderInfo.orderno);
        // finish carries the new limit in hours, the same unit the old value is shown in.
        req.addParam("finish", hours);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return AlertDDTimeFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                if (ok) {
                    ToastUtils.showToast(getActivity(), "延期成功");
                    // Finishing closes this screen once the change succeeds.
                    getActivity().finish();
                } else {
                    ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, "延期失败"));
                }
            }
        });
    }

    public void setOrderInfo(PaoDanDetailOrderInfo info) {
        this.orderInfo = info;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("延期");
        ld.show();
        // Keeps the back area visible, so the user can leave without submitting.
        ld.setCancelable(true);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }
}
