/*
 * Shows the user's balance figures and links to withdraw, recharge and several detail screens.
 * loadBalance creates one MoneyRequest on first use, then runs it again on each refresh; its
 * callback fills five labels from the returned MoneyInfo. The same request object is given to the
 * deposit transfer screen and checked by openWithdraw, so both depend on the load having finished.
 * Withdrawing first refreshes the user info, then openWithdraw decides between a prompt to
 * complete withdraw info and the withdraw screen.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.balance.MoneyRequest.MoneyInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.PersonalWithdrawInfoEditFgt;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.NumberUtils;

public class BalanceFragment extends FragmentRoot {

    private View rootView;
    /**
     * Null until loadBalance first runs, then reused for every later load.
     */
    private MoneyRequest moneyRequest;

    @Override
    protected View createContentView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before loadBalance and bindClickListeners, because the load
        // callback and the listener setup both look up views in it.
        this.rootView = inflater.inflate(R.layout.balance_fgt, null);
        this.showWaitDialog();
        this.loadBalance();
        this.bindClickListeners();
        return this.rootView;
    }

    void bindClickListeners() {
        Button btn = (Button)this.rootView.findViewById(R.id.btn_left);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh user info, then open withdraw
                GameApp.getLoginManager(getActivity()).refreshUserInfo(new ResultCallback() {
                    // The refresh result is wanted only while this fragment is visible.
                    @Override
                    public boolean isReady() {
                        return isVisible();
                    }

                    @Override
                    public void onDone(boolean ok) {
                        // openWithdraw runs whatever ok is, so it works with whatever user info
                        // the login manager holds after the refresh.
                        openWithdraw();
                    }

                    @Override
                    public void onDoneWithMessage(boolean ok, String message) {

                    }
                });
            }
        });

        btn = (Button)this.rootView.findViewById(R.id.btn_right);
       btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeMonenyFgt.show(BalanceFragment.this);
            }
        });

        LinearLayout linearLayout = (LinearLayout)this.rootView.findViewById(R.id.look_moneny_detail_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailFgt fgt = new BillDetailFgt(0);
                FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
            }
        });
        linearLayout = (LinearLayout)this.rootView.findViewById(R.id.personal_available_deposit_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepositBalanceTransferFgt fgt = new DepositBalanceTransferFgt();
                // The request object itself is passed, so that screen sees the same info, which is
                // still null if the balance has not loaded yet.
                fgt.setBalanceInfo(moneyRequest);
                FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
            }
        });
        linearLayout = (LinearLayout)this.rootView.findViewById(R.id.personal_goods_transit_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitDetailFgt fgt = new TransitDetailFgt();
                FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
            }
        });

        linearLayout = (LinearLayout)this.rootView.findViewById(R.id.personal_used_deposit_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsedDepositDetailFgt fgt = new UsedDepositDetailFgt();
                FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
            }
        });

        linearLayout = (LinearLayout)this.rootView.findViewById(R.id.personal_mall_deposit_ll);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallDepositDetailFgt fgt = new MallDepositDetailFgt();
                FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
            }
        });
    }

    void openWithdraw() {
        UserInfo2 userInfo = GameApp.getLoginManager(getActivity()).getUserInfo();
        // sellerLevel 为 0 时提示先完善取现信息
        if (userInfo != null) {
            // sellerLevel 0 shows a confirm popup whose confirm opens the withdraw-info editor.
            // Any other level opens the withdraw screen only once balance info has loaded. Null
            // user info does nothing.
            if (userInfo.sellerLevel == 0) {
                ConfirmPopup popup = new ConfirmPopup(this.getActivity(), "还没有完善取现信息，请先完善", new ConfirmPopup.ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                        PersonalWithdrawInfoEditFgt fgt = new PersonalWithdrawInfoEditFgt();
                        FragmentNavigator.showFragment(BalanceFragment.this, fgt, 0, false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                popup.show(rootView);

            } else if (moneyRequest.getInfo() != null) {
                FragmentNavigator.showFragment(this, new WithdrawMoneyFragment(), 0, false);
            }
        }
    }

    private void showWaitDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void refresh(int version) {
        this.showWaitDialog();
        this.loadBalance();
    }

    private void loadBalance() {
        // Paired with hideLoading in updateBalanceViews, which decides whether the result is used.
        this.showLoading(true, false);

        // The callback is attached once; later calls only execute the same request again.
        if (this.moneyRequest == null) {
            this.moneyRequest = new MoneyRequest();
            this.moneyRequest.setCallback(new ItemCallback() {
                @Override
                public boolean isValid() {
                    return BalanceFragment.this.isActive();
                }

                @Override
                public void onItem(Object obj, String msg, boolean success) {
                    updateBalanceViews(success);
                }
            });
        }

        this.moneyRequest.execute();
    }

    private void updateBalanceViews(boolean success) {
        // When hideLoading returns false, the result is dropped and the labels stay as they were.
        if (!this.hideLoading()) {
            return;
        }

        if (!success) {
            ToastUtils.showToast(this.getActivity(), "");
            return;
        }

        MoneyInfo info = this.moneyRequest.getInfo();
        // field and labelViewID are parallel arrays, so both must keep the same length and order.
        // For example, i = 1 writes "transit" into personal_transit_money.
        String[] field = {"balance", "transit", "available_deposit", "used_deposit", "mall_deposit"};
        int[] labelViewID = {
                R.id.personal_can_withdraw_moneny, R.id.personal_transit_money, R.id.personal_available_deposit,
                R.id.personal_used_deposit, R.id.personal_mall_deposit
        };

        for (int i = 0; i < labelViewID.length; i++) {
            TextView labelView = (TextView)this.rootView.findViewById(labelViewID[i]);
            // A missing key passes an empty string to formatPriceString.
            String fval = NumberUtils.formatPriceString(info.getOrDefault(field[i], ""), true);
            labelView.setText(fval);
        }
    }
}
