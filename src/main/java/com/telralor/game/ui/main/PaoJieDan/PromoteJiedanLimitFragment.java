/*
 * Shows the worker's current order-taking deposit and limit, and lets them pay to move up to a
 * higher level. createContentView inflates the layout, sets the title, wires the views and starts
 * loadData. The response fills curDeposit, curLimitAmount and items, and both updateViews and the
 * inner adapter read these. The adapter holds the single selected row. submitPromote turns that
 * row into a payment request whose outcome comes back through a result listener.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.NoticePopup;
import com.telralor.game.ui.main.DetailViewFactory;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteJiedanLimitFragment extends FragmentRoot {
    View rootView;

    ListView listView;
    JiedanLimitAdapter adapter;

    /**
     * Both start as empty strings, so updateViews can format and compare them even when no load
     * has succeeded.
     */
    String curDeposit = "";
    String curLimitAmount = "";
    /**
     * Holds one map per level row, in response order. A row's list position equals its index here,
     * and the adapter's selected position refers to that index.
     */
    ArrayList<SortedParamMap> items = new ArrayList<SortedParamMap>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.promote_jiedan_limit_fgt, container, false);

        this.initTitle();
        this.initViews();
        this.loadData();

        return this.rootView;
    }

    /**
     * Builds a LoadingDialog carrying the screen title and shows it. refresh calls this again for
     * any action, so the title is set once more on every refresh.
     */
    private void initTitle() {
        LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.setTitle("提升接单额度");
        loadingDialog.show();
    }

    @Override
    public void refresh(int action) {
        this.initTitle();
    }

    private void initViews() {
        adapter = new JiedanLimitAdapter();

        listView = (ListView) this.rootView.findViewById(R.id.jd_deposit_lv);
        adapter = new JiedanLimitAdapter();
        // The adapter reads items directly, so it can be attached before any data arrives and
        // simply reports zero rows until then.
        listView.setAdapter(adapter);

        this.rootView.findViewById(R.id.promote_worker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPromote();
            }
        });

        TextView view = (TextView) this.rootView.findViewById(R.id.cur_jd_max_amount_desc);
        DetailViewFactory.setRightDrawable(view, R.drawable.help32);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the limit caption explains that the figure is a cumulative total across
                // all taken orders.
                NoticePopup.show(getActivity(), rootView, "", "此金额为接单的累计总金额", "");
            }
        });
    }

    private void loadData() {
        // The loading indicator goes on here, and the callback switches it off whatever the
        // outcome.
        showLoading(true, false);

        String url = HttpRequest.baseUrl + "/Worker/get_jiedan_limit_money";
        HttpRequest req = new HttpRequest(url, 1);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback's validity to whether this fragment is still active.
                return PromoteJiedanLimitFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String url, JSONObject json, boolean succ) {
                showLoading(false, false);
                if (succ) {
                    parseData(json);
                }
                // Runs on failure too, so the views show whatever values were already held. After
                // a failed first load these are the initial empty strings.
                updateViews();
            }
        });
    }

    private void parseData(JSONObject json) {
        // Clearing first makes a reload replace the rows rather than append to them.
        this.items.clear();

        try {
            this.curDeposit = JsonUtils.getString(json, "cur_jd_deposit");
            this.curLimitAmount = JsonUtils.getString(json, "cur_jd_limit_amount");
            // opt returns null for a missing key, so a response without an items array leaves the
            // list empty instead of throwing.
            Object obj = json.opt("items");
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) obj;
                int nLen = jsonArray.length();
                for (int i = 0; i < nLen; i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    SortedParamMap map = new SortedParamMap();
                    map.putAll(item);
                    this.items.add(map);
                }
            }
        } catch (JSONException e) {
            // A JSONException from get stops parsing, and the rows added before it stay in items.
            e.printStackTrace();
        }
    }

    private void updateViews() {
        ((TextView) rootView.findViewById(R.id.cur_jd_deposit)).setText(NumberUtils.formatPriceString(this.curDeposit, false) + "元");
        TextView maxAmount = (TextView) rootView.findViewById(R.id.cur_jd_max_amount);
        // The server value -1 marks no limit, and it is shown as 不限 instead of being formatted as
        // money.
        if (curLimitAmount.equals("-1")) {
            maxAmount.setText("不限");
        } else {
            maxAmount.setText(NumberUtils.formatPriceString(this.curLimitAmount, false) + "元");
        }

        adapter.notifyDataSetChanged();
    }

    private void submitPromote() {
        // The checks run in order and stop at the first failure with a toast: order-taking
        // enabled, a row selected, the index still inside items, a non-empty jd_level, and a
        // positive need_append_money.
        if (!GameApp.getLoginManager(null).getUserInfo().isJiedanOpen()) {
            ToastUtils.showToast(this.getActivity(), "您还未开通接单功能");
            return;
        }

        int index = this.adapter.getSelectedPosition();
        if (index == -1) {
            ToastUtils.showToast(this.getActivity(), "请选择提升额度");
            return;
        }
        SortedParamMap item = null;
        // Guards against a selection index that no longer fits items, for example after a reload
        // returned fewer rows.
        if (index < this.items.size()) {
            item = this.items.get(index);
        }

        if (item == null) {
            ToastUtils.showToast(this.getActivity(), "数据错误");
            return;
        }

        String jdLevel = item.getOrDefault("jd_level", "");
        if (jdLevel.length() == 0) {
            ToastUtils.showToast(this.getActivity(), "接单等级错误");
            return;
        }

        String needAddMoney = item.getOrDefault("need_append_money", "");
        // The integer parse only validates that there is something to pay. The float parse below
        // supplies the value passed as the payment amount.
        if (NumberUtils.parseInt(needAddMoney) <= 0) {
            ToastUtils.showToast(this.getActivity(), "金额错误");
            return;
        }

        float needAddMoneyVal = NumberUtils.parseFloat(needAddMoney);

        // Registered before the pay screen opens so that its result is caught. It acts only on
        // request code 260 and then removes itself, so it fires once. On RESULT_OK it confirms
        // success and leaves this screen.
        this.setResultListener(new ResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent intent) {
                boolean result = false;
                if (requestCode == 260) {
                    setResultListener(null);
                    if (resultCode == Activity.RESULT_OK) {
                        ToastUtils.showToast(getActivity(), "提升成功");
                        getActivity().onBackPressed();
                    }
                }

                return result;
            }
        });

        PayConstants payInfo = new PayConstants();
        payInfo.role = PayConstants.PAY_TYPE_PROMOTE;
        payInfo.amount = needAddMoneyVal;
        payInfo.title = "提升接单额度";

        NamePairsList payParams = new NamePairsList();
        // The target level travels as an extra parameter alongside the amount and names which row
        // is being bought.
        payParams.addPair("target_jd_level", jdLevel);

        AppUtils.openPayGoods(this.getActivity(), this, payInfo, payParams, true);
    }

    private class JiedanLimitAdapter extends BaseAdapter {
        /**
         * -1 means no row is selected, and at most one position is held at a time.
         */
        int selectedPosition = -1;

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        private boolean isSelected(int position) {
            return selectedPosition == position;
        }

        /**
         * A row is selectable only when it requires a positive deposit that the current deposit
         * does not yet reach. Example: with curDeposit 500, a row with jd_deposit 1000 is
         * selectable, while rows with 300 or 500 are greyed out. When item is null it is looked up
         * by position.
         */
        private boolean canSelect(int position, SortedParamMap item){
            if (item == null) {
                item = items.get(position);
            }

            int needDeposit = NumberUtils.parseInt(item.getOrDefault("jd_deposit", ""));
            int curDepositVal = NumberUtils.parseInt(curDeposit);

            if (needDeposit <= 0 || curDepositVal >= needDeposit) {
                return false;
            }

            return true;
        }

        /**
         * Unchecking clears the selection only if this row held it. Checking moves the selection
         * here and keeps checked true only when the position actually changed, so the redraw can
         * clear the old row's box through bindItem.
         */
        private void setItemChecked(int position, CheckBox v, boolean checked) {
            v.setChecked(checked);
            if (checked == false) {
                if ( selectedPosition == position){
                    selectedPosition = -1;
                }
            } else {
                checked = (selectedPosition != position);
                selectedPosition = position;
            }

            // only a newly selected row needs the list redrawn
            if (checked){
                notifyDataSetChanged();
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the tag set in bindItem, which lets one shared listener
                // serve every recycled row.
                int position = (Integer) v.getTag();
                boolean canselect = canSelect(position, null);
                // Greyed-out rows ignore taps.
                if (!canselect) {
                    return;
                }

                CheckBox checkBox = (CheckBox)(v.findViewById(R.id.dd_item_cb));
                // Tapping the selected row unchecks it, and tapping any other selectable row moves
                // the selection there.
                setItemChecked(position, checkBox, !isSelected(position));
            }
        };

        private void bindItem(View item, int position) {
            // Rows are recycled, so every visual state set below is reset on each bind: tag, text,
            // check, enabled state, colour and listener. Nothing is left over from a previous
            // position.
            item.setTag(position);

            View itemContent = item.findViewById(R.id.item_content_container);
            itemContent.setVisibility(View.GONE);

            TextView textView = (TextView) item.findViewById(R.id.item_title);

            SortedParamMap itemPar = items.get(position);

            String needDeposit = NumberUtils.formatPriceString(itemPar.getOrDefault("jd_deposit", ""), false);
            String maxAmount = NumberUtils.formatPriceString(itemPar.getOrDefault("jd_max_amount", ""), false);
            String levelText = "";
            if (maxAmount.equals("-1")) {
                levelText = String.format("%s元押金, 可接单总金额不限", needDeposit);
            } else {
                levelText = String.format("%s元押金, 可接单总金额%s元", needDeposit, maxAmount);
            }
            int needAppendMoney = NumberUtils.parseInt(itemPar.getOrDefault("need_append_money", ""));
            // A row that needs no further payment is labelled as already owned.
            if (needAppendMoney <= 0) {
                levelText = levelText + "(已拥有)";
            }
            textView.setText(levelText);

            CheckBox cb = (CheckBox) item.findViewById(R.id.dd_item_cb);
            cb.setChecked(this.isSelected(position));

            boolean canSelect = canSelect(position, itemPar);
            if (canSelect == false) {
                item.setEnabled(false);
                cb.setEnabled(false);
                textView.setTextColor(Color.GRAY);
            } else {
                item.setEnabled(true);
                cb.setEnabled(true);
                textView.setTextColor(Color.BLACK);
            }

            item.setOnClickListener(itemClickListener);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered, and bindItem then fills either kind.
            if (convertView == null) {
                convertView = createItemView(position);
            }

            bindItem(convertView, position);

            return convertView;
        }

        private View createItemView(int index) {
            return LayoutInflater.from(rootView.getContext()).inflate(R.layout.advancedlist_oneitem, null);
        }
    }
}
