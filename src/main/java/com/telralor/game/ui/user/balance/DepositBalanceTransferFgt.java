/*
 * Moves a whole-number amount between the withdrawable balance and the goods deposit. The
 * direction is read from the selector's displayed text and checked against the balances in
 * balanceInfo. The amount is then posted to one of two endpoints. A successful response replaces
 * balanceInfo and refreshes the shown figures. setBalanceInfo has to be called before the view is
 * built, because createContentView already reads balanceInfo to display both amounts.
 */
package com.telralor.game.ui.user.balance;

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
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

/**
 * 保证金与可提现金额转账
 */
public class DepositBalanceTransferFgt extends FragmentRoot {

    private static final int MODE_BALANCE_TO_DEPOSIT = 0;
    private static final int MODE_DEPOSIT_TO_BALANCE = 1;

    /**
     * These display texts double as the mode key: getSelectedMode matches the selector text
     * against them and returns the value at the same index in modeValues.
     */
    static final String[] transferModes = {"可提现余额转到商品保证金", "商品保证金转到可提现余额"};
    static final int[] modeValues = {MODE_BALANCE_TO_DEPOSIT, MODE_DEPOSIT_TO_BALANCE};

    View rootView = null;

    MoneyRequest balanceInfo;

    public void setBalanceInfo(MoneyRequest balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deposit_balance_transfer, null);

        this.showLoadingDialog();
        initModeSelector();
        setupOkButton();

        return rootView;
    }

    /**
     * The amount has to be at least 1 and no larger than the whole-number part of the source
     * amount. For example, with a balance of 10.75 a transfer to deposit allows 1 to 10, so 11 is
     * rejected. Selector text that matches no mode gives -1, which is also rejected.
     */
    private void setupOkButton() {

        final EditText amountInput = (EditText) rootView.findViewById(R.id.transfer_amount);
        Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode = getSelectedMode();
                int amount = NumberUtils.parseInt(amountInput.getText().toString());
                boolean isValid = true;
                if (mode == MODE_DEPOSIT_TO_BALANCE) {
                    if (amount < 1 || amount > (int) getAvailableDeposit()) {
                        isValid = false;
                    }
                } else if (mode == MODE_BALANCE_TO_DEPOSIT) {
                    if (amount < 1 || amount > (int) getBalance()) {
                        isValid = false;
                    }
                } else {
                    isValid = false;
                }
                if (isValid == true) {
                    DepositBalanceTransferFgt.this.submitTransfer(mode, amount);
                } else {
                    ToastUtils.showToast(DepositBalanceTransferFgt.this.getActivity(), "");
                }
            }
        });
    }

    @Override
    public void refresh(int mode) {
        this.showLoadingDialog();
    }

    private void showLoadingDialog() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.setTitle("");
        loading.show();
        loading.setCancelable(false);
    }

    void initModeSelector() {
        SuperAutoComplete selector = (SuperAutoComplete) rootView.findViewById(R.id.transfer_mode);
        selector.setSuggestionArrays(transferModes, null);
        selector.clearKeyListener();
        // Preselects item 0, which modeValues maps to MODE_BALANCE_TO_DEPOSIT.
        selector.setTextFromItem(0);

        refreshBalanceText();
    }

    private void refreshBalanceText() {

        TextView depositText = (TextView) rootView.findViewById(R.id.available_deposit_money);
        depositText.setText(NumberUtils.formatPriceString(getAvailableDeposit(), true));
        TextView balanceText = (TextView) rootView.findViewById(R.id.balance_money);
        balanceText.setText(NumberUtils.formatPriceString(getBalance(), true));
    }

    /**
     * Disables the button until the response arrives so a second tap cannot send a duplicate
     * transfer. Any mode other than balance-to-deposit uses the other endpoint; onClick only
     * passes the two valid modes.
     */
    private void submitTransfer(final int mode, int amount) {
        final Button okButton = (Button) rootView.findViewById(R.id.btn_ok);
        okButton.setEnabled(false);

        String url = null;
        if (mode == MODE_BALANCE_TO_DEPOSIT) {
            url = HttpRequest.baseUrl + "/money/balance_to_commodity_deposit";
        } else {
            url = HttpRequest.baseUrl + "/money/commodity_deposit_to_balance";
        }
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("amount", "" + amount);

        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return DepositBalanceTransferFgt.this.isActive();
            }

            @Override
            public void onResult(Object tag, String responseText, JSONObject data, boolean success) {
                // Re-enabled on every result, whether or not it succeeded.
                okButton.setEnabled(true);
                // The error text is prepared first and replaced only when the response parses into
                // new balance info.
                String msg = HttpRequest.getErrorMessage(data, responseText, "");
                boolean isSucceed = false;
                if (success) {
                    // A success flag alone is not enough. If the response text does not parse into
                    // a MoneyRequest, the result is handled as a failure.
                    MoneyRequest newBalanceInfo = MoneyRequest.parseFrom(null, responseText);
                    if (newBalanceInfo != null) {
                        DepositBalanceTransferFgt.this.balanceInfo = newBalanceInfo;
                        EditText amountInput = (EditText) (rootView.findViewById(R.id.transfer_amount));
                        amountInput.setText("");
                        refreshBalanceText();

                        msg = "";
                        isSucceed = true;
                    }
                }

                if (isSucceed) {
                    ToastUtils.showToast(DepositBalanceTransferFgt.this.getActivity(), msg);
                } else {
                    ToastUtils.showToast(DepositBalanceTransferFgt.this.getActivity(), msg);
                }
            }
        });
    }

    /**
     * Returns 0 when no money info is present, so every amount fails the at-least-1 check.
     */
    private float getBalance() {
        MoneyRequest.MoneyInfo moneyInfo = balanceInfo.getInfo();
        if (moneyInfo == null) {
            return 0;
        } else {
            return NumberUtils.parseFloat(moneyInfo.getOrDefault("balance", "0"));
        }
    }

    private float getAvailableDeposit() {
        MoneyRequest.MoneyInfo moneyInfo = balanceInfo.getInfo();
        if (moneyInfo == null) {
            return 0;
        } else {
            return NumberUtils.parseFloat(moneyInfo.getOrDefault("available_deposit", "0"));
        }
    }

    /**
     * Matches the selector text exactly against transferModes and returns -1 for anything else,
     * including typed or empty text.
     */
    int getSelectedMode() {
        SuperAutoComplete selector = (SuperAutoComplete) rootView.findViewById(R.id.transfer_mode);
        String modeText = selector.getText().toString();
        for (int index = 0; index < transferModes.length; ++index) {
            if (modeText.equals(transferModes[index])) {
                return modeValues[index];
            }
        }

        return -1;
    }
}
