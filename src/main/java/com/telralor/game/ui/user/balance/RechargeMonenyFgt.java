/*
 * Shows a recharge form where the user types an amount and, if a mall seller, picks whether it
 * goes to the withdrawable balance or the commodity deposit, then turns a valid amount into a
 * PayConstants order and passes it to AppUtils.openPayGoods. The target field is pre-filled from
 * the target field of this class when the view is built, and read back by its text at submit time,
 * so the two static arrays must stay index-aligned.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;

// 充值金额
public class RechargeMonenyFgt extends FragmentRoot {

    /**
     * Index i of targetLabels names targetTypes[i]; initViews maps type to label by index and
     * getSelectedTarget maps label back to type by exact text match, so reordering one array
     * without the other swaps the targets.
     */
    static final String targetLabels[] = {"我的可提现余额", "我的商品保证金"};
    static final PayConstants.RechargeTarget targetTypes[] = {
            PayConstants.RechargeTarget.ENRechargeTarget_Balance,
            PayConstants.RechargeTarget.ENRechargeTarget_CommodityDeposit,
    };

    View 									rootView;
    /**
     * Read only in initViews, so setTarget changes the preselected label only if it is called
     * before createContentView runs.
     */
    PayConstants.RechargeTarget 					target = PayConstants.RechargeTarget.ENRechargeTarget_Balance;

    public static void show(Fragment parent) {
        // No setTarget call here, so a fragment opened this way starts on the balance target.
        Fragment fragment = new RechargeMonenyFgt();
        FragmentNavigator.showFragment(parent, fragment, 0, false);
    }

    public void setTarget(PayConstants.RechargeTarget target)
    {
        this.target = target;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.money_recharge_fgt, null);

        setupTitle();

        initViews();

        return rootView;
    }

    @Override
    public void refresh(int id) {
        setupTitle();
    }

    private void setupTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("充值");
        title.setCancelable(true);
        title.showRightButton(false);
    }

    void initViews()
    {
        final GameRoleManager roleMgr = GameApp.getRoleManager(null);

        SuperAutoComplete targetEdit = (SuperAutoComplete) rootView.findViewById(R.id.recharge_moneny_target);
        targetEdit.setSuggestionArrays(targetLabels, null);
        targetEdit.clearKeyListener();
        // Picks the label whose type equals target; if none matches, the field keeps whatever text
        // the layout gave it.
        for(int i = 0; i < targetTypes.length; i++)
        {
            if(target == targetTypes[i])
            {
                targetEdit.setTextFromItem(i);
                break;
            }
        }

        // only sellers may choose the recharge target
        if(roleMgr.getUserInfo().isMallSeller == false)
        {
            // The field is hidden rather than cleared, so for non-sellers getSelectedTarget still
            // reads the preset label, which is the balance label under the default target.
            rootView.findViewById(R.id.recharge_moneny_target_ll).setVisibility(View.GONE);
        }

        final EditText numberEdit = (EditText) rootView.findViewById(R.id.recharge_moneny_number);
        Button rechargeBtn = (Button) rootView.findViewById(R.id.recharge_moneny_btn);
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = numberEdit.getText().toString();
                if(text.length() > 0)
                {
                    // Empty text, non-digits, values outside int range and anything below 10 all
                    // end at the toast: "abc" or "99999999999" throw NumberFormatException and
                    // become 0, and "9" fails the check, while "0012" parses to 12 and passes.
                    int number;
                    try {
                        number = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        number = 0;
                    }
                    if(number >= 10)
                    {
                        // Rewrites the field in canonical form, e.g. "0012" becomes "12", before
                        // the amount goes out as 12.0f.
                        numberEdit.setText(String.valueOf(number));
                        submitRecharge((float)number);
                        return;
                    }
                }

                ToastUtils.showToast(getActivity(), "请输入正确的充值金额！");
            }
        });
    }

    PayConstants.RechargeTarget getSelectedTarget()
    {
        SuperAutoComplete targetEdit = (SuperAutoComplete) rootView.findViewById(R.id.recharge_moneny_target);
        String target = targetEdit.getText().toString();
        for(int i = 0; i < targetLabels.length; i++)
        {
            if(target.equals(targetLabels[i]))
            {
                return targetTypes[i];
            }
        }

        // Text matching no label, such as an empty field, falls back to the balance target.
        return PayConstants.RechargeTarget.ENRechargeTarget_Balance;
    }

    void submitRecharge(float number)
    {
        PayConstants payInfo = new PayConstants();
        payInfo.role = PayConstants.pageSize;
        payInfo.rechargeTarget = getSelectedTarget();
        payInfo.amount = number;
        payInfo.title = "充值";
        // The title grows by the target name; a target outside the two known ones keeps the bare
        // "充值".
        if(payInfo.rechargeTarget == PayConstants.RechargeTarget.ENRechargeTarget_Balance)
        {
            payInfo.title += "到余额";
        }
        else if(payInfo.rechargeTarget == PayConstants.RechargeTarget.ENRechargeTarget_CommodityDeposit)
        {
            payInfo.title += "到商品保证金";
        }

        final int payType = 0;
        payInfo.payMask = payType;

        AppUtils.openPayGoods(getActivity(), null, payInfo, null, true);
    }
}
