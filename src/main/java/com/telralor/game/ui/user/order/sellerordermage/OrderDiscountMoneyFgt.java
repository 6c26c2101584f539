/*
 * Lets a seller set a one-time discount on an order and shows the resulting price while they type.
 * bindViews fills in the order number and price and pre-fills any existing discount. bindListeners
 * recomputes the new price on every text change and submits when the OK button is pressed.
 * submitDiscount refuses to send if the order already has a nonzero adjustPrice or if the input
 * does not parse to a positive integer; otherwise it posts to amount_discount and, on success,
 * notifies the OnCloseListener set by setCallback. The order must come through the OrderInfo
 * constructor, because the no-argument constructor leaves it null and bindViews reads it.
 */
package com.telralor.game.ui.user.order.sellerordermage;

import android.annotation.SuppressLint;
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
import com.telralor.game.esports.R;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderDiscountMoneyFgt extends FragmentRoot {
    OrderInfo order;
    View rootView;
    private OnCloseListener callback;
    EditText priceInput;
    TextView newPriceText;
    public OrderDiscountMoneyFgt() {
    }

    public OrderDiscountMoneyFgt(OrderInfo order) {
        this.order = order;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_discount_money, container, false);
        initTitleBar();
        bindViews();
        bindListeners();
        return rootView;
    }

    void bindViews() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.order_no);
        tvTitle.setText(order.orderNo);

        tvTitle = (TextView) rootView.findViewById(R.id.order_price);
        tvTitle.setText(NumberUtils.formatPriceString(order.price, false) + "");

        priceInput = (EditText) rootView.findViewById(R.id.discount_price);
        newPriceText = (TextView) rootView.findViewById(R.id.order_new_price);
        // A stored discount above 0 is shown in the input and the new price is computed at once,
        // so the screen opens with the current state.
        if (NumberUtils.parseInt(order.adjustPrice) > 0) {
            priceInput.setText(NumberUtils.formatPriceString(order.adjustPrice, false));
            updateNewPrice();
        }
    }

    private void bindListeners() {
        // 优惠金额.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNewPrice();
            }
        });

        Button btnCommit = (Button) rootView.findViewById(R.id.btn_ok);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDiscountMoneyFgt.this.submitDiscount();
            }
        });
    }

    /**
     * The new price is order.price minus the typed amount; for example, a price of 100 and an
     * input of 15 shows 85 after formatting. The text watcher calls it on every edit.
     */
    private void updateNewPrice() {
        priceInput.getText().toString();
        float newPrice = order.price - NumberUtils.parseFloat(priceInput.getText().toString());
        newPriceText.setText("优惠后订单价格 ： " + NumberUtils.formatPriceString(newPrice, false) + "");
    }

    @Override
    public void refresh(int nCmdId) {
        initTitleBar();
    }

    void initTitleBar() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show();
        loading.setTitle("");
        loading.setCancelable(false);
    }

    /**
     * The local check on adjustPrice keeps a second discount from being sent once one has been
     * set.
     */
    void submitDiscount() {
        // 修改优惠金额只能设置一次。
        if (NumberUtils.parseInt(order.adjustPrice) != 0) {
            return;
        }

        String adjustPrice = priceInput.getText().toString();
        // The typed amount must parse to more than 0, so "0" and "-5" are rejected here. It is
        // then sent formatted through formatPriceString.
        if (NumberUtils.parseInt(adjustPrice) <= 0) {
            ToastUtils.showToast(getActivity(), "价格输入有误！");
            return;
        }

        String url = HttpRequest.baseUrl + "/Order/amount_discount";
        HttpRequest request = new HttpRequest(url, 1);

        request.addParam("orderno", order.orderNo);
        request.addParam("adjust_price", NumberUtils.formatPriceString(adjustPrice, false));
        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                return OrderDiscountMoneyFgt.this.isActive();
            }

            // Success shows a toast and notifies the close listener; failure shows the server's
            // error message, and the screen stays open in both cases.
            @Override
            public void onResult(Object userData, String strJsonData, JSONObject jsonData, boolean isSuccessed) {
                if (isSuccessed) {
                    String msg = "";
                    ToastUtils.showToast(getActivity(), msg);

                    // The listener is called only when it has been set and reports itself active,
                    // and it receives this fragment's class.
                    if (OrderDiscountMoneyFgt.this.callback != null && OrderDiscountMoneyFgt.this.callback.isActive()) {
                        callback.onClose(OrderDiscountMoneyFgt.this.getClass());
                    }
                } else {
                    String msg = HttpRequest.getErrorMessage(jsonData, strJsonData, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
            }
        });
    }

    public void setCallback(OnCloseListener callback) {
        this.callback = callback;
    }
}
