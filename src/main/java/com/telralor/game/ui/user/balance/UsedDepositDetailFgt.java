/*
 * Fetches the orders on which commodity deposit was used and lists each by order number with the
 * deposit amount. createContentView builds the title bar with a reload button, attaches the
 * adapter, sets the empty-state hint and starts loadItems; the response callback hides loading,
 * clears items, parses on success and calls updateViews to switch between the empty block and the
 * list and refresh the adapter's cached count. Each row shows the seller's used deposit, or the
 * subcontract's when the seller's parses to zero.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsedDepositDetailFgt extends FragmentRoot {

    View rootView;
    ListView listView;
    UsedDepositAdapter adapter;


    /**
     * Shared with the adapter and rebuilt from scratch on each response.
     */
    Vector<UsedDepositItem> items = new Vector<UsedDepositItem>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, container, false);

        setupTitle();

        setupList();

        // Starts after setupList so the callback's adapter.refreshCount has an adapter to act on.
        loadItems();

        return rootView;
    }

    @Override
    public void refresh(int id) {
        setupTitle();
    }

    void setupTitle()
    {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("已使用商品保证金");
        title.setCancelable(true);
        title.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reply clears items before parsing, so repeated taps replace the rows rather
                // than append to them.
                loadItems();
            }
        });
    }

    private void setupList()
    {
        setupTitle();

        listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        TextView hintText = (TextView) rootView.findViewById(R.id.no_goods_hint);
        hintText.setText("没有数据");
        adapter = new UsedDepositAdapter();
        listView.setAdapter(adapter);
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void loadItems() {
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/money/get_used_deposit_orders";

        HttpRequest request = new HttpRequest(url, 1);
        request.executeWithCallback(new ItemCallback() {

            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object tag, String response, boolean success) {
                showLoading(false, false);

                // Emptied even on failure, so a failed request ends in the empty state rather than
                // stale rows.
                items.clear();
                if(success) {
                    parseItems(response);
                }

                updateViews();
            }
        });
    }

    private void updateViews()
    {
        boolean bHasOrders = false;
        if(items.size() > 0)
        {
            bHasOrders = true;
        }
        rootView.findViewById(R.id.goods_error_info_ll).setVisibility(bHasOrders == false ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.product_game_lv).setVisibility(bHasOrders == false ? View.GONE : View.VISIBLE);

        // The count is cached, so it is refreshed first; otherwise getCount would report the old
        // size and getView could read past the end of items.
        adapter.refreshCount();
        adapter.notifyDataSetChanged();
    }

    // Parses the "items" array of the server response into used deposit entries.
    private boolean parseItems(String data) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(data);
            // An unsuccessful server flag yields false with items left empty.
            if (!HttpRequest.isSuccess(jsonObj)) {
                return false;
            }
            // This local shadows the items field, which is why the loop adds through this.items.
            Object items = jsonObj.opt("items");
            if (items instanceof JSONArray) {
                JSONArray itemArr = (JSONArray) items;
                int len = itemArr.length();
                for (int i = 0; i < len; i++) {
                    // Entries added before a JSONException stay in the list.
                    JSONObject item = (JSONObject) itemArr.get(i);

                    UsedDepositItem var = new UsedDepositItem();
                    var.orderNo = JsonUtils.getString(item, "orderno");
                    var.title = JsonUtils.getString(item, "title");
                    var.sellerUsedDeposit = JsonUtils.getString(item, "seller_used_deposit");
                    // Both amounts are kept as strings and only turned into numbers in bindView.
                    var.subcontractUsedDeposit = JsonUtils.getString(item, "subcontract_used_deposit");

                    this.items.add(var);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    class UsedDepositItem
    {
        String orderNo;
        String title;
        String sellerUsedDeposit;
        String subcontractUsedDeposit;
    }

    private class UsedDepositAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * Set only by refreshCount, so it lags items until updateViews calls it.
         */
        int count = 0;

        public UsedDepositAdapter() {
            refreshCount();
        }

        private void refreshCount() {
            this.count = items.size();
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public UsedDepositItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and change whenever the list is reloaded.
            return position;
        }

        private View createItemView(int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.listview_common_one_item, null);
            return view;
        }

        public void bindView(View view, int position) {
            TextView titleText;
            TextView subtitleText;

            UsedDepositItem var = getItemAt(position);

            titleText = (TextView) view.findViewById(R.id.lv_item_title);
            titleText.setText(var.orderNo);

            subtitleText = (TextView) view.findViewById(R.id.lv_item_subtitle);
            // fall back to the subcontract deposit when no seller deposit was used
            int nUsedDeposit = NumberUtils.parseInt(var.sellerUsedDeposit);
            // Zero means no seller deposit was used: seller "0" with subcontract "35" shows
            // "使用保证金: 35元", while seller "20" shows 20 whatever the subcontract value; when both
            // are zero the row shows 0元.
            if(nUsedDeposit == 0)
            {
                nUsedDeposit = NumberUtils.parseInt(var.subcontractUsedDeposit);
            }

            subtitleText.setText("使用保证金: " + nUsedDeposit + "元");
            subtitleText.setVisibility(View.VISIBLE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if(view == null) {
                // One view type means any recycled row can be rebound; bindView overwrites both
                // texts.
                view = createItemView(position);
            }

            bindView(view, position);

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

}
