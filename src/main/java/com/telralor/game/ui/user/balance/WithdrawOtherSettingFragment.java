/*
 * Edits the Alipay or WeChat account used for withdrawals. configure must be called before it is
 * shown, to give the owning WithdrawMoneyFragment and the type; the type defaults to WeChat. On
 * creation it binds the views and fetches the current account, which fills the fields when found.
 * OK posts the account, including the existing record's id when there is one. The response is
 * parsed into bankInfo and handed back through setSelectedAccount before the screen closes.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.BankCardList;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import org.json.JSONObject;

public class WithdrawOtherSettingFragment extends FragmentRoot {

    private View rootView;

    TextView accountView;
    TextView accountNameView;

    /**
     * Null until a load or save succeeds; its userBankId decides whether a save names an existing
     * record.
     */
    BankCardList.BankCard bankInfo;
    /**
     * Set by configure; the save callback calls it, so configure must come before OK is pressed.
     */
    WithdrawMoneyFragment moneyFragment;
    private int withdrawType = WithdrawMoneyFragment.TYPE_WECHAT;

    public void configure(WithdrawMoneyFragment moneyFragment, int withdrawType) {
        this.moneyFragment = moneyFragment;
        this.withdrawType = withdrawType;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.withdraw_other_setting, container, false);
        setupTitleBar();

        bindViews();

        loadAccount();

        return rootView;
    }

    /** 从网络加载帐号信息  **/
    private void loadAccount() {
        // Uses the same endpoints as WithdrawMoneyFragment.loadSelectedAccount, so both screens
        // read the same record.
        String url = HttpRequest.baseUrl + "/bank/get_user_wx";
        if (withdrawType == WithdrawMoneyFragment.TYPE_ALIPAY) {
            url = HttpRequest.baseUrl + "/bank/get_user_alipay";
        }
        HttpRequest httpReq = new HttpRequest(url, 1);
        httpReq.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject jo, boolean successful) {
                if (successful) {
                    bankInfo = new BankCardList.BankCard();
                    bankInfo.parse(jo);
                }

                // Called on failure as well; with bankInfo still null, the fields keep what
                // bindViews set.
                showAccount();
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    private void bindViews() {
        accountView = (TextView)rootView.findViewById(R.id.tv_current_account);
        accountView.setText("");
        accountNameView = (TextView)rootView.findViewById(R.id.tv_account_name);
        TextView accountDescView = (TextView)rootView.findViewById(R.id.tv_account_desc);
        // The account-name row is shown only for WeChat. For Alipay it is hidden, so accountName
        // stays as bound and is not sent unless that text is non-empty.
        if (withdrawType == WithdrawMoneyFragment.TYPE_WECHAT) {
            accountDescView.setText("");
        }
        else {
            accountDescView.setText("");
            rootView.findViewById(R.id.account_name_ll).setVisibility(View.GONE);
        }

        View okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAccount();
            }
        });
    }

    private void submitAccount() {
        String account = accountView.getText().toString();
        String accountName = accountNameView.getText().toString();

        // An empty account is rejected here, before any request is made.
        if (account.length() == 0) {
            ToastUtils.showToast(getActivity(), "账号不能为空");
            return;
        }

        String url = HttpRequest.baseUrl + "/bank/add_user_wx";
        if (withdrawType == WithdrawMoneyFragment.TYPE_ALIPAY) {
            url = HttpRequest.baseUrl + "/bank/add_user_alipay";
        }
        HttpRequest httpReq = new HttpRequest(url, 1);
        // user_bank_id is sent only for a loaded record with a positive id; otherwise it is left
        // out of the request.
        if (bankInfo != null && bankInfo.userBankId > 0) {
            httpReq.addParam("user_bank_id", "" + bankInfo.userBankId);
        }
        httpReq.addParam("account", "" + account);
        if (accountName.length() > 0) {
            httpReq.addParam("account_name", "" + accountName);
        }

        httpReq.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject jo, boolean successful) {
                if (successful) {
                    // Creates bankInfo when the earlier load failed, so a successful save always
                    // has an account to pass back.
                    if (bankInfo == null) {
                        bankInfo = new BankCardList.BankCard();
                    }
                    bankInfo.parse(jo);
                    moneyFragment.setSelectedAccount(bankInfo);
                    getActivity().onBackPressed();
                } else {
                    String msg = HttpRequest.getErrorMessage(jo, url, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    private void setupTitleBar() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        // The title depends on the withdraw type; refresh applies it again.
        if (withdrawType == WithdrawMoneyFragment.TYPE_WECHAT) {
            loading.setTitle("");
        }
        else {
            loading.setTitle("");
        }
        loading.setCancelable(true);
        loading.showRightButton(false);
    }

    @Override
    public void refresh(int flag) {
        setupTitleBar();
    }

    private void showAccount() {
        if (bankInfo != null) {
            accountView.setText(bankInfo.cardNo);
            accountNameView.setText(bankInfo.realName);
        }
    }

}
