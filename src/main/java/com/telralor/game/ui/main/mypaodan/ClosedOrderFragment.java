/*
 * Lists the closed orders for one game. The game comes from the hosting activity's intent under
 * EXTRA_GAME, and the list is requested from list_all_dan with is_close set to 1. The items list
 * is shared by ClosedOrderAdapter and the request callback: each load clears it, refills it from
 * the Gson-parsed reply and then notifies the adapter. Loading runs once on creation and again on
 * each pull-to-refresh; load-more is disabled and refresh(int) does nothing.
 */
package com.telralor.game.ui.main.mypaodan;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.AllOrderData;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 接单大厅-已关闭订单 (当前游戏)
 */
public class ClosedOrderFragment extends FragmentRoot {
    /**
     * The intent extra key that the starting activity must fill with the game name.
     */
    public static final String EXTRA_GAME = "closed_order_game";

    private View rootView;
    private String game;
    private ClosedOrderAdapter adapter;
    /**
     * This same list instance is handed to the adapter. It must be changed in place with clear and
     * addAll, never reassigned, or the adapter would keep showing the old list.
     */
    private List<AllOrderData.ItemsBean> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_closed_order, container, false);
        game = getActivity().getIntent().getStringExtra(EXTRA_GAME);
        new LoadingDialog(getActivity()).setTitle("已关闭订单");

        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator closes as soon as the request is issued. The list itself
                // changes later, when onResult runs.
                loadOrders();
                refreshLayout.finishRefresh();
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVClosedOrder);
        adapter = new ClosedOrderAdapter(R.layout.list_item_all_order, items);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // BaseQuickAdapter shows this full-size view whenever items is empty, including after a
        // failed load.
        View emptyView = inflater.inflate(R.layout.rv_empty, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyView);

        loadOrders();
        return rootView;
    }

    @Override
    public void refresh(int mode) {
    }

    private void loadOrders() {
        String url = String.format("%s/paojiedan/list_all_dan", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.addParam("game", game);
        request.addParam("is_close", "1");
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject errObj, boolean isSuccess) {
                // The list is cleared before success is checked. A failed or empty reply therefore
                // shows the empty view instead of stale rows.
                items.clear();
                if (isSuccess && response != null) {
                    AllOrderData data = new Gson().fromJson(response, AllOrderData.class);
                    if (data != null && data.getItems() != null) {
                        items.addAll(data.getItems());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    class ClosedOrderAdapter extends BaseQuickAdapter<AllOrderData.ItemsBean, BaseViewHolder> {

        ClosedOrderAdapter(@LayoutRes int layoutResId, @Nullable List<AllOrderData.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AllOrderData.ItemsBean bean) {
            helper.setText(R.id.tv_title, bean.getTitle());
            // The server label is "region|server" only when a server is present. Region East with
            // server 3 gives "East|3"; an empty server gives just "East".
            if (!TextUtils.isEmpty(bean.getBuyer_server())) {
                helper.setText(R.id.tv_gameServer, bean.getBuyer_region() + "|" + bean.getBuyer_server());
            } else {
                helper.setText(R.id.tv_gameServer, bean.getBuyer_region());
            }
            // The finish value is converted to a String before it is shown.
            helper.setText(R.id.tv_ddFinishTime, bean.getFinish() + "");
            helper.setText(R.id.tv_ddPreFinishTime, bean.getPd_dd_end_time());
            helper.setText(R.id.tv_ddPrice, bean.getPrice());
            // The wallow tag in the shared row layout is always hidden in this list.
            helper.getView(R.id.tv_gameIsWallow).setVisibility(View.GONE);
        }
    }
}
