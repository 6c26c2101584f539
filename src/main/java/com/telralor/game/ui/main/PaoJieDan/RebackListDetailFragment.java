/*
 * Fetches the list of requests to return the order-taking deposit and shows one row per request in
 * a RecyclerView. createContentView sets the title, builds the list and its adapter, and then
 * loads. The load callback fills the shared items list, which the adapter reads by position, and
 * asks the adapter to redraw. Each row shows the amount, order count, apply time, return time and
 * a state label.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.WrapContentLinearLayoutManager;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebackListDetailFragment extends FragmentRoot {
    /**
     * Holds one request as parsed from the response. The string fields start empty and state
     * defaults to 0.
     */
    class ReturnItem {
        private String jieDanCount = "";
        private String payAmount = "";
        private String createTime = "";
        private String returnTime = "";
        private String autoCloseTime = "";

        /**
         * 0 is shown as 申请中 and 1 as 处理完成.
         */
        private int state;
    }

    private View rootView;
    private ReturnListAdapter adapter;
    private List<ReturnItem> items = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reback_list_detail,container,false);

        initTitle();
        initRecyclerView();
        loadList();

        return rootView;
    }

    /**
     * 加载列表
     */
    private void loadList() {
        // Cleared before the request, so a reload replaces the list instead of adding to it.
        items.clear();
        String url = HttpRequest.baseUrl + "/money/get_return_deposit_list";
        HttpRequest req = new HttpRequest(url, 1);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return RebackListDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String url, JSONObject json, boolean succ) {
                if (succ) {

                    try {
                        // get throws a JSONException when items is missing; the catch below ends
                        // parsing and keeps any rows already added.
                        JSONArray jsonArray = (JSONArray) json.get("items");
                        // An empty array adds nothing, which leaves the list empty.
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ReturnItem returnItem = new ReturnItem();
                                returnItem.jieDanCount = JsonUtils.getString(jsonObject, "jiedan_cnt");
                                returnItem.payAmount = JsonUtils.getString(jsonObject, "pay_amount");
                                returnItem.createTime = JsonUtils.getString(jsonObject, "create_time");
                                returnItem.autoCloseTime = JsonUtils.getString(jsonObject, "auto_close_time");
                                returnItem.returnTime = JsonUtils.getString(jsonObject, "return_time");
                                returnItem.state = JsonUtils.getInt(jsonObject, "state");
                                items.add(returnItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The redraw runs on failure too, so a failed load shows the cleared, empty list.
                // The adapter is created in initRecyclerView before loadList runs.
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     *  初始化 RecyclerView
     */
    private void initRecyclerView() {
        RecyclerView rvPoints = (RecyclerView)rootView.findViewById(R.id.mRVPoints);
        // Vertical layout, with a divider drawn between rows.
        rvPoints.setLayoutManager(new WrapContentLinearLayoutManager(this.getActivity(), LinearLayout.VERTICAL, false));
        rvPoints.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        rvPoints.setFocusable(false);
        rvPoints.setNestedScrollingEnabled(false);

        adapter = new ReturnListAdapter();
        rvPoints.setAdapter(adapter);
    }


    @Override
    public void refresh(int i) {
        this.initTitle();
    }

    /**
     * Builds and shows the titled LoadingDialog, then makes it non-cancelable. refresh repeats
     * this.
     */
    private void initTitle() {
        LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.setTitle("退回接单押金列表");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }


    class ReturnListAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast gives the argument the static type ReturnViewHolder, so Java picks the
            // typed overload below instead of calling this method again.
            onBindViewHolder((ReturnViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        public ReturnViewHolder createHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_reback_detail_list,parent,false);
            return new ReturnViewHolder(view);
        }

        public void onBindViewHolder(ReturnViewHolder holder, int position){
            ReturnItem returnItem = items.get(position);
            // The amount and count are shown as the raw response strings, with a currency prefix
            // or a 单 suffix; no number formatting is applied.
            holder.payMoneyText.setText( "¥ " + returnItem.payAmount);
            holder.numberText.setText(returnItem.jieDanCount + "单");
            holder.applyTimeText.setText(returnItem.createTime);
            holder.timeText.setText(returnItem.returnTime);

            int State =  returnItem.state;
            // Any state other than 0 or 1 leaves the label text as it already was.
            if (State == 0){
                holder.stateText.setText("申请中");
            }else if (State == 1){
                holder.stateText.setText(  "处理完成");
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Looks up the five row TextViews once per inflated row, so binding only has to set their
     * text.
     */
    class ReturnViewHolder extends RecyclerView.ViewHolder{
        private final TextView payMoneyText;
        private final TextView numberText;
        private final TextView timeText;
        private final TextView applyTimeText;
        private final TextView stateText;

        public ReturnViewHolder(View view) {
            super(view);
            payMoneyText = (TextView) view.findViewById(R.id.tv_payMoney);
            numberText = (TextView) view.findViewById(R.id.tv_number);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            applyTimeText = (TextView) view.findViewById(R.id.tv_applyTime);
            stateText = (TextView) view.findViewById(R.id.tv_state);
        }
    }
}
