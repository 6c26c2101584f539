/*
 * Lets the user enter a login code for an order exception and post it to the server. setData must
 * run before the view is built: initViews reads userInfo to fill two labels, and submitLoginCode
 * sends exceptionId. Tapping the send button checks that the input is not empty, then submits it.
 * When the callback's isException flag is true, the hosting activity is finished and the order
 * list opens on its delivery tab; otherwise the server's error message is shown as a toast.
 */
package com.telralor.game.ui.main.mypaodan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.bean.PaoDanDetailOrderInfo;
import com.telralor.game.ui.main.LoadingDialog;

import org.json.JSONObject;

public class LoginVecodeAbnoramlFragment extends FragmentRoot {

    /**
     * Set in createContentView. initViews looks up all its widgets through it, so it must be
     * assigned first.
     */
    private View rootView;


    private PaoDanDetailOrderInfo orderInfo;
    private String exceptionId;
    /**
     * Supplies the exception text and start time for the labels. When it is null, both labels keep
     * whatever the layout gives them.
     */
    private SortedParamMap userInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_vecode_abnoraml, container, false);
        // A new non-cancelable dialog is shown each time the view is created.
        showLoadingDialog();
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView tv_choose = (TextView) rootView.findViewById(R.id.tv_choose);
        TextView tv_exprice_time = (TextView) rootView.findViewById(R.id.tv_exprice_time);
        if (userInfo != null) {
            // A missing key falls back to an empty string, so that label shows blank.
            String start_time = userInfo.getOrDefault("start_time", "");
            String exception = userInfo.getOrDefault("exception", "");
            tv_choose.setText(exception);
            tv_exprice_time.setText(start_time);
        }
        final EditText vcodeInput = (EditText) rootView.findViewById(R.id.et_gameVcode);
        TextView button = (TextView) rootView.findViewById(R.id.tv_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gameName = vcodeInput.getText().toString();
                // Empty input only shows a toast; no request is sent.
                if (TextUtils.isEmpty(gameName)){
                    ToastUtils.showToast(getActivity(), "");
                }else {
                    submitLoginCode(gameName);
                }

            }
        });

    }

    private void submitLoginCode(String game_vcode){
        // The endpoint is appended to HttpRequest.baseUrl, so a base of "B" gives
        // "B/order_exception/set_login_code".
        String url = String.format("%s/order_exception/set_login_code", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.addParam("exception_id", exceptionId);
        req.addParam("login_code", game_vcode);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return LoginVecodeAbnoramlFragment.this.isActive();
            }
            @Override
            public void onResult(Object result, String outTime, JSONObject jo, boolean isException) {
                // finish() only schedules the activity's teardown. getActivity() still returns
                // that activity, so it can build the intent and show the toast below.
                if (isException) {
                    Activity activity = getActivity();
                    activity.finish();
                    Intent intent = CommonFragmentActivity.createIntent(
                            getActivity(), MyOrderFragment.class.getName());
                    // MyOrderFragment reads this extra through findTabIndex, so TAB_DELIVERY (2)
                    // opens tab index 2.
                    intent.putExtra(MyOrderFragment.pageTypeKey, MyOrderFragment.TAB_DELIVERY);
                    startActivity(intent);
                    ToastUtils.showToast(getActivity(), "");
                } else {
                    // Any other result shows the message that HttpRequest.getErrorMessage builds
                    // from the response and outTime.
                    String msg = HttpRequest.getErrorMessage(jo, outTime, "");
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

        });
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        LoadingDialog ld = new LoadingDialog(getActivity());
        ld.setTitle("");
        ld.show();
        ld.setCancelable(false);
    }

    /**
     * Must be called before the fragment's view is created, because initViews and submitLoginCode
     * read these fields.
     */
    public void setData(PaoDanDetailOrderInfo orderInfo, String exception_id, SortedParamMap userInfo) {
        this.orderInfo = orderInfo;
        this.exceptionId = exception_id;
        this.userInfo = userInfo;
    }
}
