/*
 * Shows the mall deposit orders in a list. The content view inflates a shared list layout, binds
 * an adapter and starts loading. The load posts to /money/get_mall_deposit_orders and rebuilds the
 * shared items vector from the answer's "items" array. It then swaps between the list and the
 * error panel and refreshes the adapter, which reads that same vector by position.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城保证金明细
 */
public class MallDepositDetailFgt extends FragmentRoot {

    View rootView;
    ListView listView;
    MallDepositAdapter adapter;

    /**
     * Written by the request callback and read by the adapter; it is cleared and refilled on each
     * answer, never appended to across loads.
     */
    Vector<MallDepositItem> items = new Vector<MallDepositItem>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_common, container, false);

        setupTitle();

        listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        adapter = new MallDepositAdapter();
        // The adapter must be attached before loadItems, because updateViews notifies it when the
        // answer arrives.
        listView.setAdapter(adapter);

        loadItems();

        return rootView;
    }

    @Override
    public void refresh(int id) {
        // Only the title is rebuilt here; the list is reloaded only by the title's right button.
        setupTitle();
    }

    void setupTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("商城保证金");
        title.show();
        title.setCancelable(true);
        // The right button re-runs the whole load, replacing the current rows.
        title.setRightButton(R.drawable.default_ptr_rotate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItems();
            }
        });
    }

    private void loadItems() {
        showLoading(true, false);

        HttpRequest request = new HttpRequest(HttpRequest.baseUrl + "/money/get_mall_deposit_orders", 1);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                hideLoading();

                // Clearing comes before parsing so a failed answer empties the list: when ok is
                // false, array is null, the loop never runs, the size is 0 and the error panel
                // shows.
                items.clear();
                JSONArray array = ok ? json.optJSONArray("items") : null;
                // The null check sits in the loop condition, so a missing "items" key is handled
                // like an empty array.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    MallDepositItem var = new MallDepositItem();
                    var.orderNo = JsonUtils.getString(item, "orderno");
                    var.mallDeposit = JsonUtils.getString(item, "mall_deposit");
                    items.add(var);
                }

                updateViews();
            }
        });
    }

    private void updateViews() {
        // For example, 3 parsed orders hide goods_error_info_ll and show the list; 0 orders do the
        // reverse.
        boolean hasItems = items.size() > 0;
        rootView.findViewById(R.id.goods_error_info_ll).setVisibility(hasItems ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
    }

    class MallDepositItem {
        String orderNo;
        String mallDeposit;
    }

    private class MallDepositAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the row id, since items have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is; its title and subtitle are overwritten below, so no
            // stale text remains.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
            }

            MallDepositItem var = items.get(position);
            ((TextView) view.findViewById(R.id.lv_item_title)).setText(var.orderNo);

            TextView subtitleText = (TextView) view.findViewById(R.id.lv_item_subtitle);
            subtitleText.setText("商城保证金: " + NumberUtils.formatPriceString(var.mallDeposit, true));
            subtitleText.setVisibility(View.VISIBLE);

            return view;
        }
    }
}
