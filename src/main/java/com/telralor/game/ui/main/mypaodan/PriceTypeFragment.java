/*
 * Shows a price-difference exception on an order and lets the buyer agree or refuse. setData must
 * be called before the view is created, because initViews reads exceptionParams and sendAgree
 * reads orderInfo; with null exceptionParams the fields stay blank. Agreeing opens payment for the
 * "chajia" amount under the order's number and title. Refusing posts to
 * order_exception/buyer_agree_state. On success it closes the activity and opens MyOrderFragment
 * on its delivery tab; on failure it shows the server's error message.
 */
package com.telralor.game.ui.main.mypaodan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 跑单中心-待办中心-金额异常
 */
public class PriceTypeFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;
    private PaoDanDetailOrderInfo orderInfo;
    private String exceptionId;
    private SortedParamMap exceptionParams;
    /**
     * Pictures handed to the image viewer; initViews adds the exception's single picture.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    /**
     * Raw "chajia" string stored by initViews and read by sendAgree; it stays null until initViews
     * runs with exceptionParams set, and is empty if the key is missing.
     */
    private String priceDiff;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_price_type, container, false);
        showLoading();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView tv_exprice_time = rootView.findViewById(R.id.tv_exprice_time);
        TextView tv_exprice_money = rootView.findViewById(R.id.tv_exprice_money);
        TextView et_exprice_reason = rootView.findViewById(R.id.et_exprice_reason);
        ImageView iv_exprice_show1 = rootView.findViewById(R.id.iv_exprice_show1);
        Button bt_exprice_agree = rootView.findViewById(R.id.bt_exprice_agree);
        Button bt_exprice_refuse = rootView.findViewById(R.id.bt_exprice_refuse);
        bt_exprice_agree.setOnClickListener(this);
        bt_exprice_refuse.setOnClickListener(this);
        if (null != exceptionParams ) {
            // getOrDefault with "" makes a missing key show as blank text instead of null.
            String start_time = exceptionParams.getOrDefault("start_time", "");
            String exception = exceptionParams.getOrDefault("exception", "");
            String sp_picture = exceptionParams.getOrDefault("sp_picture", "");
            priceDiff = exceptionParams.getOrDefault("chajia", "");
            tv_exprice_time.setText(start_time);
            tv_exprice_money.setText(""+priceDiff);
            et_exprice_reason.setText(""+exception);
            ImageLoader2.displayImage(sp_picture, iv_exprice_show1, true);
            pictures.add(sp_picture);
            iv_exprice_show1.setVisibility(View.VISIBLE);
            iv_exprice_show1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the pictures list, starting at index 0.
                    LoadingImageView.showImageList(PriceTypeFragment.this, pictures, 0, false);
                }
            });
        }
    }

    /**
     * Each call builds and shows a new LoadingDialog and makes it non-cancelable only after
     * showing it.
     */
    private void showLoading(){
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void refresh(int reqCode) {
        showLoading();
    }

    /**
     * Must run before the view is created; initViews and sendAgree read these fields and do not
     * fetch them themselves.
     */
    public void setData(PaoDanDetailOrderInfo orderInfo, String exceptionId, SortedParamMap exceptionParams){
        this.orderInfo = orderInfo;
        this.exceptionId = exceptionId;
        this.exceptionParams = exceptionParams;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_exprice_agree://同意差价
                sendAgree();
                break;
            case R.id.bt_exprice_refuse://拒绝
                sendRefuse();
                break;
        }
    }

    /**
     * Sends agree=1 with a fixed reject_reason; 1 is also the value TimeTypeFragment sends for its
     * refuse button.
     */
    private void sendRefuse(){
        String url = String.format("%s/order_exception/buyer_agree_state", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("exception_id",exceptionId);
        req.addParam("agree", "1");
        req.addParam("reject_reason", "等待买家核对");
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return PriceTypeFragment.this.isActive();
            }

            @Override
            public void onResult(Object requestObject, String resultString, JSONObject ret, boolean bSuccess) {
                if (bSuccess) {
                    // On success the current activity is finished, and MyOrderFragment is opened
                    // on TAB_DELIVERY in a new activity.
                    getActivity().finish();
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MyOrderFragment.class.getName());
                    intent.putExtra(MyOrderFragment.pageTypeKey, MyOrderFragment.TAB_DELIVERY);
                    startActivity(intent);
                    ToastUtils.showToast(getActivity(), "");
                } else {
                    // The error text comes from the response, with "" as the fallback.
                    String errmsg = HttpRequest.getErrorMessage(ret, resultString, "");

                    ToastUtils.showToast(getActivity(), errmsg);
                }
            }
        });
    }

    private void sendAgree(){
        // The price difference is run through formatPriceString with false and then parsed as a
        // float; orderInfo must have been set by setData, since its orderno and title are read
        // here.
        float pay_amount = NumberUtils.parseFloat(NumberUtils.formatPriceString(priceDiff, false));
        final PayConstants payConstants = new PayConstants();
        payConstants.orderNo = orderInfo.orderno;
        payConstants.role = PayConstants.defaultRole;
        payConstants.amount = pay_amount;
        payConstants.title = orderInfo.title;
        AppUtils.openPayGoods(getActivity(), this, payConstants, null, true);
    }
}
