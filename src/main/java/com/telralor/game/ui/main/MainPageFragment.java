/*
 * Shows the order hall: a drawer of games, a banner header, and a searchable, filterable, sortable
 * list of orders loaded from the server one page at a time. Every list load goes through
 * loadOrders. When pageIndex is 0 it clears orderList and records the conditions in query;
 * otherwise it appends the next page, using the lastStart cursor from the previous response.
 * Search, drawer game selection, the sifting screen result, and the sort and server dialogs each
 * set pageIndex to 0 and call loadOrders with their own mix of the shared filter fields. Server
 * choices come from a static JSON file per game and appear either in a MultiWheelDialog for
 * "glory" or in a two-wheel PopupWindow that this fragment drives through onChanged.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.action.OnWheelChangedListener;
import com.telralor.game.ui.action.RegionWheelAdapter;
import com.telralor.game.ui.action.ServerWheelAdapter;
import com.telralor.game.ui.action.WheelView;
import com.telralor.game.ui.adapter.MenuAdapter;
import com.telralor.game.ui.bean.AllOrderData;
import com.telralor.game.ui.bean.GamesListData;
import com.telralor.game.ui.bean.ServerRegionData;
import com.telralor.game.ui.component.CustomEditText;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.PaoJieDan.JieDanGoodsDetailNewFragment;
import com.telralor.game.ui.main.mypaodan.ClosedOrderFragment;
import com.telralor.game.ui.release.MultiWheelDialog;
import com.telralor.game.ui.release.OptionItem;
import com.telralor.game.ui.release.SiftingsKindsFragment;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageFragment extends FragmentRoot implements View.OnClickListener, CommonFragmentActivity.BackListener, OnWheelChangedListener {

    /**
     * Request code for the sifting screen; onActivityResult acts only on results carrying this
     * code and RESULT_OK.
     */
    public static final int REQUEST_SIFTING = 4106;

    private DrawerLayout drawerLayout;
    private DrawerToggle drawerToggle;
    private ListView leftDrawerList;
    private CustomEditText searchEdit;
    private TextView sortText, severOrRegionText, showDrawerText;
    /**
     * The same list instance is handed to OrderListAdapter, so clearing or appending here changes
     * what the adapter shows once it is notified.
     */
    private List<AllOrderData.ItemsBean> orderList = new ArrayList<>();
    private OrderListAdapter orderAdapter;
    private ImageView severIcon, sortIcon;
    private LinearLayout sortLayout, severLayout;
    private View rootView;
    private LayoutInflater inflater;
    private PopupWindow serverPopup;
    private WheelView provinceWheel, cityWheel;
    /**
     * Region and server chosen in either server picker; the sifting result, sort confirm and
     * server dialog confirm pass them to loadOrders.
     */
    private String selectedRegion, selectedServer;
    private List<GamesListData> gamesList = new ArrayList<GamesListData>();
    // 默认荣耀游戏
    private String currentGame = "glory";
    private List<ServerRegionData.ServerListsBean> serverRegions = null;
    private List<ServerRegionData.ServerListsBean.ListsBean> serverList = null;

    private MultiWheelDialog serverPopupDialog = null;
    private MultiWheelDialog sortPopupDialog = null;

    /**
     * Labels for the first wheel of the server dialog; regionItems wraps each one into an
     * OptionItem.
     */
    private String[] regionLabels = {"", ""};

    /**
     * Index-aligned with sortValues: the label picked in the sort dialog decides which sortValues
     * entry becomes orderBy.
     */
    private String[] sortLabels = {"默认排序", "价格从高到低", "价格从低到高", "保证金从低到高", "时限从短到长"};
    private String[] sortValues = {"", "price_desc", "price_asc", "deposit_asc", "finish_asc"};
    /**
     * Filter state kept between loads, so a later sort or server change reapplies the price range
     * and the two sifting keys.
     */
    private String orderBy = "";
    private String minPrice = "";
    private String maxPrice = "";
    private String filterOne = "";
    private String filterTwo = "";
    /**
     * Cursor returned by the last order response; load-more sends it as the start parameter.
     */
    private String lastStart = "";
    // 第一页的搜索和筛选条件, 加载更多时沿用
    private String[] query = {"", "", "", "", "", "", "", ""};
    /**
     * 0 means the next loadOrders starts a fresh first page; 1 means it appends. Only the
     * load-more handler sets it to 1.
     */
    private int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built and the requests are started only on the first call; later calls
        // return the cached rootView, so the list and filters survive view re-creation.
        if (this.rootView == null) {
            this.inflater = inflater;
            this.rootView = inflater.inflate(R.layout.mainpage_fragment, container, false);

            // Asynchronous: the drawer is set up only inside this request's callback, not here.
            loadGames();
            // Views must exist before loadOrders, because the orders callback and the other
            // handlers use the fields set here. The order list itself is built after loadOrders
            // starts, and the callback skips notifying if the adapter is still null.
            initViews();
            // 加载订单列表
            loadOrders("", "", currentGame, "", "", "", "", "", "", "");
            initRefresh();
            // 订单列表初始化
            initOrderList();
        }

        return rootView;
    }

    private void initRefresh() {
        SmartRefreshLayout mRefreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Refresh reloads the first page with the conditions saved in query, so the
                // current search and filters are kept.
                pageIndex = 0;
                loadOrders("", query[0], currentGame, query[1], query[2], query[3], query[4], query[5], query[6], query[7]);
                // Called right after the request is issued, so the spinner stops without waiting
                // for the response.
                mRefreshLayout.finishRefresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // pageIndex 1 keeps orderList and query intact; the next page is fetched from
                // lastStart and appended.
                pageIndex = 1;
                loadOrders(lastStart, query[0], currentGame, query[1], query[2], query[3], query[4], query[5], query[6], query[7]);
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Sends every filter as a request parameter, even empty ones. When pageIndex is 0 it first
     * empties the list and saves these arguments into query for later load-more and refresh calls.
     * Results are appended to orderList in server order.
     */
    private void loadOrders(String start, String key, final String game, String minPrice, String maxPrice, String categoryKeys, String tagKeys, String order_by, String region, String server) {
        // Only a first-page load clears the list and overwrites query; a load-more keeps both.
        if (pageIndex == 0) {
            orderList.clear();
            query = new String[]{key, minPrice, maxPrice, categoryKeys, tagKeys, order_by, region, server};
        }
        String url = String.format("%s/paojiedan/list_all_dan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("key", key);
        request.addParam("start", start);
        request.addParam("game", game);
        request.addParam("is_close", "");
        request.addParam("region", region);
        request.addParam("server", server);
        request.addParam("order_by", order_by);
        request.addParam("min_price", minPrice);
        request.addParam("max_price", maxPrice);
        request.addParam("", categoryKeys);
        request.addParam("", tagKeys);
        if(currentGame.equals("glory")){
            request.addParam("glory", "");
        }else if(currentGame.equals("")){
            request.addParam("", "");
        }

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errObj, boolean isSuccess) {
                if (isSuccess) {
                    Gson gson = new Gson();
                    if (response != null) {
                        // Gson maps the whole response body onto AllOrderData; only last_start and
                        // items are used here.
                        AllOrderData ordersData = gson.fromJson(response, AllOrderData.class);
                        if (ordersData != null) {
                            // Saved before the items are checked, so the next load-more uses this
                            // cursor even when the page has no items.
                            lastStart = ordersData.getLast_start();

                            List<AllOrderData.ItemsBean> listData = ordersData.getItems();

                            if (listData != null) {
                                if (listData != null && listData.size() > 0) {
                                    for (int i = 0; i < listData.size(); i++) {
                                        AllOrderData.ItemsBean dataBean = listData.get(i);
                                        orderList.add(dataBean);
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs on failure too. After a first-page load that failed, the cleared list is
                // shown empty.
                if (orderAdapter != null) {
                    orderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    /**
     * Builds the RecyclerView over orderList: vertical layout, custom divider, empty view, item
     * click to details, and the banner as header.
     */
    private void initOrderList() {
        RecyclerView mRVAllOrder = (RecyclerView) rootView.findViewById(R.id.mRVAllOrder);
        orderAdapter = new OrderListAdapter(R.layout.list_item_all_order, orderList);
        mRVAllOrder.setAdapter(orderAdapter);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRVAllOrder.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecorate = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        itemDecorate.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
        mRVAllOrder.addItemDecoration(itemDecorate);

        // 列表为空时显示空布局
        if (orderList != null && orderList.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty,null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            orderAdapter.setEmptyView(emptyView);
        }

        // 点击订单打开详情
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Index i is read directly from orderList; the clicked order's pjno is passed to
                // the detail fragment under its TAG key.
                AllOrderData.ItemsBean listsBean = orderList.get(i);
                Intent intent = new Intent();
                intent.putExtra(JieDanGoodsDetailNewFragment.TAG, listsBean.getPjno());
                CommonFragmentActivity.startFragment(getActivity(), MainPageFragment.this, 0, JieDanGoodsDetailNewFragment.class.getName(), intent);
            }
        });
        // Preload threshold of the quick adapter. Paging is triggered by the SmartRefreshLayout
        // load-more listener.
        orderAdapter.setPreLoadNumber(2);
        View mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.rv_header, null);
        initBanner(mHeaderView);
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // Lets the banner header stay visible while the empty view is shown.
        orderAdapter.setHeaderAndEmpty(true);
        orderAdapter.addHeaderView(mHeaderView);
    }

    /**
     * 轮播图
     */
    private void initBanner(View mHeaderView) {
        Banner mBanner = mHeaderView.findViewById(R.id.banner);
        mBanner.setImageLoader(new BannerImageLoader());
        ArrayList<Object> imageList = new ArrayList<Object>();

        String uri1 = "drawable://" + R.drawable.mainpage_banner_1;
        String uri2 = "drawable://" + R.drawable.mainpage_banner_2;
        String uri3 = "drawable://" + R.drawable.mainpage_banner_3;
        imageList.add(uri1);
        imageList.add(uri2);
        imageList.add(uri3);

        mBanner.setImages(imageList);
// 设置banner样式
        mBanner.setBannerStyle(1);
// 设置指示器位置
        mBanner.setIndicatorGravity(6);
// 设置轮播效果
        mBanner.setBannerAnimation(com.youth.banner.Transformer.DepthPage);
// 设置轮播时间
        mBanner.setDelayTime(3000);
// 设置轮播可否反复
        mBanner.isAutoPlay(true);
// banner设置方法全部调用完毕时最后调用
        mBanner.start();
    }

    /**
     * 轮播图图片加载
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Every banner path is one of the strings built in initBanner, so the cast to String
            // holds for these images.
            ImageLoader2.displayImage((String) path, imageView,true);
        }
    }

    /* 加载游戏列表 */
    private void loadGames() {
        // Cleared before the request, so the drawer adapter built in the callback sees only this
        // response's games.
        gamesList.clear();

        String url = String.format("%s/paodan/home/games", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public void onResult(Object tag, String response, JSONObject errObj, boolean isSuccess) {

                if (isSuccess) {
                    try {
                        // Game entries are read from the items array of the JSONObject handed to
                        // the callback. Each entry becomes a GamesListData with game,
                        // game_category and name.
                        JSONArray gameArray = (JSONArray) errObj.get("items");
                        if (gameArray != null && gameArray.length() > 0) {
                            int gamesCount = gameArray.length();
                            for (int i = 0; i < gamesCount; i++) {
                                JSONObject jsonObj = gameArray.getJSONObject(i);
                                GamesListData gamesItem = new GamesListData();
                                gamesItem.game = JsonUtils.getString(jsonObj, "game");
                                gamesItem.game_category = JsonUtils.getInt(jsonObj, "game_category");
                                gamesItem.name = JsonUtils.getString(jsonObj, "name");
                                gamesList.add(gamesItem);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String error = HttpRequest.getErrorMessage(errObj, response, "");
                    ToastUtils.showToast(getActivity(), error);
                }

                // Called on success and on failure alike, so the drawer is always wired, possibly
                // with an empty game list.
                initDrawer();

            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    // 初始化左侧制表面板
    private void initDrawer() {
        leftDrawerList = (ListView) rootView.findViewById(R.id.left_drawer);
        View view = this.inflater.inflate(R.layout.head_app_icon, null);
        // The header takes ListView position 0, so game rows start at position 1.
        leftDrawerList.addHeaderView(view);

        MenuAdapter adapter = new MenuAdapter(getActivity(), this.gamesList);
        leftDrawerList.setAdapter(adapter);

        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 第一项是头部
                int position = i - 1;
                // Position 0 is the header; clicking it does nothing.
                if (position < 0)
                    return;

                // Switching games reloads the first page with only the new game set. Search key,
                // price, sifting keys and sort are not sent.
                pageIndex = 0;
                GamesListData gamesListData = gamesList.get(position);

                // From here on every order, server-list and closed-order request uses this game.
                currentGame = gamesListData.game;

                if (currentGame.equals("")) {
                    severOrRegionText.setText("");
                } else {
                    severOrRegionText.setText("");
                }
                // 通过游戏加载订单
                loadOrders("", "", currentGame, "", "", "", "", "", "", "");
                // 抽屉标题
                showDrawerText.setText(gamesListData.name);
                //选中是修改底色
                leftDrawerList.setItemChecked(i, true);
                //关闭
                drawerLayout.closeDrawer(leftDrawerList);
            }
        });

        // The toggle keeps the drawer and action bar indicator in sync; syncState applies the
        // drawer's current open state.
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(getActivity(), drawerLayout,  R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void initViews() {
        // Registers this fragment to receive back presses through onBack; refresh(0) registers it
        // again and onDestroy unregisters it.
        setBackListener(true, this);
        showDrawerText = (TextView) rootView.findViewById(R.id.tv_showDrawer);
        //已关闭订单
        TextView isClosedOrderText = (TextView) rootView.findViewById(R.id.tv_isClosedOrder);
        // 筛选分类
        TextView siftingText = (TextView) rootView.findViewById(R.id.tv_swifting);
        // 排序文字
        sortText = (TextView) rootView.findViewById(R.id.tv_selectSort);
        // 区服/地区文字
        severOrRegionText = (TextView) rootView.findViewById(R.id.tv_selectSeverOrRegion);
        // 区服，排序图标
        severIcon = (ImageView) rootView.findViewById(R.id.iv_sever);
        sortIcon = (ImageView) rootView.findViewById(R.id.iv_sort);
        // 区服，排序布局
        severLayout = (LinearLayout) rootView.findViewById(R.id.ll_sever);
        sortLayout = (LinearLayout) rootView.findViewById(R.id.ll_sort);
        // 设置点击事件
        severLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        showDrawerText.setOnClickListener(this);
        siftingText.setOnClickListener(this);
        isClosedOrderText.setOnClickListener(this);
        // 搜索EditText
        searchEdit = (CustomEditText) rootView.findViewById(R.id.mEtSearchOrder);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 当搜索框的文字为空时  刷新一遍列表
                if (editable.length() == 0) {
                    // Clearing the search box reloads the first page with no key and no other
                    // filters.
                    pageIndex = 0;
                    loadOrders("", "", currentGame, "", "", "", "", "", "", "");
                }
            }
        });
        // 搜索键盘
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty or blank input is ignored. Otherwise the first page is reloaded with
                    // only the trimmed key and the current game, dropping price, sifting, sort and
                    // server filters.
                    String searchWorld = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchWorld)) {
                        pageIndex = 0;
                        loadOrders("", searchWorld, currentGame, "", "", "", "", "", "", "");
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public boolean onBack() {
        // Closes an open drawer. In both branches true is returned, so the back press is always
        // reported as handled.
        if (drawerLayout.isDrawerOpen(leftDrawerList)) {
            drawerLayout.closeDrawers();
            return true;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Handles the header buttons and the two buttons of the server PopupWindow, which
        // showServerPopup routes here.
        switch (view.getId()) {
            // 抽屉标题
            case R.id.tv_showDrawer:
                ((DrawerLayout) rootView.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                break;
            // 已关闭订单
            case R.id.tv_isClosedOrder:
                Intent closedOrderIntent = CommonFragmentActivity.createIntent(getActivity(), ClosedOrderFragment.class.getName());
                // The closed-orders screen gets the current game as an extra.
                closedOrderIntent.putExtra(ClosedOrderFragment.EXTRA_GAME, currentGame);
                startActivity(closedOrderIntent);
                break;
            // 筛选
            case R.id.tv_swifting:
                Intent siftingIntent = CommonFragmentActivity.createIntent(getActivity(), SiftingsKindsFragment.class.getName());
                // The result comes back through onActivityResult with REQUEST_SIFTING.
                startActivityForResult(siftingIntent, REQUEST_SIFTING);
                break;
            // 取消 区服popup
            case R.id.btn_myinfo_cancel:
                serverPopup.dismiss();
                break;
            // 确定 区服popup
            case R.id.btn_myinfo_sure:
                // Only updates the label and closes the popup; the chosen region and server take
                // effect in the next filter or sort reload.
                severOrRegionText.setText(selectedRegion);
                serverPopup.dismiss();
                break;
            // 区服
            case R.id.ll_sever:
                // Rotates the arrow to 180 degrees; the server dialog's cancel and confirm
                // handlers rotate it back to 0.
                severIcon.animate().setDuration(500).rotation(180).start();
                if (currentGame.equals("glory")) {
                    loadServers();
                } else {
                    // For non-glory games a new popup is built and shown right away; its wheels
                    // fill when loadServers' response arrives.
                    showServerPopup();
                    serverPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                break;
            // 排序
            case R.id.ll_sort:
                sortIcon.animate().setDuration(500).rotation(180).start();
                // The first tap builds the sort dialog, which createSortPopup already shows. Later
                // taps reuse and show the same instance.
                if (this.sortPopupDialog == null) {
                    this.sortPopupDialog = createSortPopup(1);
                } else
                    this.sortPopupDialog.show();
                break;
        }
    }


    @Override
    public void refresh(int reqType) {
        // Request type 0 registers the back listener again.
        if (reqType == 0) {
            setBackListener(true, this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the super call so the activity stops sending back presses to this
        // fragment.
        setBackListener(false, this);
        super.onDestroy();
    }

    /**
     * 左侧抽屉开关 **/
    private class DrawerToggle extends ActionBarDrawerToggle {
        /**
         * Passes the two description string resources straight to ActionBarDrawerToggle.
         */
        public DrawerToggle(Activity activity, DrawerLayout drawerLayout, @StringRes int openDrawerContentDescRes, @StringRes int closeDrawerContentDescRes) {
            super(activity, drawerLayout,  openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }

        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        /**
         * Empty body: the base toggle's slide handling does not run.
         */
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        /**
         * Empty body: the base toggle's state-change handling does not run.
         */
        public void onDrawerStateChanged(int newState) {
        }

        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Builds a new bottom PopupWindow on each call, with region and server wheels. The wheels
     * report changes to onChanged, and the buttons go to onClick. loadServers fills the wheels
     * asynchronously.
     */
    public void showServerPopup() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.popup_locationchoose, null);

        // Focusable and outside-touchable, so a tap outside or a back press closes it.
        this.serverPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.serverPopup.setTouchable(true);
        this.serverPopup.setFocusable(true);
        this.serverPopup.setOutsideTouchable(true);
        this.serverPopup.setAnimationStyle(R.style.popup_locationchoose_bottom);

        provinceWheel = (WheelView) view.findViewById(R.id.provinceView);
        cityWheel = (WheelView) view.findViewById(R.id.cityView);

        TextView cancelButton = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        TextView sureButton = (TextView) view.findViewById(R.id.btn_myinfo_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // Each wheel shows seven rows at a time.
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);

        loadServers();
    }

    // 加载区服
    private void loadServers() {
        // Fetches the server list for currentGame from STATIC_HOST. The path is
        // json/serverlists/mobile_games/ or json/serverlists/client_games/ plus currentGame plus
        // ".json", chosen by GameConfig.isSpecialCategory.
        String url;
        if (GameConfig.isSpecialCategory(currentGame)) {
            url = String.format("%s/json/serverlists/mobile_games/" + currentGame + ".json", HttpRequest.STATIC_HOST);
        } else {
            url = String.format("%s/json/serverlists/client_games/" + currentGame + ".json", HttpRequest.STATIC_HOST);
        }
        HttpRequest request = new HttpRequest(url, 0);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errObj, boolean isSuccess) {
                // The body is parsed whenever it is non-null; isSuccess is not checked.
                if(response!=null){
                    Gson gson = new Gson();
                    ServerRegionData serverRegionData = gson.fromJson(response, ServerRegionData.class);
                    if(serverRegionData!=null){
                        serverRegions = serverRegionData.getServerLists();
                        if (serverRegions != null && serverRegions.size() > 0) {
                            // Non-glory games fill the popup wheels built by showServerPopup.
                            // "glory" uses the MultiWheelDialog path instead.
                            if (!currentGame.equals("glory")) {
                                setupRegionWheel();
                            } else {
                                // The dialog is built once, with the regions loaded the first
                                // time; later loads only show it again.
                                if(serverPopupDialog==null)
                                    serverPopupDialog = createServerPopup();
                                else {
                                    serverPopupDialog.show();
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    /**
     * Fills the region wheel from serverRegions and defaults selectedRegion to the first region.
     * The server wheel is then filled for the wheel's current item.
     */
    private void setupRegionWheel() {
        RegionWheelAdapter regionWheelAdapter = new RegionWheelAdapter(getActivity(), serverRegions);
        regionWheelAdapter.setTextSize(15);
        provinceWheel.setViewAdapter(regionWheelAdapter);

        selectedRegion = serverRegions.get(0).getRegion();

        updateCityWheel();
    }

    /**
     * Shows the servers of the region at the region wheel's current index. It resets the server
     * wheel to its first entry and stores that entry's server in selectedServer.
     */
    private void updateCityWheel() {
        int number=provinceWheel.getCurrentItem();
        if(serverRegions.size()>0){
            // If this region bean is null, serverList keeps the previous region's list.
            ServerRegionData.ServerListsBean serverListsBean=serverRegions.get(number);
            if(serverListsBean!=null){
                serverList=serverListsBean.getLists();
            }

        } else {
            serverList.clear();
        }


        // When the region has no servers, the server wheel and selectedServer are left unchanged.
        if (serverList != null && serverList.size() > 0) {
            ServerWheelAdapter serverWheelAdapter = new ServerWheelAdapter(getActivity(), serverList);
            serverWheelAdapter.setTextSize(15);
            cityWheel.setViewAdapter(serverWheelAdapter);
            if (serverList.size() > 0) {
                cityWheel.setVisibility(View.VISIBLE);
                cityWheel.setCurrentItem(0);
                selectedServer = serverList.get(0).getServer();
            } else {
                cityWheel.setVisibility(View.GONE);
                selectedServer = "";
            }
        }
    }

    @Override
    public void onChanged(WheelView wheelView, int i, int i1) {
        if (wheelView == provinceWheel) {
            selectedRegion = serverRegions.get(i1).getRegion();
            updateCityWheel();
        }
        if (wheelView == cityWheel) {
            // A server change only updates selectedServer; selectedRegion stays as set by the
            // region wheel.
            selectedServer = serverList.get(i1).getServer();
        }
    }

    /**
     * Binds one order row. Every optional view has its text or visibility set in each branch, so a
     * recycled row never keeps values from a previous order.
     */
    class OrderListAdapter extends BaseQuickAdapter<AllOrderData.ItemsBean, BaseViewHolder> {

        public OrderListAdapter(@LayoutRes int layoutResId, @Nullable List<AllOrderData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AllOrderData.ItemsBean bean) {
            helper.setText(R.id.tv_title, bean.getTitle());

            // 区服显示
            if (bean.getGame_category() == 1) {

                // Category 1 shows game_os and buyer_region; other categories show buyer_region
                // and buyer_server. For example, region "A" and server "B" gives "A|B", and the
                // bare region is shown when the second part is empty.
                if (!TextUtils.isEmpty(bean.getGame_os())) {
                    helper.setText(R.id.tv_gameServer, bean.getGame_os() + "|" + bean.getBuyer_region());
                } else {
                    helper.setText(R.id.tv_gameServer, bean.getBuyer_region());
                }

            } else {

                if (!TextUtils.isEmpty(bean.getBuyer_server())) {
                    helper.setText(R.id.tv_gameServer, bean.getBuyer_region() + "|" + bean.getBuyer_server());
                } else {
                    helper.setText(R.id.tv_gameServer, bean.getBuyer_region());
                }
            }

            // Cleared explicitly so a recycled row does not show the previous order's level.
            if (!TextUtils.isEmpty(bean.getWorker_level())) {
                helper.setText(R.id.tv_wokerLevel, bean.getWorker_level());
            } else {
                helper.setText(R.id.tv_wokerLevel, "");
            }

            helper.setText(R.id.tv_ddFinishTime, bean.getFinish() + "");
            helper.setText(R.id.tv_ddPreFinishTime, bean.getPd_dd_end_time());
            helper.setText(R.id.tv_ddPrice, bean.getPrice() + "");

            // 防沉迷提示
            TextView tvGameIsWallow = (TextView) helper.getView(R.id.tv_gameIsWallow);
            // An is_game_limit of 0 hides the notice; any other value shows it.
            if (bean.getIs_game_limit() == 0) {
                tvGameIsWallow.setVisibility(View.GONE);
            } else {
                tvGameIsWallow.setVisibility(View.VISIBLE);
                tvGameIsWallow.setText("(防沉迷,不占用接单数)");
            }

            // 保证金
            final String strDepositBZJ = String.format("%s:%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE), NumberUtils.formatPriceString(bean.getDeposit_ddsafe(), true));
            // Each deposit reads "<penalty name>:<formatted amount>". The names come from
            // RuleConfig for the safe-insurance and deposit-complete types, and the amounts from
            // NumberUtils.formatPriceString.
            final String strDepositGXBZJ = String.format("%s:%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE), NumberUtils.formatPriceString(bean.getDeposit_complete(), true));
            helper.setText(R.id.tv_safeDeposit, strDepositBZJ);
            helper.setText(R.id.tv_completeDeposit, strDepositGXBZJ);
            // 基础收益和额外收益控件
            TextView tvOrderBasic = (TextView) helper.getView(R.id.tv_orderBasic);
            TextView tvOrderEx = (TextView) helper.getView(R.id.tv_orderEx);

            // Kept as a float, so the extra-income text uses Java's float form, for example 5
            // shows as "5.0)".
            float ext_price = bean.getExt_price();

            // A nonzero my_paodan hides both income views. Otherwise they are shown only when
            // ext_price is nonzero: raw_price in the basic view and ext_price followed by ")" in
            // the extra view.
            if (bean.getMy_paodan() == 0) {
                // 无我自己的接单/炮单
                if (ext_price == 0) {
                    tvOrderBasic.setVisibility(View.GONE);
                    tvOrderEx.setText(")");
                    tvOrderEx.setVisibility(View.GONE);

                } else {
                    tvOrderBasic.setVisibility(View.VISIBLE);
                    tvOrderBasic.setText(bean.getRaw_price() + "");
                    // 额外收益控件
                    tvOrderEx.setVisibility(View.VISIBLE);
                    tvOrderEx.setText(bean.getExt_price() + ")");
                }
            } else {
                tvOrderBasic.setVisibility(View.GONE);
                tvOrderEx.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == REQUEST_SIFTING && resultCode == Activity.RESULT_OK) {
                // 获取Result_OK code后的操作
                String tag = data.getStringExtra(SiftingsKindsFragment.priceKey);
                // Each known tag maps to a fixed range, for example "101-300元" gives min "101" and
                // max "300"; "不限" clears both bounds.
                if (!TextUtils.isEmpty(tag) && tag.equals("不限") ){
                    minPrice = "";
                    maxPrice = "";
                } else if (!TextUtils.isEmpty(tag) && tag.equals("1-50元")) {
                    minPrice = "1";
                    maxPrice = "50";
                }else if (!TextUtils.isEmpty(tag) && tag.equals("51-100元")) {
                    minPrice = "51";
                    maxPrice = "100";
                }else if (!TextUtils.isEmpty(tag) && tag.equals("101-300元")) {
                    minPrice = "101";
                    maxPrice = "300";
                }else if (!TextUtils.isEmpty(tag) && tag.equals("301-500元")) {
                    minPrice = "301";
                    maxPrice = "500";
                } else {
                    // Any other tag, including a null or empty one, falls through to min "500"
                    // with no upper bound.
                    minPrice = "500";
                    maxPrice = "";
                }
                // 游戏分类和套餐标签
                filterOne = data.getStringExtra(SiftingsKindsFragment.metalKey);
                filterTwo = data.getStringExtra(SiftingsKindsFragment.gradeKey);
                // Makes the reload a first page, so the list is replaced and query is updated to
                // these filters.
                pageIndex = 0;
                loadOrders("", "", currentGame, minPrice, maxPrice, filterOne, filterTwo, orderBy, selectedRegion, selectedServer);
            }
        }
    }

    /**
     * One OptionItem per regionLabels entry, in order, for the first wheel of the server dialog.
     */
    private OptionItem[] regionItems(){
        OptionItem[] regionItems = new OptionItem[regionLabels.length];
        for(int i=0;i<regionLabels.length;i++) {
            String item = regionLabels[i];
            regionItems[i] = new OptionItem(item);
        }
        return regionItems;
    }

    /**
     * One OptionItem per sort label, in order; the confirm handler matches these labels back to
     * sortValues.
     */
    private OptionItem[] sortItems(){
        OptionItem[] sortItems = new OptionItem[sortLabels.length];
        for(int i=0;i<sortLabels.length;i++) {
            String item = sortLabels[i];
            sortItems[i] = new OptionItem(item);
        }
        return sortItems;
    }

    /**
     * One OptionItem per region name in serverRegions, or null if no server list has been loaded.
     */
    private OptionItem[] serverItems(){
        OptionItem[] serverItems = null;
        if (serverRegions != null) {

            serverItems = new OptionItem[serverRegions.size()];

            for(int i=0;i<serverRegions.size();i++) {
                ServerRegionData.ServerListsBean serverRegionData = serverRegions.get(i);
                serverItems[i] = new OptionItem(serverRegionData.getRegion());
            }
        }


        return serverItems;
    }

    // 创建区服popup
    private MultiWheelDialog createServerPopup() {
        // Builds and shows the server dialog with regionLabels on the first wheel and region names
        // on the second, both starting at index 0. Confirm sets the label, stores the chosen
        // region, clears the server and reloads the first page with the current filters and sort.
        MultiWheelDialog<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem> multiWheelDialog = new MultiWheelDialog<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>(getActivity());
        multiWheelDialog.setItemHeight(86);

        // Shown before its title, buttons and items are set.
        multiWheelDialog.show();
        multiWheelDialog.setTitle("");

        multiWheelDialog.setCancelButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem root, @Nullable OptionItem second, @Nullable OptionItem third, @Nullable OptionItem forth, @Nullable OptionItem fifth){
                severIcon.animate().setDuration(500).rotation(0).start();
                return false;
            }
        });

        multiWheelDialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem root, @Nullable OptionItem second, @Nullable OptionItem third, @Nullable OptionItem forth, @Nullable OptionItem fifth) {
                if(root != null) {
                    pageIndex = 0;
                    String keyword =  root.getValue() + "";
                    severOrRegionText.setText(keyword);
                    // selectedRegion takes the second wheel's value, or empty when that wheel has
                    // no item. The server is always cleared, so this path filters by region only.
                    selectedRegion = second != null ? second.getValue() : "";
                    selectedServer = "";
                    severIcon.animate().setDuration(500).rotation(0).start();
                    loadOrders("", "", currentGame, minPrice, maxPrice, filterOne, filterTwo, orderBy, selectedRegion, selectedServer);
                }
                return false;
            }
        });

        // Only the first two wheels get items; the remaining three are null.
        multiWheelDialog.setItems(regionItems(), serverItems(), null, null, null);
        multiWheelDialog.setSelection(0, 0, 0, 0, 0);

        return multiWheelDialog;
    }

    // 创建排序dialog
    private MultiWheelDialog createSortPopup(int wheelCount) {
        // Builds and shows the sort dialog. Confirm maps the chosen label to orderBy and reloads
        // the first page, keeping the price, sifting and server filters.
        MultiWheelDialog<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem> multiWheelDialog = new MultiWheelDialog<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>(getActivity());
        multiWheelDialog.setItemHeight(86);
        multiWheelDialog.show();
        multiWheelDialog.setTitle("");

        multiWheelDialog.setCancelButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem root, @Nullable OptionItem second, @Nullable OptionItem third, @Nullable OptionItem forth, @Nullable OptionItem fifth){
                sortIcon.animate().setDuration(500).rotation(0).start();

                return false;
            }
        });

        multiWheelDialog.setConfirmButton("", new MultiWheelDialog.OnSelectListener<OptionItem, OptionItem, OptionItem, OptionItem, OptionItem>() {
            @Override
            public boolean onSelect(View view, @Nullable OptionItem root, @Nullable OptionItem second, @Nullable OptionItem third, @Nullable OptionItem forth, @Nullable OptionItem fifth) {
                // Labels are compared with sortLabels. Any label that matches none of the first
                // four gets sortValues[4], and "价格从低到高", for example, gives "price_asc".
                if(root != null) {
                    pageIndex = 0;
                    String keyword =  root.getValue() + "";
                    sortText.setText(keyword);
                    sortIcon.animate().setDuration(500).rotation(0).start();
                    if (keyword.equals("默认排序")) {
                        orderBy = sortValues[0];
                    } else if (keyword.equals("价格从高到低")) {
                        orderBy = sortValues[1];
                    } else if (keyword.equals("价格从低到高")) {
                        orderBy = sortValues[2];
                    } else if (keyword.equals("保证金从低到高")) {
                        orderBy = sortValues[3];
                    } else {
                        orderBy = sortValues[4];
                    }
                    loadOrders("", "", currentGame, minPrice, maxPrice, filterOne, filterTwo, orderBy, selectedRegion, selectedServer);
                }
                return false;
            }
        });

        // Items and the initial selection are set only for a wheel count of 1, the value onClick
        // passes.
        if (wheelCount == 1) {
            multiWheelDialog.setItems( sortItems() , null, null, null, null );

            multiWheelDialog.setSelection(0, 0, 0, 0, 0);
        }

        return multiWheelDialog;
    }
}
