/*
 * Refund application form for an order, used by the buyer or the seller depending on role.
 * Creating the view wires the inputs and requests the refund reason groups for the order's sale
 * type. The user picks a group in SelectRefundReasonFrag, which receives this fragment and both
 * group lists; after setSelectedGroupId, a refresh lets selectGroup find the matching map and
 * update the form. submitRefund validates the contact fields and posts to the buyer or seller
 * endpoint with parameters from fillRequestParams, then reports success to the listener and leaves
 * the screen.
 */
package com.telralor.game.ui.user.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.ExpandController;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.order.OrderInfo;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.util.StringCrypto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 申请订单退款
public class ApplyRefundFgt extends FragmentRoot {
    /**
     * Order being refunded; its saleType selects the groups and its orderNo goes into the request.
     */
    OrderInfo order;
    int role;  // 1-买家，其他-卖家
    /**
     * Optional; it is told only about a successful submission.
     */
    RefundResultListener refundListener;

    View rootView;
    ExpandController compensateCtrl;

    /**
     * Id of the chosen group; while empty, refresh does not try to select anything.
     */
    String selectedGroupId = "";
    /**
     * Map matching selectedGroupId, or null until a match is found; submitRefund refuses to
     * continue while it is null.
     */
    SortedParamMap selectedGroup = null;
    /**
     * Set to 1 when the compensation section is expanded at submit time, otherwise 0, and sent as
     * require_indemnity.
     */
    int indemnity = 0;
    /**
     * One map per item of the server's items array, holding all of that item's fields; selectGroup
     * searches it and the reason picker receives it.
     */
    ArrayList<SortedParamMap> groups = new ArrayList<SortedParamMap>();

    // 退款原因的分组
    private ArrayList<RefundGroupItem> groupItems = new ArrayList<RefundGroupItem>();

    /**
     * Must be called before the view is created, because loading and submitting read order and
     * role.
     */
    public void setContext(RefundResultListener listener, OrderInfo order, int role) {
        this.refundListener = listener;
        this.order = order;
        this.role = role;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_apply_refund_fgt, container, false);
        showWaitDialog();
        initViews();
        loadRefundGroups();
        return rootView;
    }


    /**
     * Re-applies the stored group choice, so a refresh after the picker has set selectedGroupId
     * updates the reason, compensation and percentage views.
     */
    @Override
    public void refresh(int nEvent) {
        showWaitDialog();
        if (this.selectedGroupId.length() > 0) {
            selectGroup(selectedGroupId);
        }
    }

    /**
     * Each call builds and shows a new dialog that cannot be cancelled; the title branch depends
     * on whether role is 1.
     */
    void showWaitDialog() {
        LoadingDialog waitDlg = new LoadingDialog(getActivity());
        waitDlg.show();
        if (role == 1) {
            waitDlg.setTitle("");
        } else {
            waitDlg.setTitle("");
        }
        waitDlg.setCancelable(false);
    }

    /**
     * Requests the groups for this sale type and side (is_buyer is 1 for role 1, otherwise 0). If
     * the request fails the list stays empty, and the reason picker will not open.
     */
    private void loadRefundGroups() {
        this.groups.clear();

        String url = HttpRequest.baseUrl + "/refund/get_refund_group";
        HttpRequest req = new HttpRequest(url, 0);
        req.addParam("sale_type", "" + order.saleType);
        req.addParam("is_buyer", (role == 1) ? "1" : "0");
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bRet) {
                // A failed request is silent; groups stays as it was cleared above.
                if (!bRet) {
                    return ;
                }

                try {
                    // A JSONException from a missing or mistyped items array is only printed, and
                    // any items already added stay in the lists.
                    JSONArray items = (JSONArray) json.get("items");
                    int count = items.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject item = (JSONObject) items.get(i);
                        RefundGroupItem refundItem = new RefundGroupItem();
                        refundItem.groupId = JsonUtils.getString(item, "rf_group_id");
                        groupItems.add(refundItem);

                        SortedParamMap temp = new SortedParamMap();
                        // The whole item is copied so later lookups by key (group_id, type,
                        // require_indemnity, group) read the server's fields directly.
                        temp.putAll(item);
                        groups.add(temp);
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isValid() {
                return ApplyRefundFgt.this.isActive();
            }
        });

    }
    public void setSelectedGroupId(String tag) {
        this.selectedGroupId = tag;
    }

    /**
     * Linear search for the first map whose group_id equals groupId. For example, groups with ids
     * "3" and "5" and groupId "5" select the second map and refresh the UI. With no match,
     * selectedGroup stays null and the views are not touched.
     */
    void selectGroup(String groupId) {
        int cnt = this.groups.size();
        this.selectedGroup = null;
        for (int i = 0; i < cnt; ++i) {
            SortedParamMap map = this.groups.get(i);
            String sId = map.getOrDefault("group_id", "");
            if (sId.equals(groupId)) {
                this.selectedGroup = map;
                updateGroupUi();
                break;
            }
        }
    }

    private void initViews() {
        View refundGroupView = rootView.findViewById(R.id.select_reason_ll);
        refundGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker only opens once the groups request has filled the list.
                if (groups.size() > 0) {
                    SelectRefundReasonFrag frg = new SelectRefundReasonFrag();
                    frg.setData(ApplyRefundFgt.this, groups);
                    frg.setGroups(ApplyRefundFgt.this, groupItems);
                    FragmentNavigator.showFragment(ApplyRefundFgt.this, frg, 0, false);
                }
            }
        });

        final EditText refundReasonInput = (EditText) rootView.findViewById(R.id.refund_reason_info);
        final TextView inputTip = (TextView) rootView.findViewById(R.id.input_tip);
        refundReasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remaining characters out of 60, clamped at 0: a 45-character reason shows 15,
                // and a 70-character one shows 0.
                int availHouzui = 60 - refundReasonInput.getText().toString().length();
                if (availHouzui < 0) {
                    availHouzui = 0;
                }
                String sTip;
                sTip = String.format("可以输入%s个字", availHouzui);
                inputTip.setText(sTip);
            }
        });

        // Compensation starts collapsed, and both it and the percentage row stay hidden until a
        // selected group asks for them.
        compensateCtrl = new ExpandController();
        compensateCtrl.bindViews(rootView, R.id.compensate_ctrl_ll, 0);
        compensateCtrl.setExpanded(false);

        View v = rootView.findViewById(R.id.compensate_ctrl_ll);
        v.setVisibility(View.GONE);
        v = rootView.findViewById(R.id.dd_percent_ll);
        v.setVisibility(View.GONE);


        Button refundBtn = (Button) rootView.findViewById(R.id.refund_btn);
        refundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRefund();
            }
        });

        TextView tvPhone = (TextView) this.rootView.findViewById(R.id.phone);
        // Prefills the phone field from the logged-in user's info.
        tvPhone.setText(GameApp.getLoginManager(getActivity()).getUserInfo().phone);
    }

    /**
     * Shows the compensation row only when require_indemnity is "1" and the percentage row only
     * when type is "1", then displays the group name.
     */
    private void updateGroupUi() {
        if (null == this.selectedGroup) {
            return;
        }

        // 需要赔偿
        boolean indemnity = this.selectedGroup.getOrDefault("require_indemnity", "0").equals("1");
        this.rootView.findViewById(R.id.compensate_ctrl_ll).setVisibility(indemnity ? View.VISIBLE : View.GONE);

        String groupType = this.selectedGroup.getOrDefault("type", "");
        if (groupType.equals("1")) {
            View v = rootView.findViewById(R.id.dd_percent_ll);
            v.setVisibility(View.VISIBLE);
        } else {
            View v = rootView.findViewById(R.id.dd_percent_ll);
            v.setVisibility(View.GONE);
        }

        TextView tvReason = (TextView) this.rootView.findViewById(R.id.selected_reason_group);
        tvReason.setText(this.selectedGroup.getOrDefault("group", ""));

    }

    void submitRefund() {
        if (null == this.selectedGroup) {
            ToastUtils.showToast(getActivity(), "没有选择原因分类");
            return;
        }

        // Compensation is requested exactly when the user left the section expanded.
        this.indemnity = this.compensateCtrl.isExpanded() ? 1 : 0;

        // 联系方式: 手机号和QQ
        EditText phone = (EditText) this.rootView.findViewById(R.id.phone);
        String sPhone = phone.getText().toString();
        String sQQ = ((EditText) this.rootView.findViewById(R.id.qq)).getText().toString();
        String sWeixin = ((EditText) this.rootView.findViewById(R.id.weixin)).getText().toString();
        // The phone must have at least 11 characters and the QQ at least 4; the WeChat field is
        // not checked.
        if (sPhone.length() < 11 || sQQ.length() < 4) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        String groupType = this.selectedGroup.getOrDefault("type", "");
        // For type "1" the percentage must be non-empty and not above 100: "120" is rejected,
        // while "30" passes.
        if (groupType.equals("1")) {
            TextView tvDDSafe = (TextView) rootView.findViewById(R.id.dd_percent);
            String sDDSafe = tvDDSafe.getText().toString();
            if (sDDSafe.length() == 0 || NumberUtils.parseInt(sDDSafe) > 100) {
                ToastUtils.showToast(getActivity(), "");
                return;
            }
        }

        showLoading(true, false);
        // Role 1 posts to the buyer endpoint and every other role to the seller one; both are
        // filled by the same helper.
        HttpRequest req = role == 1 ? buildBuyerRequest() : buildSellerRequest();

        req.submit(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String url, JSONObject json, boolean bRet) {
                showLoading(false, false);
                if (bRet && refundListener != null) {
                    refundListener.onResult(true);
                }
                // The form closes after every response, while the listener is only called on
                // success.
                getActivity().onBackPressed();
            }

            @Override
            public boolean isValid() {
                return ApplyRefundFgt.this.isActive();
            }
        });
    }

    HttpRequest buildBuyerRequest() {
        String url = HttpRequest.baseUrl + "/refund/buyer_apply_refund";
        HttpRequest request = new HttpRequest(url, 1);

        fillRequestParams(request);

        return request;
    }

    HttpRequest buildSellerRequest() {
        String url = HttpRequest.baseUrl + "/refund/seller_apply_refund";
        HttpRequest request = new HttpRequest(url, 1);

        fillRequestParams(request);

        return request;
    }

    /**
     * Adds type, dd_percent for type "1", the group name, order number, reason, require_indemnity
     * and the three contact fields. The contact values are passed through StringCrypto.encrypt and
     * sent under buyer_ or seller_ names according to role. It reads indemnity, so submitRefund
     * must set that first.
     */
    private void fillRequestParams(HttpRequest request) {
        // 退款类型
        String groupType = this.selectedGroup.getOrDefault("type", "");
        request.addParam("type", groupType);
        if (groupType.equals("1")) {
            TextView tvDDSafe = (TextView) rootView.findViewById(R.id.dd_percent);
            String sDDSafe = tvDDSafe.getText().toString();
            request.addParam("dd_percent", sDDSafe);
        }

        // 原因分组
        request.addParam("group", this.selectedGroup.getOrDefault("group", ""));

        // 订单号
        request.addParam("orderno", order.orderNo);

        // 原因
        EditText reasonInput = (EditText) this.rootView.findViewById(R.id.refund_reason_info);
        String sReason = reasonInput.getText().toString();
        request.addParam("reason", sReason);

        // 是否需要赔偿
        request.addParam("require_indemnity", "" + this.indemnity);

        // 联系方式
        EditText etPhone = (EditText) this.rootView.findViewById(R.id.phone);
        String sPhone = etPhone.getText().toString();
        String sQQ = ((EditText) this.rootView.findViewById(R.id.qq)).getText().toString();
        String sWeixin = ((EditText) this.rootView.findViewById(R.id.weixin)).getText().toString();
        sPhone = StringCrypto.encrypt(sPhone);
        sQQ = StringCrypto.encrypt(sQQ);
        sWeixin = StringCrypto.encrypt(sWeixin);

        if (this.role == 1) {   // 买家
            request.addParam("buyer_phone", sPhone);
            request.addParam("buyer_qq", sQQ);
            request.addParam("buyer_weixin", sWeixin);
        } else {
            // 卖家
            request.addParam("seller_phone", sPhone);
            request.addParam("seller_qq", sQQ);
            request.addParam("seller_weixin", sWeixin);
        }
    }

    /**
     * Keeps the rf_group_id of each loaded group; the list is handed to the picker through
     * setGroups.
     */
    class RefundGroupItem {
        private String groupId = "";
    }

    /**
     * Set through setContext; the fragment calls it with true after a successful submission.
     */
    public interface RefundResultListener {
        void onResult(boolean bRet);
    }
}
