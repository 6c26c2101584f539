/*
 * A screen for opening the second order feature: it shows the user's available balance and offers
 * two actions. One pays a fixed 200 deposit through the shared pay flow. The other moves balance
 * to fast order-taking through a server endpoint, but only when the loaded balance is at least
 * 200. On creation it shows a loading dialog, binds the views and then fetches the balance with
 * MoneyRequest. The balance field is written by that callback and read by the click handler. A
 * successful transfer finishes the hosting activity.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

public class OpenSecondOrderOneFragment extends FragmentRoot implements View.OnClickListener{
    private View rootView;
    /**
     * Starts at 0 until the MoneyRequest result arrives, so a tap on the order button before then
     * is refused by the under-200 check.
     */
    private float balance;
    private TextView balanceText;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_second_order_one, container, false);

        showLoadingDialog();
        // initViews must run before loadBalance so that balanceText is already set when the
        // balance callback writes to it.
        initViews();

        loadBalance();

        return rootView;
    }


    private void loadBalance() {
        final MoneyRequest request = new MoneyRequest();

        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                return OpenSecondOrderOneFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject exception, boolean bHttpOK) {
                // Called first, so it runs on both branches, whether or not account info came
                // back.
                OpenSecondOrderOneFragment.this.showLoading(false, false);
                if (request.getInfo() != null) {
                    // A missing "balance" key falls back to an empty string before parsing.
                    String balanceStr = request.getInfo().getOrDefault("balance", "");
                    balance = NumberUtils.parseFloat(balanceStr);

                    // Float concatenation gives the text, so 150.5 shows as "150.5" and 200 shows
                    // as "200.0".
                    balanceText.setText(balance+"");
                }
                else {
                    // On this branch the balance field keeps its previous value, which is 0 on the
                    // first load.
                    ToastUtils.showToast(OpenSecondOrderOneFragment.this.getActivity(), "无法获取用户账号信息!");
                }
            }
        });
    }

    private void initViews(){
        balanceText = (TextView) rootView.findViewById(R.id.tv_availableDeposit);
        TextView openSecondPay = (TextView) rootView.findViewById(R.id.tv_openSecondPay);
        TextView openSecondOrder = (TextView) rootView.findViewById(R.id.tv_openSecondOrder);

        openSecondPay.setOnClickListener(this);
        openSecondOrder.setOnClickListener(this);



    }

    private void showLoadingDialog(){
        LoadingDialog dialog = new LoadingDialog(this.getActivity());
        dialog.setTitle("");
        dialog.show();
        dialog.setCancelable(false);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_openSecondPay:
                // The deposit amount is fixed at 200 and does not depend on the loaded balance.
                payDeposit(200);
                break;
            case R.id.tv_openSecondOrder:
                // The comparison is strict: a balance of exactly 200 goes on to the transfer,
                // while 199.99 gets the insufficient-balance toast.
                if (balance < 200){
                    ToastUtils.showToast(getActivity(), "账号余额不足！");
                } else {
                    transferBalanceToJiedan();
                }
                break;
        }
    }

    private void payDeposit(float amount) {
        PayConstants info = new PayConstants();
        info.subject = "";
        info.remark = "";
        info.role = PayConstants.TYPE_DEPOSIT;
        info.amount = amount;
        info.payMask = 2;
        info.description = "";
        AppUtils.openPayGoods(getActivity(), this, info, null, true);
    }

    private void transferBalanceToJiedan() {
        String url = String.format("%s/money/balance_to_fast_jiedan", HttpRequest.baseUrl);
        HttpRequest queryRequest = new HttpRequest(url, 1);
        queryRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return OpenSecondOrderOneFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject exception, boolean bHttpOK) {
                // On success the hosting activity is finished, which takes the user back to the
                // previous screen.
                if (bHttpOK == true) {
                    HttpRequest.getErrorMessage(exception, response, "");
                    ToastUtils.showToast(getContext(), "");
                    getActivity().finish();
                } else {
                    // On failure the message comes from the exception or response, with an empty
                    // default, and the screen stays open.
                    String msg = HttpRequest.getErrorMessage(exception, response, "");
                    ToastUtils.showToast(getContext(), msg);
                }
            }
        });
    }

}
