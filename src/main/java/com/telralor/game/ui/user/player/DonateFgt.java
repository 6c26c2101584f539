/*
 * Tip form in which the user enters a reason and an amount; a character counter tracks the reason
 * field. Submitting passes a donate-type PayConstants, with the reason as the extra parameter
 * tipreason, to AppUtils.openPayGoods. A result listener registered right after that call closes
 * the screen when request code 260 returns RESULT_OK, and unregisters itself after any result.
 */
package com.telralor.game.ui.user.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

// 打赏界面
public class DonateFgt extends FragmentRoot {
    /**
     * Inflated layout; every view lookup goes through it, so it must be set before initViews runs.
     */
    View rootView;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.donate_fgt, container, false);
        // Each creation and each refresh shows a new loading dialog that cannot be cancelled.
        showWaitDialog();
        initViews();
        return rootView;
    }


    @Override
    public void refresh(int nEvent) {
        showWaitDialog();
    }

    void showWaitDialog() {
        LoadingDialog waitDlg = new LoadingDialog(getActivity());
        waitDlg.show();
        waitDlg.setTitle("");
        waitDlg.setCancelable(false);
    }


    private void initViews() {
        final EditText tipInput = (EditText) rootView.findViewById(R.id.tip_reason_info);
        final TextView inputTip = (TextView) rootView.findViewById(R.id.input_tip);
        tipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts down from 60 and never goes below 0: 12 typed characters show 48.
                int availHouzui = 60 - tipInput.getText().toString().length();
                if (availHouzui < 0) {
                    availHouzui = 0;
                }
                String sTip;
                sTip = String.format("可以输入%s个字", availHouzui);
                inputTip.setText(sTip);
            }
        });

        // 提交打赏
        Button subtit = (Button) rootView.findViewById(R.id.tip_seller_btn);
        subtit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitTip();
            }
        });
    }


    void submitTip() {
        String sTipReason = ((EditText) rootView.findViewById(R.id.tip_reason_info)).getText().toString();
        EditText etTipVal = (EditText) rootView.findViewById(R.id.tip_amount);
        // Only an empty amount is rejected; the reason may be empty and is then sent as an empty
        // tipreason.
        if (etTipVal.getText().toString().isEmpty()) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        PayConstants ppc = new PayConstants();

        // role carries the payment type here, and the amount is the entered text parsed as a float
        // by NumberUtils.parseFloat.
        ppc.role = PayConstants.TYPE_DONATE;
        ppc.subject = "";
        ppc.amount = NumberUtils.parseFloat(etTipVal.getText().toString());
        ppc.remark = "";

        NamePairsList extraParamList = new NamePairsList();
        extraParamList.addPair("tipreason", sTipReason);

        // The listener set next handles the payment flow's result for this fragment.
        AppUtils.openPayGoods(getActivity(), this, ppc, extraParamList, true);

        setResultListener(new ResultListener() {
            @Override
            public boolean onResult(int nRequestCode, int nResultCode, Intent data) {
                // Any other request code, or a result other than RESULT_OK, leaves the form open.
                if (nRequestCode == 260 && nResultCode == Activity.RESULT_OK) {
                    ToastUtils.showToast(getActivity(), "感谢您的支持");
                    getActivity().onBackPressed();
                }
                setResultListener(null);
                // The listener is cleared before returning, so it runs for one result only, and it
                // returns false in every case.
                return false;
            }
        });
    }
}
