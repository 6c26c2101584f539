/*
 * Shows one boosting order to its seller and lets them report progress on its sub-items.
 * createContentView binds the order header and a picture picker, then loadDetail fetches the
 * sub-items, fills StateAdapter's list and wires the submit button. A submit first uploads the
 * chosen progress picture through FileUploader, and only on success does submitProgress send the
 * ticked items as JSON with an overall progress figure. The fragment and its adapter share
 * ddItems, selectedItems (ticked rows keyed by list position) and each item's flagSet and zbResult
 * fields.
 */
package com.telralor.game.ui.user.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.user.order.OrderActionBinder;
import com.telralor.game.ui.user.order.OrderDetailFiller;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.ui.user.player.OrderRoleBinder;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.KeyboardUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes an OrderInfo, which is how this fragment
 * receives its order.
 */
@SuppressLint("ValidFragment")
public class SellerDDDetailFragment extends FragmentRoot {

    private LayoutInflater inflater;
    View rootView;

    Button updateProcessBtn;


    /**
     * Every sub-item returned by /order/detail, in display order, including section-title rows
     * (isTitle == 1); the adapter reads positions straight from this list.
     */
    ArrayList<OrderInfo.OrderItem> ddItems = new ArrayList<>();
    /**
     * Keyed by adapter position, so ticking the same row twice just replaces its entry; cleared
     * after a successful submit.
     */
    HashMap<Integer, OrderInfo.OrderItem> selectedItems = new HashMap<>();// 打勾的代练子项

    OrderInfo orderInfo;
    StateAdapter stateAdapter;

    private ImageView addPicView;
    /**
     * Request code matched in onActivityResult to pick up the picture chosen in
     * PictureSelectFragment.
     */
    public static final int REQUEST_CODE_PICK_PIC = 0x1001;

    /**
     * Raw "SelectPicKey" result from the picker; the submit button refuses to proceed while this
     * is null or empty.
     */
    private String picPath;

    public SellerDDDetailFragment() {
    }

    /**
     * Every method below reads orderInfo without a null check, so this constructor must be the one
     * used.
     */
    public SellerDDDetailFragment(OrderInfo info) {
        this.orderInfo = info;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.seller_dd_detail_fragment, container, false);


        // A LoadingDialog is created, shown with an empty title and made non-cancelable.
        LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        dialog.setTitle("");
        dialog.setCancelable(false);

        addPicView = (ImageView) rootView.findViewById(R.id.iv_addSchdelePic);
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to a single picture through the "SelectPicLimitKey" extra.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
            }
        });

        // The request is asynchronous, so the header fields below are filled from orderInfo before
        // the sub-items arrive.
        loadDetail();

        TextView tv = (TextView) rootView.findViewById(R.id.dddetail_title);
        tv.setText(this.orderInfo.title); // 订单标题
        tv = (TextView) rootView.findViewById(R.id.dddetail_order_no);
        tv.setText(this.orderInfo.orderNo); // 订单号

        // Shared helpers fill the common order details and the buyer's role section from the same
        // orderInfo.
        OrderDetailFiller.bindDetail(this, rootView, rootView, this.orderInfo);
        OrderRoleBinder.bindOrderRole(this, rootView, orderInfo, orderInfo.buyerInfo, true);

        return rootView;
    }

    /**
     * 读取代练详情，子项列表
     */
    void loadDetail() {
        this.showLoading(true, false);
        String url = HttpRequest.baseUrl + "/order/detail";
        NamePairsList params = new NamePairsList();
        params.addPair("orderno", this.orderInfo.orderNo);

        GameApp.getApiClient(getActivity()).post4(url, params, true, new SignedApiClient.StringListener() {
            @Override
            public void onResult(String json) {
                // The response is used only when hideLoading() returns true.
                if (hideLoading() == false) {
                    return;
                }

                // 解析代练子项数据
                parseDdItems(json);

                // Order matters: the list and the submit button depend on ddItems, which
                // parseDdItems has just filled.
                setupStateList();

                setupUpdateButton();

                new OrderActionBinder(SellerDDDetailFragment.this, rootView, orderInfo).bind();

            }

            @Override
            public void onStatus(int status, String msg) {
                hideLoading();
            }

        });

    }

    /**
     * Appends each object of the "dditems" array to ddItems without clearing it first.
     */
    void parseDdItems(String json) {
        try {
            JSONObject jsonData = new JSONObject(json);

            JSONArray itemList = jsonData.getJSONArray("dditems");
            if (itemList != null && itemList.length() > 0) {
                int length = itemList.length();
                for (int i = 0; i < length; ++i) {
                    OrderInfo.OrderItem item = new OrderInfo.OrderItem();
                    item.parse(itemList.getJSONObject(i));
                    this.ddItems.add(item);
                }
            }

        } catch (JSONException e) {
            // On malformed JSON the error is only logged, leaving ddItems with whatever was parsed
            // before the failure.
            e.printStackTrace();
        }
    }

    private void setupStateList() {
        // An empty item list leaves the adapter unset and only shows a toast.
        if (ddItems.size() > 0) {
            ListView listView = (ListView) rootView.findViewById(R.id.dddetail_state_list);
            listView.setFocusable(false);
            stateAdapter = new StateAdapter(); // 订单状态的显示adapter
            listView.setAdapter(stateAdapter);
            AppUtils.setListViewHeightBasedOnChildren(listView, stateAdapter);
        } else {
            ToastUtils.showToast(getActivity(), "代练没有需求更新的代练子项！");
            return;
        }
    }

    // 设置提交修改按钮
    private void setupUpdateButton() {
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.dddetail_root);
        // Touching the page background hides the soft keyboard; returning false lets the touch
        // carry on to the views.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.toggleSoftInput(v, false);
                return false;
            }
        });

        this.updateProcessBtn = (Button) rootView.findViewById(R.id.seller_dd_update_process);
        updateProcessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A progress picture is required before anything is sent.
                if (picPath != null && picPath.length() > 0) {
                    submitStateUpdate();
                } else {
                    ToastUtils.showToast(getContext(), "请上传进度图");
                    return;

                }

            }
        });
    }

    /**
     * Uploads the picture with the order number to /state/update_dd_state; the ticked items are
     * checked only after this upload succeeds.
     */
    private void submitStateUpdate() {
        showLoading(true, false);
        FileUploader uploader = new FileUploader();
        uploader.setUploadUrl(HttpRequest.baseUrl + "/state/update_dd_state");
        uploader.addParam("orderno", orderInfo.orderNo);
        uploader.addParam("dd_state", "");
        uploader.addFile(picPath);

        uploader.startWithCallback(new FileUploader.UploadCallback() {
            @Override
            public boolean isActive() {
                // The upload result is tied to the fragment's own isActive() state.
                return SellerDDDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object key, boolean success, String errorString) {

                showLoading(false, false);

                if (!success) {
                    // On failure the server's error text is turned into a toast and submitProgress
                    // is not called.
                    String result = HttpRequest.getErrorMessage(null, errorString, "");
                    ToastUtils.showToast(getContext(), result);
                } else {
                    submitProgress();
                }


            }
        });
    }

    // 转义文本，使其可放入JSON字符串中
    private static String escapeJson(String text) {
        // Returns the text escaped for use inside a JSON string literal; for example a"b is quoted
        // as "a\"b" and the surrounding quotes are stripped to give a\"b.
        if (text == null) {
            return null;
        }
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    // 提交进度
    void submitProgress() {
        // Validates the ticked items, builds their JSON, computes overall progress across all
        // sub-items and posts both to /status/update_status.
        if (selectedItems.size() == 0) {
            ToastUtils.showToast(getActivity(), "没有填写更新项！");
            return;
        }

        StringBuilder jsonContent = new StringBuilder();

        for (OrderInfo.OrderItem item : selectedItems.values()) {
            // A ticked item that requires result text must have some, otherwise nothing is sent.
            if (item.isNeedResultInfo == 1 && item.zbResult.isEmpty()) {
                ToastUtils.showToast(getActivity(), "有勾选项没有填写更新信息！"); // 肯定要填写更新信息
                return;
            }

            // Single-quantity items count as finished as soon as they are ticked; multi-quantity
            // ones only when success plus fail reaches the bought quantity.
            int isResultFinish = 1;
            if (item.isMultiQty == 1) { // 是否多数量
                // For example buyQty 5 with successQty 2 and failQty 1 gives finishQty 3, so
                // isResultFinish stays 0.
                item.finishQty = item.successQty + item.failQty; // 算完成数量,成功+失败
                if (item.finishQty != item.buyQty) {
                    isResultFinish = 0;
                }
            }

            // The item flag is only ever raised here, so an item already marked finished stays
            // finished.
            if (isResultFinish == 1) {
                item.isResultFinish = 1; // 完T结果
            }

            // Each item is formatted by hand as a JSON object; only zbResult is escaped, and the
            // numbers are sent as quoted strings.
            String subItem = String.format(
                    "{\"pid\":\"%s\", \"zb_result\":\"%s\", \"is_need_result_info\":\"%d\",\"success_qty\":\"%d\",\"fail_qty\":\"%d\",\"finish_qty\":\"%d\",\"is_result_finish\":\"%d\"}",
                    item.pid, escapeJson(item.zbResult), item.isNeedResultInfo,
                    item.successQty, item.failQty, item.finishQty, isResultFinish);
            // Comma-joins the objects so they can be wrapped in the "items" array below.
            if (jsonContent.length() == 0) {
                jsonContent.append(subItem);
            } else {
                jsonContent.append("," + subItem);
            }
        }

        String jsonData = String.format("{\"items\":[%s]}", jsonContent.toString());

        // The totals run over all of ddItems, not only the ticked ones, so earlier finished items
        // still count.
        int totalItemCount = 0;// 总项数
        int totalFinishedItemCount = 0; // 完成的项数
        int ddItemCount = this.ddItems.size();
        for (int i = 0; i < ddItemCount; i++) {
            OrderInfo.OrderItem item = this.ddItems.get(i);
            // Section-title rows are headers and add nothing to the totals.
            if (item.isTitle == 1) {
                continue;
            }
            // Multi-quantity items count once per unit bought, using the finishQty just computed
            // for ticked items or the stored value for the rest.
            if (item.isMultiQty == 1) {
                // 数量大于1，以数量计算完成项数
                totalItemCount += item.buyQty;
                totalFinishedItemCount += item.finishQty;
            } else {
                ++totalItemCount;
                if (item.isResultFinish == 1) {
                    ++totalFinishedItemCount;
                }
            }
        }


        String isDdEnd = "0"; // 代练是否结束
        // Reaching the total marks the whole boosting order as ended, and the finished count is
        // clamped so progress cannot pass 90.
        if (totalItemCount <= totalFinishedItemCount) { // 意味着当前总项数被完成了
            isDdEnd = "1";
            totalFinishedItemCount = totalItemCount;
        }

        // Progress runs from 20 to 90: for example 2 of 4 items finished gives 2*70/4 = 35, plus
        // 20 = 55.
        float progress = (float) totalFinishedItemCount * 70 / (float) totalItemCount;
        progress += 20;
        String totalProgress = NumberUtils.formatPriceString(progress, false);

        String url = HttpRequest.baseUrl + "/status/update_status";
        HttpRequest request = new HttpRequest(url, 1);

        String orderNo = orderInfo.orderNo;

        request.addParam("orderno", orderNo);
        request.addParam("progress", totalProgress);
        request.addParam("is_dd_end", isDdEnd);

        request.addParam("jsondata", jsonData);
        // The jsonver parameter is sent as the value of AppUtils.pageSize.
        request.addParam("jsonver", String.valueOf(AppUtils.pageSize));

        showLoading(true, false);

        request.executeWithCallback(new HttpRequest.HttpCallback() {
            // Unlike the upload callback, this one does not check isActive() before running.
            @Override
            public void onResult(Object o, String httpContent, JSONObject json, boolean success) {
                showLoading(false, false);
                String resultInfo = "";
                if (success == true) {
                    // On success the ticked rows are locked in and the selection is cleared; on
                    // failure the server's error message is shown.
                    refreshAfterSubmit(); // 更新成功就等着刷新
                } else {
                    resultInfo = HttpRequest.getErrorMessage(json, httpContent, "");
                }

                ToastUtils.showToast(getActivity(), resultInfo);
            }

            @Override
            public boolean isValid() {

                return true;
            }
        });

    }

    /**
     * Marks every submitted item as set, redraws the list and empties the selection so the next
     * submit starts fresh.
     */
    void refreshAfterSubmit() {
        for (Map.Entry<Integer, OrderInfo.OrderItem> checkbox : this.selectedItems.entrySet()) {
            int index = checkbox.getKey();
            OrderInfo.OrderItem item = checkbox.getValue();
            item.flagSet = true;
        }

        // 刷新列表显示
        this.stateAdapter.notifyDataSetChanged();

        this.selectedItems.clear();// 清除选中的呢
    }

    /**
     * Called by the row checkbox listeners; the position key keeps one entry per row.
     */
    void setItemSelected(int position, OrderInfo.OrderItem item, boolean selected) {
        if (selected) {
            this.selectedItems.put(position, item);// 加入选中的项中去
        } else {
            this.selectedItems.remove(position);// 移除
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with data and RESULT_OK changes the chosen picture.
        if (data != null) {
            if (requestCode == REQUEST_CODE_PICK_PIC) {

                if (resultCode == Activity.RESULT_OK) {
                    String retPath = data.getStringExtra("SelectPicKey");
                    String[] picLocal = retPath.split(";");

                    // The whole returned string is stored as the upload path, even when it holds
                    // several ";"-separated paths.
                    setPicPath(retPath); // 赋值，为了后面的

                    // A preview is drawn only when exactly one path came back.
                    if (picLocal != null && picLocal.length == 1) {
                        ImageLoader2.displayImage(picLocal[0], addPicView, false);

                    }

                }
            }
        }
    }

    private void setPicPath(String retPath) {
        this.picPath = retPath;
    }

    @Override
    public void refresh(int anInt) {

    }


    /**
     * Draws every sub-item row and feeds the checkbox and text input state back into the items and
     * selectedItems.
     */
    private class StateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ddItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //设置listView不可以被点击（失去焦点）
        @Override
        public boolean isEnabled(int position) {
            // Disabling every row stops ListView row clicks, so only the checkboxes and text
            // fields inside a row react.
            return false;
        }

        // 获取当前位置代练子项单可填写
        private void bindInputItem(View itemView, final int position) {
            // Binds a single-quantity row, either a section header, a checkbox with a result text
            // field, or a plain checkbox.
            final OrderInfo.OrderItem item = ddItems.get(position);
            if (item == null)
                return;

            // Title rows show only the section name and take no input.
            if (item.isTitle == 1) {
                itemView.findViewById(R.id.ddstate_is_title).setVisibility(View.VISIBLE);
                TextView tv = (TextView) itemView.findViewById(R.id.ddstate_section_name);
                tv.setText(item.pidTitle);
                return;
            }
            // Rows that need result info show a checkbox labelled with zbPlace and a text field
            // for the result.
            if (item.isNeedResultInfo == 1) {
                itemView.findViewById(R.id.ddstate_is_needaddinfo).setVisibility(View.VISIBLE);

                final EditText text = (EditText) itemView.findViewById(R.id.ddstate_add_info);
                final CheckBox box = (CheckBox) itemView.findViewById(R.id.ddstate_complete);
                box.setText(item.zbPlace);
                // Already finished rows are shown checked with their stored result and both
                // controls locked.
                if (item.isResultFinish == 1) { // 完T结果
                    box.setChecked(true);
                    box.setEnabled(false);
                    text.setText(item.zbResult);
                    text.setEnabled(false);
                    item.flagSet = true;
                } else {

                    // Ticking adds the row to selectedItems and unticking removes it.
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == true) {
                                item.flagSet = true;
                                setItemSelected(position, item, true);
                            } else {
                                item.flagSet = false;
                                setItemSelected(position, item, false);
                            }
                        }
                    });

                    text.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Typing any text ticks the box, which fires the listener above and
                            // selects the row; clearing the text unticks it and removes it again.
                            if (text.getText().toString().length() > 0) {
                                box.setChecked(true);
                                item.flagSet = true;
                                item.zbResult = text.getText().toString();
                            } else {
                                box.setChecked(false);
                                item.flagSet = false;
                                item.zbResult = "";
                            }
                        }
                    });
                }
            } else { //不需输入项服务
                itemView.findViewById(R.id.ddstate_no_needaddinfo).setVisibility(View.VISIBLE);
                final CheckBox box = (CheckBox) itemView.findViewById(R.id.ddstate_noinfo_complete);
                box.setText(item.pidTitle);

                // Finished plain rows are checked, greyed and locked before the listener is
                // attached, so this initial check does not select them.
                if (item.isResultFinish == 1) { // 完T结果
                    box.setChecked(true);
                    box.setTextColor(getResources().getColor(R.color.grey));
                    box.setEnabled(false);
                    item.flagSet = true;
                }
                // Ticking or unticking a plain row adds it to or removes it from selectedItems.
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked == true) {
                            item.flagSet = true;
                            setItemSelected(position, item, true);
                        } else {
                            item.flagSet = false;
                            setItemSelected(position, item, false);
                        }
                    }
                });

            }
        }

        // 多数量的
        private void bindMultiItem(final View itemView, final int position) {
            // Binds a multi-quantity row: a header for title rows, otherwise a checkbox labelled
            // with pidTitle plus quantity text.
            final OrderInfo.OrderItem item = ddItems.get(position);
            if (item == null)
                return;

            // Title rows show only the section name and take no input.
            if (item.isTitle == 1) {
                itemView.findViewById(R.id.ddstate_is_title).setVisibility(View.VISIBLE);

                TextView tv = (TextView) itemView.findViewById(R.id.ddstate_section_name);
                tv.setText(item.pidTitle);
                return;
            }

            itemView.findViewById(R.id.ddstate_multi_update_ll).setVisibility(View.VISIBLE);

            final CheckBox box = (CheckBox) itemView.findViewById(R.id.ddstate_multi_complete);
            box.setText(item.pidTitle);
            // Finished rows are checked, greyed and locked before the listener is attached, as in
            // the plain rows.
            if (item.isResultFinish == 1) { // 完T结果
                box.setChecked(true);
                box.setTextColor(getResources().getColor(R.color.grey));
                box.setEnabled(false);
                item.flagSet = true;
            }
            // Ticking or unticking adds the row to or removes it from selectedItems.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        item.flagSet = true;
                        setItemSelected(position, item, true);
                    } else {
                        item.flagSet = false;
                        setItemSelected(position, item, false);
                    }
                }
            });
            // A row already flagged is re-checked and re-selected on every bind; finished rows
            // were just flagged above, so they are put into selectedItems here too.
            if (item.flagSet == true) {
                box.setChecked(true);
                setItemSelected(position, item, true);
            }

            TextView buyQtyTV = (TextView) itemView.findViewById(R.id.buy_qty_tv);
            buyQtyTV.setText(String.format("", item.buyQty, item.unitName));

            final TextView finishQtyTV = (TextView) itemView.findViewById(R.id.finish_qty_tv);
            // The success and fail input sections are always hidden for these rows.
            itemView.findViewById(R.id.multi_success_ll).setVisibility(View.GONE);
            itemView.findViewById(R.id.multi_fail_ll).setVisibility(View.GONE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given one and picks the binder by isMultiQty.
            OrderInfo.OrderItem item = ddItems.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.seller_dd_detail_state_listitem, null);
            }

            if (item.isMultiQty == 1) { // 多数量的
                bindMultiItem(convertView, position);
            } else { // 普通勾选的
                bindInputItem(convertView, position);
            }

            return convertView;
        }
    }

}
