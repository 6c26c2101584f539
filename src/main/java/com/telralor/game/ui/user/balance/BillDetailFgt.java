/*
 * Shows the user's money records in five tabs (recharge, withdraw, buy, income, refund) inside a
 * ViewPager driven by a TabPageIndicator, each tab fetched from its own endpoint. The tab index is
 * shared by the per-tab arrays (page layouts, list helpers, adapters, record lists, loaded flags,
 * totals), so a constant such as TAB_BUY picks the same slot in each. The flow runs
 * createContentView, setupPager, onTabSelected, loadTab, the HTTP callback, onTabLoaded and then
 * showTabContent. The first selection of a tab sends its request; later selections only redraw
 * from the cached records.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.pageindicator.TabPageIndicator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单详情界面
 */

public class BillDetailFgt extends FragmentRoot {

    public static final int NONE_TAB = -1;
    public static final int TAB_RECHARGE = 0;
    public static final int TAB_WITHDRAW = 1;
    public static final int TAB_BUY = 2;
    public static final int TAB_INCOME = 3;
    public static final int TAB_REFUND = 4;
    public static final int TAB_COUNT = 5;

    private View rootView = null;
    private MoneyRequest balanceInfo;

    /**
     * Index of the tab selected first and loaded on startup; it must be 0 to TAB_COUNT - 1 because
     * it indexes the per-tab arrays.
     */
    int initialTab = TAB_RECHARGE;
    /**
     * String resource ids for the page titles, in the same order as the TAB_ constants.
     */
    int[] tabTitles = {R.string.Balance_Recharge, R.string.Balance_Withdraw, R.string.Balance_Buy, R.string.Balance_Income, R.string.Balance_Refund};
    private LinearLayout[] tabLayouts = new LinearLayout[TAB_COUNT];
    private ListRefreshView[] listHelpers = new ListRefreshView[TAB_COUNT];
    private BillDetailAdapter[] adapters = new BillDetailAdapter[TAB_COUNT];
    /**
     * One record list per tab, created in the constructor so records.get(i) is valid for every tab
     * before any request returns; adapters read these lists directly.
     */
    private ArrayList<ArrayList<SortedParamMap>> records = new ArrayList<ArrayList<SortedParamMap>>();
    /**
     * Set before a tab's request is sent, so loadTab runs at most once per tab for this fragment
     * instance.
     */
    private boolean[] loadedTabs = new boolean[TAB_COUNT];
    /**
     * Per-tab sum taken from the response's "total" field; it stays 0 until a response with data
     * arrives.
     */
    private float[] tabTotals = new float[TAB_COUNT];

    public BillDetailFgt() {
        this(TAB_RECHARGE);
    }

    /**
     * Passing NONE_TAB (-1) would index the per-tab arrays out of range when setupPager selects
     * the initial tab.
     */
    public BillDetailFgt(int initialTab) {
        this.initialTab = initialTab;
        for (int i = 0; i < TAB_COUNT; ++i) {
            records.add(new ArrayList<SortedParamMap>());
            tabTotals[i] = 0f;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.balance_detail_fgt, null);

        this.showLoadingDialog();
        initContent();

        return rootView;
    }

    void initContent() {
        setupPager();
    }

    void setupPager() {
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager_order);
        pager.setAdapter(new BillPagerAdapter());
        pager.setVisibility(View.VISIBLE);

        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator_order);
        indicator.setViewPager(pager);
        indicator.setVisibility(View.VISIBLE);
        // The change listener is attached after this call, so the explicit onTabSelected at the
        // end of this method loads the starting tab.
        indicator.setCurrentItem(this.initialTab);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Every page change goes through onTabSelected, which either sends the first
                // request or redraws cached data.
                onTabSelected(arg0);
            }
        });

        onTabSelected(this.initialTab);
    }

    /**
     * Serves a fixed set of TAB_COUNT pages, building each page view when the pager asks for it
     * and removing it when the pager releases it.
     */
    private class BillPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return arg0 == (View) arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createPage(position);
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        /**
         * Each call inflates a new layout and list helper and overwrites that tab's slots, while
         * the adapter is created only once per tab. A page that is destroyed and rebuilt therefore
         * shows the same records without another request.
         */
        private View createPage(int index) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.balance_detail_listview, null);
            tabLayouts[index] = layout;

            PullToRefreshListView pullListView = (PullToRefreshListView) layout.findViewById(R.id.pulltorefresh_lv);
            listHelpers[index] = new ListRefreshView(pullListView) {
                @Override
                public void onRefreshStateChanged(RefreshViewBase.RefreshState state) {
                    // A pull-to-refresh state change only calls consumeRefreshState; no new
                    // request is sent from here.
                    consumeRefreshState();
                }
            };
            listHelpers[index].setHeaderDividersEnabled2(false);
            if (adapters[index] == null) {
                adapters[index] = new BillDetailAdapter(index);
            }
            listHelpers[index].setAdapter(adapters[index]);

            return layout;
        }

    }

    /**
     * Builds a new dialog on every call, with an empty title, and makes it non-cancelable.
     */
    private void showLoadingDialog() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.setTitle("");
        loading.show();
        loading.setCancelable(false);
    }


    /**
     * Whatever the mode, this only opens the loading dialog; the cached tab data is left as it is.
     */
    @Override
    public void refresh(int mode) {
        this.showLoadingDialog();
    }

    void onTabSelected(int index) {
        if (loadedTabs[index] == false) {
            loadedTabs[index] = true;
            loadTab(index);
        } else {
            showTabContent(index);
        }
    }

    /**
     * Reads the page view that createPage stored for this tab. An empty record list hides the
     * summary bar and the list and shows the error panel. Otherwise it shows both, notifies the
     * adapter so it re-reads records, and writes the total.
     */
    void showTabContent(int index) {
        ArrayList<SortedParamMap> list = records.get(index);
        View view = tabLayouts[index];
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.balanc_detail_ll);
        if (list.size() == 0) {
            linearLayout.setVisibility(View.GONE);
            listHelpers[index].setVisibility2(View.GONE);

            LinearLayout error_info_ll = (LinearLayout) view.findViewById(R.id.error_info_ll);
            error_info_ll.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            listHelpers[index].setVisibility2(View.VISIBLE);
            adapters[index].notifyDataSetChanged();
            updateTotal(index, view, tabTotals[index]);
        }
    }

    /**
     * The refund tab never shows a total bar. Other tabs print the total with two decimals, so
     * 12.5f becomes "12.50".
     */
    void updateTotal(int index, View view, float total) {
        if (view != null) {
            LinearLayout topLL = (LinearLayout) view.findViewById(R.id.bill_detail_total_ll);
            if (index == TAB_REFUND) {
                topLL.setVisibility(View.GONE);
            } else {
                topLL.setVisibility(View.VISIBLE);
                TextView tip = (TextView) topLL.findViewById(R.id.total_money);
                tip.setText(String.format("%.2f", total) + "");
            }
        }
    }

    /**
     * Picks the endpoint from the tab index and shows the loading indicator until the callback
     * runs.
     */
    void loadTab(final int index) {
        this.showLoading(true, false);

        String url = HttpRequest.baseUrl;
        if (index == TAB_RECHARGE) {
            url += "/money/get_recharge_list";  // 0 充值收入记录
        } else if (index == TAB_WITHDRAW) {
            url += "/money/get_withdraw_list";  // 取现
        } else if (index == TAB_BUY) {
            url += "/money/get_buy_list";  // 支出
        } else if (index == TAB_INCOME) {
            url += "/money/get_sell_list";  // 3 出售收入记录
        } else if (index == TAB_REFUND) {
            url += "/money/get_refund_list";  // 4 退款记录
        }

        HttpRequest req = new HttpRequest(url, 1);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String responseText, JSONObject data, boolean success) {
                showLoading(false, false);
                // Runs whether or not success is set; onTabLoaded treats null data as an empty
                // list.
                onTabLoaded(index, responseText, data);
            }

            @Override
            public boolean isValid() {
                // Ties the callback's validity to this fragment still being active.
                return BillDetailFgt.this.isActive();
            }
        });
    }

    /**
     * Replaces the tab's records with the response's "items" array. For example, three item
     * objects give three maps, and "total" becomes the tab total.
     */
    void onTabLoaded(int index, String responseText, JSONObject data) {
        try {
            ArrayList<SortedParamMap> list = records.get(index);
            // Clearing first makes a response replace the list rather than append to it. With null
            // data the list stays empty, the total keeps its old value, and the error panel is
            // shown.
            list.clear();
            if (data != null) {
                // A missing "items" or "total" key throws JSONException. The stack trace is
                // printed, showTabContent is skipped, and the list is left cleared.
                JSONArray items = data.getJSONArray("items");
                int len = items.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject jsonObj = items.getJSONObject(i);
                    SortedParamMap param = new SortedParamMap();
                    // Each item's fields go into a SortedParamMap, and bindItem reads them back by
                    // key with defaults.
                    param.putAll(jsonObj);
                    list.add(param);
                }

                tabTotals[index] = JsonUtils.getFloat(data, "total");
            }

            showTabContent(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one tab's rows straight from records.get(tabType), so the count and contents follow
     * that list after notifyDataSetChanged.
     */
    private class BillDetailAdapter extends BaseAdapter {
        int tabType = -1;

        public BillDetailAdapter(int tabType_) {
            this.tabType = tabType_;
        }

        @Override
        public int getCount() {
            return records.get(this.tabType).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView() {
            View view = LayoutInflater.from(BillDetailFgt.this.getActivity()).inflate(R.layout.balance_detail_list_item, null);
            return view;
        }

        /**
         * The title row is hidden first, then shown only by the tab branches that use it. Each
         * field this method touches is set for every row it binds.
         */
        private void bindItem(View view, int pos) {
            SortedParamMap param = records.get(this.tabType).get(pos);
            if (param != null) {

                LinearLayout title_ll = (LinearLayout) view.findViewById(R.id.bill_title_ll);
                title_ll.setVisibility(View.GONE);
                if (tabType == TAB_WITHDRAW) { // 提现、取现
                    title_ll.setVisibility(View.VISIBLE);
                    TextView orderType = (TextView) title_ll.findViewById(R.id.buy_type_tip_tv);
                    orderType.setText("");
                    TextView orderNumber = (TextView) title_ll.findViewById(R.id.buy_type_name_tv);
                    String orderNumberStr = "";

                    // The withdraw status comes from "state": 0, 1 or 2, or -1. Only the -1 branch
                    // adds row text, the "fail_reason" value followed by ")", and only when that
                    // reason is non-empty.
                    int state = NumberUtils.parseInt(param.getOrDefault("state", ""));
                    if (state == 0) {
                        String procrssTxtContext = "";
                        boolean isback = param.getOrDefault("is_back", "").equals("1");
                        if (isback) {
                            procrssTxtContext += "" + "";
                        }
                        orderNumberStr += procrssTxtContext;
                    } else if (state == 1 || state == 2) {
                        String procrssTxtContext = "";
                        boolean isback = param.getOrDefault("is_back", "").equals("1");
                        if (isback) {
                            procrssTxtContext += "" + "";
                        }
                        orderNumberStr += procrssTxtContext;
                    } else if (state == -1) {   // 失败
                        String procrssTxtContext = "";
                        String failReason = param.getOrDefault("fail_reason", "");
                        if (failReason.length() > 0) {
                            procrssTxtContext += "" + failReason + ")";
                        }
                        orderNumberStr += procrssTxtContext;
                    }

                    orderNumber.setText(orderNumberStr);

                } else if (tabType == TAB_BUY) {  // 支出记录
                    title_ll.setVisibility(View.VISIBLE);

                    String orderNumberStr = param.getOrDefault("orderno","");
                    TextView orderType = (TextView) title_ll.findViewById(R.id.buy_type_tip_tv);
                    orderType.setText("");
                    TextView orderNumber = (TextView) title_ll.findViewById(R.id.buy_type_name_tv);
                    // The purchase "type" code chooses the order label. Types 1 and 8 show
                    // "orderno", type 7 shows it only when it is non-empty, and type 9 shows a
                    // fixed caption.
                    int type = NumberUtils.parseInt(param.getOrDefault("type",""));
                    if (type == 1) {
                        orderType.setText("");
                        orderNumber.setText(orderNumberStr);
                    } else if (type == 3) {
                        orderNumber.setText("");
                    } else if (type == 4) {
                        orderNumber.setText("");
                    } else if (type == 5) {
                        orderNumber.setText("");
                    } else if (type == 6 || type == 10) {
                        orderNumber.setText("");
                    } else if (type == 7) {
                        String orderNo = param.getOrDefault("orderno", "");
                        if (orderNo.equals("")) {
                            orderNumber.setText("");
                        } else {
                            orderType.setText("");
                            orderNumber.setText(param.getOrDefault("orderno",""));
                        }
                    } else if (type == 8) {
                        orderType.setText("");
                        orderNumber.setText(param.getOrDefault("orderno",""));
                    } else if (type == 9) {
                        orderNumber.setText("开通接单功能");
                    }

                } else if (tabType == TAB_INCOME) {  // 收入
                    title_ll.setVisibility(View.VISIBLE);
                    String orderNumberStr = param.getOrDefault("orderno","");
                    TextView orderType = (TextView) title_ll.findViewById(R.id.buy_type_tip_tv);
                    orderType.setText("");
                    TextView orderNumber = (TextView) title_ll.findViewById(R.id.buy_type_name_tv);
                    orderNumber.setText(orderNumberStr);
                }

                TextView fee = (TextView) view.findViewById(R.id.bill_amount);
                // Every tab shows the row amount from the "amount" field.
                String money = NumberUtils.formatPriceString(param.getOrDefault("amount", ""), true);
                fee.setText(money + "");

                // The refund panel is shown only on the refund tab and hidden on every other tab's
                // rows.
                LinearLayout refundInfo_ll = (LinearLayout) view.findViewById(R.id.refund_info_ll);
                if (tabType == TAB_REFUND) { // 退款记录显示
                    String order_rold = param.getOrDefault("order_role", "");
                    // Only the exact role "buyer" counts as the buyer; every other role, including
                    // an empty one, takes the seller layout.
                    boolean isBuyer = order_rold.equals("buyer"); // 是买家
                    title_ll.setVisibility(View.VISIBLE);
                    TextView orderType = (TextView) title_ll.findViewById(R.id.buy_type_tip_tv);
                    TextView orderNumber = (TextView) title_ll.findViewById(R.id.buy_type_name_tv);

                    orderType.setText("");
                    orderNumber.setText(param.getOrDefault("orderno",""));

                    refundInfo_ll.setVisibility(View.VISIBLE);
                    if (isBuyer) { // 是买家
                        refundInfo_ll.findViewById(R.id.refund_to_buyer_ll).setVisibility(View.VISIBLE);
                        refundInfo_ll.findViewById(R.id.refund_to_seller_ll).setVisibility(View.GONE);
                    } else {
                        refundInfo_ll.findViewById(R.id.refund_to_buyer_ll).setVisibility(View.GONE);
                        refundInfo_ll.findViewById(R.id.refund_to_seller_ll).setVisibility(View.VISIBLE);
                    }

                    String real_refund_money_to_buyer = NumberUtils.formatPriceString(param.getOrDefault("real_refund_money_to_buyer", ""),false);
                    TextView value = (TextView) view.findViewById(R.id.refund_buyer_money);
                    value.setText(real_refund_money_to_buyer + "");
                    String real_refund_money_to_seller = NumberUtils.formatPriceString(param.getOrDefault("real_refund_money_to_seller", ""),false);
                    TextView sellerValue = (TextView) view.findViewById(R.id.refund_seller_money);
                    sellerValue.setText(real_refund_money_to_seller + "");

                    TextView identity_money_des = (TextView) view.findViewById(R.id.identity_money_des);
                    if (isBuyer) {
                        identity_money_des.setText("");
                    } else {
                        identity_money_des.setText("");
                    }
                    String real_identity_money = NumberUtils.formatPriceString(param.getOrDefault("indemnity_money", ""),false);
                    TextView identityValue = (TextView) view.findViewById(R.id.identity_money);
                    identityValue.setText(real_identity_money + "");

                    TextView refund_to_buyer_des = (TextView) view.findViewById(R.id.refund_to_buyer_des);
                    if (isBuyer) {
                        refund_to_buyer_des.setText("");
                    } else {
                        refund_to_buyer_des.setText("退款给买家：");
                    }
                    TextView refund_to_seller_des = (TextView) view.findViewById(R.id.refund_to_seller_des);
                    // The seller refund caption is blanked for both "seller" and "subcontract"
                    // roles.
                    if (order_rold.equals("seller") || order_rold.equals("subcontract")) {
                        refund_to_seller_des.setText("");
                    } else {
                        refund_to_seller_des.setText("退款给卖家：");
                    }
                } else {
                    refundInfo_ll.setVisibility(View.GONE);
                }

                TextView time = (TextView) view.findViewById(R.id.bill_time);
                time.setText(param.getOrDefault("time", ""));
            }
        }

        /**
         * Reuses the recycled row view when one is given, inflating only when it is null, and
         * always rebinds it for this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            if (view == null) {
                view = createItemView();
            }
            bindItem(view, position);
            return view;
        }

    }
}
