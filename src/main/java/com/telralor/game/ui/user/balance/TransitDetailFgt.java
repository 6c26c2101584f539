/*
 * Fetches the orders whose funds are still in transit from the server and lists them by order
 * number with the formatted transit amount. createContentView inflates the shared list layout,
 * sets up the title bar whose right button reloads, attaches the adapter and starts the first
 * load. Each load shows the loading indicator, and its callback hides it, empties orders, refills
 * it from the response on success and calls updateViews, which toggles between the empty-state
 * block and the list and syncs the adapter's cached count. The orders vector is the state shared
 * between the loader and the adapter.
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

public class TransitDetailFgt extends FragmentRoot {

    View rootView;
    ListView listView;
    TransitOrderAdapter adapter;


    /**
     * Cleared and refilled on every response; the adapter indexes it directly.
     */
    Vector<TransitOrder> orders = new Vector<TransitOrder>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, container, false);

        setupTitle();

        setupList();

        // Runs after setupList because the response callback calls adapter.refreshCount.
        loadOrders();

        return rootView;
    }

    @Override
    public void refresh(int id) {
        // Re-applies the title bar only; data is reloaded solely through loadOrders.
        setupTitle();
    }

    void setupTitle()
    {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("在途资金订单");
        title.setCancelable(true);
        title.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new request; every reply clears orders before parsing, so rows
                // from an earlier reply are replaced, not appended.
                loadOrders();
            }
        });
    }

    private void setupList()
    {
        setupTitle();

        listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        adapter = new TransitOrderAdapter();
        listView.setAdapter(adapter);
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void loadOrders() {
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/money/get_transit_orders";

        HttpRequest request = new HttpRequest(url, 1);
        request.executeWithCallback(new ItemCallback() {

            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onItem(Object tag, String response, boolean success) {
                showLoading(false, false);

                // Clearing before the success check means a failed request shows the empty state
                // instead of stale rows.
                orders.clear();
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
        if(orders.size() > 0)
        {
            bHasOrders = true;
        }
        // No orders shows the error/empty block and hides the list; one or more does the reverse.
        rootView.findViewById(R.id.goods_error_info_ll).setVisibility(bHasOrders == false ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.product_game_lv).setVisibility(bHasOrders == false ? View.GONE : View.VISIBLE);

        // getCount returns the cached count, so it must be refreshed before notifyDataSetChanged
        // or the list would keep the previous size and index past the end of orders.
        adapter.refreshCount();
        adapter.notifyDataSetChanged();
    }

    // Parses the "items" array of the server response into orders.
    private boolean parseItems(String data) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(data);
            if (!HttpRequest.isSuccess(jsonObj)) {
                // A response the server flags as unsuccessful leaves orders empty and yields
                // false.
                return false;
            }
            // A missing or non-array "items" is not an error: the method returns true with no
            // orders added.
            Object items = jsonObj.opt("items");
            if (items instanceof JSONArray) {
                JSONArray itemArr = (JSONArray) items;
                int len = itemArr.length();
                for (int i = 0; i < len; i++) {
                    // A JSONException partway through keeps the orders already added before it.
                    JSONObject item = (JSONObject) itemArr.get(i);

                    TransitOrder order = new TransitOrder();
                    order.orderNo = JsonUtils.getString(item, "orderno");
                    order.title = JsonUtils.getString(item, "title");
                    // Kept as the raw string; formatting happens in bindView.
                    order.transit = JsonUtils.getString(item, "transit");

                    orders.add(order);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    class TransitOrder
    {
        String orderNo;
        String title;
        String transit;
    }

    private class TransitOrderAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * Snapshot of orders.size() taken by refreshCount; it does not follow later changes to
         * orders by itself.
         */
        int count = 0;

        public TransitOrderAdapter() {
            refreshCount();
        }

        private void refreshCount() {
            this.count = orders.size();
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        public TransitOrder getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as id, so ids are not stable across reloads.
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

            TransitOrder var = getOrder(position);

            titleText = (TextView) view.findViewById(R.id.lv_item_title);
            titleText.setText(var.orderNo);

            subtitleText = (TextView) view.findViewById(R.id.lv_item_subtitle);
            subtitleText.setText("在途资金: " + NumberUtils.formatPriceString(var.transit, true));
            subtitleText.setVisibility(View.VISIBLE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // With a single view type any recycled row fits, and bindView rewrites both text
            // fields so no old content leaks into a reused row.
            if(view == null) {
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
