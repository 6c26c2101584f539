/*
 * Shows the seller's view of one order and lets the seller act on it. setOrderInfo must supply the
 * order before the view is created. createContentView then picks a layout from the sale type, and
 * loadDetail posts the order number to /order/detail. handleResponse parses the reply into the
 * same OrderInfo, fills the matching detail section, the fee block and the bottom action bar. The
 * first load goes on to fetch pictures, while reloads only rebuild the action bars. Buttons take
 * the order, pay the deposit, deliver with a saved completion snapshot, answer a subcontract or
 * open child screens. Successful actions flag the parent list with refreshOnResume(true), and most
 * of them then pop this fragment.
 */
package com.telralor.game.ui.user.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.pics.ProductPics;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.BaseDialog;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.common.NoticePopup;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.component.CommonDialog;
import com.telralor.game.ui.main.DetailViewFactory;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;
import com.telralor.game.ui.user.order.gamesnap.SnapInfoView;
import com.telralor.game.ui.user.order.order_exception.SellerOrderExceptionSelectFrag;
import com.telralor.game.ui.user.order.sellerordermage.OrderDiscountMoneyFgt;
import com.telralor.game.ui.user.order.sellerordermage.SellerOrderViewBinder;
import com.telralor.game.ui.user.order.sellerordermage.SubcontractOrderFgt;
import com.telralor.game.ui.user.player.ApplyRefundFgt;
import com.telralor.game.ui.user.player.NewOrderMsgFgt;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.ui.user.player.RefundControls;
import com.telralor.game.ui.user.seller.SellerDDDetailFragment;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 卖家订单详细
 */
public class SellerOrderDetailFgt extends FragmentRoot implements OnCloseListener {
    /**
     * Inflated layout that every findViewById lookup goes through; createContentView sets it
     * before any fill or binder method runs.
     */
    View rootView;
    /**
     * Order given by setOrderInfo; the detail response is parsed into this same object, and all
     * binders, requests and action-bar decisions read its fields afterwards.
     */
    OrderInfo orderData;
    /**
     * Parent list that is told to refresh on resume after each successful action; only
     * openApplyRefund checks it for null before use.
     */
    SellerOrderListFgt orderListFgt;
    /**
     * Null when the inflated layout has no pic_view; loadPictures and bindCommonActions skip all
     * picture work in that case.
     */
    LoadingImageView picView;

    /**
     * Container holding both the accept bar and the operator bar, which updateActionBars toggles.
     */
    LinearLayout operationLayout;
    /**
     * Set once a refund application succeeds, so that refresh(0) pops this fragment instead of
     * reloading it.
     */
    boolean refreshOnBack = false;

    /**
     * Created lazily by getRefundHelper and reused across reloads.
     */
    RefundControls refundHelper;
    /**
     * Created on the first showOperatorBar call and reset on every call, so buttons are rebuilt
     * rather than appended on each reload.
     */
    OrderActionButtons operatorBarHelper;

    /**
     * Request value the upload-screenshot button passes to showPickDialog.
     */
    static final int PICK_SNAPSHOT_REQUEST = 3231; // 选取订单完成截图
    /**
     * Mode supplied by the list; it selects the status text and the agree-button text.
     */
    int orderMode = 0;

    /**
     * onActivityResult compares this against the resultCode field for DETAIL_REQUEST_CODE; on a
     * match the list is refreshed and this fragment is popped.
     */
    static final int RESULT_ORDER_DONE = 3232;

    /**
     * Close callback for child fragments that were given this fragment as their listener; it only
     * records that a child returned.
     */
    @Override
    public void onClose(Class<?> childClass) {
        returnedFromChild = true;
    }

    boolean returnedFromChild = false;

    /**
     * Must run before the view is created, because createContentView reads orderData.saleType at
     * once and would fail on a null order.
     */
    public void setOrderInfo(SellerOrderListFgt orderListFgt, int orderMode, OrderInfo orderData) {
        this.orderListFgt = orderListFgt;
        this.orderMode = orderMode;
        this.orderData = orderData;
    }

    /**
     * Inflates one of three layouts. Finished-state sale types get the dd layout, saleType 20 gets
     * the cdkey layout, and every other type gets the wp layout. handleResponse applies the same
     * test to pick the fill method, so the ids it looks up exist. loadDetail(false) marks this as
     * the first load, so pictures are fetched afterwards.
     */
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (OrderInfo.isFinishedState(orderData.saleType)) {
            rootView = inflater.inflate(R.layout.seller_dd_order_detail_fgt, container, false);
        } else if (orderData.saleType == 20) {
            rootView = inflater.inflate(R.layout.seller_cdkey_order_detail_fgt, container, false);
        } else {
            rootView = inflater.inflate(R.layout.seller_wp_order_detail_fgt, container, false);
        }

        bindViews();
        loadDetail(false);
        return rootView;
    }

    /**
     * pic_view may be missing from the chosen layout, which leaves picView null; order_control_ll
     * holds the action bars.
     */
    private void bindViews() {
        this.picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);
        this.operationLayout = (LinearLayout)rootView.findViewById(R.id.order_control_ll);
    }

    // 显示【更多】菜单
    void showMoreMenu() {
        // Runs after every successful parse. The action list is built from the logged-in user and
        // the current order. The right button shows only when at least one action applies, and
        // tapping it opens showOptionsMenu anchored on the tapped view.
        LoadingDialog mask = new LoadingDialog(getActivity());
        mask.show();
        mask.setTitle("");
        final List<String> actions = OrderMenuPopup.getBuyerActions(GameApp.getLoginManager(null).getUserInfo(), orderData);
        if (actions.size() > 0) {
            mask.setRightButton(R.drawable.order_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsMenu(actions, v);
                }
            });
        } else {
            mask.showRightButton(false);
        }
    }

    /**
     * Built on first use with role value 2, the current rootView and orderData, and reused
     * afterwards. On a successful refund result it refreshes the list and pops this fragment.
     */
    private RefundControls getRefundHelper() {
        if (refundHelper != null) {
            return refundHelper;
        }
        refundHelper = new RefundControls(2, this, rootView, orderData, new ApplyRefundFgt.RefundResultListener() {
            @Override
            public void onResult(boolean refundSucc) {
                if (refundSucc) {
                    orderListFgt.refreshOnResume(true);
                    getActivity().onBackPressed();
                }
            }
        });
        return refundHelper;
    }

    /**
     * reload=false is the first load: a successful response chains into loadPictures, which is
     * responsible for hiding the loading indicator. reload=true rebuilds the action bars and hides
     * the indicator here. On failure handleResponse has already shown the error, so only the
     * indicator is hidden. isValid ties the callback to isActive, so replies arriving after the
     * fragment is gone are dropped.
     */
    void loadDetail(final boolean reload) {
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/order/detail";
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", orderData.orderNo);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject response, boolean succ) {
                if (handleResponse(succ, response, errmsg)) {
                    if (!reload) {
                        loadPictures();
                    } else {
                        updateActionBars();
                        showLoading(false, false);
                    }
                } else {
                    showLoading(false, false);
                }
            }
        });
    }

    /**
     * 订单详情加载图片
     */
    private void loadPictures() {
        // Without a picture view the loading indicator ends here. Otherwise it ends in the queue
        // callback whether or not loading succeeded. The container becomes visible, and the first
        // path is loaded, only when a path array comes back.
        boolean hasPicView = picView != null;
        if (!hasPicView) {
            showLoading(false, false);
            return;
        }
        // 加载图片
        ProductPics.loadPics(orderData.dbNo, new ImageUploadQueue.QueueCallback() {

            @Override
            public boolean isActive() {
                return SellerOrderDetailFgt.this.isActive();
            }

            @Override
            public void onResult(ProductPics productPics, boolean succ, String errmsg) {
                showLoading(false, false);
                String[] pics = null;
                if (productPics != null && (pics = productPics.getPaths()) != null) {
                    rootView.findViewById(R.id.pic_container).setVisibility(View.VISIBLE);
                    picView.setUris(pics);
                    picView.loadImage(pics[0], false);
                }
            }
        });
    }

    /**
     * Toasts the given text on the host activity; callers pass either the server's error text or a
     * fallback.
     */
    void showMessage(String str) {
        if (str.length() > 0) {
            str = "" + str;
            ToastUtils.showToast(getActivity(), str);
        } else {
            str = "";
            ToastUtils.showToast(getActivity(), str);
        }
    }

    // 填充订单基本属性
    boolean handleResponse(boolean succ, JSONObject response, String errmsg) {

        // A failed request shows the server error and returns false before the order is touched,
        // so loadDetail only hides the loading indicator.
        if (!succ) {
            showMessage(HttpRequest.getErrorMessage(response, errmsg, ""));
            return false;
        }

        // 解析
        succ = orderData.parse(response);

        if (!succ) {
            showMessage("");
            return succ;
        }

        // Same saleType test as createContentView, which keeps each fill method on the layout it
        // was written for.
        if (OrderInfo.isFinishedState(orderData.saleType)) {
            fillDdDetail(response);
        } else if (orderData.saleType == 20) {
            fillCdkeyDetail(response);
        } else {
            fillTradeDetail(response);
        }

        // States 99 and 100 are the same pair for which updateActionBars hides both bars and binds
        // refund controls instead, so their refund detail is requested here.
        if (orderData.state == 99
                || orderData.state == 100) { // 查询订单退款
            getRefundHelper().requestRefundDetail();
        }

        // 显示【更多】
        showMoreMenu();

        return true;
    }

    // 显示订单状态信息
    private void showStatus() {
        // Status text depends on both orderMode and the parsed order, so it is recomputed on each
        // fill.
        TextView status = (TextView) rootView.findViewById(R.id.order_status);
        status.setText(OrderInfo.getStatusText(orderMode, orderData));
    }

    /**
     * Fills the wp layout. bindCommonActions runs last because it ends with updateActionBars,
     * which must read the already-parsed state.
     */
    void fillTradeDetail(JSONObject response) {
        showStatus();

        LinearLayout jbLayout = (LinearLayout) rootView.findViewById(R.id.seller_order_jb_detail_ll);
        jbLayout.setVisibility(View.VISIBLE);

        OrderDetailBinder.bindTradePlace(OrderInfo.OrderRole.EnOrderRole_Seller, jbLayout, orderData);

        String orderTypeStr = com.telralor.game.master.order.OrderInfo.getSellerTag(orderData.saleType, orderData.tradeType, orderData.game);
        TextView orderType = (TextView) jbLayout.findViewById(R.id.orderdetail_jb_tradetype);
        orderType.setText(orderTypeStr);
        // tradeType 1 gets an extra icon; the same value also drives the entrust fee row and the
        // entrust bar.
        if (orderData.tradeType == 1) {
            orderType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ji, 0, 0, 0);
        }
        updateEntrustBar();
        TextView orderno = (TextView) jbLayout.findViewById(R.id.orderdetail_jb_no);
        orderno.setText(orderData.orderNo);

        TextView date = (TextView) jbLayout.findViewById(R.id.orderdetail_jb_date);
        date.setText(orderData.createDate);

        TextView title = (TextView) jbLayout.findViewById(R.id.orderdetail_jb_title);
        title.setText(orderData.title);

        TextView qty = (TextView) jbLayout.findViewById(R.id.orderdetail_jb_qty);
        // Quantity goes through the price formatter without its extra flag, with the unit name
        // appended directly.
        qty.setText(NumberUtils.formatPriceString(orderData.qty, false) + orderData.unitName);

        OrderRoleBinder.bindOrderRole(this, jbLayout, orderData, orderData.buyerInfo, true);

        fillFeeInfo(jbLayout, response, orderData);

        // 填充内容
        SellerOrderViewBinder binder = new SellerOrderViewBinder(this, jbLayout, orderData);
        binder.updateOrderInfo();

        bindCommonActions();
    }

    /**
     * Fills the cdkey layout with the same steps as the trade layout, minus the tag, quantity and
     * entrust bar.
     */
    void fillCdkeyDetail(JSONObject response) {
        showStatus();

        LinearLayout cdkeyLayout = (LinearLayout) rootView.findViewById(R.id.seller_order_cdkey_detail_ll);
        cdkeyLayout.setVisibility(View.VISIBLE);

        TextView orderno = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_jb_no);
        orderno.setText(orderData.orderNo);

        TextView date = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_jb_date);
        date.setText(orderData.createDate);

        TextView title = (TextView) cdkeyLayout.findViewById(R.id.orderdetail_cdkey_title);
        title.setText(orderData.title);

        OrderRoleBinder.bindOrderRole(this, cdkeyLayout, orderData, orderData.buyerInfo, true);

        fillFeeInfo(cdkeyLayout, response, orderData);

        // 填充内容
        SellerOrderViewBinder binder = new SellerOrderViewBinder(this, cdkeyLayout, orderData);
        binder.updateOrderInfo();

        bindCommonActions();
    }

    void fillDdDetail(JSONObject response) {
        // Fills the dd layout. The header fields come first, then the external info rows, the
        // binders for each section, and finally the shared actions.
        LinearLayout ddLayout = (LinearLayout) rootView.findViewById(R.id.seller_order_dd_detail_ll);
        ddLayout.setVisibility(View.VISIBLE);

        // 显示套餐标题
        if (orderData.taocanTitle.length() > 0) {
            // The package-title row stays hidden unless the parsed title is non-empty.
            View taocanCtl = ddLayout.findViewById(R.id.orderdetail_taocan_title_ll);
            taocanCtl.setVisibility(View.VISIBLE);

            TextView taocanTitle = (TextView) taocanCtl.findViewById(R.id.orderdetail_dd_taocan_title);
            taocanTitle.setText(orderData.taocanTitle);
        }

        TextView date = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_date);
        date.setText(orderData.createDate);

        TextView orderno = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_no);
        orderno.setText(orderData.orderNo);

        showStatus();

        // 游戏标题
        TextView title = (TextView) ddLayout.findViewById(R.id.orderdetail_dd_title);
        title.setText(orderData.title);

        // 外部信息
        if (orderData.externalInfo != null) {
            // A null externalInfo skips the block. Otherwise the container is cleared first, so a
            // reload rebuilds the rows instead of appending duplicates.
            int count = orderData.externalInfo.size();

            LinearLayout externalLayout = (LinearLayout) ddLayout.findViewById(R.id.buy_external_info);
            externalLayout.setVisibility(View.VISIBLE);
            externalLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (int i = 0; i < count; i++) {
                View pair = inflater.inflate(R.layout.dd_order_external_info, null);
                // Key and value are final so the click listener below can capture the full value.
                final String key = orderData.externalInfo.getKeyAt(i);
                final String value = orderData.externalInfo.getValueAtOrDefault(i, "");
                TextView keyView = (TextView) pair.findViewById(R.id.key);
                TextView valueView = (TextView) pair.findViewById(R.id.value);

                keyView.setText(key);
                // Values longer than 15 characters are cut with NumberUtils.truncate(value, 15)
                // and get a help icon. For example, a 20-character value shows in shortened form,
                // and tapping it opens a popup with all 20 characters. Values of 15 characters or
                // fewer are shown as they are.
                if (value.length() > 15) {
                    valueView.setText(NumberUtils.truncate(value, 15));
                    DetailViewFactory.setRightDrawable(valueView, R.drawable.help32);
                    valueView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoticePopup.show(getActivity(), rootView, "", value, "");
                        }
                    });
                } else {
                    valueView.setText(value);
                }
                externalLayout.addView(pair);
            }
        }

        // Each binder below fills its own part of the dd layout from orderData. The binder after
        // fillFeeInfo needs the response already applied to orderData.
        OrderDetailFiller.bindDetail(this, rootView, ddLayout, orderData);

        OrderRoleBinder.bindOrderRole(this, ddLayout, orderData, orderData.buyerInfo, true);

        // 填充费用信息
        fillFeeInfo(ddLayout, response, orderData);

        DianfuBinder dianfuBinder = new DianfuBinder(this,ddLayout,orderData) ;
        dianfuBinder.bind();
        SnapInfoView snapBinder = new SnapInfoView(this, ddLayout, orderData);
        snapBinder.bindEntry(false);

        OrderNotesBinder.showOrderNotes(ddLayout, orderData);

        com.telralor.game.ui.user.player.OrderDetailBinder binder = new com.telralor.game.ui.user.player.OrderDetailBinder(this, ddLayout, orderData, true);
        binder.bindOrderInfo();

        // 填充操作项
        SellerOrderViewBinder operBinder = new SellerOrderViewBinder(this, ddLayout, orderData);
        operBinder.updateOrderInfo();

        bindCommonActions();
    }

    // 填充费用
    public void fillFeeInfo(View parentView, JSONObject response, OrderInfo orderInfo) {

        // 转包子单隐藏费用区域
        if (orderInfo.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
            // Subcontract personal-deal orders hide the whole fee block and return before any
            // other fee row is touched.
            LinearLayout feeLL = (LinearLayout) parentView.findViewById(R.id.seller_order_fee_ll);
            feeLL.setVisibility(View.GONE);
            return;
        }

        // 追加差价
        View addMoneyView = parentView.findViewById(R.id.orderdetail_add_chajia_ll);
        // The extra-price row shows only when addChajia parses to a positive int; the formatted
        // value is prefixed with "+", and otherwise the row is hidden.
        int addChajiaInt = NumberUtils.parseInt(orderData.addChajia);
        if (addChajiaInt > 0) {
            addMoneyView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) addMoneyView.findViewById(R.id.orderdetail_add_chajia);
            tv.setText("+" + NumberUtils.formatPriceString(orderData.addChajia, false) + "");
        } else {
            addMoneyView.setVisibility(View.GONE);
        }

        // 调整金额
        View adjustView = parentView.findViewById(R.id.orderdetail_adjust_money_ll);
        // Same rule for the adjustment: it shows with a "-" prefix only when the value is
        // positive, and is hidden otherwise.
        int adjustVal = NumberUtils.parseInt(orderData.adjustPrice);
        if (adjustVal > 0) {
            adjustView.setVisibility(View.VISIBLE);
            TextView tv = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money_des);
            tv.setText("");
            tv = (TextView) adjustView.findViewById(R.id.orderdetail_adjust_money);
            tv.setText("-" + NumberUtils.formatPriceString(orderData.adjustPrice, false) + "");
        } else {
            adjustView.setVisibility(View.GONE);
        }

        // 其他额外收费.
        OrderExtraInfoBinder.bindExtraInfo(this, response, parentView, orderInfo);

        // 保证金
        TextView desView = (TextView) parentView.findViewById(R.id.orderdetail_compensate_des);
        TextView valView = (TextView) parentView.findViewById(R.id.orderdetail_compensate);
        // Finished-state sale types show the completion deposit plus a separate ddsafe row, read
        // from deposit_complete and deposit_ddsafe. Other types hide the ddsafe row and show
        // deposit_nostock in the deposit row. Missing keys default to "0".
        if (OrderInfo.isFinishedState(orderInfo.saleType)) {
            desView.setText(RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE));
            valView.setText(NumberUtils.formatPriceString(JsonUtils.getString(response, "deposit_complete", "0"), true));


            parentView.findViewById(R.id.orderdetail_ddsafe_fee_ll).setVisibility(View.VISIBLE);
            String depositDdsafe = JsonUtils.getString(response, "deposit_ddsafe", "0");
            TextView ddsafeDes = (TextView) parentView.findViewById(R.id.orderdetail_ddsafe_des);
            String safeName = RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE);
            int buyExtra = NumberUtils.parseInt(JsonUtils.getString(response, "buy_extra_deposit", ""));
            if (buyExtra > 0) {
                safeName += "";
            }
            ddsafeDes.setText(RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE));
            TextView ddsafeVal = (TextView) parentView.findViewById(R.id.orderdetail_ddsafe);
            ddsafeVal.setText(NumberUtils.formatPriceString(depositDdsafe, true));
        } else {
            parentView.findViewById(R.id.orderdetail_ddsafe_fee_ll).setVisibility(View.GONE);
            desView.setText(RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_NOSTOCK));
            valView.setText(NumberUtils.formatPriceString(JsonUtils.getString(response, "deposit_nostock", "0"), true));
        }

        // 服务费
        String feeServer = JsonUtils.getString(response, "service_fee", "0");
        // A positive service fee fills the value with a "-" prefix, leaving the row's visibility
        // to the layout; zero or an unparsable value hides the whole row.
        int feeServerInt = NumberUtils.parseInt(feeServer);

        if (feeServerInt > 0) {
            TextView tv = (TextView) parentView.findViewById(R.id.orderdetail_service_fee);
            tv.setText("-" + NumberUtils.formatPriceString(feeServer, false)
                    + "");
        } else {
            parentView.findViewById(R.id.orderdetail_service_fee_ll).setVisibility(View.GONE);
        }

        // 委托费
        String entrustFee = JsonUtils.getString(response, "mall_entrust", "0");
        int entrustFeeInt = NumberUtils.parseInt(entrustFee);
        // The entrust fee row is shown only for tradeType 1 with a positive mall_entrust value,
        // and the raw string is shown without price formatting; otherwise the row keeps its layout
        // visibility.
        if (orderInfo.tradeType == 1 && entrustFeeInt > 0) {
            LinearLayout feeLayout = (LinearLayout) parentView.findViewById(R.id.delegate_fee_ll);
            feeLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) feeLayout.findViewById(R.id.orderdetail_delegate_fee);
            tv.setText("-" + entrustFee + "");
        }

        // Seller income is shown as received from the response, with "0" when the key is absent.
        String feeIncome = JsonUtils.getString(response, "seller_income", "0");
        TextView tvIncome = (TextView) parentView.findViewById(R.id.orderdetail_income);
        tvIncome.setText(feeIncome + "");
    }

    // 更新底部的操作项
    void updateActionBars() {

        // In state 1, a subcontract personal-deal order shows the accept bar when subcontractState
        // is 1, and any other order shows it until the order is taken. The operator bar is the
        // opposite. Other states show the operator bar. States 99 and 100 show neither. For
        // example, state 1 with isTakeOrder false shows the accept bar; after a successful
        // take_order the reload finds it taken and shows the operator bar.
        LinearLayout acceptLayout = (LinearLayout) operationLayout.findViewById(R.id.order_accept_bar);
        LinearLayout operatorLayout = (LinearLayout) operationLayout.findViewById(R.id.order_operator_bar);

        boolean showAcceptBar = false;
        boolean showOperatorBar = true;
        if (orderData.state == 1) {
            if (orderData.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal) {
                showAcceptBar = orderData.subcontractState == 1;
            } else {
                showAcceptBar = !orderData.isTakeOrder;
            }

            showOperatorBar = !showAcceptBar;
        }

        if (orderData.state == 99
                || orderData.state == 100) {
            showAcceptBar = false;
            showOperatorBar = false;
        }

        // Both bars are hidden first so that at most one ends up visible after the branch below.
        acceptLayout.setVisibility(View.GONE);
        operatorLayout.setVisibility(View.GONE);
        if (showAcceptBar) {
            showAcceptBar();
        } else if (showOperatorBar) {
            showOperatorBar();
        }

        // States 99 and 100 bind the same refund controls in place of the bars.
        if (orderData.state == 99) {
            getRefundHelper().bindControls();
        } else if (orderData.state == 100) {
            getRefundHelper().bindControls();
        }
    }

    // 显示未接单
    void showAcceptBar() {

        // Subcontract orders in subcontractState 1 route agree and decline to acceptSubcontract.
        // All other orders route agree to onTakeOrderClick, which pays the deposit first when the
        // seller has not paid, and route decline to the refund dialog.
        final LinearLayout acceptLayout = (LinearLayout) operationLayout.findViewById(R.id.order_accept_bar);
        acceptLayout.setVisibility(View.VISIBLE);

        boolean isSubcontract = orderData.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal
                && orderData.subcontractState == 1;

        Button btnAgree = (Button) acceptLayout.findViewById(R.id.seller_agree_btn);
        btnAgree.setVisibility(View.VISIBLE);
        if (orderData.isSellerPayed == false) { // 卖家未支付
            btnAgree.setText("");
        } else {
            btnAgree.setText(orderMode == 1 ? "" : "");
        }

        Button btnDecline = (Button) acceptLayout.findViewById(R.id.seller_decline_btn);
        btnDecline.setVisibility(View.VISIBLE);
        if (isSubcontract) { // 转包子单
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptSubcontract(true);
                }
            });

            btnDecline.setText("");
            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptSubcontract(false);
                }
            });
        } else {
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTakeOrderClick();
                }
            });

            btnDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRebackDialog();
                }
            });
        }

        // The decline button stays visible only for finished-state sale types, whichever handler
        // it was given.
        if (!OrderInfo.isFinishedState(orderData.saleType)) { // 非点单
            btnDecline.setVisibility(View.GONE);
        }
    }

    // 显示有操作工作栏
    void showOperatorBar() {
        // The helper is reset on every call so the buttons rebuild cleanly. Buttons are added only
        // for state 1 orders whose tradeType is not 1; for other orders the bar is left with no
        // buttons after reset.
        if (operatorBarHelper == null) {
            operatorBarHelper = new OrderActionButtons();
        }

        LinearLayout catTradeLayout = (LinearLayout) operationLayout.findViewById(R.id.order_operator_bar);
        operatorBarHelper.reset(catTradeLayout);

        if (orderData.state == 1 && !(orderData.tradeType == 1)) {

            catTradeLayout.setVisibility(View.GONE);

            // The first button lets the seller choose a completion screenshot, which deliverOrder
            // later requires before it uploads.
            operatorBarHelper.addButton(catTradeLayout, "上传完成截图", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPickDialog(PICK_SNAPSHOT_REQUEST);
                }
            });

            operatorBarHelper.addButton(catTradeLayout, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDeliver();
                }
            });

            // The exception button is added only for finished-state sale types that have already
            // been taken.
            if (OrderInfo.isFinishedState(orderData.saleType) && orderData.isTakeOrder) {
                String title = "";
                // A pending count is appended with a closing parenthesis; for example, 3 pending
                // exceptions add "3)".
                if (orderData.ddExceptionNew > 0) {   // 有异常待处理
                    title += "" + orderData.ddExceptionNew + ")";
                }
                operatorBarHelper.addButton(catTradeLayout, title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SellerOrderExceptionSelectFrag frag = new SellerOrderExceptionSelectFrag();
                        frag.setOrder(orderData);
                        frag.setCallback(SellerOrderDetailFgt.this);
                        FragmentNavigator.showFragment(SellerOrderDetailFgt.this, frag, 0, false);
                    }
                });
            }
        }
    }

    /**
     * Called at the end of every fill method. It sets up picture preview, the dd-detail link for
     * finished-state types, and the copy button when the layout has one, then rebuilds the action
     * bars from the fresh state.
     */
    void bindCommonActions() {
        if (picView != null) {
            picView.setPreviewFragment(this, true);
            picView.setShowCountInfo(true);
        }

        if (OrderInfo.isFinishedState(orderData.saleType)) {
            View gotoDd = rootView.findViewById(R.id.trade_goto_dd);
            gotoDd.setVisibility(View.VISIBLE);
            gotoDd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDdDetail();
                }
            });
        }
        View copyButton = rootView.findViewById(R.id.orderno_copy_btn);
        if (copyButton != null) {
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 复制到剪贴板
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Uses the android.text ClipboardManager, which takes plain text through
                    // setText.
                    clip.setText(orderData.orderNo);
                    ToastUtils.showToast(getActivity(), "已复制到剪切板");
                }
            });
        }

        // 更新底部的操作项
        updateActionBars();
    }

    // 接单
    void onTakeOrderClick() {
        // An unpaid seller is sent to the pay flow as a deposit payment for this order number. Its
        // amount is built from the three deposit fields, with quantity 1.
        if (orderData.isSellerPayed == false) {
            // 支付保证金
            PayConstants extra = new PayConstants();
            extra.orderNo = orderData.orderNo;
            extra.role = PayConstants.PAY_TYPE_DEPOSIT;
            extra.amount = orderData.depositComplete + orderData.depositDdsafe + orderData.depositNostock;
            extra.quantity = 1;
            extra.description = "";

            AppUtils.openPayGoods(getActivity(), this, extra, null, true);
        } else {
            // A paid seller posts take_order. On success the list is refreshed and the detail
            // reloaded with reload=true, so the page stays open and the action bars switch. On
            // failure the server error is shown.
            showLoading(true, false);

            String url = HttpRequest.baseUrl + "/order/take_order";
            HttpRequest req = new HttpRequest(url, 1);
            req.addParam("orderno", orderData.orderNo);
            req.executeWithCallback(new HttpRequest.HttpCallback() {
                @Override
                public boolean isValid() {
                    return isActive();
                }

                @Override
                public void onResult(Object tag, String errmsg, JSONObject response, boolean succ) {
                    if (succ) {
                        ToastUtils.showToast(getActivity(), "");
                        orderListFgt.refreshOnResume(true);

                        loadDetail(true);
                    } else {
                        showLoading(false, false);

                        errmsg = HttpRequest.getErrorMessage(response, errmsg, "");
                        ToastUtils.showToast(getActivity(), errmsg);
                    }
                }
            });
        }
    }

    /**
     * Warns about private trading in a popup with cancel enabled; its close listener leads to
     * openApplyRefund.
     */
    void showPrivateTradeWarning() {

        String desc = "合格商城商人/打手是不会让玩家退单再进行私下交易的。平台对于私下交易, 一经发现立即封号。\n";
        desc += "";
        NoticePopup confirm = new NoticePopup(getActivity(), "", desc, "");
        confirm.setOkText("");
        confirm.enableCancel();
        confirm.setCloseListener(new BaseDialog.CloseListener() {
            @Override
            public void onClose(BaseDialog.CloseType closeType) {
                openApplyRefund();
            }
        });
        confirm.show(rootView);
    }

    // 申请退款
    void openApplyRefund() {

        // On a successful refund application the list is refreshed and refreshOnBack is set. Both
        // happen only when the parent list exists, so a later refresh(0) pops this fragment.
        ApplyRefundFgt.RefundResultListener refundResultListener = new ApplyRefundFgt.RefundResultListener() {
            @Override
            public void onResult(boolean refundSucc) {
                if (refundSucc) {  // 申请成功
                    if (orderListFgt != null) {
                        orderListFgt.refreshOnResume(true);
                        refreshOnBack = true;
                    }
                }
            }
        };

        ApplyRefundFgt applyRefundFgt = new ApplyRefundFgt();

        // Refund role value 2, the same value getRefundHelper passes to RefundControls.
        applyRefundFgt.setContext(refundResultListener, orderData, 2);

        FragmentNavigator.showFragment(this, applyRefundFgt, 0, false);
    }

    // 查看点单详情
    void openDdDetail() {
        // Opens the dd detail screen for the current order; the link is wired only for
        // finished-state sale types.
        FragmentNavigator.showFragment(this, new SellerDDDetailFragment(orderData), 0, false);
    }

    @Override
    public void refresh(int result) {
        if (result == 0) {
            if (!refreshOnBack) {
                showMoreMenu();
                loadDetail(true);
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    // 点击确定发货
    void confirmDeliver() {
        // Delivery starts only from the confirm button; cancel does nothing.
        String desc = "请勿必确认已代练完成, 并上传了代练完成图片。\n确认要发货?";
        ConfirmPopup popup = new ConfirmPopup(getActivity(), desc, new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deliverOrder();
            }

            @Override
            public void onCancel() {
            }
        });
        popup.setOkText("");
        popup.setCancelText("");
        popup.show(rootView);
    }

    // 订单发货
    void deliverOrder() {
        // The snapshot path is looked up under "order_snap" plus the order number; for order "A1"
        // the key is "order_snapA1". Upload runs only when that path is non-empty and the file
        // exists; otherwise a toast says no completion image was uploaded.
        String key = "order_snap" + orderData.orderNo;
        String snapPath = AppCache.get(key);
        File snapImgFile = snapPath != null && snapPath.length() > 0 ? new File(snapPath) : null;
        if (snapImgFile != null && snapImgFile.exists()) {
            showLoading(true, false);

            String url = HttpRequest.baseUrl + "/order/deliver";

            // Multipart post to /order/deliver carrying the order number, snap=1 and the image
            // file, with a login check.
            FileUploader uploader = new FileUploader();
            uploader.setCheckLogin(true);
            uploader.addParam("orderno", orderData.orderNo);
            uploader.addParam("snap", "1");
            uploader.addFile(snapPath);
            uploader.setUploadUrl(url);
            uploader.startWithCallback(new FileUploader.UploadCallback() {
                @Override
                public boolean isActive() {
                    return SellerOrderDetailFgt.this.isActive();
                }

                @Override
                public void onResult(Object tag, boolean succ, String errmsg) {
                    showLoading(false, false);
                    if (!succ) {
                        // The upload callback gives no JSON, so the error text is built from the
                        // message alone.
                        errmsg = HttpRequest.getErrorMessage(null, errmsg, "");
                        ToastUtils.showToast(getActivity(), errmsg);
                    } else {
                        ToastUtils.showToast(getActivity(), "");
                        // A successful delivery refreshes the list and leaves this screen.
                        orderListFgt.refreshOnResume(true);
                        getActivity().onBackPressed();
                    }
                }
            });
        } else {
            ToastUtils.showToast(getActivity(), "您还没有上传代练完成图片, 不能发货!");
        }
    }

    private void showPickDialog(final int request) {
        // Item 0 opens the example-picture screen in finish mode. Any other item opens the picture
        // picker limited to one image, with request code 4429, which onActivityResult handles. The
        // dialog is dismissed after either choice.
        final String[] items = {"", ""};
        new AlertDialog.Builder(getActivity()).setTitle("").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    WorkerExamplePicFragment frag = new WorkerExamplePicFragment();
                    frag.setPicType(WorkerExamplePicFragment.TYPE_FINISH);
                    FragmentNavigator.showFragment(SellerOrderDetailFgt.this, frag, 0, false);
                } else {
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                    intent.putExtra("SelectPicLimitKey", 1);
                    startActivityForResult(intent, 4429);
                }
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch compares the resultCode field, not the method argument, with
        // RESULT_ORDER_DONE, and returns in either case.
        if (requestCode == DETAIL_REQUEST_CODE) {
            if (RESULT_ORDER_DONE == this.resultCode) {
                orderListFgt.refreshOnResume(true);
                getActivity().onBackPressed();
            }
            return;
        }

        // The picker returns a ";"-separated list of paths. Exactly one path is saved as this
        // order's snapshot through SnapshotFragment.saveSnapshot; for example, "a.jpg" is saved,
        // while "a.jpg;b.jpg" gives two entries and nothing is saved.
        if (requestCode == 4429 && resultCode == Activity.RESULT_OK) {  //获取相册图片
            String val = data.getStringExtra("SelectPicKey");
            String[] list = val.split(";");
            if (list != null && list.length == 1) {
                SnapshotFragment.saveSnapshot(getActivity(), list[0], orderData.orderNo, null);

            }
            return;
        }
    }

    // 显示委托交易状态，以及相关按钮是否可操作
    void updateEntrustBar() {

        // The entrust bar can appear only for non-finished sale types in state 1 whose identity is
        // Owner_Normal or Owner_Distribute. Inside that case, tradeType 1 keeps it visible with no
        // icon, and any other tradeType sets the unchecked icon and then hides the bar. The click
        // listener is attached whenever the identity check passes.
        LinearLayout entrustLayout = (LinearLayout) rootView.findViewById(R.id.entrust_trade_ll);
        if (!OrderInfo.isFinishedState(orderData.saleType) && orderData.state == 1) {
            final boolean isEntrustTrade = orderData.tradeType == 1;
            if ((orderData.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Normal
                    || orderData.identity == OrderInfo.OrderIdentity.EnIdentity_Owner_Distribute)) {

                entrustLayout.setVisibility(View.VISIBLE);
                TextView des = (TextView) rootView.findViewById(R.id.entrust_trade_tip_tv);
                if (isEntrustTrade) {
                    des.setText("");
                    des.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    des.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_check_off, 0, 0, 0);
                    entrustLayout.setVisibility(View.GONE);
                }

                LinearLayout entrustButton = (LinearLayout) rootView.findViewById(R.id.order_entrust_trade);
                entrustButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       onEntrustClick();
                    }
                });

            } else {
                entrustLayout.setVisibility(View.GONE);
            }
        } else {
            entrustLayout.setVisibility(View.GONE);
        }
    }


    void onEntrustClick() {
    }

    void showOptionsMenu(final List<String> actions, View progressBar) {

        // Maps the chosen action name to a screen. The message action opens NewOrderMsgFgt in
        // MODE_ALT with the buyer's uuid. Subcontract and cancel-subcontract both open
        // SubcontractOrderFgt. Refund shows the refund dialog. Discount opens the discount screen
        // with this fragment as its callback. Names that match none of these do nothing.
        OrderMenuPopup.showPopup(getActivity(), progressBar, actions, new OrderMenuPopup.MenuItemListener() {
            @Override
            public void onMenuItemSelected(String buttonName, int position) {
                if (buttonName.equals(OrderMenuPopup.ACTION_MESSAGE)) {
                    NewOrderMsgFgt msgFgt = new NewOrderMsgFgt();
                    msgFgt.setParams(NewOrderMsgFgt.MODE_ALT, orderData.orderNo, orderData.buyerUuid);
                    FragmentNavigator.showFragment(SellerOrderDetailFgt.this, msgFgt, 0, false);
                } else if (buttonName.equals(OrderMenuPopup.ACTION_SUBCONTRACT) || buttonName.equals(OrderMenuPopup.ACTION_CANCEL_SUBCONTRACT)) {
                    SubcontractOrderFgt frag = new SubcontractOrderFgt(orderData);
                    FragmentNavigator.showFragment(SellerOrderDetailFgt.this, frag, 0, false);
                } else if (buttonName.equals(OrderMenuPopup.ACTION_REFUND)) {
                    showRebackDialog();
                } else if (buttonName.equals(OrderMenuPopup.ACTION_DISCOUNT)) {
                    OrderDiscountMoneyFgt frag = new OrderDiscountMoneyFgt(orderData);
                    frag.setCallback(SellerOrderDetailFgt.this);
                    FragmentNavigator.showFragment(SellerOrderDetailFgt.this, frag, 0, false);
                }
            }
        });
    }

    void acceptSubcontract(final boolean accept) {
        // A confirmation tip text is set only for declining.
        String tip = "";
        if (!accept) {
            tip = "确定不接此单";
        }

        ConfirmPopup popup = new ConfirmPopup(getActivity(), tip, new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                String url = HttpRequest.baseUrl + "/studioMage/accept_subcontract_order";

                NamePairsList params = new NamePairsList();
                params.addPair("orderno", orderData.orderNo);
                // accept=2 means take the subcontract and accept=3 means refuse it, per the inline
                // notes below.
                if (accept) { //2=接单
                    params.addPair("accept", "2");
                } else { // 3=拒绝
                    params.addPair("accept", "3");
                }

                SignedApiClient client = GameApp.getApiClient(getActivity());
                client.post3(url, params, true, new SignedApiClient.StatusListener() {
                    @Override
                    public void onStatus(int errcode, String errmsg) {
                        // On CODE_SUCCESS the list is refreshed and this fragment popped; any
                        // other code shows the server's message and stays.
                        if (errcode == CODE_SUCCESS) {
                            String text = "";
                            ToastUtils.showToast(getActivity(), text);
                            orderListFgt.refreshOnResume(true);
                            getActivity().onBackPressed();
                        } else {
                            ToastUtils.showToast(getActivity(), errmsg);
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });

        popup.show(rootView);
    }


    private void showRebackDialog(){
        // Touching outside does not close the dialog, and backKeyListener swallows the back key,
        // so only the two buttons close it; confirm leads to openApplyRefund.
        LayoutInflater inflater =LayoutInflater.from(getContext());
        View vLogout = inflater.inflate(R.layout.dialog_two_btn_reback,null);
        final CommonDialog dialog = new CommonDialog(getContext(), 0, 0, vLogout, R.style.RoundCornerDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(backKeyListener);
        TextView messageTv = (TextView) vLogout.findViewById(R.id.tv_message);
        TextView confirmBtn = (TextView) vLogout.findViewById(R.id.tv_logout_confirm);
        TextView cancelBtn = (TextView) vLogout.findViewById(R.id.tv_logout_cancel);
        messageTv.setText("合格商城商人/打手是不会让玩家退单再进行私下交易的。平台对于私下交易, 一经发现立即封号。\n");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openApplyRefund();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    // 屏蔽返回键
    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        // The back key is consumed when its repeat count is 0, which covers the down and up events
        // of a single press. Held-key repeats and every other key return false and are handled
        // normally.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                return true;
            }
            return false;
        }
    };
    /**
     * Request code that onActivityResult checks before the picker's 4429.
     */
    private final int DETAIL_REQUEST_CODE = 0x1001;
    /**
     * Value that onActivityResult compares with RESULT_ORDER_DONE in the DETAIL_REQUEST_CODE
     * branch; it starts at 0.
     */
    int resultCode = 0;
}
