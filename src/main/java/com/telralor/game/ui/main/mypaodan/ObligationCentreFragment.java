/*
 * Shows the buyer's orders for one tab in a pull-to-refresh list. loadOrders clears the shared
 * items list and requests order/list_buyer_orders2 with a "tab" value chosen from tabIndex. It
 * then parses the JSON with Gson into that list and notifies PaoDanOrderAdapter, which binds each
 * row. Pull-to-refresh and refresh(reqCode) both call loadOrders. Tapping a row opens
 * ObligationCentreDetailFragment with the order number. Rows in the pay state get a button that
 * calls startPay. tabIndex must be set through setTabIndex before the view is created, because the
 * first load reads it; left unset it is 0, the pay tab.
 */
package com.telralor.game.ui.main.mypaodan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.ui.bean.PaoDanOrderInfo;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.net.HttpRequest;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 跑单中心-待办中心
 */
public class ObligationCentreFragment extends OrderPageBase {
    /**
     * Tab positions, matched against tabIndex in loadOrders to choose the server's "tab"
     * parameter; they are separate from the order state values below, even where the numbers
     * coincide.
     */
    public static final int TAB_PAY = 0; // 待付款
    public static final int TAB_TAKE_ORDER = 1; // 待接单
    public static final int TAB_DELIVER = 2; // 待送货
    public static final int TAB_CONFIRM = 3; // 待确认
    public static final int TAB_REFUND = 4; // 退款
    public static final int TAB_COMPLETE = 5; // 已完成

    /**
     * Order state values, compared with item.getState() in convert to decide whether the action
     * button shows and what a click on it does.
     */
    public static final int STATE_PAY = 0; // 待付款
    public static final int STATE_TAKE_ORDER = 1; // 待接单
    public static final int STATE_DELIVER = 2; // 待送货
    public static final int STATE_CONFIRM = 3; // 待确认

    public static final int STATE_CLOSED = 99; // 退款
    public static final int STATE_FINISHED = (100);    //已经完成


    /**
     * Inflated layout; initRefreshLayout and initRecyclerView look their views up in it, so
     * createContentView must assign it before calling them.
     */
    private View rootView;
    /**
     * Stays null until initRecyclerView runs; loadOrders runs before that on the first pass, which
     * is why it checks for null before notifying.
     */
    private PaoDanOrderAdapter adapter;
    /**
     * The one list that loadOrders fills and the adapter is built on; the row click handler
     * indexes straight into it.
     */
    private List<PaoDanOrderInfo.ItemsBean> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadOrders is called before initRecyclerView, so the first request is sent while adapter
        // is still null and only the null checks keep it from failing.
        rootView = inflater.inflate(R.layout.fragment_obligation_centre, container, false);
        initRefreshLayout();
        loadOrders();
        initRecyclerView();
        return rootView;
    }

    private void initRefreshLayout() {
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh spinner is stopped right after the request is issued, not when its
                // response arrives.
                loadOrders();
                refreshLayout.finishRefresh();
            }
        });
    }

    private void initRecyclerView() {
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVPaoDanOrder);
        adapter = new PaoDanOrderAdapter(R.layout.list_item_my_pao_order,items);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custom_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // 空rv
        if (items != null && items.size() == 0) {
            View emptyView = getActivity().getLayoutInflater().inflate(R.layout.rv_empty, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adapter.setEmptyView(emptyView);
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used as an index into items, so this relies on items and the adapter
                // rows being in the same order.
                PaoDanOrderInfo.ItemsBean item = items.get(position);
                Intent intent = new Intent();
                // Only the order number is passed, under ObligationCentreDetailFragment.EXTRA_KEY,
                // with request code 0.
                intent.putExtra(ObligationCentreDetailFragment.EXTRA_KEY, item.getOrderno());
                CommonFragmentActivity.startFragment(getActivity(), ObligationCentreFragment.this, 0, ObligationCentreDetailFragment.class.getName(), intent);

            }
        });
        adapter.setPreLoadNumber(2);
    }

    private void loadOrders() {
        // Clearing and notifying first removes stale rows before the new response arrives; if the
        // request then fails, the list stays empty.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String url = String.format("%s/order/list_buyer_orders2", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        // For example, tabIndex 2 sends tab=deliver together with is_take_order=1; a tabIndex
        // outside 0–5 sends no tab parameter at all.
        switch (tabIndex) {
            case TAB_PAY:
                req.addParam("tab", "pay");
                break;
            case TAB_TAKE_ORDER:
                req.addParam("tab", "jiedan");
                break;
            case TAB_DELIVER:
                req.addParam("tab", "deliver");
                req.addParam("is_take_order", "1");
                break;
            case TAB_CONFIRM:
                req.addParam("tab", "confirm");
                break;
            case TAB_REFUND:
                req.addParam("tab", "refund");
                break;
            case TAB_COMPLETE:
                req.addParam("tab", "complete");
                break;
            default:
                break;
        }
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // The callback counts as valid only while this fragment reports itself active.
                return ObligationCentreFragment.this.isActive();
            }

            @Override
            public void onResult(Object requestObject, String resultString, JSONObject ret, boolean bSuccess) {
                // On failure nothing is added and the adapter is not notified, leaving the list
                // that was cleared at the start.
                if (bSuccess) {
                    if (resultString != null) {
                        Gson gson = new Gson();
                        PaoDanOrderInfo paoDanOrderInfo = gson.fromJson(resultString, PaoDanOrderInfo.class);
                        if (paoDanOrderInfo != null) {
                            List<PaoDanOrderInfo.ItemsBean> items2 = paoDanOrderInfo.getItems();
                            // Items are appended in server order; a null or empty list adds
                            // nothing, but the adapter is still notified below so the empty view
                            // can show.
                            if (items2 != null && items2.size() > 0) {
                                for (int i = 0; i < items2.size(); i++) {
                                    PaoDanOrderInfo.ItemsBean item = items2.get(i);
                                    items.add(item);
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void refresh(int reqCode) {
        loadOrders();
    }

    /**
     * Builds a payment request with the default role and this row's order number, amount and
     * title, then hands it to AppUtils.openPayGoods with this fragment; only the pay-state button
     * calls it.
     */
    private void startPay(String pay_orderno, float pay_amount, String title){
        final PayConstants payConstants = new PayConstants();
        payConstants.orderNo = pay_orderno;
        payConstants.role = PayConstants.defaultRole;
        payConstants.amount = pay_amount;
        payConstants.title = title;
        AppUtils.openPayGoods(getActivity(), this, payConstants, null, true);
    }

    /**
     * Binds one order per row: title, region and server, role, durations, price, the two deposits
     * and the state-dependent action button.
     */
    class PaoDanOrderAdapter extends BaseQuickAdapter<PaoDanOrderInfo.ItemsBean,BaseViewHolder>{

        /**
         * @param layoutResId 传递过来的，需要用到的布局的id，在构造方法中对应的是一个layoutResId参数
         * @param data        需要的数据
         */
        public PaoDanOrderAdapter(@LayoutRes int layoutResId, @Nullable List<PaoDanOrderInfo.ItemsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final PaoDanOrderInfo.ItemsBean item) {
            holder.setText(R.id.tv_title,item.getTitle());
            // Special-category games show only the region; others show "region|server", for
            // example region "A" and server "2" give "A|2".
            if (GameConfig.isSpecialCategory(item.getGame())) {
                holder.setText(R.id.tv_gameServer,item.getBuyer_region());
            }else {
                holder.setText(R.id.tv_gameServer,item.getBuyer_region()+"|"+item.getBuyer_server());
            }
            holder.setText(R.id.tv_wokerRole,item.getBuyer_role());
            holder.setText(R.id.tv_ddFinishTime,item.getFinish()+"");
            final TextView tv_preTitle = holder.getView(R.id.tv_preTitle);
            TextView tv_ddPreFinishTime = holder.getView(R.id.tv_ddPreFinishTime);
            // Both branches set visibility because rows are recycled; without the else branch, a
            // reused row would keep the previous order's deadline.
            if(!TextUtils.isEmpty(item.getDdenddate())){
                tv_preTitle.setVisibility(View.VISIBLE);
                tv_ddPreFinishTime.setVisibility(View.VISIBLE);
                tv_ddPreFinishTime.setText(item.getDdenddate());
            }else{
                tv_preTitle.setVisibility(View.GONE);
                tv_ddPreFinishTime.setVisibility(View.GONE);
            }
            holder.setText(R.id.tv_ddPrice,""+item.getPrice());
            // Both deposit labels take their names from RuleConfig, and their amounts are
            // formatted by NumberUtils.formatPriceString with its flag set to true.
            String safe = String.format("%s：%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_SAFE_INSURANCE), NumberUtils.formatPriceString(item.getDeposit_ddsafe(), true));
            String safe2 = String.format("%s：%s", RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE), NumberUtils.formatPriceString(item.getDeposit_complete(), true));
            holder.setText(R.id.tv_safeDeposit,safe);
            holder.setText(R.id.tv_completeDeposit,safe2);
            TextView tv_toPay = holder.getView(R.id.tv_toPay);
            int state = item.getState();
            // The pay state shows the button and wires it to startPay with this row's order
            // number, amount and title.
            if(state == STATE_PAY){
                tv_toPay.setVisibility(View.VISIBLE);
                tv_toPay.setText("");
                tv_toPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPay(item.getOrderno(), item.getAmount(), item.getTitle());
                    }
                });
            }else if(state == STATE_TAKE_ORDER){
                tv_toPay.setVisibility(View.GONE);
            }else if(state == STATE_DELIVER){
                tv_toPay.setVisibility(View.VISIBLE);
                tv_toPay.setText("");
                // The deliver state shows the button but clears its listener, so a recycled row
                // cannot keep a pay action bound from an earlier order.
                tv_toPay.setOnClickListener(null);
            }else if(state == STATE_CONFIRM){
                tv_toPay.setVisibility(View.GONE);
            }else if(state == STATE_CLOSED){
                tv_toPay.setVisibility(View.GONE);
            }else if(state == STATE_FINISHED){
                tv_toPay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageShown() {

    }
}
