/*
 * Collects four profile fields (seller, real name, ID number and QQ), posts them as one JSON
 * string to the worker-info endpoint, and on success moves on to the game selection screen for
 * authentication. The submit button is disabled and a loading overlay shown while the request
 * runs. The callback restores both whatever the outcome.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.game_auth.SelectGameForAuthFrag;
import com.telralor.game.util.JsonUtils;

import org.json.JSONObject;

/**
 * 申请成为打手: 填写打手资料, 提交后去认证游戏
 */
public class DDCompleteInfoFragment extends FragmentRoot {
    private View rootView;
    private EditText sellerInput;
    private EditText realNameInput;
    private EditText idNumberInput;
    private EditText qqInput;
    private Button submitButton;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dd_complete_info, container, false);
        showTitle();

        sellerInput = (EditText) rootView.findViewById(R.id.dd_seller);
        realNameInput = (EditText) rootView.findViewById(R.id.dd_real_name);
        idNumberInput = (EditText) rootView.findViewById(R.id.dd_idcard);
        qqInput = (EditText) rootView.findViewById(R.id.dd_qq);
        submitButton = (Button) rootView.findViewById(R.id.dd_submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }

    private void showTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("填写打手资料");
        title.show();
    }

    @Override
    public void refresh(int mode) {
        showTitle();
    }

    private void submit() {
        // Values are trimmed but not checked here, so empty fields are sent as empty strings.
        NamePairsList info = new NamePairsList();
        info.addPair("seller", sellerInput.getText().toString().trim());
        info.addPair("real_name", realNameInput.getText().toString().trim());
        info.addPair("idcard", idNumberInput.getText().toString().trim());
        info.addPair("qq", qqInput.getText().toString().trim());

        // Disabling the button stops a second tap from sending a duplicate request while this one
        // is pending.
        submitButton.setEnabled(false);
        showLoading(true, false);
        HttpRequest request = new HttpRequest(HttpRequest.baseUrl + "/Worker/complete_worker_info", 1);
        // The pairs go as a single json_data parameter rather than as separate form fields.
        request.addParam("json_data", JsonUtils.toJson2(info));
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return isActive();
            }

            @Override
            public void onResult(Object sender, String body, JSONObject json, boolean ok) {
                showLoading(false, false);
                submitButton.setEnabled(true);
                // The server's message is preferred; the fallback text depends on the outcome.
                ToastUtils.showToast(getActivity(), HttpRequest.getErrorMessage(json, body, ok ? "资料已提交" : "提交失败"));
                if (ok) {
                    // 资料提交后认证游戏
                    CommonFragmentActivity.startFragment(getActivity(), SelectGameForAuthFrag.class.getName());
                    // Finishing takes this form off the back path, so going back from the auth
                    // screen does not return to it.
                    getActivity().finish();
                }
            }
        });
    }
}
