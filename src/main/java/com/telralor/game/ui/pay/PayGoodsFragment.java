/*
 * Drives the payment screen for one order and carries the payment through to its result.
 * setPayInfo must run before the view is created, because createContentView reads the order at
 * once. Balance, deposit and the enabled channels are loaded from the server. The order amount
 * minus the chosen balance and deposit gives what is still owed in payMask and payAmount. A pay
 * button tap checks the password when balance or deposit is used, asks the server for a pay
 * number, then hands off to balance, UnionPay, AliPay or WeChat. Every outcome ends in
 * onPayResult, which clears payPending and routes on order.role.
 */
package com.telralor.game.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.Service.WxPayBroadcastReceiver;
import com.telralor.game.analytics.AnalyticsProvider;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.account2.LoginListeners;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.common.ExpandController;
import com.telralor.game.ui.common.ServiceContactPopup;
import com.telralor.game.ui.common.TextHighlightUtils;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.help.OneToOneCustomerFragment;
import com.telralor.game.ui.user.seller.PasswordConfirmPopup;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.WxPayContext;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PayGoodsFragment extends FragmentRoot {
    /**
     * The order being paid; null until setPayInfo runs, so any view code that reads it needs
     * setPayInfo first.
     */
    PayConstants order = null;

    public static final int PAY_STATUS_PENDING = 2;
    public static final int PAY_STATUS_PAID = 3;
    public static final int PAY_STATUS_FAILED = 4;
    public static final int PAY_STATUS_CANCELLED = 5;
    public static final int PAY_STATUS_REFUNDED = 6;
    public static final int PAY_STATUS_CLOSED = 7;

    /**
     * Extra name/value pairs added to the pay-number request after the standard parameters; null
     * means none.
     */
    NamePairsList extraParams = null;

    public void setPayInfo(PayConstants order, NamePairsList extraParams) {
        this.order = order;
        this.extraParams = extraParams;
    }

    /**
     * Third-party or balance channel now selected; changed only through selectPayType, which keeps
     * it in step with the check controls.
     */
    PayConstants.PayType payType = PayConstants.PayType.EnPay_None;

    Button payButton;
    LinearLayout balanceSubLayout;
    LinearLayout depositSubLayout;
    LinearLayout unionPayLayout;
    LinearLayout balanceLayout;
    LinearLayout alipayLayout;
    LinearLayout wxPayLayout;


    ExpandController balanceSubCheck;
    ExpandController depositCheck;
    ExpandController unionPayCheck;
    ExpandController alipayCheck;
    ExpandController wxPayCheck;
    ExpandController balanceCheck;


    int payMask = 0;  // 余额(2)与保证金(1)子支付标志的组合
    float payAmount = 0;  //按支付类型扣除后，实际需要支付的金额
    float balance = 0;  // 现金余额
    float availableDeposit = 0; //可用商品保证金

    public static final int REQUEST_CODE_PAY = 10;  //对应银联
    private View rootView;

    IWXAPI wxApi = null;
    WxPayBroadcastReceiver wxPayReceiver = null;

    boolean wxPayEnabled = false;
    boolean aliPayEnabled = false;
    boolean unionPayEnabled = false;



    // 支付确认回调
    PayGoodsActivity.ActivityResultListener activityResultListener = new PayGoodsActivity.ActivityResultListener() {
        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (isHidden()) {
                return false;
            }

            if (requestCode == REQUEST_CODE_PAY) {
                onActivityResult(requestCode, resultCode, data);
                return true;
            }

            return false;
        }
    };


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order fields are copied before the views are built. initPayViews must come before
        // bindListeners, since the listeners attach to the controllers it creates. The balance
        // load ends in refreshPayView, which needs both.
        rootView = inflater.inflate(R.layout.pay_fragment, container, false);

        payMask = order.payMask;
        payAmount = order.amount;
        setupTitleBar();

        initPayViews();
        bindListeners();

        loadAppSystemData();


        loadBalanceInfo();

        return rootView;
    }




    /**
     * Recomputes what is still owed from order.amount, balance, availableDeposit and payMask, then
     * shows or hides the sub-payment rows and the channel list. Amounts are compared in whole
     * cents by truncation, so a balance of 0.004 counts as zero and clears its bit.
     */
    private void refreshPayView() {
        int needPay = 0;
        float fNeedPay = order.amount;

        // 重新判断payMask
        if ((int) (balance * 100) == 0) {
            payMask &= ~2;
        }

        if ((int) (availableDeposit * 100) == 0) {
            payMask &= ~1;
        }

        // Example: amount 100, balance 30, deposit 80, mask 3 gives total 3000 + 8000 = 11000
        // cents, which is at least 10000, so nothing is owed and the channel list is hidden. With
        // deposit 0 the deposit bit is cleared, total is 3000, and 70 is still owed.
        if (payMask != 0) {


            int total = 0;
            if ((payMask & 2) != 0) {
                total += (int) (balance * 100);
                fNeedPay -= balance;
                balanceSubCheck.applyExpanded(true, false);
            } else {
                balanceSubCheck.applyExpanded(false, false);
            }
            if ((payMask & 1) != 0) {
                total += (int) (availableDeposit * 100);
                fNeedPay -= availableDeposit;
            }
            // When the sum covers the order, fNeedPay is forced to 0 rather than left negative
            // from the subtractions.
            if (total >= (int) (order.amount * 100)) {
                fNeedPay = 0; //如果balance和availableDeposit总和不小于所需支付的,则payAmount为0
                needPay = 0;
            } else {
                needPay = 1;
            }
        } else {
            needPay = 1;
        }

        // payAmount set here is read later by selectPayType, requestPayNo and onPayResult.
        payAmount = fNeedPay;

        if ((payMask & 2) != 0) {
            balanceSubLayout.setVisibility(View.VISIBLE);
        }

        if ((payMask & 1) != 0) {
            depositSubLayout.setVisibility(View.VISIBLE);
        }

        if ((order.payMask & 1) != 0) {
            balanceLayout.setVisibility(View.VISIBLE);
        }

        ((TextView) rootView.findViewById(R.id.pay_amount)).setText(NumberUtils.formatPriceString(payAmount, false) + "元");


        // The visibility of payment_ll also works as a flag: startPayment reads it to decide
        // whether a third-party channel is used at all.
        if (needPay == 1) {
            rootView.findViewById(R.id.payment_ll).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.payment_ll).setVisibility(View.GONE);
        }

    }


    /**
     * Makes one channel the only checked one. Balance is refused with a toast when the amount
     * still owed is more than the cash balance; the balance control is unchecked and the previous
     * payType is kept.
     */
    void selectPayType(PayConstants.PayType type) {
        if (payType != type) {
            if (type == PayConstants.PayType.EnPay_BalancePay && payAmount > balance) {
                ToastUtils.showToast(getActivity(), "余额不足，请选择其他支付方式");

                balanceCheck.applyExpanded(false, false);
                return;
            }
            // All four controls are cleared first, so exactly the chosen one ends up expanded; for
            // a type with no control, such as EnPay_None, all stay cleared.
            unionPayCheck.applyExpanded(false, false);
            alipayCheck.applyExpanded(false, false);
            wxPayCheck.applyExpanded(false, false);
            balanceCheck.applyExpanded(false, false);

            switch (type) {
                case EnPay_UnionPay:
                    unionPayCheck.applyExpanded(true, false);
                    break;
                case EnPay_AliPay:
                    alipayCheck.applyExpanded(true, false);
                    break;
                case EnPay_WxPay:
                    wxPayCheck.applyExpanded(true, false);
                    break;
                case EnPay_BalancePay:
                    balanceCheck.applyExpanded(true, false);
                    break;
                default:
                    break;
            }

            payType = type;
        }
    }


    /**
     * True from the moment a third-party payment is launched until onPayResult runs; blocks a
     * second startPayment in between.
     */
    boolean payPending = false;
    void startPayment() {
        float money;
        PayConstants.PayType myPayType = payType;

        AppUtils.printf("[dev]beginPay.......!");
        if (payPending) {
            AppUtils.printf("[dev]beginPay error when last unfinshed!");
            return;
        }

        // The check uses the full order amount, not payAmount, so an order fully covered by
        // balance or deposit still passes.
        money = order.amount;
        if ((int) (money * 100) <= 0) {
            ToastUtils.showToast(getActivity(), "金额错误!");
            return;
        }

        // If balance and deposit cover everything, the channel list is hidden and no third-party
        // channel is used, whatever was selected.
        if (rootView.findViewById(R.id.payment_ll).getVisibility() != View.VISIBLE) {
            myPayType = PayConstants.PayType.EnPay_None;
        }

        // 先判断是否安装微信
        if (myPayType == PayConstants.PayType.EnPay_WxPay) {
            // When WeChat is missing, checkWxInstalled shows its own install prompt, so nothing
            // more happens here.
            if (!checkWxInstalled()) {
                return ; //没装微信提示，不再处理
            }
        }

        // The password step is skipped only when no cash balance or deposit is involved, either as
        // the main channel or as a sub-payment.
        if (myPayType != PayConstants.PayType.EnPay_BalancePay
                && payMask == 0) {
            // 此时如果是第三方支付， 直接支付。 balanceCash相关的才由密码确认
            requestPayNo(myPayType);
            return;
        }
        // Copied into a final local so the anonymous listener can read it after startPayment has
        // returned.
        final PayConstants.PayType pendingType = myPayType;

        //如果用户使用余额进行支付，需要钱和密码校验
        PasswordConfirmPopup popup = new PasswordConfirmPopup(getActivity(),
                new PasswordConfirmPopup.PasswordConfirmListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResult(boolean bAnswerRight, int errorCount) {
                        if (bAnswerRight) {
                            requestPayNo(pendingType);
                        }
                    }

                    @Override
                    public boolean verify(String myInput) {
                        // The input is signed and compared with the password stored on the
                        // logged-in account info; a match counts as correct.
                        String signPassWord = AppUtils.sign(myInput);

                        if (signPassWord.equals(GameApp.getLoginManager(null).getAccountInfo().getPassword())) {
                            return true;// 密码正确
                        }

                        return false;
                    }
                });
        popup.setHint2("请输入登录密码");
        popup.open("TryLoginPasswrod", 5);
        popup.setPopupVisible(rootView, true);
    }

    /**
     * Builds and sends the pay-number request. When payMask is set, the cash balance is reported
     * as the sub-payment before the deposit, and only one of them is sent even if both bits are
     * set.
     */
    void requestPayNo(PayConstants.PayType type) {
        PayConstants.PayType subType = PayConstants.PayType.EnPay_None;
        if (payMask != 0) {
            if ((payMask & 2) != 0 && NumberUtils.toCents(balance) > 0) {
                subType = PayConstants.PayType.EnPay_BalancePay;
            } else if ((payMask & 1) != 0 && NumberUtils.toCents(availableDeposit) > 0) {
                subType = PayConstants.PayType.EnPay_DepositPay;
            }
        }
        String payAmountString;
        // If nothing is left to pay by a third party, the sub-payment becomes the main payment and
        // the full order amount is sent. Example: amount 50, balance 60, mask 2 gives payAmount 0,
        // so payment is the balance channel and there is no sub_payment.
        if (NumberUtils.toCents(payAmount) > 0) {
            payAmountString = NumberUtils.formatPriceString(payAmount, false);
        } else {  // 全部由余额或保证金支付
            payAmountString = NumberUtils.formatPriceString(order.amount, false);
            type = subType;
            subType = PayConstants.PayType.EnPay_None;
        }

        String payString = PayConstants.payTypeName(type);
        // An empty name means the type has no server name, e.g. EnPay_None after the sub-type
        // fallback found no positive balance or deposit.
        if (payString.length() == 0) {
            ToastUtils.showToast(getContext(), "支付类型为空!");
            return;
        }

        String url = String.format("%s" + "/pay/get_pay_no", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("orderno", order.orderNo);
        request.addParam("order_title", order.title != null ? order.title : "");
        request.addParam("payment", payString);
        request.addParam("amount", payAmountString);

        String subPayString = (subType == PayConstants.PayType.EnPay_None) ? "" : PayConstants.payTypeName(subType);
        if (subPayString.length() > 0) {
            request.addParam("sub_payment", subPayString);
        }

        request.addParam("type", String.valueOf(order.role));

        int nCount = extraParams == null? 0 : extraParams.size();
        if (nCount > 0) {
            for (NameValuePair nvp : extraParams) {
                request.addParam(nvp.getName(), nvp.getValue());
            }
        }

        showLoading(true, false);
        // The type is frozen here because the fallback above may have replaced the caller's type;
        // the response handler must use the same one that was sent.
        final PayConstants.PayType requestType = type;
        request.submit(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // Callbacks are dropped once the fragment is no longer active, so a late response
                // cannot touch views that are gone.
                return isActive();
            }

            @Override
            public void onResult(Object caller, String error, JSONObject js, boolean result) {
                showLoading(false, false);

                if (!result) {
                    String errorStr = HttpRequest.getErrorMessage(js, error, "支付失败!");
                    ToastUtils.showToast(getActivity(), errorStr);
                    return;
                }

                handlePayResponse(js, requestType);

            }
        });
    }

    /**
     * For balance or deposit, the server response itself is the result, with status 1 meaning
     * success. For third-party channels, payPending is set before the external flow starts, and
     * the result arrives later through onActivityResult, the WeChat receiver or the AliPay helper.
     */
    boolean handlePayResponse(JSONObject data, PayConstants.PayType type) { // 判断是否是余额或保证金支付
        if (type == PayConstants.PayType.EnPay_BalancePay || type == PayConstants.PayType.EnPay_DepositPay) {
            boolean bSuccess = (JsonUtils.getInt(data, "status", 0) == 1);
            onPayResult(type, bSuccess ? PayConstants.PAY_SUCCESS : PayConstants.PAY_FAIL, "");
            return bSuccess;
        } else {
            // Missing keys become empty strings rather than null.
            String payNo = JsonUtils.getString(data, "payno", "");
            String tradeOrderno = JsonUtils.getString(data, "orderno", "");
            switch (type) {
                case EnPay_UnionPay:
                    payPending = true;
                    startUnionPay(payNo, tradeOrderno);
                    return true;
                case EnPay_AliPay: {
                    payPending = true;
                    String callbackUrl = JsonUtils.getString(data, "alipay_callback_url");
                    String aliOrderInfo = JsonUtils.getString(data, "alipay_url");
                    startAliPay(payNo, aliOrderInfo, callbackUrl);
                    return true;
                }
                case EnPay_WxPay: {
                    payPending = true;
                    PayReq req = new PayReq();
                    req.appId = JsonUtils.getString(data, "appid");
                    req.partnerId = JsonUtils.getString(data, "partnerid");
                    req.prepayId = JsonUtils.getString(data, "prepayid");
                    req.packageValue = JsonUtils.getString(data, "package");
                    req.nonceStr = JsonUtils.getString(data, "noncestr");
                    req.timeStamp = JsonUtils.getString(data, "timestamp");
                    req.sign = JsonUtils.getString(data, "sign");

                    // Returns whether the WeChat API accepted the request, not whether payment
                    // succeeded.
                    return sendWxPayRequest(req);
                }
                default: {
                    // Returns false after the toast; payPending is not set on this path.
                    ToastUtils.showToast(getActivity(), "暂时不支持该支付");
                    break;
                }
            }
        }

        return false;
    }

    private boolean checkWxInstalled() {
        // Shows a confirm popup that offers to install the helper when it is missing. Returns
        // false in that case so callers stop; the install runs only if the user confirms.
        final WxPayAssistant wxHelper = new WxPayAssistant(getContext());

        if (!wxHelper.isInstalled()) {
            ConfirmPopup popup = new ConfirmPopup(getActivity(), "需要先安装星辰微信支付助手才能支付,\n是否继续?", new ConfirmPopup.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    wxHelper.install();
                }

                @Override
                public void onCancel() {

                }
            });
            popup.show(rootView);

            return false; // 没装微信提示，不再处理
        }

        return true;
    }

    private boolean sendWxPayRequest(PayReq req) {
        String appId = "YOUR_WX_APP_ID";
        Context ctx = getContext();
        if (!"com.telralor.game.esports".equals("com.telralor.game")) {
            // The receiver is created and registered once per view, because of the null check. It
            // holds this fragment so it can report the WeChat result back, and onDestroyView
            // unregisters it.
            if (wxPayReceiver == null) {
                wxPayReceiver = new WxPayBroadcastReceiver();
                wxPayReceiver.setPayFragment(this);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.telralor.game.wxapi.WXPayEntryActivity");
                getActivity().registerReceiver(wxPayReceiver, intentFilter);
            }
            // The request is sent through a WxPayContext wrapping the real context instead of the
            // plain context.
            WxPayContext ctxExtra = new WxPayContext();
            ctxExtra.mCtx = getContext();

            ctx = ctxExtra;
        }


        // The API object is created and registered lazily on the first request, then reused for
        // later attempts on this view.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ctx, appId, false);
            wxApi.registerApp(appId);
        }

        boolean result = wxApi.sendReq(req);

        return result;
    }

    void startUnionPay(String payNo, String tradeOrderNo) {
        // The result comes back through onActivityResult under REQUEST_CODE_PAY, through
        // activityResultListener.
        UPPayAssistEx.startPayByJAR(getActivity(), PayActivity.class, null, null, payNo, "00");
    }

    void startAliPay(String aliBizOrderId, String aliOrderInfo, String alipayCallbackUrl) {
        // The helper gets this fragment so it can deliver the outcome, presumably through
        // onPayResult.
        AliPayHelper pay = new AliPayHelper(this);
        pay.pay(aliBizOrderId, aliOrderInfo, alipayCallbackUrl);
    }

    @Override
    public void refresh(int id) {
        setupTitleBar();
    }

    @Override
    public void onDestroyView() {
        // This undoes what bindListeners and sendWxPayRequest registered on the activity. The
        // field is cleared so a new view registers again.
        PayGoodsActivity activity = (PayGoodsActivity) getActivity();
        activity.removeActivityResultListener(activityResultListener);
        if (wxPayReceiver != null) {
            activity.unregisterReceiver(wxPayReceiver);
        }
        wxPayReceiver = null;
        super.onDestroyView();
    }

    /**
     * Reads which third-party channels are switched on. A missing key defaults to 1, meaning
     * enabled. On a failed request all three flags keep their false default, yet updatePayChannels
     * still runs and hides every channel.
     */
    void loadAppSystemData() {
        String url = String.format("%s" + "/App/get_app_system_data2", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object caller, String error, JSONObject js, boolean result) {
                if (result) {
                    wxPayEnabled = (JsonUtils.getInt(js, "wxpay_android_enable", 1) == 1);
                    aliPayEnabled = (JsonUtils.getInt(js, "alipay_android_enable", 1) == 1);
                    unionPayEnabled = (JsonUtils.getInt(js, "unipay_android_enable", 1) == 1);
                }

                updatePayChannels();
            }
        });

    }

    /**
     * showBalance runs whatever the request result was; a failed load is caught there as a null
     * MoneyInfo.
     */
    void loadBalanceInfo() {
        showLoading(true, false);

        final MoneyRequest moneyApi = new MoneyRequest();
        moneyApi.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object caller, String error, JSONObject js, boolean result) {
                showLoading(false, false);
                showBalance(moneyApi);
            }
        });
    }

    void showBalance(MoneyRequest moneyApi) {
        MoneyRequest.MoneyInfo moneyInfo = moneyApi.getInfo();
        if (moneyInfo == null) {
            ToastUtils.showToast(getActivity(), "数据错误!");
            return;
        }

        // 可用余额
        String strBalance = moneyInfo.getOrDefault("balance", "");
        // The balance is parsed from the raw server string, but the deposit below is parsed from
        // the formatted one.
        balance = NumberUtils.parseFloat(strBalance);
        strBalance = NumberUtils.formatPriceString(strBalance, false);
        TextView labelAvailable = (TextView) balanceLayout.findViewById(R.id.pay_user_balance);
        String tipString = String.format("可用余额：%s元", strBalance);
        TextHighlightUtils.highlight(labelAvailable, tipString, strBalance, Color.RED);
        // The same highlighted text goes to both the main balance channel row and the balance
        // sub-payment row.
        labelAvailable = (TextView) rootView.findViewById(R.id.subpay_user_balance);
        TextHighlightUtils.highlight(labelAvailable, tipString, strBalance, Color.RED);

        // 可用商品保证金
        strBalance = moneyInfo.getOrDefault("available_deposit", "");
        strBalance = NumberUtils.formatPriceString(strBalance, false);
        availableDeposit = NumberUtils.parseFloat(strBalance);
        // 保证金不能为负
        if ((int) (availableDeposit * 100) < 0) {
            availableDeposit = 0;
        }

        TextView label = (TextView) rootView.findViewById(R.id.user_available_deposit);
        tipString = String.format("可用商品保证金：%s元", strBalance);
        TextHighlightUtils.highlight(label, tipString, strBalance, Color.RED);

        // Runs only after both amounts are known, so the first amount-owed calculation uses loaded
        // values.
        refreshPayView();
    }

    private void initPayViews() {
        ((TextView) rootView.findViewById(R.id.pay_goods_name)).setText(order.title);
        ((TextView) rootView.findViewById(R.id.total_pay_amount)).setText(NumberUtils.formatPriceString(order.amount, false) + "元");

        ((TextView) rootView.findViewById(R.id.pay_prices_tv)).setText(NumberUtils.formatPriceString(order.amount, false));
        balanceSubLayout = (LinearLayout) rootView.findViewById(R.id.pay_subtype_balance_ll);
        depositSubLayout = (LinearLayout) rootView.findViewById(R.id.pay_subtype_deposit_ll);
        unionPayLayout = (LinearLayout) rootView.findViewById(R.id.pay_type_unionpay_ll);
        alipayLayout = (LinearLayout) rootView.findViewById(R.id.pay_type_alipay_ll);
        wxPayLayout = (LinearLayout) rootView.findViewById(R.id.pay_type_wxpay_ll);
        balanceLayout = (LinearLayout) rootView.findViewById(R.id.pay_type_balance_ll);

        // The balance sub-payment control gets no tag, because it has its own listener in
        // bindListeners rather than the shared channel listener.
        balanceSubCheck = new ExpandController();
        balanceSubCheck.setViews(rootView, balanceSubLayout, null);

        unionPayCheck = new ExpandController();
        unionPayCheck.setViews(rootView, unionPayLayout, null);
        // Each channel control is tagged with its PayType; the shared expand listener reads the
        // tag to know which channel was tapped.
        unionPayCheck.setTag(PayConstants.PayType.EnPay_UnionPay);

        alipayCheck = new ExpandController();
        alipayCheck.setViews(rootView, alipayLayout, null);
        alipayCheck.setTag(PayConstants.PayType.EnPay_AliPay);

        wxPayCheck = new ExpandController();
        wxPayCheck.setViews(rootView, wxPayLayout, null);
        wxPayCheck.setTag(PayConstants.PayType.EnPay_WxPay);

        balanceCheck = new ExpandController();
        balanceCheck.setViews(rootView, balanceLayout, null);
        balanceCheck.setTag(PayConstants.PayType.EnPay_BalancePay);

        payButton = (Button) rootView.findViewById(R.id.pay_btn);
        payButton.setText(R.string.pay_order_btn_tip);
    }

    /**
     * Shows only the enabled channels, then selects the first enabled one in the order AliPay,
     * WeChat, UnionPay. If none is enabled, the selection stays as it was.
     */
    void updatePayChannels() {
        wxPayLayout.setVisibility(wxPayEnabled? View.VISIBLE : View.GONE);
        alipayLayout.setVisibility(aliPayEnabled? View.VISIBLE : View.GONE);
        unionPayLayout.setVisibility(unionPayEnabled? View.VISIBLE : View.GONE);

        PayConstants.PayType[] payTypes = {PayConstants.PayType.EnPay_AliPay, PayConstants.PayType.EnPay_WxPay, PayConstants.PayType.EnPay_UnionPay};
        boolean[] payEnables = {aliPayEnabled, wxPayEnabled, unionPayEnabled};
        for (int i = 0; i < payTypes.length; i++) {
            if (payEnables[i]) {
                selectPayType(payTypes[i]);
                break;
            }
        }

    }

    private void bindListeners() {
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });

        // Checking or unchecking the balance sub-payment flips bit 2 of payMask and recomputes the
        // amount owed right away.
        balanceSubCheck.setListener(new ExpandController.OnExpandListener() {
            @Override
            public void onExpandChanged(Object expandedView, boolean isExpanded) {
                if (isExpanded) {
                    payMask |= 2;
                } else {
                    payMask &= ~2;
                }

                refreshPayView();
            }
        });

        // One listener serves all four channel controls; expandedView is the controller itself,
        // which is cast to read its tag.
        ExpandController.OnExpandListener expandListener = new ExpandController.OnExpandListener() {
            @Override
            public void onExpandChanged(Object expandedView, boolean isExpanded) {

                ExpandController expandCtrl = (ExpandController) expandedView;
                PayConstants.PayType type = (PayConstants.PayType) expandCtrl.getTag();

                // Tapping the channel that is already selected would collapse it; it is expanded
                // again so one channel always stays chosen.
                if (payType == type && !expandCtrl.isExpanded()) {
                    expandCtrl.applyExpanded(true, false);
                    return;
                }

                selectPayType(type);
            }
        };
        unionPayCheck.setListener(expandListener);
        alipayCheck.setListener(expandListener);
        wxPayCheck.setListener(expandListener);
        balanceCheck.setListener(expandListener);

        // The host must be a PayGoodsActivity; the listener added here is removed in
        // onDestroyView.
        PayGoodsActivity activity = (PayGoodsActivity) getActivity();
        activity.addActivityResultListener(activityResultListener);
    }

    /**
     * Builds and shows a new LoadingDialog titled for payment on each call, including every
     * refresh.
     */
    void setupTitleBar() {
        LoadingDialog header = new LoadingDialog(getActivity());
        header.setTitle("支付");

        header.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PAY:
                // With no data, no result is reported and payPending stays set. A pay_result of
                // "success" or "fail", in any case, maps to that result; any other value counts as
                // a cancel.
                if (data != null) {
                    data.toString();
                    String payResult = data.getStringExtra("pay_result");

                    if (payResult.equalsIgnoreCase("success")) {
                        // 支付成功
                        onPayResult(PayConstants.PayType.EnPay_UnionPay, PayConstants.PAY_SUCCESS, "");
                    } else if (payResult.equalsIgnoreCase("fail")) {
                        // 支付失败
                        onPayResult(PayConstants.PayType.EnPay_UnionPay, PayConstants.PAY_FAIL, "");
                    } else {
                        // 支付取消
                        onPayResult(PayConstants.PayType.EnPay_UnionPay, PayConstants.PAY_CANCEL, "");
                    }
                }
                break;
        }
    }

    /**
     * Opens the success page with the order's success info and role.
     */
    public void navigateToPaySuccess() {
        PaySuccessFragment fragment = new PaySuccessFragment();
        fragment.setSuccessInfo(order.successInfo);
        fragment.setOrderType(order.role);

        FragmentNavigator.showFragment(this, fragment, 0, false);
    }


    /**
     * Single exit for every channel. It clears payPending, passes the code to the activity, and
     * reports only failures and cancels. The reported amount is payAmount, or the full order
     * amount when balance or deposit covered everything. Example: order 80 fully covered gives
     * payAmount 0, so 80 is reported.
     */
    public void onPayResult(PayConstants.PayType type, int payResult, String errorMsg) {
        payPending = false;
        PayGoodsActivity activity = (PayGoodsActivity) getActivity();
        activity.setPayResult(payResult);

        float money = this.payAmount;
        if (NumberUtils.toCents(money) == 0) {
            money = order.amount;
        }

        if (payResult != PayConstants.PAY_SUCCESS) {
            activity.reportPayResult(type, money, payResult);
        }

        // The do/while(false) runs once; each break leaves it after a role-specific success
        // action.
        do {
            if (payResult == PayConstants.PAY_SUCCESS) {
                if (order.role == PayConstants.codeThree) {
                    // The success page opens after auto-login finishes, whatever the login code or
                    // error.
                    GameApp.getLoginManager(null).autoLogin(new LoginListeners.LoginCallback() {
                        @Override
                        public void onLoginResult(int code, @Nullable UserInfo2 info2, @Nullable String error) {
                            navigateToPaySuccess();
                        }
                    });
                    break;
                } else if (order.role == PayConstants.TYPE_JIEDAN) {
                    navigateToCustomerService();
                    break;
                } else if (order.role == PayConstants.defaultRole) {
                    ToastUtils.showToast(getActivity(), "支付成功");
                    activity.finish();
                    break;

                } else {
                    ToastUtils.showToast(getActivity(), "支付成功");
                    activity.finish();
                }
            } else {
                // A caller's message is kept. Otherwise a generic one is used, and WeChat
                // failures, but not cancels, also get an install and login hint.
                if (errorMsg.equals("")) {
                    errorMsg = "支付失败";
                    if (type == PayConstants.PayType.EnPay_WxPay && payResult == PayConstants.PAY_FAIL) {
                        errorMsg += ", 请确保已安装微信并能成功登录!";
                    }
                }
                ToastUtils.showToast(getActivity(), errorMsg);

                // For this role a failed or cancelled payment also sends a cancel request for the
                // order; no callback is passed, so its outcome is not handled.
                if (order.role == PayConstants.TYPE_JIEDAN) {
                    //cancel jiedan order;
                    String url = String.format("%s" + "/Paojiedan/jiedan_cancel", HttpRequest.baseUrl);
                    HttpRequest request = new HttpRequest(url, 1);
                    request.addParam("pjno", order.orderNo);
                    request.submit((ItemCallback) null);
                }
            }
        } while (false);
    }

    private static final String KEFU_QQ = "kefu_qq";
    private static final String KEFU_WEIXIN = "kefu_weixin";

    /**
     * Opens one-to-one customer service for the paid order, passing order.kefuIm through setQq.
     */
    private void navigateToCustomerService() {
        OneToOneCustomerFragment fragment = new OneToOneCustomerFragment();
        fragment.setOrderNo(order.orderNo);
        fragment.setQq(order.kefuIm);
        FragmentNavigator.showFragment(this, fragment, 0, false);
    }

    /**
     * Fetches support contacts and shows them in a popup. Confirming opens SellerOrderActivity
     * with fixed extras and finishes the current activity; a failed request shows the server error
     * or a default message.
     */
    private void showKefuDialog() {


        String format = "%s/order/nopay_kefu";
        String BaseUrl = HttpRequest.baseUrl;
        String url = String.format(format, BaseUrl);

        HttpRequest request = new HttpRequest(url, 1);


        request.submit(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object caller, String error, JSONObject js, boolean result) {
                if (result) {
                    String qq = JsonUtils.getString(js, KEFU_QQ);
                    String weixin = JsonUtils.getString(js, KEFU_WEIXIN);

                    ServiceContactPopup popup = new ServiceContactPopup(getContext(),
                        "平台采用“一对一”服务模式，务必先添加客服QQ号或微信号，以便为您更好服务。",
                            qq, weixin, new ServiceContactPopup.ContactCallback() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(getActivity(), SellerOrderActivity.class);
                                    intent.putExtra("pagetype", 1);     //订单类型
                                    intent.putExtra("Seller_Identify_Key", 1);
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    popup.show(getView());
                } else {
                    String errorStr = HttpRequest
                            .getErrorMessage(js, error, "未知错误");
                    ToastUtils.showToast(getContext(), errorStr);
                }

            }
        });
    }

    /**
     * Sends a payment analytics event, skipped in debug mode. The amount is grouped into ranges
     * whose lower bounds are exclusive: 250 gives "201~500", and 30 gives "小于等于30" because 30 > 30
     * is false.
     */
    private void trackPayment(String event, @Nullable String totalPrice) {
        if (GameApp.isDebugMode()) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        String strPrice = "";
        if(order.amount >1000){
            strPrice="大于1000";
        }else if(order.amount >500){
            strPrice="501~1000";
        }else if(order.amount >200){
            strPrice="201~500";
        }else if(order.amount >100){
            strPrice="101~200";
        }else if(order.amount >50){
            strPrice="51~100";
        }else if(order.amount >30){
            strPrice="31~50";
        }else{
            strPrice="小于等于30";
        }
        map.put("price", strPrice);
        map.put("mode", ""+  order.role);
        // The PayType is recorded through string concatenation, so it is stored by its enum name.
        map.put("payType", ""+ payType);
        // Only this role adds a category key, formed as category name and subtitle joined by an
        // underscore; either part may be empty.
        if (order.role == PayConstants.defaultRole) {
            String categoryName = (order.category != null && order.category.name != null)? order.category.name : "";
            String titleString = (order.subTitle == null || order.subTitle.equals("")) ? "" : order.subTitle;

            map.put("game_category", String.format("%s_%s", categoryName, titleString));
        }

        if (totalPrice != null) {
            map.put("result", totalPrice);
        }
        AnalyticsProvider.getTracker().onEvent(getActivity(), event, map);
    }

}
