/*
 * Shows a seller's or worker's orders in a five-tab pager, where each tab has its own order list,
 * list adapter and loaded flag. loadOrders maps the selected tab to a server state code and posts
 * to the seller or worker list endpoint. parseOrders then sorts the returned items into the tab
 * lists, and showCurrentPage switches between the list and the error panel. Tab changes, refresh()
 * and the title-bar button all go through refreshCurrentPage, which reuses a loaded tab or fetches
 * it. Tapping an order goes through openOrder, which makes sure the game's data is loaded before
 * onOrderClicked picks the screen to show.
 */
package com.telralor.game.ui.user.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.data.GameSource;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.cache.NoticeManager;
import com.telralor.game.master.filter.FilterLabels;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.RatingBar;
import com.telralor.game.ui.common.VerticalScrollTextView;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.pageindicator.TabPageIndicator;
import com.telralor.game.ui.user.player.RefundControls;
import com.telralor.game.ui.user.seller.ScheduleDetailFragment;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerOrderListFgt extends FragmentRoot {
    /**
     * Role values compared against role to pick the list endpoint, the extra request parameter and
     * the title of tab 0.
     */
    public static final int TYPE_SELLER = 0;
    public static final int TYPE_WORKER = 1;

    public static final int STATE_ALL = -1;
    public static final int STATE_UNTAKEN = 0;
    public static final int STATE_TAKEN = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_DOING = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_CLOSED = 5;

    public static final String PAGE_TYPE_KEY = "pagetype";

    public static final String sellerIdentifyKey = "Seller_Identify_Key";

    /**
     * Titles indexed by pager position 0 to 4; getPageTitle replaces the title of tab 0 when the
     * role is seller.
     */
    String[] pageTitles = new String[]{"待接单", "待发货", "待确认", "退款",
                                            "已完成"};

    /**
     * Index of the selected tab. loadOrders, parseOrders and showCurrentPage all read it when they
     * run, so a network callback acts on whichever tab is selected when it arrives. Set it before
     * the view is created for it to pick the first tab shown.
     */
    int currentPage = 0;
    /**
     * Defaults to worker; set it before the view is created, because initViews and the first
     * loadOrders read it.
     */
    int role = TYPE_WORKER;
    OrderPagerAdapter pagerAdapter = new OrderPagerAdapter();
    TabPageIndicator tabIndicator = null;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Sized 5 to match the pager's page count. These view arrays are filled only when the pager
     * instantiates a page, so an entry stays null until its page has been created.
     */
    private LinearLayout[] pageLayouts = new LinearLayout[5];

    private ListRefreshView[] pullHelpers = new ListRefreshView[5];
    private ListView[] listViews = new ListView[5];
    private OrderListAdapter[] listAdapters = new OrderListAdapter[5];
    /**
     * Set to true as soon as a fetch for a tab starts, so revisiting the tab shows the cached list
     * instead of sending another request; clearOrderLists resets all flags.
     */
    private boolean[] pageLoaded = new boolean[5];
    View rootView;

    /**
     * One list per tab, created once in the constructor and cleared in place but never replaced,
     * so each adapter always reads the same live list.
     */
    List<List<OrderInfo>> orderLists = new ArrayList<List<OrderInfo>>();

    /**
     * Builds all five lists and adapters up front, so the adapters exist before the pager creates
     * any page views that attach them.
     */
    public SellerOrderListFgt() {
        for (int i = 0; i < 5; ++i) {
            List<OrderInfo> list = new ArrayList<OrderInfo>();
            this.orderLists.add(list);
            listAdapters[i] = new OrderListAdapter(i);
            pageLoaded[i] = false;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; initViews looks up every view under this
        // root, so it must run after this line.
        this.rootView = inflater.inflate(R.layout.player_order_fragment, container, false);

        this.initViews();

        return this.rootView;
    }

    /**
     * The order matters: title bar, notice banner, then pager and indicator wiring, then the
     * initial tab, the page listener, and finally the first fetch for currentPage.
     */
    private void initViews() {
        this.setupTitleBar();

        this.loadBroadcast();

        ViewPager pager = (ViewPager) this.rootView.findViewById(R.id.pager_order);
        pager.setAdapter(this.pagerAdapter);
        pager.setVisibility(View.VISIBLE);
        this.tabIndicator = (TabPageIndicator) this.rootView.findViewById(R.id.indicator_order);
        this.tabIndicator.setViewPager(pager);
        this.tabIndicator.setVisibility(View.VISIBLE);

        // The page listener is registered only after this call, so selecting the initial tab does
        // not trigger refreshCurrentPage; the loadOrders call below fetches that tab instead.
        this.tabIndicator.setCurrentItem(this.currentPage);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                refreshCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        this.loadOrders();
    }

    /**
     * Shows the cached data when the selected tab has already been fetched, and otherwise starts a
     * fetch for it.
     */
    void refreshCurrentPage() {
        if(this.pageLoaded[this.currentPage]) {
            this.showCurrentPage();
        } else {
            this.loadOrders();
        }
    }

    /**
     * Assumes the pager has already created the current tab's page, since it uses that tab's
     * entries in pullHelpers and pageLayouts. An empty list hides the list and shows the error
     * panel; a non-empty one shows the list and refreshes its adapter.
     */
    void showCurrentPage() {
        if(this.orderLists.get(this.currentPage).size() != 0) {
            this.pullHelpers[currentPage].setVisibility2(View.VISIBLE);
            LinearLayout errorLl = (LinearLayout) this.pageLayouts[currentPage].findViewById(R.id.order_error_info_ll);
            errorLl.setVisibility(View.GONE);
            this.listAdapters[currentPage].notifyDataSetChanged();
        } else {
            this.pullHelpers[currentPage].setVisibility2(View.GONE);
            LinearLayout errorLl = (LinearLayout) this.pageLayouts[currentPage].findViewById(R.id.order_error_info_ll);
            errorLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the scrolling notice banner only when the "order_seller" group exists and has at least
     * one title; otherwise the banner keeps its layout default.
     */
    private void loadBroadcast() {
        NoticeManager.NoticeGroup ng = NoticeManager.getInstance().getGroup("order_seller");
        if(ng!=null) {
            ArrayList<String> titles =ng.getTitles();
            if(titles.size() > 0) {
                this.rootView.findViewById(R.id.broadcast_ll).setVisibility(View.VISIBLE);
                VerticalScrollTextView tv = (VerticalScrollTextView) this.rootView.findViewById(R.id.broadcast_tv);
                tv.setList(titles);
                tv.startScroll();
            }
        }
    }

    /**
     * Rebuilds the title bar and then shows or fetches the selected tab; the refresh type is not
     * used.
     */
    @Override
    public void refresh(int refreshType) {
        this.setupTitleBar();
        refreshCurrentPage();
    }

    /**
     * With force set, empties every tab and clears the loaded flags, so the next
     * refreshCurrentPage fetches again. It then notifies GameRoleManager in either case.
     */
    public void refreshOnResume(boolean force) {
        if(force) {
            this.clearOrderLists();
        }
        GameRoleManager.notifyChanged(5);
    }

    // titlebar点击，刷新
    void setupTitleBar() {
        LoadingDialog loading = new LoadingDialog(this.getActivity());
        loading.show();
        if(role == TYPE_SELLER) {
            loading.setTitle("");
        }else {
            loading.setTitle("");
        }

        // The right button clears all five tabs and then refetches only the selected one; the
        // other tabs are fetched when they are next selected.
        loading.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOrderLists();
                refreshCurrentPage();
            }
        });
    }

    /**
     * Opens the order at once when the game's load state is 1 and its config exists. Otherwise it
     * shows the loading indicator, loads the game asynchronously and opens the order in the
     * callback. The callback opens the order whatever the ok flag says, and isActive passes the
     * fragment's own state to the loader.
     */
    private void openOrder(final OrderInfo order, final boolean todetail) {
        final GameSource gs = GameApp.getGameSource(null);
        int loadState = gs.getLoadState(order.game);
        final GameConfig config = gs.getGameByCode(order.game);
        if(loadState == 1 && config != null) {
            this.onOrderClicked(order, todetail);
        } else {
            // 游戏数据未就绪时先加载，再打开订单
            showLoading(true, false);
            gs.loadAsync(order.game, new HomeData.DataListener() {
                @Override
                public boolean isActive() {
                    return SellerOrderListFgt.this.isActive();
                }

                @Override
                public void onLoaded(String memo, boolean ok) {
                    SellerOrderListFgt.this.showLoading(false, false);
                    SellerOrderListFgt.this.onOrderClicked(order, todetail);
                }
            });
        }
    }

    //点击接单
    private void onOrderClicked(final OrderInfo order, boolean todetail) {
        // With todetail false, an untaken order in state 1 is taken on the spot, and a finished
        // sale type opens the schedule screen. Every other case opens the order detail. Every call
        // in this file passes true, so those calls always reach openOrderDetail.
        if (!todetail) {
            if (order.state == 1 && !order.isTakeOrder) {
                takeOrder(order);
                return;
            }

            if(OrderInfo.isFinishedState(order.saleType)) {
                this.openScheduleDetail(order);
                return ;
            }
        }

        this.openOrderDetail(order);
    }

    /**
     * State 1 orders open WorkerInstructDDFragment and all other states open SellerOrderDetailFgt.
     * Both screens receive this fragment and the current role.
     */
    void openOrderDetail(OrderInfo order) {
        if(order.state == 1) {
            WorkerInstructDDFragment instructDDFragment = new WorkerInstructDDFragment();
            instructDDFragment.setOrderArgs(this, role, order);
            FragmentNavigator.showFragment(this , instructDDFragment , 0 , false);
        } else {
            SellerOrderDetailFgt orderDetailFgt = new SellerOrderDetailFgt();
            orderDetailFgt.setOrderInfo(this, role, order);
            FragmentNavigator.showFragment(this, orderDetailFgt, 0, false);
        }
    }

    /**
     * Sends the order number to the take_order endpoint. On success it shows a toast, clears every
     * tab and refetches the selected one; the loading indicator stays up until that fetch's
     * callback hides it. On failure it hides the indicator and shows the server's error message.
     */
    void takeOrder(final OrderInfo order) {
        this.showLoading(true, false);

        String url = HttpRequest.baseUrl + "/order/take_order";
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("orderno", order.orderNo);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return SellerOrderListFgt.this.isActive();
            }

            @Override
            public void onResult(Object taskResult, String result, JSONObject json, boolean isOK) {
                if(isOK) {
                    ToastUtils.showToast(SellerOrderListFgt.this.getActivity(), "");
                    refreshOnResume(true);
                    refreshCurrentPage();
                }else {
                    SellerOrderListFgt.this.showLoading(false, false);
                    String tip = HttpRequest.getErrorMessage(json, result, "");
                    ToastUtils.showToast(SellerOrderListFgt.this.getActivity(), tip);
                }
            }
        });
    }

    void openScheduleDetail(OrderInfo order) {
        // A state 1 order with confirmState -1 opens WorkerPreDDFragment; anything else opens
        // ScheduleDetailFragment.
        if(order.state == 1 && order.confirmState == -1) {
            // 点击查看预订单
            WorkerPreDDFragment preFragment = new WorkerPreDDFragment();
            preFragment.setOrderArgs(this, role, order);
            FragmentNavigator.showFragment(this, preFragment, 0, false);
        } else {
            ScheduleDetailFragment detailFragment = new ScheduleDetailFragment();
            detailFragment.setOrder(order);
            FragmentNavigator.showFragment(this , detailFragment, 0, false);
        }
    }

    /**
     * Marks the tab as loaded before the request is sent, so switching back to it while the
     * request is running does not send a second one. The tab is mapped to a server state: tabs 0
     * and 1 both use 1 and are split later by parseOrders, tab 2 uses 2, tab 3 uses 99 and tab 4
     * uses 3. For example, tab 3 sends state=99, and parseOrders puts the returned 99 or 100 items
     * back into list 3.
     */
    void loadOrders() {
        this.pageLoaded[this.currentPage] = true;
        int state = 0;

        this.showLoading(true, false);

        // 页签对应的订单状态
        switch(this.currentPage) {
            case 0:
            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 99;
                break;
            case 4:
                state = 3;
                break;
            default:
                break;
        }

        String url = HttpRequest.baseUrl + "/order/list_seller_orders";
        if(role==TYPE_WORKER) {
            url = HttpRequest.baseUrl + "/order/list_worker_orders";
        }

        NamePairsList params = new NamePairsList();
        GameApp.getLoginManager(this.getActivity()).getUserInfo().getUserId();
        // Each request sends roleinstudio=0 and the mapped state; the seller role also adds
        // exclude_worker=1.
        params.addPair("roleinstudio", "0");
        params.addPair("state", "" + state);
        if(role==TYPE_SELLER) {
            params.addPair("exclude_worker", "1");
        }

        // onStatus only hides the loading indicator. onResult parses and displays the data only
        // when hideLoading returns true, so the lists are left unchanged when that call returns
        // false.
        GameApp.getApiClient(this.getActivity()).post4(url, params, Boolean.TRUE, new SignedApiClient.StringListener() {
            @Override
            public void onStatus(int status, String info) {
                SellerOrderListFgt.this.hideLoading();
            }

            @Override
            public void onResult(String result) {
                if (SellerOrderListFgt.this.hideLoading()) {
                    SellerOrderListFgt.this.parseOrders(result);
                    SellerOrderListFgt.this.showCurrentPage();
                }
            }
        });
    }

    /*
     * 清除数据
     */
    void clearOrderLists() {
        // Resets both the data and the loaded flags, so every tab fetches again when next shown.
        // The adapters are not notified here; the next showCurrentPage refreshes the selected
        // tab's adapter.
        for(int i = 0; i < 5; ++i) {
            this.orderLists.get(i).clear();
            this.pageLoaded[i] = false;
        }
    }

    /*
     * 解析订单列表，按状态放入各页签
     */
    void parseOrders(String result) {
        JSONObject orderJson;
        try {
            this.orderLists.get(this.currentPage).clear();

            orderJson = new JSONObject(result);
            JSONArray jsonArray = orderJson.getJSONArray("items");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                orderJson = jsonArray.getJSONObject(i);
                OrderInfo orderInfo = new OrderInfo(2);//卖家订单
                orderInfo.parse(orderJson);

                switch(orderInfo.state) {
                    case 1: {
                        boolean selected = orderInfo.isTakeOrder;
                        // Forces a dealType 2, personal-subcontract order with subcontractState 1
                        // into the not-selected group, whatever isTakeOrder says. For example,
                        // such an order with isTakeOrder true lands in tab 0, not tab 1.
                        if (orderInfo.dealType == 2
                                && orderInfo.identity == OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal
                                && orderInfo.subcontractState == 1) {
                            selected = false;
                        }

                        if(this.currentPage == 0) {
                            if (!selected) {
                                this.orderLists.get(0).add(orderInfo);
                            }
                        } else if(this.currentPage == 1) {
                            if(selected) {
                                this.orderLists.get(1).add(orderInfo);
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.orderLists.get(2).add(orderInfo);
                        break;
                    }
                    case 3: {
                        this.orderLists.get(4).add(orderInfo);
                        break;
                    }
                    case 99:
                    case 100:
                        this.orderLists.get(3).add(orderInfo);
                        break;
                    default :{}
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * ViewPager数据适配器
     */
    private class OrderPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (View) arg1;
        }

        /**
         * Each call inflates a new page and overwrites that tab's entries in the view arrays. The
         * tab's list adapter is the one made in the constructor, so its data survives when the
         * pager destroys and recreates the page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View mPageView = createPageView(position);
            container.addView(mPageView);
            return mPageView;
        }


        /**
         * Tab 0 gets a separate title for the seller role; every other case uses pageTitles.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if(position==0 && role==TYPE_SELLER) {
                return "";
            }
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Pull mode is DISABLED, so these lists cannot be refreshed by pulling. Refreshing goes
         * through the title-bar button, tab selection or refresh().
         */
        private View createPageView(int i) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.player_order_listview, null);
            pageLayouts[i] = layout;
            PullToRefreshListView pullView = (PullToRefreshListView) layout.findViewById(R.id.orderitems_lv);

            pullHelpers[i] = new ListRefreshView(pullView, PullToRefreshView.PullMode.DISABLED) {
                @Override
                public void onRefreshStateChanged(RefreshViewBase.RefreshState state) {

                }
            };
            listViews[i] = pullHelpers[i].getListView();
            listViews[i].setHeaderDividersEnabled(false);//取消顶部分隔线
            listViews[i].setAdapter(listAdapters[i]);
            return layout;
        }

        /**
         * Must match the length of pageTitles and of the per-tab arrays, since every position
         * indexes them directly.
         */
        @Override
        public int getCount() {
            return 5;
        }
    }

    /**
     * Backs one tab's list and reads orderLists.get(tabIndex) on every call, so it shows the tab
     * list's current contents whenever the view refreshes. getItem returns null, so rows fetch
     * their order through getOrder.
     */
    private class OrderListAdapter extends BaseAdapter {

        private int tabIndex = -1;

        public OrderListAdapter(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return orderLists.get(this.tabIndex).size();
        }

        private View createItemView() {
            return LayoutInflater.from(SellerOrderListFgt.this.getActivity()).inflate(R.layout.seller_order_list_item, null);
        }

        /**
         * Rows are recycled, so each binding writes its fields again over whatever the previous
         * order left. The button, the hint line and the time row are chosen by order state, and
         * the price and server lines by identity and game category.
         */
        private void bindItemView(View convertView, int position) {
            final OrderInfo order = this.getOrder(position);
            if (order == null) {
                return;
            }

            GameApp.getLoginManager(null).getUserInfo().getUserId();

            // A tap anywhere on the row opens the order with todetail true, so it always goes to
            // the detail screens.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrder(order, true);
                }
            });

            convertView.findViewById(R.id.order_trade_type_ll).setVisibility(View.GONE);
            TextView saleTypeTv = (TextView) convertView.findViewById(R.id.order_sale_type);
            if (order.saleType == 2) {
                saleTypeTv.setText("");
            } else if (order.saleType == 1) {
                saleTypeTv.setText("");
            } else if (order.saleType == 7) {
                saleTypeTv.setText("");
            } else if (order.saleType == 8) {
                saleTypeTv.setText("");
            } else {
                saleTypeTv.setText("");
            }

            String title = order.title;
            TextView titleTv = (TextView) convertView.findViewById(R.id.order_title);
            titleTv.setText(title);

            TextView tipView = (TextView) convertView.findViewById(R.id.order_tip_add_info);
            tipView.setVisibility(View.GONE);

            Button dealBtn = (Button) convertView.findViewById(R.id.order_dealbtn);
            // Button setup per state: state 1 splits on the tab, tab 0 versus tab 1; state 3
            // checks for a finished sale type and for a score; 99 and 100 are refund rows.
            switch (order.state) {
                case 1:

                    if (this.tabIndex == 0) {
                        dealBtn.setVisibility(View.GONE);

                        dealBtn.setText("");
                        dealBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openOrder(order, true);
                            }
                        });
                    } else {
                        // Sale types 2 and 0 also fill the hint line with the trade time; types 1,
                        // 7 and 8 hide the button.
                        if (order.saleType == 2 || order.saleType == 0) {
                            dealBtn.setText("查看交易地点");

                            tipView.setText("" + order.tradeTime);
                            tipView.setVisibility(View.VISIBLE);
                        } else if (order.saleType == 1 || order.saleType == 7 || order.saleType == 8) {
                            dealBtn.setText("");
                            dealBtn.setVisibility(View.GONE);

                        }

                        dealBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openOrder(order, true);
                            }
                        });
                    }

                    break;
                case 2:
                    dealBtn.setVisibility(View.GONE);
                    break;
                case 3: {
                    RatingBar scoreStarBar = (RatingBar) convertView.findViewById(R.id.order_score_star);
                    // A finished sale type hides both the button and the stars. Otherwise an
                    // orderScore of -1 also greys out and disables the button, and any other score
                    // is passed to the star bar.
                    if (OrderInfo.isFinishedState(order.saleType)) {
                        dealBtn.setVisibility(View.GONE);
                        scoreStarBar.setVisibility(View.GONE);
                    } else {
                        if (order.orderScore == -1) { //卖家未评分
                            dealBtn.setVisibility(View.GONE);
                            scoreStarBar.setVisibility(View.GONE);
                            dealBtn.setText("");
                            dealBtn.setBackgroundColor(SellerOrderListFgt.this.getResources().getColor(R.color.grey));
                            dealBtn.setEnabled(false);
                        } else {
                            dealBtn.setVisibility(View.GONE);
                            scoreStarBar.setVisibility(View.GONE);
                            scoreStarBar.setStar(order.orderScore);
                        }
                    }
                    break;
                }
                case 99:
                case 100:
                    dealBtn.setText("查看退款信息");
                    dealBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOrder(order, true);
                        }
                    });
                    // The refund text comes from RefundControls for the order's refundState.
                    tipView.setText(RefundControls.getRefundStateText(order.refundState));
                    tipView.setVisibility(View.GONE);
                    break;
                default: {
                }

            }

            TextView orderPrice = (TextView) convertView.findViewById(R.id.order_price);
            // Personal-subcontract orders show subcontractIncome, and all others show
            // sellerIncome, both formatted by NumberUtils.
            if (OrderInfo.OrderIdentity.EnIdentity_Subcontract_Personal_Deal == order.identity) {
                orderPrice.setText(NumberUtils.formatPriceString(order.subcontractIncome, false) + "");
            } else {
                orderPrice.setText(NumberUtils.formatPriceString(order.sellerIncome, false) + "");
            }

            TextView orderNo = (TextView) convertView.findViewById(R.id.order_no);
            orderNo.setText(order.orderNo);

            LinearLayout buyerRoleLl = (LinearLayout)convertView.findViewById(R.id.buyer_role_ll);
            // Sale type 7 hides the buyer role row, and every other sale type shows it.
            if (order.saleType == 7) {
                buyerRoleLl.setVisibility(View.GONE);
            } else {
                buyerRoleLl.setVisibility(View.VISIBLE);
            }

            ((TextView) convertView.findViewById(R.id.order_game_role)).setText(order.buyerInfo.role);

            ((TextView) convertView.findViewById(R.id.order_game_kefu)).setText(order.kefuIm);
            ((TextView) convertView.findViewById(R.id.order_game_add_kefu)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactKefu();
                }
            });

            // Category 1 games show an "accountType|accountPlatform" line and a server label
            // joined from region and server. Other games hide the account line and build the
            // server label from buyerInfo as a whole.
            if (order.gameCategory == 1) {
                convertView.findViewById(R.id.order_game_account_type_ll).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.order_game_account_type_tv))
                        .setText(order.buyerInfo.accountType + "|" + order.buyerInfo.accountPlatform);
                ArrayList<String> serverInfos = new ArrayList<String>();
                serverInfos.add(order.buyerInfo.region);
                serverInfos.add(order.buyerInfo.server);
                String serverLabel = FilterLabels.joinLabels(serverInfos);
                ((TextView) convertView.findViewById(R.id.order_game_server)).setText(serverLabel);
            } else {
                convertView.findViewById(R.id.order_game_account_type_ll).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.order_game_server)).setText(FilterLabels.buildLabel(order.buyerInfo));        //显示游戏区服
            }

            // getSellerTag belongs to the OrderInfo class in the master.order package, not to the
            // same-package OrderInfo used everywhere else in this file.
            String tradeTypeDetail = com.telralor.game.master.order.OrderInfo.getSellerTag(order.saleType, order.tradeType, order.game);
            TextView tradeTypeTv = (TextView) convertView.findViewById(R.id.order_trade_type);
            tradeTypeTv.setText(tradeTypeDetail);

            TextView statusTv = (TextView) convertView.findViewById(R.id.order_status);
            statusTv.setText(OrderInfo.getStatusText(role, order));
            // The end time is chosen in order: pdDdEndTime if it is non-empty, else ddEndDate,
            // else the fixed text for an untaken sale type 7 order. For example, empty pdDdEndTime
            // with ddEndDate set shows ddEndDate. If none of these apply, the recycled row keeps
            // its earlier text.
            if (order.state == 1) {
                LinearLayout llTime = (LinearLayout)convertView.findViewById(R.id.ll_ddEndTime);
                llTime.setVisibility(View.VISIBLE);
                TextView endTime = (TextView)convertView.findViewById(R.id.order_ddend_server);
                if (order.pdDdEndTime.length() >0) {
                    endTime.setText(order.pdDdEndTime);
                } else if (order.ddEndDate.length() > 0) {
                    endTime.setText(order.ddEndDate);
                } else if (order.saleType == 7 && !order.isTakeOrder) {
                    endTime.setText("接单后开始计时");
                }
            }

            // State 2 rows reuse the same time row, relabelled, to show moneyToBalanceTime.
            if (order.state == 2) {
                LinearLayout llTime = (LinearLayout)convertView.findViewById(R.id.ll_ddEndTime);
                llTime.setVisibility(View.VISIBLE);
                TextView changeName = (TextView)convertView.findViewById(R.id.tv_changeName);
                changeName.setText("平台确认时间:");
                TextView endTime = (TextView)convertView.findViewById(R.id.order_ddend_server);
                endTime.setText(order.moneyToBalanceTime);
            }

            // State 3 rows show moneyToBalanceTime under another label, but only when
            // mallCloseOrder is 0.
            if (order.state == 3 && order.mallCloseOrder == 0) {
                LinearLayout llTime = (LinearLayout)convertView.findViewById(R.id.ll_ddEndTime);
                llTime.setVisibility(View.VISIBLE);
                TextView changeName = (TextView)convertView.findViewById(R.id.tv_changeName);
                changeName.setText("收入到账时间:");
                TextView endTime = (TextView)convertView.findViewById(R.id.order_ddend_server);
                endTime.setText(order.moneyToBalanceTime);
            }
        }

        /**
         * Inflates a row only when there is no recycled view, then binds every row through
         * bindItemView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.createItemView();
            }
            this.bindItemView(convertView, position);
            return convertView;
        }

        /**
         * Reads from this tab's live list; a position past its size throws
         * IndexOutOfBoundsException, as List.get does.
         */
        OrderInfo getOrder(int index) {
            return orderLists.get(this.tabIndex).get(index);
        }
    }

    /**
     * Asks the server for the support group link, opens the qq_url field when it is non-empty, and
     * shows the server's error message on failure. The callback is skipped through isValid once
     * the fragment is no longer active.
     */
    private void contactKefu() {
        String url = String.format("%s/appqq/get_jiedan_kefu_qq_group", HttpRequest.baseUrl);

        HttpRequest req = new HttpRequest(url, 0);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return SellerOrderListFgt.this.isActive();
            }

            @Override
            public void onResult(Object taskResult, String result, JSONObject json, boolean isOK) {
                if (isOK) {
                    if(json!=null) {
                        String url = JsonUtils.getString(json, "qq_url");
                        if(!TextUtils.isEmpty(url)) {
                            SellerOrderListFgt.this.openUrl(url);
                        }
                    }
                } else {
                    String tip = HttpRequest.getErrorMessage(json, result, "");
                    ToastUtils.showToast(SellerOrderListFgt.this.getActivity(), tip);
                }
            }
        });
    }

    /**
     * Builds an Intent with only a data URI and no explicit action. If startActivity throws, for
     * example because no activity can handle the URI, it returns false instead of crashing.
     */
    public boolean openUrl(String url) {
        Intent intent=new Intent();
        intent.setData(Uri.parse("" + url));
        // 启动
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
