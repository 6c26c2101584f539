/*
 * Moves promotion income into the account balance. The caller supplies the current MoneyRequest
 * and a close listener through setAccountInfo before the view is built. createContentView shows
 * the transferable amount read from that account and wires the OK button. The button checks the
 * whole amount typed in against the transferable income and posts it. When the reply parses, the
 * fragment replaces its account, notifies the listener, clears the input and shows the new amount.
 */
package com.telralor.game.ui.promotioner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

public class PromotionIncomeTransferFgt extends FragmentRoot {

    MoneyRequest account;
    View rootView;
    OnCloseListener accountManager;

    /**
     * Call this before createContentView, which reads account straight away through refreshMoney.
     */
    public void setAccountInfo(OnCloseListener accManager, MoneyRequest money) {
        this.account = money;
        this.accountManager = accManager;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_income_transfer, null);

        showDialog();
        refreshMoney();
        bindOkButton();

        return rootView;
    }

    private void bindOkButton() {
        final EditText edtxt = (EditText)rootView.findViewById(R.id.transfer_amount);
        Button button = (Button) rootView.findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float transferable = getTransferableMoney();
                // Nothing is sent when the transferable income comes to zero or less in cents.
                if (NumberUtils.toCents(transferable) <= 0) {
                    ToastUtils.showToast(getActivity(), "当前没有可转金额！");
                    return;
                }
                // Only whole amounts from 1 up to the transferable income truncated toward zero
                // are accepted; for example, 12.80 available allows 1 to 12.
                int thirdTransferValue = NumberUtils.parseInt(edtxt.getText().toString());
                boolean bOK = thirdTransferValue >= 1 && thirdTransferValue <= (int)transferable;
                if (bOK) {
                    submitTransfer(thirdTransferValue);
                } else {
                    ToastUtils.showToast(getActivity(), "");
                }
            }
        });
    }

    @Override
    public void refresh(int bringToFront) {
        showDialog();
    }

    private void showDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }


    void refreshMoney() {
        TextView txtView = (TextView) rootView.findViewById(R.id.available_money);
        float transferable = getTransferableMoney();
        txtView.setText(NumberUtils.formatPriceString(transferable, true));
    }

    private void submitTransfer(int thirdTransferValue) {
        final PromotionIncomeTransferFgt _this = this;
        final Button btnOK = (Button)rootView.findViewById(R.id.btn_ok);
        // The button stays disabled while the request runs and is enabled again when the result
        // arrives, whether it succeeded or failed.
        btnOK.setEnabled(false);

        String url = HttpRequest.baseUrl + "/money/tg_income_to_balance";
        HttpRequest http = new HttpRequest(url, 1);
        http.addParam("amount", "" + thirdTransferValue);

        http.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return _this.isActive();
            }

            @Override
            public void onResult(Object data, String rawJson, JSONObject jsonObject, boolean bSuc) {
                btnOK.setEnabled(true);
                // The message is taken before the success check so that it can also be shown when
                // a successful reply does not parse into an account.
                String strMsg = HttpRequest.getErrorMessage(jsonObject, rawJson, "");
                if (!bSuc) {
                    ToastUtils.showToast(getActivity(), strMsg);
                    return;
                }
                // The reply is parsed into the new account, so the displayed amount comes from the
                // server's figures rather than a local subtraction.
                MoneyRequest tmp = MoneyRequest.parseFrom(null, rawJson);
                if (tmp != null) {
                    account = tmp;
                    // The listener is told only while it reports itself active, and it receives
                    // this class as the source.
                    if (accountManager != null && accountManager.isActive()) {
                        accountManager.onClose(PromotionIncomeTransferFgt.class);
                    }

                    EditText edtxt = (EditText)rootView.findViewById(R.id.transfer_amount);
                    edtxt.setText("");

                    refreshMoney();
                    ToastUtils.showToast(getActivity(), "");
                } else {
                    ToastUtils.showToast(getActivity(), strMsg);
                }
            }
        });
    }


    private float getTransferableMoney() {
        // Transferable money is the account info's tg_income value, or 0 when there is no info.
        MoneyRequest.MoneyInfo accountInfo = account.getInfo();

        if(accountInfo==null){
            return (float)0.00;
        }

        return NumberUtils.parseFloat(accountInfo.getOrDefault("tg_income", "0"));
    }
}
