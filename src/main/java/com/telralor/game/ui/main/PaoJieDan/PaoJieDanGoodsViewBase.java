/*
 * Shows a pull-to-refresh list of orders open for taking, fed by a paged data source that
 * subclasses supply through createDataSource, with initExtras and setupHeader as further hooks.
 * The page either owns its header and becomes its own rootFragment, or is hosted by an outer
 * FragmentRoot set before createContentView, in which case loading waits for loadTab. loadData
 * builds the source once, rebuilds the list, then either reuses a held result or calls
 * requestData, which asks the source to load. The source reports back through onDataLoaded, which
 * hides the loading indicator and switches between the list and the error panel. The loading flag
 * stops overlapping requests, and pendingLoad records that a result has arrived since the last
 * request.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.master.order.BaseList;
import com.telralor.game.master.order.DataCallback;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.roots.TabViewBase;
import com.telralor.game.ui.component.ListRefreshView;
import com.telralor.game.ui.component.RefreshViewBase;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

// 接单页面基础
public abstract class PaoJieDanGoodsViewBase extends TabViewBase.TabPage implements OnCloseListener, DataCallback {
    /**
     * True when an outer fragment set rootFragment before the view was created; then initHeader
     * does nothing and createContentView leaves loading to loadTab.
     */
    boolean rootAttached = false;   // rootFragment 是否已由外部指定
    public FragmentRoot rootFragment;
    protected View rootView = null;
    private ListRefreshView listController;
    private PaoJieDanList dataSource;
    /**
     * Used as a boolean: 1 after onDataLoaded has delivered a result, 0 once a new request starts
     * or the page is paused or closed. While it is 1, refreshOrLoad reuses the data already held
     * instead of requesting again.
     */
    private int pendingLoad = 0;
    /**
     * Set for the span of one request, from requestData until onDataLoaded, so a second request
     * during that time is dropped.
     */
    private boolean loading = false;
    GoodsAdapter adapter;

    /**
     * Passed to the data source as its game name; bindItem also compares it with "glory".
     */
    String gameType;

    void setGameType(String value) {
        gameType = value;
    }

    // data source
    public abstract PaoJieDanList createDataSource();

    public abstract void initExtras();

    protected abstract void setupHeader(LoadingDialog load);

    // public methods
    public void initHeader() {
        if (rootAttached) {
            return;
        }
        // The header is shown only when the page is standalone; setupHeader lets the subclass fill
        // it before the refresh button is added.
        LoadingDialog rload = new LoadingDialog(rootFragment.getActivity());
        rload.show();

        setupHeader(rload);

        // The button reloads only once a result has arrived (see retryLoad), so repeated taps
        // while a request runs do nothing.
        rload.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryLoad();
            }
        });
    }

    @Override
    public void refresh(int jumpID) {
        // Only jump ID 0 re-shows the header and reloads, and the reload is skipped when a result
        // is already held.
        if (jumpID == 0) {
            initHeader();

            if (this.pendingLoad == 0) {
                requestData(true);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup tabContainer, Bundle savedInstanceState) {
        // Must run before anything reads rootFragment: a standalone page uses itself as the root
        // for dialogs, the loading indicator and activity lookups.
        rootAttached = (this.rootFragment != null);
        if (rootAttached == false) {
            this.rootFragment = this;
        }

        rootView = inflater.inflate(R.layout.dan_jie_view, null);

        if (rootAttached == false) {
            initHeader();
            // A first creation resets the source and loads fresh data; a recreated view while a
            // result is held reuses it.
            loadData(this.pendingLoad == 0);
        }

        return rootView;
    }

    @Override
    public void loadTab() {
        // 重新加载
        loadData(true);
    }

    @Override
    public View getTabView() {
        return rootView;
    }

    @Override
    public void pauseTab() {
        // Clearing the flag makes the next loadData or refresh request new data instead of
        // redisplaying the old result.
        this.pendingLoad = 0;
    }

    // private method
    void loadData(boolean doLoadData) {
        // The source is created and configured once and kept across view rebuilds; later calls
        // only reset its contents when asked.
        if (dataSource == null) {
            dataSource = createDataSource();

            dataSource.setGameName(gameType);
            dataSource.setCallback(this);
            dataSource.setPageSize(50);
        }
        if (doLoadData) {
            dataSource.reset();
        }

        // initList must come before refreshOrLoad, because requestData and updateEmptyState use
        // the list controller and adapter it creates.
        initList();
        initExtras();
        refreshOrLoad();
    }

    private void updateEmptyState() {
        // With 0 orders the list is hidden and the error panel shown, with any orders the reverse;
        // the adapter is notified only in the second case.
        int count = dataSource.getCount();
        boolean visible = (count > 0) ? true : false;
        listController.setVisibility2(visible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.error_info_ll).setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isPendingLoad() {
        return this.pendingLoad != 0;
    }

    private void setPendingLoad(boolean value) {
        this.pendingLoad = (value ? 1 : 0);
    }

    /**
     * Acts only after a result has arrived; requestData clears the flag, so a second tap before
     * the next result returns early.
     */
    private void retryLoad() {
        if (isPendingLoad() == false) {
            return;
        }
        setPendingLoad(false);
        requestData(true);
    }

    /**
     * Hook called at the end of each row binding with the row view, its position and its order;
     * empty by default so subclasses can decorate rows.
     */
    public void onItemBound(View view, int position, PaoJieDanEditor.OrderInfo data) {

    }

    protected void requestData(boolean forceload) {
        if (loading) {
            return;
        }
        loading = true;

        // A pull gesture already shows its own indicator, so the full loading overlay is shown
        // only for requests not started by a pull.
        if (listController.hasPendingRefresh() == false) {
            rootFragment.showLoading(true, false);
        }

        if (this.dataSource == null) {
            loading = false;
            return;
        }

        // Cleared before loading so that retryLoad and refreshOrLoad treat the page as waiting
        // until onDataLoaded sets it again.
        setPendingLoad(false);

        loadFromSource(this.dataSource, forceload);
    }

    /**
     * Overridable hook for how the source is asked to load; button, header and pull-up refreshes
     * pass forceload true.
     */
    public void loadFromSource(BaseList dataSource, boolean forceload) {
        dataSource.load(forceload);
    }


    @Override
    public void onDataLoaded(Object obj, boolean bFromCache, String errmsg) {
        // Marks that a result arrived, even a failed one, so the retry button works again.
        setPendingLoad(true);

        // The UI is updated only when hideLoading returns true; the loading flag is cleared either
        // way so later requests are not blocked.
        if (rootFragment.hideLoading()) {
            if (isPendingLoad()) {
                // Ends any pull-to-refresh animation before the list or error panel is chosen from
                // the new count.
                this.listController.consumeRefreshState();
                updateEmptyState();
            }

            // Errors are toasted only for results that did not come from cache, and only when the
            // message is non-empty.
            if (bFromCache == false) {
                if ((errmsg != null) && (errmsg.length() > 0)) {
                    ToastUtils.showToast(rootFragment.getActivity(), errmsg);
                }
            }
        }
        loading = false;
    }

    private void initList() {
        PullToRefreshListView listView = (PullToRefreshListView) (rootView.findViewById(R.id.jie_dan_pull_list));
        // Pulling in the Up state asks for a forced reload; any other refresh state requests
        // without forcing.
        listController = new ListRefreshView(listView) {
            @Override
            public void onRefreshStateChanged(RefreshViewBase.RefreshState state) {
                // refresh data
                requestData((state == RefreshViewBase.RefreshState.Up));
            }
        };
        listController.setHeaderDividersEnabled2(false);
        this.listController.setVisibility2(View.VISIBLE);

        // A new controller and adapter are made on every loadData, both reading the same kept data
        // source.
        adapter = new GoodsAdapter();
        this.listController.setAdapter(adapter);

        // If a result is already held, the rebuilt list shows it at once.
        if (isPendingLoad()) {
            updateEmptyState();
        }

        rootView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData(true);
            }
        });
    }

    /**
     * Reuses the held result when one has arrived since the last request; otherwise asks the
     * source for a forced load.
     */
    void refreshOrLoad() {
        if (isPendingLoad()) {
            updateEmptyState();
        } else {
            requestData(true);
        }
    }

    @Override
    public void onClose(Class<?> pageClass) {
        // Closing a page forgets the held result so the next load requests fresh data.
        this.pendingLoad = 0;
    }

    /**
     * Rows are read straight from the data source by position; getItem returns null and every row
     * is disabled, so the list does not treat rows as selectable.
     */
    private class GoodsAdapter extends BaseAdapter {

        public GoodsAdapter() {
        }

        @Override
        public int getCount() {
            return PaoJieDanGoodsViewBase.this.dataSource.getCount();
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
        public boolean isEnabled(int position) {
            return false;
        }

        private View createItemView() {
            LayoutInflater inflater = LayoutInflater.from(PaoJieDanGoodsViewBase.this.rootFragment.getActivity());

            View layout = inflater.inflate(R.layout.dan_my_listitem, null);

            return layout;
        }

        private void bindItem(View view, int nPosition) {
            // Items of the source are expected to be OrderInfo; the cast fails for any other type.
            PaoJieDanEditor.OrderInfo data = (PaoJieDanEditor.OrderInfo) (PaoJieDanGoodsViewBase.this.dataSource.getItem(nPosition));

            TextView textView = (TextView) (view.findViewById(R.id.dan_title));
            textView.setText(data.title);

            textView = (TextView) (view.findViewById(R.id.jie_dan_price));
            // This price view stays hidden; the shown price is tv_orderIncome further down.
            textView.setVisibility(View.GONE);
            if (data.price.length() > 0) {
                textView.setText(NumberUtils.formatPriceString(data.price, true));
            } else {
                textView.setText("");
            }

            GameApp.getGameSource(null).getGameByCode(data.game);

            textView = (TextView) (view.findViewById(R.id.game_info));
            // Special categories show category and region; all others show region and server.
            if (GameConfig.isSpecialCategory(data.game)) {
                textView.setText("游戏区服：" + data.category + "|" + data.buyerRegion);
            } else {
                textView.setText("游戏区服：" + data.buyerRegion + "|" + data.buyerServer);
            }

            textView = (TextView) (view.findViewById(R.id.game_isWallow));
            // Any non-zero isGameLimit shows the anti-addiction note.
            if ( data.isGameLimit == 0){
                textView.setVisibility(View.GONE);

            }else{
                textView.setVisibility(View.VISIBLE);
                textView.setText("(防沉迷,不占用接单数)");
            }
            textView = (TextView) (view.findViewById(R.id.dan_content));
            textView.setText(data.content);

            textView = (TextView) (view.findViewById(R.id.dan_deposit_complete));

            // Each deposit line pairs the rule's penalty name with the formatted amount, as
            // "name：amount".
            String depositText = String.format("%s：%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE),
                    NumberUtils.formatPriceString(data.depositComplete, true));

            textView.setText(depositText);

            textView = (TextView) (view.findViewById(R.id.dan_deposit_ddsafe));

            depositText = String.format("%s：%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE),
                    NumberUtils.formatPriceString(data.depositDdsafe, true));

            textView.setText(depositText);

            TextView needTime = (TextView) (view.findViewById(R.id.dan_finish_time));
            textView = (TextView) (view.findViewById(R.id.dan_need_time));
            // State 3 shows the accept time; other states show the remaining grab time, or nothing
            // when that text is empty.
            if (data.state == 3) {
                // 已接单
                textView.setText(String.format("接单时间：%s", data.jiedanPayTime));
            } else {
                if (data.jiedanLeftTimeInfo.length() > 0) {
                    textView.setText("距抢单结束还有: " + data.jiedanLeftTimeInfo);
                } else {
                    textView.setText("");
                }
            }

            textView = (TextView) view.findViewById(R.id.require_worker_level);
            if (data.workerLevel.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("打手等级要求：" + data.workerLevel);
            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }

            // 新接单条件

            textView = (TextView)view.findViewById(R.id.tv_newFinish);
            textView.setText("代练时长：" + data.finish + "小时");


            textView = (TextView)view.findViewById(R.id.tv_newPredicetFinish);
            textView.setText("预计完成日期：" + data.pdDdEndTime);



            textView = (TextView)view.findViewById(R.id.tv_orderIncome);
            textView.setText(NumberUtils.formatPriceString(data.price, true));

            // A non-zero extra price splits the income into two labels that read as one bracket:
            // raw 100 and extra 20 give "(基础价100" and "+增值价20)", shown side by side as
            // "(基础价100+增值价20)". With 0 both are hidden.
            int level = data.extPrice;
            textView = (TextView)view.findViewById(R.id.tv_orderBasic);
            if (level == 0 ){
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
                textView.setText("(基础价"+ data.rawPrice);
            }

            textView = (TextView)view.findViewById(R.id.tv_orderEx);

            if (level == 0 ){
                textView.setText(")");
                textView.setVisibility(View.GONE);
            }else{
                textView.setVisibility(View.VISIBLE);
                textView.setText("+增值价" + data.extPrice + ")");
            }

            textView = (TextView)view.findViewById(R.id.source_from);

            // Only source type 1 shows the source label.
            if (data.sourceType == 1){
                textView.setVisibility(View.VISIBLE);
                textView.setText("来源：订单转抛单");
            }else{
                textView.setVisibility(View.GONE);
            }


            view.findViewById(R.id.jie_dan_left_time_ll).setVisibility(View.GONE);

            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_add_newPriceinformation);
            // Recycled rows keep their old child views, so the container is emptied before any
            // rows are added.
            linearLayout.removeAllViews();

            // For "glory" one key/value row is inflated per ddInfos entry; the container itself is
            // set GONE in both branches.
            if (gameType.equals("glory") == true) {
                linearLayout.setVisibility(View.GONE);

                ArrayList<PaoJieDanEditor.KeyValuePair> tempData = data.ddInfos;

                for (int temp = 0; temp < tempData.size(); ++temp) {
                    View views = PaoJieDanGoodsViewBase.this.rootFragment.getActivity().getLayoutInflater().inflate(R.layout.add_glory_level_types_info, null);
                    TextView tempText = (TextView) views.findViewById(R.id.key);
                    TextView value = (TextView) views.findViewById(R.id.value);
                    tempText.setText(tempData.get(temp).key);
                    value.setText(tempData.get(temp).value);
                    linearLayout.addView(views);
                }

            } else {
                linearLayout.setVisibility(View.GONE);
            }

            PaoJieDanGoodsViewBase.this.onItemBound(view, nPosition, data);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = createItemView();
            }

            bindItem(view, position);
            return view;
        }

    }
}
