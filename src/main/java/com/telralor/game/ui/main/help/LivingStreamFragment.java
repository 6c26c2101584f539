/*
 * Collects a live-stream platform and number for one order and posts them to the order/start_zhibo
 * endpoint. setConfig and setOrder must be called before the view is created and before
 * confirming. fillSavedInputs reads config.store, and submitLive reads order.orderNo. Platform
 * suggestions are the keys of the game source's liveUrls map. The inputs are pre-filled from
 * values saved in the config, with the user's info fields as a fallback.
 */
package com.telralor.game.ui.main.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.order.OrderExtraInfo;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.order.OrderInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class LivingStreamFragment extends FragmentRoot {
    private View rootView;
    private SuperAutoComplete platformInput;
    private EditDelCtrl numberInput;
    private OrderInfo order;
    private OrderExtraInfo.ConfigItem config;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_living_stream, container, false);
        rootView = v;
        showTitleBar();
        initViews();
        fillSavedInputs();
        return v;
    }

    /**
     * Treats null and "" alike; whitespace-only strings count as non-empty here.
     */
    private boolean isEmpty(String value){
        if (value == null || value.length() == 0){
            return true;
        }
        return false;
    }

    /**
     * Each field takes the saved store value first and falls back to the user info. For example,
     * if the store has zhibo_platform "X" but no zhibo_number, the platform input gets "X" and the
     * number input gets userInfo.bankCard. A field left empty after both lookups is not touched.
     */
    private void fillSavedInputs() {
        String platform = config.store == null ? null : config.store.getOrDefault("zhibo_platform", null);
        String number = config.store == null ? null : config.store.getOrDefault("zhibo_number", null);

        UserInfo2 userInfo = GameApp.getLoginManager(null).getUserInfo();

        if (isEmpty(platform)) {
            platform = userInfo.bankName;
        }

        if (isEmpty(number)) {
            number = userInfo.bankCard;
        }

        if (!isEmpty(platform)) {
            platformInput.setText(platform);
        }

        if (!isEmpty(number)) {
            numberInput.setText(number);
        }
    }

    private void initViews() {

        platformInput = (SuperAutoComplete) rootView.findViewById(R.id.et_choosePlatform);
        // Suggestions come from the liveUrls key set, so their order follows that map's iteration
        // order.
        ArrayList<String> Platforms = new ArrayList<String>(GameApp.getGameSource(getContext()).liveUrls.keySet());
        platformInput.setSuggestions(Platforms, null);
        // Removes the key listener from the platform input once its suggestions are set.
        platformInput.clearKeyListener();
        numberInput = (EditDelCtrl)rootView.findViewById(R.id.ed_livingNumber);

        rootView.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String platform = platformInput.getText().toString().trim();
                String number = numberInput.getText().toString().trim();
                // Both trimmed values must be non-empty before anything is sent; otherwise only a
                // toast is shown.
                if (!platform.isEmpty() && !number.isEmpty()){
                    submitLive(platform, number);
                }else {
                    ToastUtils.showToast(getContext(),"");
                }
            }
        });
    }

    /**
     * Sends the order number with both values. The loading indicator shown here is hidden on both
     * the success and the failure branch.
     */
    private void submitLive(String platform, String number) {
        showLoading(true, false);
        String url = String.format("%s/order/start_zhibo", HttpRequest.baseUrl);
        HttpRequest httpRequest = new HttpRequest(url, 1);
        httpRequest.addParam("orderno", this.order.orderNo);
        httpRequest.addParam("zhibo_platform", platform);
        httpRequest.addParam("zhibo_number", number);

        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            public void onResult(Object tag, String content, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtils.showToast(getContext(), "已通知买家直播上号");
                    showLoading(false, false);
                }else {
                    showLoading(false, false);
                    // Gets the toast text from the response JSON or raw content, with "" as the
                    // fallback.
                    String error = HttpRequest.getErrorMessage(jsonObject, content, "");
                    ToastUtils.showToast(getContext(), error);
                }
            }

            @Override
            public boolean isValid() {
                return isActive();
            }
        });
    }

    private void showTitleBar() {
        LoadingDialog loadingDlg = new LoadingDialog(getActivity());
        loadingDlg.setTitle("");
        loadingDlg.show();
        loadingDlg.setCancelable(false);
    }


    @Override
    public void refresh(int nCode) {

    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public void setConfig(OrderExtraInfo.ConfigItem localConfig) {
        this.config = localConfig;
    }
}
