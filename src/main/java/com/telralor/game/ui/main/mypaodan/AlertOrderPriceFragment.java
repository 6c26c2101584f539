/*
 * Lets a buyer raise the price of an order: it shows the order's title and current amount, reads a
 * new price, and when that is higher opens the pay screen to charge only the difference.
 * setOrderInfo must be called before the view is created, because createContentView reads
 * orderInfo at once through initViews. When the pay screen returns request code 260 with
 * RESULT_OK, the hosting activity is closed.
 */
package com.telralor.game.ui.main.mypaodan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

/**
 * 跑单中心-修改订单价格: 未接单的订单加价, 差价通过支付界面支付
 */
public class AlertOrderPriceFragment extends FragmentRoot {
    private View rootView;
    /**
     * The order being repriced, which supplies title, amount and orderno. It must be set through
     * setOrderInfo before createContentView runs, since initViews reads it straight away.
     */
    private PaoDanDetailOrderInfo orderInfo;
    private EditText priceInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alert_order_price, container, false);
        showLoadingDialog();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView oldPriceView = (TextView) rootView.findViewById(R.id.tv_oldPrice);
        priceInput = (EditText) rootView.findViewById(R.id.et_newPrice);
        titleView.setText(orderInfo.title);
        oldPriceView.setText(NumberUtils.formatPriceString(orderInfo.amount, true));
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPrice();
            }
        });
    }

    private void submitPrice() {
        // The trimmed input is parsed with NumberUtils.parseFloat. The check below is strict, so a
        // price equal to the old amount is refused just like a lower one.
        float newPrice = NumberUtils.parseFloat(priceInput.getText().toString().trim());
        if (newPrice <= orderInfo.amount) {
            ToastUtils.showToast(getActivity(), "新价格须高于原价格");
            return;
        }
        PayConstants payConstants = new PayConstants();
        payConstants.orderNo = orderInfo.orderno;
        payConstants.role = PayConstants.defaultRole;
        // Only the difference is charged, and it is passed through formatPriceString and parsed
        // back. For example, a new price of 15.5 on an old amount of 10 sends 5.5 to the pay
        // screen, in the form formatPriceString gives it.
        payConstants.amount = NumberUtils.parseFloat(NumberUtils.formatPriceString(newPrice - orderInfo.amount, false));
        payConstants.title = orderInfo.title;
        AppUtils.openPayGoods(getActivity(), this, payConstants, null, true);
    }

    public void setOrderInfo(PaoDanDetailOrderInfo info) {
        this.orderInfo = info;
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("修改价格");
        ld.show();
        ld.setCancelable(true);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code together with RESULT_OK ends the screen. Any other result leaves
        // the user here to try again.
        if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }
}
