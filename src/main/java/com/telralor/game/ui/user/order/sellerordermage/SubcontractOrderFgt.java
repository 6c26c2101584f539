/*
 * Lets a seller hand an order to another user by account id, with a subcontract price and two
 * deposits, or cancel an existing hand-off. createContentView works out canEdit from the order's
 * subcontract fields before the title and views are set up. That flag decides which of the two
 * buttons is shown and whether the fields stay editable. submitSubcontract checks the input
 * locally and posts to subcontract_order2; cancelSubcontract posts to cancel_subcontract_order
 * with a flag taken from the deposit panel. Both requests go through the signed API client and go
 * back a screen on success.
 */
package com.telralor.game.ui.user.order.sellerordermage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.PriceEdit;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ExpandController;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

/**
 * 外派给其他用户
 */

@SuppressLint("ValidFragment")
public class SubcontractOrderFgt extends FragmentRoot {

    OrderInfo order;
    /**
     * Decided once in createContentView and read by bindViews and initTitleBar; true means a new
     * hand-off can be submitted.
     */
    boolean canEdit = true;

    ExpandController depositPanel;

    View rootView;

    /**
     * Penalty names from RuleConfig, shown as field labels and reused as the toast text when a
     * deposit is rejected.
     */
    String depositDesc;  // 保证金
    String completeDepositDesc;   // 保证金


    public SubcontractOrderFgt() {
    }

    public SubcontractOrderFgt(OrderInfo order) {
        this.order = order;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subcontract_order_fgt, container, false);

        // The form is editable when no subcontract user is set, or when the subcontract state is 0
        // or 3. An order with a subcontract user in any other state, such as 1 or 2, locks the
        // form and shows the cancel button instead.
        if (order.subcontractUuid.length() == 0 || order.subcontractState == 0 || order.subcontractState == 3) {
            canEdit = true;
        } else {
            canEdit = false;
        }

        depositDesc = RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE);
        completeDepositDesc = RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE);


        initTitleBar();
        bindViews();

        return rootView;
    }

    void bindViews() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.order_no);
        tvTitle.setText(order.orderNo);

        tvTitle = (TextView) rootView.findViewById(R.id.order_income);
        tvTitle.setText(order.sellerIncome + "");

        tvTitle = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit_des);
        tvTitle.setText(depositDesc + "");

        tvTitle = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit_des);
        tvTitle.setText(completeDepositDesc + "");

        // The deposit panel starts hidden; cancelSubcontract later reads its expanded state to
        // decide whether to detain the subcontract deposit.
        this.depositPanel = new ExpandController();
        ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.detain_subcontract_deposit_ll);
        this.depositPanel.setViews(layout, layout, null);

        Button btnSubcontract = (Button) rootView.findViewById(R.id.subcontract_btn);
        Button btnCancelSubcontract = (Button) rootView.findViewById(R.id.cancel_subcontract_btn);

        this.depositPanel.setItemVisible(false);
        // With an existing subcontract, every field is pre-filled from the order. The price field
        // is locked in every case, while the account and deposit fields are locked only when
        // canEdit is false.
        if (order.subcontractUuid.length() > 0) {
            TextView et = (TextView) rootView.findViewById(R.id.subcontract_accid_et);
            et.setText(order.subcontractUserid);
            if (!canEdit) { // 已经提交到服务器的，禁止可以编辑.
                et.setEnabled(false);
            }

            et = (TextView) rootView.findViewById(R.id.subcontract_price_et);
            et.setText(NumberUtils.formatPriceString(order.subcontractIncome, false));
            et.setEnabled(false);

            et = (TextView) rootView.findViewById(R.id.subcontract_ddsafe_deposit_et);
            et.setText(NumberUtils.formatPriceString(order.subcontractDepositDdsafe, false));
            if (!canEdit) { // 已经提交到服务器的，禁止可以编辑.
                et.setEnabled(false);
            }

            et = (TextView) rootView.findViewById(R.id.subcontract_complete_deposit_et);
            et.setText(NumberUtils.formatPriceString(order.subcontractDepositComplete, false));
            if (!canEdit) { // 已经提交到服务器的，禁止可以编辑.
                et.setEnabled(false);
            }

            // The deposit option is made visible only for subcontract state 2.
            if (order.subcontractState == 2) {
                this.depositPanel.setItemVisible(true);
            }
        }

        btnSubcontract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSubcontract();
            }
        });

        btnCancelSubcontract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSubcontract();
            }
        });

        // Exactly one of the two buttons is visible: submit in edit mode, cancel otherwise.
        btnSubcontract.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        btnCancelSubcontract.setVisibility(canEdit ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refresh(int nCmdId) {
        initTitleBar();
    }

    void initTitleBar() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();
        // Only edit mode gets a specific title; the locked mode sets a different one.
        if (canEdit) {
            loading.setTitle("外派给其他用户");
        } else {
            loading.setTitle("");
        }
        loading.setCancelable(false);
    }

    void submitSubcontract() {
        EditText et = (EditText) rootView.findViewById(R.id.subcontract_accid_et);
        String accid = et.getText().toString();
        // The account must pass AppUtils.isPhoneNumber and must differ from the logged-in user's
        // id, so a seller cannot hand an order to themselves.
        if (!AppUtils.isPhoneNumber(accid)) {
            ToastUtils.showToast(getActivity(), "账号输入有误！");
            return;
        } else if (GameApp.getLoginManager(getActivity()).getUserInfo().getUserId().equals(accid)) {
            ToastUtils.showToast(getActivity(), "不能外派给自己！");
            return;
        }

        PriceEdit etPrice = (PriceEdit) rootView.findViewById(R.id.subcontract_price_et);
        String price = etPrice.getText().toString();

        etPrice = (PriceEdit) rootView.findViewById(R.id.subcontract_ddsafe_deposit_et);
        String deposit = etPrice.getText().toString();

        etPrice = (PriceEdit) rootView.findViewById(R.id.subcontract_complete_deposit_et);
        String depositComplete = etPrice.getText().toString();

        // The price must be non-empty, positive, and no more than order.sellerIncome; for example,
        // with an income of 50, an input of 60 is rejected and 50 is accepted.
        if (price.isEmpty() || Double.valueOf(price) <= 0) {
            ToastUtils.showToast(getActivity(), "外派价格有误！");
            return;
        }

        if (Double.valueOf(price) > order.sellerIncome) {
            ToastUtils.showToast(getActivity(), "外派价格不能大于，实际所得！");
            return;
        }

        // A deposit of 0 is allowed; only values that parse below 0 are rejected, each with a
        // toast naming that deposit.
        if (NumberUtils.parseInt(deposit) < 0) {
            ToastUtils.showToast(getActivity(), depositDesc + "");
            return;
        }

        if (NumberUtils.parseInt(depositComplete) < 0) {
            ToastUtils.showToast(getActivity(), completeDepositDesc + "");
            return;
        }

        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/studioMage/subcontract_order2";
        NamePairsList parmList = new NamePairsList();
        parmList.addPair("orderno", order.orderNo);
        parmList.addPair("buyer_uuid", order.buyerUuid);
        parmList.addPair("subcontractuserid", accid);
        // The price is sent as typed, while both deposits are formatted through formatPriceString
        // first.
        parmList.addPair("subcontract_income", price);
        parmList.addPair("subcontract_deposit_ddsafe", NumberUtils.formatPriceString(deposit, false));
        parmList.addPair("subcontract_deposit_complete", NumberUtils.formatPriceString(depositComplete, false));

        SignedApiClient client = GameApp.getApiClient(getActivity());
        client.post3(url, parmList, true, new SignedApiClient.StatusListener() {
            @Override
            public void onStatus(int status, String errMsg) {
                // The result is dropped when hideLoading returns false; otherwise a non-success
                // status shows the server's message and keeps the screen open.
                if (hideLoading() == false) return;

                if (status != CODE_SUCCESS) {
                    ToastUtils.showToast(getActivity(), errMsg);
                    return;
                }

                ToastUtils.showToast(getActivity(), "外派申请成功");
                getActivity().onBackPressed();
            }
        });
    }

    private void cancelSubcontract() {
        showLoading(true, false);

        // Sends "1" to detain the subcontract deposit when the deposit panel is expanded, and "0"
        // otherwise.
        boolean detainSubcontract = depositPanel.isExpanded();

        String url = HttpRequest.baseUrl + "/order/cancel_subcontract_order";
        NamePairsList parmList = new NamePairsList();
        parmList.addPair("orderno", order.orderNo);
        parmList.addPair("detain_subcontract", detainSubcontract ? "1" : "0");

        SignedApiClient client = GameApp.getApiClient(getActivity());
        client.post3(url, parmList, true, new SignedApiClient.StatusListener() {
            @Override
            public void onStatus(int status, String errMsg) {
                // Same result handling as submitSubcontract: the result is dropped when
                // hideLoading returns false, an error toast is shown on failure, and a success
                // toast plus a back navigation follow on success.
                if (hideLoading() == false) return;

                if (status != CODE_SUCCESS) {
                    ToastUtils.showToast(getActivity(), errMsg);
                    return;
                }

                ToastUtils.showToast(getActivity(), "外派取消成功");
                getActivity().onBackPressed();
            }
        });
    }

}
