/*
 * Shows the detail screen for one order and lets the user take it. createContentView reads the
 * order id from the activity intent and starts loadDetail. The response fills orderDetail,
 * dditemList and externalInfo; initViews then finds the views and sets up the title bar and pay
 * button, and buildDisplayAreas appends the price, item and buyer sections to displayArea.
 * pendingCount controls when those sections are built: it starts at 1 and drops after the detail
 * response. Tapping pay runs checkFastJieDan, then a confirm popup, then submitFastJieDan; a
 * failed check may instead open OpenSecondListFragment or offer a balance recharge.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.master.filter.FilterLabels;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.AllOrderDetailData;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.ui.main.DetailViewFactory;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.SellerAccess;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JieDanGoodsDetailNewFragment extends FragmentRoot {
    /**
     * Also serves as the intent extra key that carries the order id into this fragment (see
     * createContentView).
     */
    public static String TAG = "JieDanGoodsDetailNewFragment";
    private View rootView;

    /**
     * Filled only when the detail response has a non-null "external_info" object, otherwise left
     * null; each entry becomes one key/value row at the end of the price section.
     */
    public SortedParamMap externalInfo;

    /**
     * Null until the detail response has been parsed; setupTitleBar, the section builders and
     * isOwnOrder all dereference it, so they must run after loadDetail succeeds.
     */
    private AllOrderDetailData orderDetail;
    private String orderId;
    private String title;

    // UI
    private TextView priceText;
    private TextView depositText;
    /**
     * priceValue is parsed from the order's price string; depositValue is the sum of the two
     * deposit amounts, both set in updatePriceTexts.
     */
    private float priceValue;
    private float depositValue;
    @Override
    public void refresh(int tabIndex) {

    }
    /**
     * Cleared at the start of every loadDetail and refilled from the response, so reloading does
     * not duplicate item rows.
     */
    private List<AllOrderDetailData.DditemsBean> dditemList = new ArrayList<>();
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jie_dan_goods_detail_new, container, false);
        // The activity that opens this screen must put the order id under the TAG key; the detail
        // request is sent at once, before any view is bound.
        this.orderId = getActivity().getIntent().getStringExtra(TAG);
        loadDetail();
        return rootView;
    }

    private void setupTitleBar() {
        // Title and right button are set on a LoadingDialog bound to the activity; the title is
        // the display name of the order's game code from the game source.
        LoadingDialog loading = new LoadingDialog(getActivity());
        if(orderDetail != null){
            String game = orderDetail.getGame();
            String title = GameApp.getGameSource(null).getTitleByCode(game);
            if(!TextUtils.isEmpty(game) && game.equals("")){
                loading.setTitle("\u5730\u4e0b\u57ce\u52c7\u58eb-\u63a5\u5355\u4fe1\u606f");
            }else{
                loading.setTitle(title+"");
            }
        }

        loading.setCancelable(true);
        loading.setCancelable(true);
        // The right button opens OpenSecondListFragment in a new CommonFragmentActivity.
        loading.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonFragmentActivity.startFragment(getActivity(), OpenSecondListFragment.class.getName());
            }
        });
    }

    /**
     * Stays null until initViews finds it; createSection attaches a section to it only when it is
     * non-null.
     */
    private LinearLayout displayArea = null;
    private int redColor = 0;

    private void loadDetail(){
        this.dditemList.clear();
        String mUrl = HttpRequest.baseUrl+"/Paojiedan/detail";
        HttpRequest request = new HttpRequest(mUrl, 0);
        // The order id is the only parameter of the detail request.
        request.addParam("", this.orderId);

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // Results that arrive after the fragment is no longer active are discarded.
                return isActive();
            }

            @Override
            public void onResult(Object data, String strResult, JSONObject obj, boolean isSuccess) {
                if(isSuccess && strResult != null){
                    Gson gson  = new Gson();
                    // Gson maps the raw response text onto AllOrderDetailData; the separate
                    // JSONObject is still read below for external_info.
                    orderDetail = gson.fromJson(strResult, AllOrderDetailData.class);
                    if(orderDetail != null){
                        List<AllOrderDetailData.DditemsBean> items = orderDetail.getDditems();
                        if(items  != null && items.size()> 0){
                            for(int i=0;i<items.size();i++){
                                AllOrderDetailData.DditemsBean bean = items.get(i);
                                dditemList.add(bean);
                            }
                        }

                        Object externalInfoV = obj.opt("external_info");
                        // A JSON null comes back from opt as the JSONObject.NULL sentinel rather
                        // than Java null, so both checks are needed before the cast.
                        if (externalInfoV != null && externalInfoV != JSONObject.NULL) {
                            JSONObject externalInfoObj = (JSONObject) externalInfoV;
                            externalInfo = new SortedParamMap();
                            externalInfo.putAll(externalInfoObj);
                        }
                    }

                    // If getZhiYe has nothing for this game yet, loadAsync fetches it with a
                    // loading indicator shown, and initViews runs in onLoaded; otherwise initViews
                    // runs right away.
                    if (GameApp.getGameSource(null).getZhiYe(orderDetail.getGame()) == null) {
                        showLoading(true, false);
                        GameApp.getGameSource(null).loadAsync(orderDetail.getGame(), new HomeData.DataListener() {
                            @Override
                            public boolean isActive() {
                                return JieDanGoodsDetailNewFragment.this.isActive();
                            }

                            @Override
                            public void onLoaded(String game, boolean bFound) {
                                if (bFound) {
                                    // When the data is not found, the views are never initialised
                                    // and only the loading indicator is hidden.
                                    initViews();
                                } else {
                                    // 职业信息加载失败
                                    showLoading(false, false);
                                }
                            }
                        });
                    } else {
                        initViews();
                    }
                }
                // Runs for every result, failures included, so the pending count always drops and
                // the loading indicator is dismissed.
                onRequestDone();
            }

        });
    }

    private Button payButton;

    private void initViews(){
        GameApp.getGameSource(null).getZhiYe(this.orderDetail.getGame());
        this.title = this.orderDetail.getTitle();

        this.displayArea  = (LinearLayout) rootView.findViewById(R.id.displayArea);
        this.payButton = (Button) rootView.findViewById(R.id.pay_btn);
        // The title bar needs orderDetail, which is set by the time initViews is reached.
        setupTitleBar();
        loadRedColor();

        // Must follow the payButton lookup, because isOwnOrder changes the button and returns
        // false while it is null.
        bindPayButton();
        checkLoadComplete();
    }


    private void loadRedColor() {
        this.redColor = this.getResources().getColor (R.color.red);
    }
    /**
     * Number of outstanding loads before the sections may be built; only the detail request is
     * counted, and onRequestDone lowers it to 0.
     */
    private int pendingCount = 1;
    private void checkLoadComplete() {

        // Builds the sections only once the count has reached 0; on the path where initViews runs
        // before onRequestDone, the count is still 1 and nothing is built here.
        if (pendingCount == 0) {
            showLoading(false, false);
            buildDisplayAreas();

        }

    }

    private void onRequestDone() {
        pendingCount--;
        if (pendingCount == 0) {
            showLoading(false, false);
            // Without this check a failed detail request would reach the section builders with a
            // null orderDetail.
            if (orderDetail != null) {  // 详情请求失败时没有订单可显示
                buildDisplayAreas();
            }
        }
    }
    /**
     * Sections are added to displayArea in call order, so the price block is on top and the buyer
     * block at the bottom.
     */
    private void buildDisplayAreas() {
        addPriceSection();
        addDditemsSection();
        buildBuyerSection();
    }
    private void buildBuyerSection (){
        FragmentActivity act = getActivity();
        // Index of the server row: 1 by default, moved to 2 when a separate region/OS row takes
        // index 1.
        int sectionIndex = 1;
        // The section is created with no pre-made rows; each bindAttrRow call targets a row by
        // index.
        View v = createSection(true, "", 0);
        String gameName = GameApp.getGameSource(null).getTitleByCode(orderDetail.getGame());
        DetailViewFactory.bindAttrRow(act, v, 0, "", gameName);
        // 区服显示方式取决于游戏配置
        boolean hasOsRegion = GameConfig.isSpecialCategory(orderDetail.getGame());
        // For games in GameConfig's special category, region and OS share their own row, and the
        // server row shows only the server. For other games, server and region are joined into one
        // row.
        if (hasOsRegion) {
            ArrayList<String> regionLabels = new ArrayList<>();
            regionLabels.add(orderDetail.getBuyer_region());
            regionLabels.add(orderDetail.getGame_os());
            DetailViewFactory.bindAttrRow(act, v, 1, "", FilterLabels.joinLabels(regionLabels));
            sectionIndex = 2;
        }
        String serverText;
        if (hasOsRegion) {
            ArrayList<String> serverLabels = new ArrayList<>();
            serverLabels.add(orderDetail.getBuyer_server());
            serverText = FilterLabels.joinLabels(serverLabels);
        } else {
            ArrayList<String> serverLabels = new ArrayList<>();
            serverLabels.add(orderDetail.getBuyer_server());
            serverLabels.add(orderDetail.getBuyer_region());
            serverText = FilterLabels.joinLabels(serverLabels);
        }
        DetailViewFactory.bindAttrRow(act, v, sectionIndex, "", serverText);
        // The last row sits right after the server row: index 3 with the region/OS row, 2 without.
        DetailViewFactory.bindAttrRowStyled(act, v, sectionIndex + 1, "", null, null, "", R.color.grey);
    }

    /**
     * refreshPriceInfo ignores its count argument, so both calls end in updatePriceTexts.
     */
    private void refreshPrices() {
        refreshPriceInfo(1);
    }

    private void refreshPriceInfo(int ownedNum) {
        updatePriceTexts();
    }

    // 更新价格信息
    // 显示售价和收录保证金，说明文字
    private void updatePriceTexts() {

        // priceText is set only in addPriceSection, so before the sections are built this returns
        // without touching any view.
        if (priceText == null) {
            return;
        }

        this.priceValue = NumberUtils.parseFloat(orderDetail.getPrice());
        priceText.setText(NumberUtils.formatPriceString(this.priceValue, false)+"");


        // For example, deposit_complete 10 and deposit_ddsafe 5 give 15, which is formatted into
        // pay_prices_tv.
        this.depositValue = orderDetail.getDeposit_complete()+ orderDetail.getDeposit_ddsafe();

        TextView  pay_prices_des_tv = (TextView) rootView.findViewById(R.id.pay_prices_des_tv);
        pay_prices_des_tv.setText("");

        TextView pay_prices_tv = (TextView) rootView.findViewById(R.id.pay_prices_tv);
        pay_prices_tv.setText(NumberUtils.formatPriceString(this.depositValue, false));
    }

    private void addDditemsSection(){

        FragmentActivity act = getActivity();
        List<AllOrderDetailData.DditemsBean> itemList  = this.dditemList;
        int total = itemList.size();

        // With items, one section is pre-sized to the item count. With none, a single row shows
        // the order's free-text content, and only if it is non-empty.
        if(total > 0){
            View v = createSection(true,"",total);
            for(int i=0;i<total;i++){
                AllOrderDetailData.DditemsBean bean = itemList.get(i);
                String itemText = "";
                // A quantity is shown only for multi-quantity items that were bought at least
                // once; for example, buy_qty 3 with unit name U gives "3U". Otherwise the value
                // text stays empty.
                if(bean.getIs_multi_qty() == 1 && bean.getBuy_qty() > 0 ){
                    itemText = bean.getBuy_qty()+""+bean.getUnit_name();
                }
                View item = DetailViewFactory.bindAttrRow(act, v, i, bean.getPid_title(),itemText );

                // The describe block is hidden by default and is revealed only for items with a
                // non-empty description.
                if(bean.getDescribe().length() > 0 ){
                    item.findViewById(R.id.describe_ll).setVisibility(View.VISIBLE);
                    TextView  text = (TextView) item.findViewById(R.id.item_describe);
                    text.setText(bean.getDescribe());
                }
            }
        }else{
            if(orderDetail.getContent().length() > 0){
                View v = createSection(true, "", 1);
                DetailViewFactory.bindAttrRow(act, v, 0, orderDetail.getContent(), "");
            }
        }

        // A non-empty requirement string gets its own section, drawn in red text.
        if(orderDetail.getRequire().length() > 0 ){
            View v = createSection(true, "", 1);
            int textColor = Color.parseColor("#FF0000");
            DetailViewFactory.bindAttrRowStyled(act, v, 0, orderDetail.getRequire(), textColor, null, "",null);
        }

    }
    private void addPriceSection() {
        FragmentActivity act = getActivity();
        // Row index counter; every row added below takes the next index, so an optional row shifts
        // all later rows down.
        int order = 0;
        View v = createSection(false, null, 0);
        DetailViewFactory.bindAttrRow(act, v, order++, "", orderDetail.getTitle());
        // In debug builds the order id is shown as the second row.
        if(GameApp.isDebugMode()){
            DetailViewFactory.bindAttrRow(act, v, order++, "", this.orderId);
        }

        // Keeps the value TextView of the price row so updatePriceTexts can rewrite it later.
        this.priceText = (TextView) DetailViewFactory.bindAttrRowStyled(act, v, order++, "", null, null, NumberUtils.formatPriceString(orderDetail.getPrice(), true), Color.parseColor("#FF0000")).findViewById(R.id.item_value);


        this.depositText = (TextView) DetailViewFactory.bindAttrRowStyled(act, v, order++, RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE), null, R.drawable.pei,
                String.format(NumberUtils.formatPriceString(orderDetail.getDeposit_complete(), true)), 0xFF000000).findViewById(R.id.item_value);

        DetailViewFactory.bindAttrRowStyled(act, v, order++, RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE), null, R.drawable.bao,
                String.format(NumberUtils.formatPriceString(orderDetail.getDeposit_ddsafe(), true)), 0xFF000000);

        // A finish count of 0 or less is shown as an empty value.
        String finish = orderDetail.getFinish() > 0 ? orderDetail.getFinish()+"" : "";
        DetailViewFactory.bindAttrRow(act, v, order++, "", finish);


        String pd_dd_end_time = orderDetail.getPd_dd_end_time();

        DetailViewFactory.bindAttrRowStyled(act, v, order++, "\u9884\u8ba1\u4ee3\u7ec3\u5b8c\u6210\u65f6\u95f4", null, null,pd_dd_end_time, Color.parseColor("#FF0000"));

        // External info rows follow the fixed rows in the order the SortedParamMap returns them by
        // index; missing values show as empty.
        if (this.externalInfo != null) {
            int count = externalInfo.size();
            for (int i = 0; i < count; i++) {
                String key = externalInfo.getKeyAt(i);
                String value = externalInfo.getValueAtOrDefault(i, "");
                DetailViewFactory.bindAttrRow(act, v, order++, key, value);
            }
        }

        // A row is added after the external info only when buy_extra_deposit parses to a positive
        // integer.
        int extra_deposit = NumberUtils.parseInt(orderDetail.getBuy_extra_deposit());
        if (extra_deposit > 0) {
            DetailViewFactory.bindAttrRow(act, v, order, "", "");
        }

    }


    /**
     * Inflates one section block. With a title bar but an empty or null title, the title text is
     * hidden and a 5dp top padding is added instead; with no title bar, the whole bar is hidden.
     * It then pre-creates attrNum rows, indexed from 0, for later binding.
     */
    private View createSection(boolean bHavTitleBar, String title, int attrNum) {
        FragmentActivity act = getActivity();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent, so the block stays detached until it is added to displayArea
        // below.
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.goods_detail_displayarea, null);

        if (bHavTitleBar) {
            TextView tvTitle = (TextView) v.findViewById(R.id.area_title);
            if (title == null || title.length() == 0) {
                v.setPadding(0, EditDelCtrl.dpToPx(getActivity(),5), 0, 0);
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
        } else {
            View titleBar =  v.findViewById(R.id.displayArea_titleBar);
            titleBar.setVisibility(View.GONE);
        }

        for (int index = 0; index < attrNum; index++) {
            DetailViewFactory.addAttrRow(act, v, inflater, index);
        }

        if(this.displayArea != null){
            displayArea.addView(v);
        }

        return v;
    }

    private void bindPayButton() {
        // No listener is attached for the user's own order; in that case isOwnOrder has already
        // disabled the button.
        if (!isOwnOrder() && payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPayClicked();
                }
            });
        }
    }

    private void onPayClicked() {
        // Users who are not yet enabled as sellers go through SellerAccess instead; its listener
        // callbacks take no further action here, so the order check is not started on this path.
        if (SellerAccess.isSellerEnabled()) {
            checkFastJieDan();
        }else{
            SellerAccess.checkSellerAccess(this, rootView, new SellerAccess.AccessListener(){
                @Override
                public void onGranted(boolean firstChecked) {
                }

                @Override
                public void onDenied(boolean firstChecked) {

                }
            });
        }

    }

    private void checkFastJieDan (){
        // Asks the server whether this user may take the order by fast accept; only success leads
        // to the confirm popup.
        String mUrl = String.format("%s/paojiedan/check_can_fast_jiedan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(mUrl, 1);

        request.addParam("", this.orderId);
        request.executeWithCallback( new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object data, String result, JSONObject jsonObj, boolean isSuccess) {

                if (isSuccess){
                    confirmJieDan();
                }else {

                    // The server flags a missing fast-accept setup with need_open_fast_jiedan ==
                    // 1; the user is then sent to OpenSecondListFragment.
                    if (JsonUtils.getInt(jsonObj, "need_open_fast_jiedan") == 1){
                        CommonFragmentActivity.startFragment(getActivity(), OpenSecondListFragment.class.getName());
                        ToastUtils.showToast(getContext(), "\u8bf7\u5f00\u901a\u79d2\u63a5\u5355");
                    }else if (jsonObj != null) {
                        // A positive need_cz_balance is the amount the server says is missing;
                        // confirming the popup opens a recharge for exactly that amount.
                        final float needReCharge = JsonUtils.getFloat(jsonObj, "need_cz_balance");
                        if (needReCharge > 0) {
                            new ConfirmPopup(getActivity(), "\u60a8\u7684\u4f59\u989d\u4e0d\u8db3,\u53bb\u5145\u503c", new ConfirmPopup.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    rechargeBalance(needReCharge);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show(rootView);

                        }
                    }


                    // Every failure, whatever branch ran above, also shows the server's error
                    // message as a toast.
                    String message = HttpRequest.getErrorMessage(jsonObj, result, "");
                    ToastUtils.showToast(getContext(), message);
                }
            }

        });
    }

    /**
     * Builds a balance recharge request for the given amount, with no extra data and payMask 0,
     * and hands it to AppUtils.openPayGoods.
     */
    private void rechargeBalance(float amount) {
        PayConstants payRe = new PayConstants();
        payRe.role = PayConstants.pageSize;
        payRe.rechargeTarget = PayConstants.RechargeTarget.ENRechargeTarget_Balance;
        payRe.amount = amount;
        payRe.extra = "";
        payRe.payMask = 0;
        AppUtils.openPayGoods(getActivity(), null, payRe, null, true);
    }

    /**
     * A confirmation step between a successful check and the actual accept request; cancelling
     * does nothing.
     */
    private void confirmJieDan() {

        new ConfirmPopup(getActivity(), "\u60a8\u786e\u5b9a\u8981\u63a5\u5355\u5417\uff1f", new ConfirmPopup.ConfirmCallback() {
            @Override
            public void onConfirm() {
                submitFastJieDan();
            }

            @Override
            public void onCancel() {
            }
        }).show(rootView);


    }

    private void submitFastJieDan (){
        String mUrl = String.format("%s/paojiedan/fast_jiedan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(mUrl, 1);

        request.addParam("", this.orderId);
        request.executeWithCallback( new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object data, String result, JSONObject jsonObj, boolean isSuccess) {
                // On success a toast is shown and the hosting activity is finished, closing the
                // detail screen.
                if(isSuccess) {
                    HttpRequest.getErrorMessage(jsonObj, result, "");
                    ToastUtils.showToast(getContext(), "");
                    getActivity().finish();
                }else{
                    String message = HttpRequest.getErrorMessage(jsonObj, result, "");
                    ToastUtils.showToast(getContext(), message);
                }
            }

        });
    }

    /**
     * 判断是否本人的订单
     */
    private boolean isOwnOrder() {
        // Compares the logged-in user's id with the order's buyer uuid. When they match and the
        // button exists, the button is relabelled, turned red and disabled as a side effect before
        // returning true. If payButton is still null, this returns false even for the user's own
        // order.
        String currentUuid=getCurrentUuid(getActivity());
        if (currentUuid!=null && currentUuid.equals(this.orderDetail.getBuyer_uuid()) && this.payButton != null){
            this.payButton.setText("");
            this.payButton.setBackgroundColor(this.getResources().getColor(R.color.red));
            this.payButton.setEnabled(false);
            return true;
        }
        return false;
    }

    private static String getCurrentUuid(Context context) {
        return GameApp.getLoginManager(context).getUserInfo().getUserId();
    }
}
