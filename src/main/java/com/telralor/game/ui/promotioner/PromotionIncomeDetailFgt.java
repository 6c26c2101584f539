/*
 * Shows promotion income as yearly totals, each followed by its monthly rows, with older years
 * folded into one history row. Once the base list has set its adapter, initList requests the
 * income data. parseMonthlyIncome groups the yearly summaries and monthly items by year into
 * MonthGroup objects. buildDetailRows turns these into DetailRow entries and the flat listData
 * array that buildData returns to the base list. The row binders look up detailRows by index, and
 * onItemClicked decodes a clicked row's year and month to open MonthIncomeDetailFgt.
 */
package com.telralor.game.ui.promotioner;

import android.support.v4.R;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.ui.common.ItemListViewFrag;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.NumberUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionIncomeDetailFgt extends ItemListViewFrag {

    /**
     * Income for one year: summary holds the yearly totals entry, and monthItems holds the month
     * entries whose year matched, in server order.
     */
    class MonthGroup {
        public int year;
        public SortedParamMap summary = new SortedParamMap();
        public Vector<SortedParamMap> monthItems = new Vector<SortedParamMap>();

        float getSummaryIncome() {
            // Every income read uses real_income, with "0" as the default when the key is absent.
            return NumberUtils.parseFloat(summary.getOrDefault("real_income", "0"));
        }

        float getMonthIncome(int month) {
            // A linear search returns the real_income of the first entry whose month equals the
            // argument, or 0 when none matches.
            int count = monthItems.size();
            for (int index = 0; index < count; index++) {
                SortedParamMap item = monthItems.get(index);
                if (NumberUtils.parseInt(item.getOrDefault("month", "")) == month) {
                    return NumberUtils.parseFloat(item.getOrDefault("real_income", "0"));
                }
            }
            return 0.0f;
        }

        float getIncome(SortedParamMap item) {
            return NumberUtils.parseFloat(item.getOrDefault("real_income", "0"));
        }
    }

    /**
     * One display row. groupMonth holds the year (0 for the history row), so a month row's click
     * value is groupMonth * 100 + sortKey.
     */
    class DetailRow {
        String title;
        String subtitle;
        int groupMonth;
        int sortKey; // 0 表示groupMonth的Total，其它值表示对应月份
    };

    Vector<DetailRow> detailRows;
    /**
     * For each row, a title followed by its click value; built in buildDetailRows and null until
     * the first successful load.
     */
    private Object[] listData = null;

    @Override
    public Object[] buildData() {
        return listData;
    }

    @Override
    protected void setupViews() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void refresh(int bringToFront) {
        setupViews();
    }

    @Override
    protected void onAdapterSet() {
        // Loading starts here, once the base class has set its adapter.
        initList();
    }

    private void initList() {
        showLoading(true, false);
        String url = HttpRequest.baseUrl + "/tuiguang/list_tg_income_month";
        HttpRequest http = new HttpRequest(url, 1);
        http.executeWithCallback(new HttpRequest.HttpCallback() {

            @Override
            public boolean isValid() {
                return PromotionIncomeDetailFgt.this.isActive();
            }

            @Override
            public void onResult(Object data, String rawJson, JSONObject jsonObject, boolean bSuc) {
                showLoading(false, false);
                if (!bSuc) {
                    String strMsg = HttpRequest.getErrorMessage(null, rawJson, "");
                    ToastUtils.showToast(getContext(), strMsg);
                    return;
                }

                // Each response gets a fresh map, so a reload never mixes in years from an earlier
                // response.
                HashMap<Integer, MonthGroup> monthIncomes = new HashMap<Integer, MonthGroup>();
                if (parseMonthlyIncome(rawJson, monthIncomes)) {
                    buildDetailRows(monthIncomes);
                } else {
                    // A parse failure, including a response with no usable year, shows a toast and
                    // leaves the earlier rows and listData in place.
                    ToastUtils.showToast(getContext(), "");
                }
            }
        });
    }

    private void buildDetailRows(HashMap<Integer, MonthGroup> monthIncomes) {
        // The threshold is 3 less than the number parsed from DateUtils2.formatDate(""); if that
        // number is 10, year 7 is folded into history and year 8 gets its own rows.
        int thresholdYear = NumberUtils.parseInt(DateUtils2.formatDate("")) - 3;

        detailRows = new Vector<DetailRow>();

        boolean hasHistory = false;
        float historyIncome = 0.0f;

        Set<Map.Entry<Integer, MonthGroup>> entries = monthIncomes.entrySet();
        // Rows follow the HashMap's iteration order over the years, not a sort by year.
        for (Map.Entry<Integer, MonthGroup> entry : entries) {
            int year = entry.getKey().intValue();
            MonthGroup monthsIncomes = entry.getValue();

            float summaryIncome = monthsIncomes.getSummaryIncome();

            // A folded year adds only its summary income to the history total; its month rows are
            // not listed.
            if (year <= thresholdYear) {
                hasHistory = true;
                historyIncome += summaryIncome;
                continue;
            }

            // Each kept year adds a summary row with sortKey 0, followed by one row per month item
            // in server order.
            DetailRow drSummary = new DetailRow();
            drSummary.title = year + "";
            drSummary.subtitle = NumberUtils.formatPriceString(summaryIncome, false) + "";
            drSummary.groupMonth = year;
            drSummary.sortKey = 0;
            detailRows.add(drSummary);

            int count = monthsIncomes.monthItems.size();
            for (int i = 0; i < count; i++) {
                DetailRow dr = new DetailRow();
                SortedParamMap item = monthsIncomes.monthItems.get(i);
                int month = NumberUtils.parseInt(item.getOrDefault("month", ""));
                dr.title = month + "";

                float monthIncome = monthsIncomes.getIncome(item);
                dr.subtitle = NumberUtils.formatPriceString(monthIncome, false) + "";
                dr.groupMonth = year;
                dr.sortKey = month;
                detailRows.add(dr);
            }
        }

        // The history row comes last, after every listed year, and uses groupMonth 0.
        if (hasHistory) {
            DetailRow dh = new DetailRow();
            dh.title = "";
            dh.subtitle = NumberUtils.formatPriceString(historyIncome, false) + "";
            dh.groupMonth = 0;
            dh.sortKey = 0;
            detailRows.add(dh);
        }

        int count = detailRows.size();
        listData = new Object[count * 2]; // 每行一个标题和一个数字，数字在点击时作为differData传回
        for (int i = 0; i < count; i++) {
            DetailRow dr = detailRows.get(i);
            listData[i * 2] = dr.title;
            // Month rows get year * 100 + month; for example, year 7 and month 11 give 711, which
            // onItemClicked splits back into 7 and 11. Summary and history rows get selectedType
            // instead.
            listData[i * 2 + 1] = dr.sortKey == 0 ? (Integer) selectedType : dr.groupMonth * 100 + dr.sortKey;
        }

        // This argument-less refresh comes from the base class; it is not the refresh(int)
        // override in this class.
        refresh();
    }


    private boolean parseMonthlyIncome(String rawJson, HashMap<Integer, MonthGroup> monthIncomes) {
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            Object jsonItems1 = jsonObject.opt("items_year"); // 年汇总
            Object jsonItems2 = jsonObject.opt("items_month"); // 月汇总

            // Both keys must be present, or the response counts as a failure.
            if (jsonItems1 == null || jsonItems2 == null) {
                return false;
            }

            // 年汇总
            {
                JSONArray jsonArray = (JSONArray) jsonItems1;
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                    MonthGroup monthItem = new MonthGroup();
                    monthItem.summary.putAll(jsonItem);
                    monthItem.year = NumberUtils.parseInt(monthItem.summary.getOrDefault("year", ""));
                    // Entries whose year parses to 0 are skipped, and a repeated year replaces the
                    // earlier entry.
                    if (monthItem.year != 0) {
                        monthIncomes.put(monthItem.year, monthItem);
                    }
                }
            }
            // At least one yearly summary is needed before months can be attached.
            if (monthIncomes.size() == 0) {
                return false;
            }
            // 月汇总
            {
                JSONArray jsonArray = (JSONArray) jsonItems2;
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                    SortedParamMap item = new SortedParamMap();
                    item.putAll(jsonItem);

                    int year = NumberUtils.parseInt(item.getOrDefault("year", ""));
                    // A month item is kept only if its year has a summary; months of other years
                    // are dropped.
                    MonthGroup carrier = monthIncomes.get(year);
                    if (carrier != null) {
                        carrier.monthItems.add(item);
                    }
                }
            }

            return monthIncomes.size() > 0;
        } catch(JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void setTitleText(View bindView, int sectionIndex, String sectionTitle) {
        // Both binders use the index as a position in detailRows and return early past its end,
        // including before any data has loaded.
        int count = detailRows == null ? 0 : detailRows.size();
        if (sectionIndex >= count) {
            return;
        }

        DetailRow dr = detailRows.get(sectionIndex);

        // R here is the support library's R imported above, so text comes from it, while the other
        // ids use the app's R by its full name.
        TextView textView = (TextView)bindView.findViewById(R.id.text);
        textView.setText(dr.title);

        textView = (TextView)bindView.findViewById(com.telralor.game.esports.R.id.sub_text);
        textView.setText(dr.subtitle);
    }

    @Override
    protected void setIndentedTitle(View convertView, int groupIndex, String value) {
        int count = detailRows == null ? 0 : detailRows.size();
        if (groupIndex >= count) {
            return;
        }

        convertView.findViewById(com.telralor.game.esports.R.id.lv_text_gap).setVisibility(View.VISIBLE);

        DetailRow dr = detailRows.get(groupIndex);

        TextView txtView = (TextView) convertView.findViewById(com.telralor.game.esports.R.id.lv_item_title);
        txtView.setText(dr.title);

        txtView = (TextView) convertView.findViewById(com.telralor.game.esports.R.id.lv_item_subtitle);
        txtView.setText(dr.subtitle);
        txtView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onItemClicked(View convertView, int differData) {
        // This reverses the encoding from buildDetailRows: 711 gives year 7 and month 11. Summary
        // and history rows pass selectedType, which is decoded the same way.
        int year = differData / 100;
        int month = differData - (year * 100);
        openMonthDetail(year, month);

    }

    private void openMonthDetail(int year, int month) {
        MonthIncomeDetailFgt fgt = new MonthIncomeDetailFgt();
        fgt.setYearMonth(year, month);
        FragmentNavigator.showFragment(this, fgt, 0, false);
    }
}
