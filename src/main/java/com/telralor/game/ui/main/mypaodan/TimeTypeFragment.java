/*
 * Shows a time-extension exception on an order and lets the buyer agree or refuse it. setData must
 * be called before the view is created, because initViews reads exceptionParams and orderInfo. It
 * displays the original duration, the requested extension and their sum, plus the reason text and
 * one picture that opens in a viewer. Both buttons go through submitAgreement, which posts to
 * order_exception/buyer_agree_state with agree "2" to accept or "1" to refuse. On success it
 * closes the activity and opens MyOrderFragment on its delivery tab.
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
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.net.HttpRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 跑单中心-待办中心-时间异常
 */
public class TimeTypeFragment extends FragmentRoot implements View.OnClickListener{
    private View rootView;
    private PaoDanDetailOrderInfo orderInfo;
    private String exceptionId;
    private SortedParamMap exceptionParams;
    /**
     * Extension parsed from adjust_dd_duration and added to orderInfo.finish for the total; it
     * stays at its previous value, 0 at first, if parsing fails.
     */
    private int addedTime;
    /**
     * Pictures handed to the image viewer; initViews adds the exception's single picture.
     */
    private ArrayList<String> pictures = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_time_type, container, false);
        showLoading();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView tv_extime_time = rootView.findViewById(R.id.tv_extime_time);
        TextView tv_extime_formaltime = rootView.findViewById(R.id.tv_extime_formaltime);
        TextView tv_extime_addtime = rootView.findViewById(R.id.tv_extime_addtime);
        TextView tv_extime_totaltime = rootView.findViewById(R.id.tv_extime_totaltime);
        TextView et_extime_reason = rootView.findViewById(R.id.et_extime_reason);
        ImageView iv_extime_show1 = rootView.findViewById(R.id.iv_extime_show1);
        Button bt_extime_agree = rootView.findViewById(R.id.bt_extime_agree);
        Button bt_extime_refuse = rootView.findViewById(R.id.bt_extime_refuse);
        bt_extime_agree.setOnClickListener(this);
        bt_extime_refuse.setOnClickListener(this);
        if (null != exceptionParams ) {
            String start_time = exceptionParams.getOrDefault("start_time", "");
            // Missing keys become "", so the text fields show blank rather than null.
            String adjust_dd_duration = exceptionParams.getOrDefault("adjust_dd_duration", "");//延期时间
            String exception = exceptionParams.getOrDefault("exception", "");
            String sp_picture = exceptionParams.getOrDefault("sp_picture", "");
            tv_extime_time.setText(start_time);
            // orderInfo is read here, so it must be non-null whenever exceptionParams is.
            tv_extime_formaltime.setText(orderInfo.finish+"");
            tv_extime_addtime.setText(adjust_dd_duration+"");
            try {
                // A non-numeric or empty value throws NumberFormatException, which is caught and
                // leaves addedTime unchanged.
                addedTime = Integer.valueOf(adjust_dd_duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For example, finish 24 and adjust_dd_duration "6" show a total of 30; if "6" were
            // "abc", the total would show 24 on first use.
            tv_extime_totaltime.setText((orderInfo.finish+addedTime)+"");
            et_extime_reason.setText(""+exception);
            ImageLoader2.displayImage(sp_picture, iv_extime_show1, true);
            pictures.add(sp_picture);
            iv_extime_show1.setVisibility(View.VISIBLE);
            iv_extime_show1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the pictures list, starting at index 0.
                    LoadingImageView.showImageList(TimeTypeFragment.this, pictures, 0, false);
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
     * Must run before the view is created, because initViews reads these fields and does not fetch
     * them itself.
     */
    public void setData(PaoDanDetailOrderInfo orderInfo, String exceptionId, SortedParamMap exceptionParams){
        this.orderInfo = orderInfo;
        this.exceptionId = exceptionId;
        this.exceptionParams = exceptionParams;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_extime_agree://同意时间
                // Agree sends "2" and refuse sends "1", both with an empty reason.
                submitAgreement("2", "");
                break;
            case R.id.bt_extime_refuse://拒绝
                submitAgreement("1", "");
                break;
        }
    }

    /**
     * enAgree is passed as the "agree" parameter and reason as "reject_reason" alongside the
     * stored exceptionId.
     */
    private void submitAgreement(final String enAgree, String reason) {

        String url = String.format("%s/order_exception/buyer_agree_state", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("exception_id", exceptionId);
        req.addParam("agree", enAgree);
        req.addParam("reject_reason", reason);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return TimeTypeFragment.this.isActive();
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
}
