/*
 * Shows the success text. It closes the hosting activity when either the page's button or the
 * LoadingDialog's left button is tapped. refresh only rebuilds that dialog.
 */
package com.telralor.game.ui.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

/**
 * 支付成功页, 完成后关闭支付界面 (支付结果已由PayGoodsActivity.setPayResult设置)
 */
public class PaySuccessFragment extends FragmentRoot {
    /**
     * Read once in createContentView, so setSuccessInfo must run before the view is created. Later
     * calls do not update the text.
     */
    private String successInfo = "";

    public void setSuccessInfo(String info) {
        successInfo = info;
    }

    public void setOrderType(int type) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pay_success_fragment, container, false);
        setupTitleBar();
        ((TextView) rootView.findViewById(R.id.pay_success_info)).setText(successInfo);
        rootView.findViewById(R.id.pay_success_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return rootView;
    }

    void setupTitleBar() {
        // Each call builds and shows a new LoadingDialog titled 支付成功. Its left button finishes the
        // activity.
        LoadingDialog header = new LoadingDialog(getActivity());
        header.setTitle("支付成功");
        header.setLeftButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        header.show();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
    }
}
