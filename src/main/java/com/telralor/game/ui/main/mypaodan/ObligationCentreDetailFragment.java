/*
 * Shows the details of one order, identified by an order number taken from the hosting activity's
 * intent, and offers the actions that suit the order's state. On creation the fragment binds its
 * views and then starts two independent requests: one fetches the order detail and one fetches the
 * order's exception reports. The detail response is parsed into orderInfo and drives
 * showOrderDetail, which picks the visible sections and what the main action button does. The
 * exception response fills exceptionType, exceptionId and exceptionOrder, which onClick later uses
 * to choose an exception screen. Most click actions need orderInfo to be loaded first.
 */
package com.telralor.game.ui.main.mypaodan;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.util.StringCrypto;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.component.ConfirmCloseWorkerPopup;
import com.telralor.game.ui.component.RefundConfirmDialog;
import com.telralor.game.ui.component.TakeGoodsPopup;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the fixed layouts registered in bindViews; the main action
 * button and the copy label get their own anonymous listeners instead.
 */
public class ObligationCentreDetailFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra key under which the launching activity passes the order number;
     * createContentView reads it from the activity's intent, not from fragment arguments.
     */
    public static String EXTRA_KEY = "ObligationCentreDetailFragment_Key";

    /**
     * Values compared against orderInfo.state in showOrderDetail; any state outside this set
     * matches no branch there, so no section visibility or button action is set for it.
     */
    public static final int STATE_UNPAID = 0;//未付款
    public static final int STATE_PAID = 1;//已付款
    public static final int STATE_DELIVERING = 2;//正在派单中
    public static final int STATE_FINISHED = 3;//交易完成
    public static final int STATE_CANCELLED = 99;//订单取消
    public static final int STATE_CLOSED = 100;//订单已关闭

    private ScrollView scrollView;
    private LinearLayout scheduleLayout;
    private LinearLayout alertLayout;
    private LinearLayout exceptionLayout;
    private ImageView picView;
    private TextView titleView;
    private TextView totalPriceView;
    private TextView orderStateTextView;
    private TextView payView;
    private TextView roleView;
    private TextView phoneView;
    private TextView orderNoView;
    private TextView payTimeView;
    private TextView payTimeTitleView;
    private TextView copyOrderNoView;
    private TextView orderStatusView;
    private TextView checkDetailView;
    private LinearLayout accountLayout;

    /**
     * Order number from the intent; every request in this fragment sends it as the orderno
     * parameter, and the copy label copies this value.
     */
    private String orderNo;

    private View rootView;

    /**
     * Stays null until the detail request succeeds and parses, which is why most branches of
     * onClick check it before navigating.
     */
    private PaoDanDetailOrderInfo orderInfo = null;

    /**
     * Type of the first exception report whose state is not 1; it keeps its default of 0 until
     * loadExceptionInfo finds one, and 0 opens no exception screen.
     */
    private int exceptionType;

    private String exceptionId;

    /**
     * Copy of every field of the chosen exception report, passed on to the exception screen along
     * with exceptionId.
     */
    private SortedParamMap exceptionOrder;

    /**
     * Order matters here: orderNo must be read before the requests that send it, and bindViews
     * must run before the requests because their callbacks write into the bound views.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_obligation_centre_detail, container, false);
        orderNo = getActivity().getIntent().getStringExtra(EXTRA_KEY);

        // Each call constructs and shows a new non-cancelable loading dialog.
        initLoading();

        bindViews();
        this.loadOrderDetail();
        this.loadExceptionInfo();

        return rootView;
    }

    /**
     * 获取异常上报信息
     */
    private void loadExceptionInfo() {
        // The loop keeps only the first report whose state is not 1; for example, items
        // [{state:1,type:8},{state:0,type:9}] skip the first and store type 9, which later opens
        // PriceTypeFragment. If no item qualifies, or the list is empty, the exception fields keep
        // whatever values they had.
        String url = String.format("%s/order_exception/list_order_exception", HttpRequest.baseUrl);
        HttpRequest httprequest = new HttpRequest(url, 1);
        httprequest.addParam("orderno", orderNo);

        // 回调对象
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // The callback reports itself valid only while the fragment is active.
                return ObligationCentreDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object identity, String s, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray arrTemp = null;
                    try {
                        // A missing or non-array items value throws JSONException, which is caught
                        // below, leaving the exception fields unchanged.
                        arrTemp = (JSONArray) jsonObject.get("items");
                        if (arrTemp != null && arrTemp.length() > 0) {

                            for (int i = 0; i < arrTemp.length(); i++) {
                                JSONObject objTemp = arrTemp.getJSONObject(i);

                                if (JsonUtils.getInt(objTemp, "state") == 1) {
                                    continue;
                                } else {
                                    exceptionType = JsonUtils.getInt(objTemp, "type");
                                    exceptionId = JsonUtils.getString(objTemp, "exception_id");
                                    exceptionOrder = new SortedParamMap();
                                    // The whole report object is copied into the map so the
                                    // exception screen gets every field, not just type and id.
                                    exceptionOrder.putAll(objTemp);
                                    break;
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        httprequest.executeWithCallback(callback);
    }

    /**
     * Looks up every view once; the layouts that trigger actions are registered with this fragment
     * as their listener, while the remaining views are only written to by showOrderDetail. The
     * rebackOrder, lookSchedule, closeWorker and alert layouts are kept as locals because only
     * their listeners are needed.
     */
    private void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.sc_allView);
        alertLayout = (LinearLayout) rootView.findViewById(R.id.ll_alert);//提醒信息
        LinearLayout alertOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_alertOrder);//修改订单价格
        LinearLayout alertDDTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_alertDDTime);//延期
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_scheduleInfo);
        exceptionLayout = (LinearLayout) rootView.findViewById(R.id.ll_exceptionDetail);
        LinearLayout lookScheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_lookSchedule);
        LinearLayout rebackOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_rebackOrder);
        LinearLayout closeWorkerLayout = (LinearLayout) rootView.findViewById(R.id.ll_closeWorker);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_lookAccount);

        exceptionLayout.setOnClickListener(this);
        alertOrderLayout.setOnClickListener(this);
        alertDDTimeLayout.setOnClickListener(this);
        lookScheduleLayout.setOnClickListener(this);
        rebackOrderLayout.setOnClickListener(this);
        closeWorkerLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);


        picView = (ImageView) rootView.findViewById(R.id.iv_pic);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        totalPriceView = (TextView) rootView.findViewById(R.id.tv_totalPrice);
        orderStateTextView = (TextView) rootView.findViewById(R.id.tv_ddState);
        payView = (TextView) rootView.findViewById(R.id.tv_toPay);
        roleView = (TextView) rootView.findViewById(R.id.tv_role);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        orderNoView = (TextView) rootView.findViewById(R.id.tv_orderNo);
        payTimeView = (TextView) rootView.findViewById(R.id.tv_payTime);
        payTimeTitleView = (TextView) rootView.findViewById(R.id.tv_payTimeTitle);
        copyOrderNoView = (TextView) rootView.findViewById(R.id.tv_copyOrderNo);
        orderStatusView = (TextView) rootView.findViewById(R.id.tv_orderstate);
        checkDetailView = (TextView)rootView.findViewById(R.id.tv_checkDetail);
    }

    /**
     * Turns on loading, requests the order detail and, on success, parses the whole response body
     * with Gson into PaoDanDetailOrderInfo and renders it.
     */
    private void loadOrderDetail() {
        this.showLoading(true, false);

        String url = String.format("%s/order/detail", HttpRequest.baseUrl);
        HttpRequest httprequest = new HttpRequest(url, 1);
        httprequest.addParam("orderno", orderNo);

        // Captured so the anonymous callback can check the fragment's active state.
        final ObligationCentreDetailFragment fragment = this;

        // 回调对象
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return fragment.isActive();
            }

            @Override
            public void onResult(Object identity, String resultString, JSONObject jsonObject, boolean isSuccess) {
                // A failed request or a null body skips parsing, so orderInfo keeps its previous
                // value.
                if (isSuccess && resultString != null) {
                    Gson gson = new Gson();
                    orderInfo = gson.fromJson(resultString, PaoDanDetailOrderInfo.class);
                    if (orderInfo != null) {
                        showOrderDetail(orderInfo);
                    }
                }
                // Loading is turned off and the scroll view is made visible whatever the outcome,
                // so a failed load still shows the content area.
                ObligationCentreDetailFragment.this.showLoading(false, false);
                scrollView.setVisibility(View.VISIBLE);
            }
        };
        httprequest.executeWithCallback(callback);
    }

    /**
     * Each state branch sets which of the schedule and alert sections are visible and whether the
     * main button shows and what it does. For example, state 1 with sub_state 0 shows the alert
     * section and makes the button check refund eligibility, while state 1 with sub_state 2 shows
     * the schedule section and makes the button open a complaint.
     */
    private void showOrderDetail(final PaoDanDetailOrderInfo orderInfo) {
        // The third argument passes false to ImageLoader2.displayImage for this product image.
        ImageLoader2.displayImage(orderInfo.url_image, picView, false);//商品图片
        titleView.setText(orderInfo.title);
        // Concatenation with an empty string turns the numeric amount into text for the view.
        totalPriceView.setText(orderInfo.amount + "");

        int state = orderInfo.state;
        int sub_state = orderInfo.sub_state;
        if (state == STATE_UNPAID) {//未付款
            scheduleLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            payView.setVisibility(View.VISIBLE);
            payView.setText("");
            // Paying uses orderInfo's own number and amount, not the orderNo field.
            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayment(orderInfo.orderno, orderInfo.amount, orderInfo.title);
                }
            });
        } else if (state == STATE_PAID && sub_state == 0) {//已付款未接单
            scheduleLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
            orderStateTextView.setText("");
            payView.setVisibility(View.VISIBLE);
            payView.setText("");
            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRefundAllowed(orderInfo);
                }
            });
        } else if (state == STATE_PAID && sub_state > 0) {//已付款已接单
            scheduleLayout.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            payView.setVisibility(View.VISIBLE);
            payView.setText("");
            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComplaint();
                }
            });
        } else if (state == STATE_DELIVERING) {//订单已交付 待收货
            scheduleLayout.setVisibility(View.VISIBLE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            payView.setVisibility(View.VISIBLE);
            payView.setText("");
            payView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReceiveConfirm();
                }
            });
        } else if (state == STATE_FINISHED) {//交易成功
            scheduleLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            // Finished and closed orders also hide the account layout; cancelled orders leave it
            // as it is.
            accountLayout.setVisibility(View.GONE);
            payView.setVisibility(View.GONE);
        } else if (state == STATE_CANCELLED) {//订单取消
            scheduleLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            payView.setVisibility(View.GONE);
        } else if (state == STATE_CLOSED) {//订单关闭
            scheduleLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.GONE);
            orderStateTextView.setText("");
            accountLayout.setVisibility(View.GONE);
            payView.setVisibility(View.GONE);
        }

        roleView.setText(orderInfo.buyer_role);
        // The phone number arrives encoded in the response and is passed through
        // StringCrypto.decrypt before display.
        String phoneNum = StringCrypto.decrypt(orderInfo.buyer_phone);
        phoneView.setText(phoneNum);
        orderNoView.setText(orderInfo.orderno);
        // Unpaid orders show their creation time; every other state shows the buyer's payment time
        // with a matching label.
        if (state == STATE_UNPAID) {
            payTimeTitleView.setText("订单提交时间：");
            payTimeView.setText(orderInfo.createdate);
        } else {
            payTimeTitleView.setText("买家付款时间：");
            payTimeView.setText(orderInfo.order_paytime);
        }
        copyOrderNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                cm .setText(orderNo);
                ToastUtils.showToast(getContext(),"已复制到剪切板");
            }
        });

        // The value "0" hides the exception row and its detail link; any other value shows the row
        // with a red status text and a blue detail link, and only then can onClick open an
        // exception screen.
        if (orderInfo.dd_exception_new.equals("0")) {
            exceptionLayout.setVisibility(View.GONE);
            checkDetailView.setVisibility(View.GONE);
            orderStatusView.setText("");

        } else {
            exceptionLayout.setVisibility(View.VISIBLE);
            orderStatusView.setText("");
            orderStatusView.setTextColor(Color.parseColor("#F07070"));
            checkDetailView.setVisibility(View.VISIBLE);
            checkDetailView.setTextColor(Color.parseColor("#4D8ADE"));
        }
    }


    /**
     * 确认收货
     */
    private void showReceiveConfirm(){
        // The order is marked received only when the user confirms; cancel does nothing.
        new TakeGoodsPopup(getContext(), "是否确认要收货?", new TakeGoodsPopup.TakeGoodsCallback() {
            @Override
            public void onConfirm() {
                receiveOrder();
            }

            @Override
            public void onCancel() {

            }
        }).show(getView());
    }

    /**
     * 确认收货
     */
    private void receiveOrder(){
        // Sends the receive request for orderNo; on success it shows the server's message and
        // finishes the hosting activity, and on failure it shows the message and stays.
        String url = String.format("%s/order/receive", HttpRequest.baseUrl);
        final HttpRequest httprequest = new HttpRequest(url, 1);

        httprequest.addParam("orderno", orderNo);

        // 回调对象
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ObligationCentreDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object identity, String s, JSONObject jsonObject, boolean b) {
                if (b) {
                    // The same message helper is used for both outcomes, so the success toast also
                    // shows the text the server returned.
                    String msg = HttpRequest.getErrorMessage(jsonObject, s, "");
                    ToastUtils.showToast(
                            ObligationCentreDetailFragment.this.getContext(), msg);


                    getActivity().finish();

                } else {
                    String msg = HttpRequest.getErrorMessage(jsonObject, s, "");

                    ToastUtils.showToast(
                            ObligationCentreDetailFragment.this.getContext(), msg);
                }

            }
        };


        httprequest.executeWithCallback(callback);
    }

    /**
     * 投诉
     */
    private void openComplaint(){
        // Opens the complaint screen for this order through FragmentNavigator; it needs only
        // orderNo, not orderInfo.
        ComplaintFragment fragment = new ComplaintFragment();
        fragment.setOrderNo(orderNo);
        FragmentNavigator.showFragment(this,fragment,0,false);
    }


    /**
     * Builds a fresh dialog each call and keeps no reference to it.
     */
    private void initLoading() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    /**
     * Refreshing only shows the loading dialog again; it does not repeat either request.
     */
    @Override
    public void refresh(int args) {
        initLoading();
    }

    /**
     * 是否允许退款
     */
    private void checkRefundAllowed(final PaoDanDetailOrderInfo orderInfo){
        // Asks the server whether this order may be refunded; success leads to the refund
        // confirmation, and failure shows the server's message and then opens a web view from the
        // activity.
        String url = String.format("%s/refund/is_allow_refund", HttpRequest.baseUrl);
        HttpRequest httprequest = new HttpRequest(url, 1);

        httprequest.addParam("orderno",orderNo);

        // 回调对象
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ObligationCentreDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object identity, String s, JSONObject jsonObject, boolean b) {
                if (b) {
                    // orderInfo is passed through so the confirmation can hand it to
                    // ChargeBackDetailFragment.
                    showRefundConfirm(orderInfo);
                } else {
                    String msg = HttpRequest.getErrorMessage(jsonObject, s, "");
                    ToastUtils.showToast(
                            ObligationCentreDetailFragment.this.getContext(), msg);

                    AppUtils.openWebViewFromActivity(getActivity(), ObligationCentreDetailFragment.this, "","");
                }
            }
        };


        httprequest.executeWithCallback(callback);
    }

    /**
     * 退款确认dialog
     */
    private void showRefundConfirm(final PaoDanDetailOrderInfo orderInfo){
        // Confirming opens ChargeBackDetailFragment with the loaded order; cancel does nothing.
        new RefundConfirmDialog(getContext(), "是否确认退单?",new RefundConfirmDialog.ConfirmBackListener() {
            @Override
            public void onConfirm() {
                ChargeBackDetailFragment fragment = new ChargeBackDetailFragment();
                fragment.setOrderInfo(orderInfo);
                FragmentNavigator.showFragment(ObligationCentreDetailFragment.this, fragment, 0, false);
            }

            @Override
            public void onCancel() {

            }
        }).show(getView());
    }

    /**
     * 调起支付
     */
    private void startPayment(String orderNo, float price, String title) {
        // Fills the payment parameters from the order and the default role, then hands them to
        // AppUtils.openPayGoods; the null argument is passed in that call's fourth position.
        PayConstants payParams = new PayConstants();
        payParams.orderNo = orderNo;
        payParams.role = PayConstants.defaultRole;
        payParams.amount = price;
        payParams.title = title;
        AppUtils.openPayGoods(getActivity(), this, payParams, null, true);
    }

    /**
     * Every branch except closeWorker requires orderInfo to be loaded; closeWorker does not,
     * because addToBlacklist only sends orderNo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_alertOrder://修改价格
                if (orderInfo != null) {
                    AlertOrderPriceFragment fragment = new AlertOrderPriceFragment();
                    fragment.setOrderInfo(orderInfo);
                    FragmentNavigator.showFragment(this, fragment, 0, false);
                }
                break;
            case R.id.ll_alertDDTime://延期
                if (orderInfo != null) {
                    AlertDDTimeFragment fragment = new AlertDDTimeFragment();
                    fragment.setOrderInfo(orderInfo);
                    FragmentNavigator.showFragment(this, fragment, 0, false);
                }
                break;

            case R.id.ll_lookSchedule:
                if (orderInfo != null) {
                    LookScheduleFragment fragment = new LookScheduleFragment();
                    fragment.setOrderInfo(orderInfo);
                    FragmentNavigator.showFragment(this, fragment, 0, false);
                }
                break;

            case R.id.ll_rebackOrder://退单
                if (orderInfo != null) {
                    // Refund from this layout goes through the same eligibility check as the main
                    // button in the paid-but-not-accepted state.
                    checkRefundAllowed(orderInfo);
                }
                break;
            case R.id.ll_lookAccount:
                if (orderInfo != null) {
                    GameChangePwFragment fragment = new GameChangePwFragment();
                    fragment.setOrderInfo(orderInfo);
                    FragmentNavigator.showFragment(this, fragment, 0, false);
                }
                break;
            case R.id.ll_closeWorker://关机小黑屋
                showCloseWorkerConfirm();
                break;
            case R.id.ll_exceptionDetail:
                // The screen is chosen by the exceptionType stored by loadExceptionInfo: 8 opens
                // TimeTypeFragment, 9 opens PriceTypeFragment, 1 opens GamWrongPwFragment and 6
                // opens LoginVecodeAbnoramlFragment. Any other type leaves fragment null, so
                // nothing opens.
                if (orderInfo != null && orderInfo.dd_exception_new != null) {
                    FragmentRoot fragment = null;
                    if (orderInfo.dd_exception_new.equals("0")) {
                        // Returning here leaves onClick at once, the same effect as the break for
                        // this case.
                        return;
                    }
                    if (exceptionType == 8) {
                        fragment = new TimeTypeFragment();
                        ((TimeTypeFragment)fragment).setData(orderInfo, exceptionId, exceptionOrder);
                    } else if (exceptionType == 9) {
                        fragment = new PriceTypeFragment();
                        ((PriceTypeFragment)fragment).setData(orderInfo, exceptionId, exceptionOrder);

                    } else if (exceptionType == 1) {
                        fragment = new GamWrongPwFragment();
                        ((GamWrongPwFragment)fragment).setData(orderInfo, exceptionId, exceptionOrder);
                    } else if (exceptionType == 6) {
                        fragment = new LoginVecodeAbnoramlFragment();
                        ((LoginVecodeAbnoramlFragment)fragment).setData(orderInfo, exceptionId, exceptionOrder);
                    }
                    if (fragment != null) {
                        FragmentNavigator.showFragment(this, fragment, 0, false);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 关机小黑屋
     */
    private void addToBlacklist(){
        // Sends the blacklist request for orderNo; on success it finishes the hosting activity and
        // then shows a toast, and on failure it shows the server's message.
        String url=String.format("%s/order/add_blacklist",HttpRequest.baseUrl);
        final HttpRequest httpRequest = new HttpRequest(url,1);
        httpRequest.addParam("orderno",orderNo);

        final HttpRequest.HttpCallback callback=new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ObligationCentreDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object o, String s, JSONObject jsonObject, boolean b) {
                if (b) {

                    // The activity is finished before the toast is requested, so the toast uses
                    // the context obtained after finish was called.
                    getActivity().finish();

                    ToastUtils.showToast(
                            ObligationCentreDetailFragment.this.getContext(), "已加入黑名单");

                } else {
                    String msg = HttpRequest.getErrorMessage(jsonObject, s, "");

                    ToastUtils.showToast(
                            ObligationCentreDetailFragment.this.getContext(), msg);
                }
            }
        };
        httpRequest.executeWithCallback(callback);
    }

    /**
     * 关机小黑屋
     *
     */
    private void showCloseWorkerConfirm(){
        // Blacklisting is sent only after the user confirms in the popup; cancel does nothing.
        new ConfirmCloseWorkerPopup(getContext(),
                "关机小黑屋,意味着永远拉黑该打手,是否确认",
                new ConfirmCloseWorkerPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
               addToBlacklist();
            }

            @Override
            public void onCancel() {

            }
        }).show(getView());
    }
}
