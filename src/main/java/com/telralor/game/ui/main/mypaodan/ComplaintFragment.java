/*
 * Collects complaint text for one order and posts it together with the order number. Empty text is
 * refused with a toast before any request is made. The reply toast uses getErrorMessage with a
 * success or failure default. Success leaves the screen through the activity's back handling
 * instead of finish().
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import org.json.JSONObject;

/**
 * 跑单中心-投诉打手
 */
public class ComplaintFragment extends FragmentRoot {
    private View rootView;
    /**
     * The order number sent with the complaint. It is read only when submitting, so setOrderNo
     * just has to run before the first tap.
     */
    private String orderNo;
    private EditText contentInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_complaint, container, false);
        showLoadingDialog();
        contentInput = (EditText) rootView.findViewById(R.id.et_content);
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().trim();
                // The text is checked after trimming, so input made only of whitespace is refused
                // too.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(getActivity(), "请填写投诉内容");
                } else {
                    submitComplaint(content);
                }
            }
        });
        return rootView;
    }

    private void submitComplaint(String content) {
        String url = String.format("%s/order/add_complaint", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderNo);
        req.addParam("content", content);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ComplaintFragment.this.isActive();
            }

            @Override
            public void onResult(Object result, String body, JSONObject json, boolean ok) {
                ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, ok ? "投诉已提交" : "投诉失败"));
                if (ok) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("投诉");
        ld.show();
        ld.setCancelable(true);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }
}
