/*
 * Shows the worker's maximum and current order counts and submits a request to return part of the
 * order-taking deposit, using a count the user types. createContentView sets the title, looks up
 * the views and then loads the config, so the TextViews exist before the callback writes to them.
 * The submit button, handled in onClick, sends the count and closes the activity on success. A
 * failure on either request shows the server's error message.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

public class RebackSecondOrderFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;
    private TextView maxJieDanText;
    private TextView currentJieDanText;
    private EditText jieDanNumInput;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_second_order,container,false);

        initTitle();
        initViews();
        loadConfig();
        return rootView;
    }

    /**
     *  获取初始化数据
     */
    private void loadConfig() {
        // On success only max_jiedan_count and jiedan_count are displayed, each followed by 单.
        String url = String.format("%s/dd/get_jiedan_config", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return RebackSecondOrderFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String url, JSONObject json, boolean succ) {
                if (succ) {
                    String jieDanCount = JsonUtils.getString(json, "jiedan_count");
                    JsonUtils.getString(json, "jiedan_amount");
                    String maxJieDanCount = JsonUtils.getString(json, "max_jiedan_count");

                    maxJieDanText.setText(maxJieDanCount + "单");
                    currentJieDanText.setText(jieDanCount + "单");

                } else {
                    // getErrorMessage falls back to 未知错误 when the response carries no message.
                    String err = HttpRequest.getErrorMessage(json, url, "未知错误");
                    ToastUtils.showToast(RebackSecondOrderFragment.this.getContext(), err);
                }
            }
        });
    }

    private void initViews() {
        TextView sumbitBtn = (TextView) rootView.findViewById(R.id.tv_openSecondPay);
        // The fragment itself is the click listener, and onClick dispatches by view id.
        sumbitBtn.setOnClickListener(this);

        //最大接单数
        maxJieDanText = (TextView) rootView.findViewById(R.id.tv_maxJieDan);
        //当前接单数
        currentJieDanText = (TextView) rootView.findViewById(R.id.tv_curentJieDan);
        //接单数输入框
        jieDanNumInput = (EditText) rootView.findViewById(R.id.ed_jieDanNum);
    }

    private void initTitle() {
        LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.setTitle("退回接单押金");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    @Override
    public void refresh(int i) {
        this.initTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_openSecondPay:
                // Only emptiness is checked here; the typed text is sent unchanged as
                // return_count.
                String num = jieDanNumInput.getText().toString();
                if (num.length() > 0){
                    applyReturnDeposit(num);
                }else {
                    ToastUtils.showToast(getActivity(), "请输入购买的接单数！");
                }
                break;
            default:
                break;
        }
    }

    //退回开通服务
    private void applyReturnDeposit(final String num) {

        String url = String.format("%s/money/apply_return_jiedan_deposit", HttpRequest.baseUrl);
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("return_count", num);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return RebackSecondOrderFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String url, JSONObject json, boolean succ) {
                if (succ) {
                    // On success the hosting activity is finished, and a toast shows the server's
                    // message, or sucess when there is none.
                    getActivity().finish();
                    String err = HttpRequest.getErrorMessage(json, url, "sucess");
                    ToastUtils.showToast( RebackSecondOrderFragment.this.getContext(), err );
                } else {
                    String err = HttpRequest.getErrorMessage(json, url, "未知错误");
                    ToastUtils.showToast( RebackSecondOrderFragment.this.getContext(), err );
                }
            }
        });
    }
}
