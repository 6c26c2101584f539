/*
 * Drives the service-fee section of an order screen. bindView finds the views inside a given root,
 * captures the fee labels' layout text as format templates, wires the two switches and runs
 * refresh once. refresh parses the typed price and asks FeeCalculator for the deposit fee, plus
 * the safe-insurance fee for order type 1. It fills the labels and reapplies the expanded state
 * and both switch states. Methods that touch views need bindView to have run first; refresh and
 * setPanelVisibility instead return or do nothing while no root is bound.
 */
package com.telralor.game.ui.user.seller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.esports.R;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.master.order.FeeCalculator;
import com.telralor.game.ui.common.ExpandController;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.NumberUtils;

public class ServiceFeePanel {
    /**
     * Seller flag passed on to FeeCalculator; set from bindView's sgFlag.
     */
    boolean sellerFlag = false;
    /**
     * Both switches start on, and refresh writes these flags back into the widgets, so a value
     * stored here before binding is what the switches show.
     */
    boolean depositSwitchOn = true;
    boolean safeSwitchOn = true;
    /**
     * Last fees shown; refresh computes locals with the same names, so these fields change only
     * through showDepositFee and showSafeFee.
     */
    int depositFee = 0, safeFee = 0;

    private View serviceFeeView = null;
    private TextView depositFeeView = null;
    private TextView safeFeeView = null;
    SwitchView depositSwitch, safeSwitch;

    private boolean pending = false;
    private int orderType = -1;
    private float price = 0;
        /**
         * Format templates taken from the TextViews' initial text on the first bind; the length
         * checks keep a later bind from capturing already formatted text as the template.
         */
        String depositFeeLabel = "", safeFeeLabel = "";
    ExpandController expandController;

    public void bindView(View root, int orderType, boolean sgFlag) {
        this.orderType = orderType;
        this.sellerFlag = sgFlag;
        // root may be the fee container itself or an ancestor that holds it.
        if (root.getId() == R.id.service_fee_content) {
            this.serviceFeeView = root;
        } else {
            this.serviceFeeView = root.findViewById(R.id.service_fee_content);
        }
        expandController = new ExpandController();

        LinearLayout llCtrl = (LinearLayout) this.serviceFeeView.findViewById(R.id.sell_deposit_fee_ctrl_ll);
        LinearLayout llInfo = (LinearLayout) this.serviceFeeView.findViewById(R.id.sell_deposit_fee_info_ll);
        expandController.setViews(null, llCtrl, llInfo);
        depositFeeView = (TextView) this.serviceFeeView.findViewById(R.id.sell_deposit_fee);
        safeFeeView = (TextView) this.serviceFeeView.findViewById(R.id.sell_safe_insurance_fee);
        depositSwitch = (SwitchView) this.serviceFeeView.findViewById(R.id.deposit_switch);
        safeSwitch = (SwitchView) this.serviceFeeView.findViewById(R.id.ddsafe_switch);

        if (depositFeeLabel.length() == 0) {
            depositFeeLabel = this.depositFeeView.getText().toString();
        }
        if (safeFeeLabel.length() == 0) {
            safeFeeLabel = this.safeFeeView.getText().toString();
        }

        // The insurance container is hidden for finished order states and shown for all others.
        if (OrderInfo.isFinishedState(orderType)) {
            this.serviceFeeView.findViewById(R.id.sell_ddsafe_container).setVisibility(View.GONE);
        } else {
            this.serviceFeeView.findViewById(R.id.sell_ddsafe_container).setVisibility(View.VISIBLE);
        }
        bindSwitchListeners();

        refresh("", true);
    }

    /**
     * Each listener stores the new state in its flag and pushes it back into the switch, keeping
     * flag and widget in step.
     */
    private void bindSwitchListeners() {
        depositSwitch.setOnStateChangedListener(new SwitchView.SwitchListener() {
            @Override
            public void toggleToOn(View v) {
                depositSwitchOn = true;
                depositSwitch.setState(true);
            }

            @Override
            public void toggleToOff(View v) {
                depositSwitchOn = false;
                depositSwitch.setState(false);
            }
        });

        safeSwitch.setOnStateChangedListener(new SwitchView.SwitchListener() {
            @Override
            public void toggleToOn(View v) {
                safeSwitchOn = true;
                safeSwitch.setState(true);
            }

            @Override
            public void toggleToOff(View v) {
                safeSwitchOn = false;
                safeSwitch.setState(false);
            }
        });
    }
    
    public void hideSafeSwitch() {
        this.safeSwitch.setVisibility(View.GONE);
    }

    public void hideDepositSwitch() {
        this.depositSwitch.setVisibility(View.GONE);
    }
    
    /**
     * Flag first, then widget, so that refresh, which reapplies the flags, shows the same state.
     */
    public void setDepositSwitchState(boolean b) {
        this.depositSwitchOn = b;
        this.depositSwitch.setState(this.depositSwitchOn);
    }

    public void setSafeSwitchState(boolean b) {
        this.safeSwitchOn = b;
        this.safeSwitch.setState(this.safeSwitchOn);
    }

    public boolean canUseDeposit() {
        return true;
    }

    public boolean canUseSafe() {
        return true;
    }

    /**
     * Selection is mapped onto the expand controller: clearing hides the toggle, and isSelected
     * and setSelected read and set the expanded state.
     */
    public void clearSelection() {
        expandController.setToggleVisible(false);
    }

    public boolean isSelected() {
        return expandController.isExpanded();
    }

    public void setSelected(boolean es) {
        expandController.setExpanded(es);
    }

    /**
     * bindView passes an empty string, so the first refresh works with whatever
     * NumberUtils.parseInt returns for it; applyPrice runs only when the parsed price is above
     * zero.
     */
    public void refresh(final String inputPrice, boolean es) {
        if (this.serviceFeeView == null) {
            return;
        }

        // price is a float field but receives an int parse result.
        price = NumberUtils.parseInt(inputPrice);
        int depositFee = FeeCalculator.calcDepositFee(this.orderType, this.sellerFlag, price);
        if (price > 0) {
            FeeCalculator.applyPrice(orderType, sellerFlag, price);
        }

        showDepositFee(depositFee);
        // Only order type 1 recomputes the insurance fee; for other types the insurance label
        // keeps its previous text.
        if (orderType == 1) {
            int safeFee = FeeCalculator.calcSafeFee(orderType, sellerFlag, price);
            showSafeFee(safeFee);
        }

        refreshFees();

        setSelected(es);
        setDepositSwitchState(depositSwitchOn);
        setSafeSwitchState(safeSwitchOn);
    }

    /**
     * Stores the flag and reruns refreshFees.
     */
    public void setPending(boolean pending) {
        this.pending = pending;
        refreshFees();
    }

    private void refreshFees() {
    }

    /**
     * The fee is stored but not put into the text: the label gets the penalty name and a fixed
     * note, so the template must take two string arguments. Order type 1 uses the complete-deposit
     * penalty name, other types the no-stock one.
     */
    public void showDepositFee(int fee) {
        this.depositFee = fee;
        String name = RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_NOSTOCK);
        if (orderType == 1) {
            name = RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE);
        }
        String content = String.format(depositFeeLabel, name, "根据购买金额计算");
        depositFeeView.setText(content);
    }

    /**
     * Same pattern as the deposit label, using the safe-insurance penalty name.
     */
    public void showSafeFee(int fee) {
        this.safeFee = fee;
        String name = RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE);
        String content = String.format(safeFeeLabel, name, "根据购买金额计算");
        safeFeeView.setText(content);
    }

    /**
     * Does nothing until a root has been bound.
     */
    public void setPanelVisibility(int visibility) {
        if (serviceFeeView != null) {
            serviceFeeView.setVisibility(visibility);
        }
    }
}
