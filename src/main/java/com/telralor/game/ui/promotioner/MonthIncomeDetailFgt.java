/*
 * Shows one month's promotion income as a list of order rows fetched from the server. The caller
 * sets the year and month before the view is built. createContentView inflates the list layout,
 * shows a loading dialog and attaches an adapter. loadIncomeItems then posts the year and month,
 * and on success parseIncome fills the shared incomeItems vector and notifies the adapter. The
 * adapter reads incomeItems directly, and each row's numeric state picks which income field,
 * status text and time field it shows.
 */
package com.telralor.game.ui.promotioner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.NumberUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthIncomeDetailFgt extends FragmentRoot {

    private View rootView;
    int year;
    int month;

    MonthIncomeAdapter adapter;

    Vector<SortedParamMap> incomeItems = new Vector<SortedParamMap>();

    /**
     * Call this before the view is created, because the dialog title and the request parameters
     * read year and month at that point; both stay 0 if it is never called.
     */
    public void setYearMonth(int year, int month){
        this.year = year;
        this.month = month;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation must come first, because initListView looks up the list inside rootView.
        rootView = inflater.inflate(R.layout.listview_common, null);
        showDialog();
        initListView();
        return rootView;
    }

    void initListView(){
        ListView listView = (ListView) rootView.findViewById(R.id.product_game_lv);
        this.adapter = new MonthIncomeAdapter();
        listView.setAdapter(this.adapter);

        loadIncomeItems();
    }

    private void showDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // The title is the year and month joined by a dash, with no zero padding on the month.
        String title = year + "-" + month + "";
        loadingDialog.setTitle(title);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void refresh(int bringToFront) {
        showDialog();
    }

    private void loadIncomeItems() {
        // The list is cleared before the request so that a repeat call does not append a second
        // copy of the rows.
        this.incomeItems.clear();

        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/tuiguang/list_tg_income_day";
        HttpRequest http = new HttpRequest(url, 1);
        http.addParam("year", "" + this.year);
        http.addParam("month", "" + this.month);
        http.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                // The callback's validity follows the fragment's active state.
                return MonthIncomeDetailFgt.this.isActive();
            }

            @Override
            public void onResult(Object data, String rawJson, JSONObject jsonObject, boolean bSuc) {
                // The loading indicator is hidden on both success and failure, before anything
                // else runs.
                showLoading(false, false);
                if (!bSuc) {
                    // On failure the message comes from the raw response text alone; no parsed
                    // object is passed.
                    String strMsg = HttpRequest.getErrorMessage(null, rawJson, "");
                    ToastUtils.showToast(getContext(), strMsg);
                    return;
                }

                parseIncome(rawJson);
            }
        });
    }

    private void parseIncome(String strJson) {
        try {
            JSONObject jsonResult = new JSONObject(strJson);
            // opt gives null for a missing key, so a missing or non-array "items" leaves the list
            // empty and the adapter is not notified.
            Object temp = jsonResult.opt("items");
            if (!(temp instanceof JSONArray))
                return;
            JSONArray jsProducts = (JSONArray) temp;
            int count = jsProducts.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonItem = (JSONObject) jsProducts.get(i);
                SortedParamMap item = new SortedParamMap();
                // Each element is copied into its own SortedParamMap, so rows keep the server's
                // field names as keys for the adapter's lookups.
                item.putAll(jsonItem);
                this.incomeItems.add(item);
            }

            // The adapter is notified once, after all rows have been added.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over the enclosing fragment's incomeItems; a position is both the index into that
     * vector and the item id.
     */
    private class MonthIncomeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incomeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public SortedParamMap getItemAt(int position) {
            return incomeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View inflateItemView(int position) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View convertView = inflater.inflate(R.layout.promotion_income_detail_list_item, null);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view passed back by the list is reused, and only missing ones are inflated,
            // but every row is bound again.
            if (convertView == null) {
                convertView = inflateItemView(position);
            }
            bindItemView(convertView, position);
            return convertView;
        }

        public void bindItemView(final View convertView, final int position) {
            final SortedParamMap item = getItemAt(position);
            // state drives the row: 0 to 2 pick an income field, and -1 to 2 pick the status text,
            // time label and time field. Any other value leaves those views empty.
            int state = NumberUtils.parseInt(item.getOrDefault("state", ""));

            TextView tv = (TextView) convertView.findViewById(R.id.orderno);
            tv.setText(item.getOrDefault("orderno", ""));

            String[] feild = {"pre_income", "transit_income", "real_income"};
            tv = (TextView) convertView.findViewById(R.id.income_tv);
            String text = "";
            // Example: state 1 shows transit_income formatted as a price, while state -1 shows no
            // amount.
            if (state >= 0 && state <= 2) {
                String txtIncome = item.getOrDefault(feild[state], "");
                text = NumberUtils.formatPriceString(txtIncome, false) + "";
            }
            tv.setText(text);

            String[] strState = {"", "", "", ""};
            tv = (TextView) convertView.findViewById(R.id.staus_tv);
            text = "";
            // Adding 1 maps state -1..2 onto the array slots 0..3.
            if (state >= -1 && state <= 2) {
                text = strState[state + 1];
            }
            tv.setText(text);

            String[] strState2 = {"", "", "", ""};
            tv = (TextView) convertView.findViewById(R.id.time_des_tv);
            text = "";
            if (state >= -1 && state <= 2) {
                text = strState2[state + 1];
            }
            tv.setText(text);

            // Indexed by state + 1: states -1 and 0 both show create_time, 1 shows complete_time
            // and 2 shows close_time.
            String[] timeFeild = {"create_time", "create_time", "complete_time", "close_time"};
            tv = (TextView) convertView.findViewById(R.id.confirm_date);
            text = "";
            if (state >= -1 && state <= 2) {
                String txtCreateTime = item.getOrDefault(timeFeild[state + 1], "");
                text = txtCreateTime;
            }
            tv.setText(text);
        }
    }
}
