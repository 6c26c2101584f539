/*
 * Shows an order number and a customer-service QQ number, fetched from the order/order_kefu
 * endpoint when the view is created. setOrderNo must be called before the view is created, because
 * initViews copies it into the view once. A long press copies the order number to the clipboard.
 * The add-QQ-group action fetches a group link and opens it with an implicit intent. The next
 * action starts SellerOrderActivity and finishes the host activity.
 */
package com.telralor.game.ui.main.help;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.seller.SellerOrderActivity;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class OneToOneCustomerFragment extends FragmentRoot implements View.OnClickListener, View.OnLongClickListener{

    private View rootView;
    private TextView orderNoView;
    private TextView qqView;
    private String qq;
    private String orderNo;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_one_to_one_customer, container, false);
        rootView = v;
        showTitleBar();
        initViews();
        loadKefu();
        return v;
    }

    private void loadKefu(){
        String url = String.format("%s/order/order_kefu", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        HttpRequest.HttpCallback callback = new HttpRequest.HttpCallback() {
            public void onResult(Object tag, String content, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess){
                    String qq = JsonUtils.getString(jsonObject, "kefu_qq");
                    String wechat = JsonUtils.getString(jsonObject, "kefu_weixin");
                    // The QQ view is updated only when the response carries a non-empty kefu_qq;
                    // otherwise it keeps its layout text.
                    if (!TextUtils.isEmpty(qq)) {
                        qqView.setText(qq);
                    }
                }else {
                    String error = HttpRequest.getErrorMessage(jsonObject, content, "");
                    ToastUtils.showToast(getContext(), error);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        };
        request.executeWithCallback(callback);
    }

    private void initViews() {
        orderNoView = (TextView)rootView.findViewById(R.id.tv_orderNo);
        orderNoView.setOnLongClickListener(this);
        orderNoView.setText(this.orderNo);
        qqView = (TextView) rootView.findViewById(R.id.tv_QQNum);

        TextView addQQ = (TextView)rootView.findViewById(R.id.tv_addQQGroup);
        TextView next = (TextView)rootView.findViewById(R.id.tv_next);
        addQQ.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void showTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        // Configures a back button that finishes the whole host activity, not just this fragment.
        loadingDlg.setLeftButton(R.drawable.common_title_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    @Override
    public void refresh(int nCode) {

    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tv_orderNo) {
            copyToClipboard(orderNoView.getText().toString());
        }
        // Returns true for every long press, so the press is consumed even outside the
        // order-number view.
        return true;
    }

    private void copyToClipboard(String value) {
        // Copies the text currently shown in the view, which is the value passed to setOrderNo.
        ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(value);
        ToastUtils.showToast(getActivity(), "已复制到剪切板");
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addQQGroup:
                joinQqGroup();
                break;
            // The two extras configure SellerOrderActivity. Finishing afterwards removes this
            // screen from the back stack.
            case R.id.tv_next:

                Intent intent = new Intent(getActivity(), SellerOrderActivity.class);
                intent.putExtra("pagetype",1);
                intent.putExtra("Seller_Identify_Key", 1);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }

    private void joinQqGroup() {
        String url = String.format("%s/appqq/get_worker_qq_group", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 0);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            public void onResult(Object tag, String content, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess) {

                    String qqKey = JsonUtils.getString(jsonObject, "qq_group");
                    String msg_title = JsonUtils.getString(jsonObject, "msg_title");
                    String msg_content = JsonUtils.getString(jsonObject, "msg_content");
                    String qq_url = JsonUtils.getString(jsonObject, "qq_url");
                    // Only qq_url is acted on; an empty value means nothing opens.
                    if (!TextUtils.isEmpty(qq_url)){
                        openQqUrl(qq_url);
                    }
                }
                else {
                    String error = HttpRequest.getErrorMessage(jsonObject, content, "");
                    ToastUtils.showToast(getActivity(), error);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    /**
     * Builds an intent with no action and the URL as its data. Returns false if startActivity
     * throws, for example when no installed app can handle the URI.
     */
    public boolean openQqUrl(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("" + url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
