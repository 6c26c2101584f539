/*
 * Posts a typed reason for one order exception to buyer_agree_state with agree set to 1.
 * setExceptionId must be called before submitting, since its value is sent as exception_id;
 * setListener is optional. Creating the view shows a non-cancelable LoadingDialog and wires a
 * remaining-character counter to the reason box. The submit button sends the request, and on
 * success the screen notifies the listener and goes back.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.order.OnCloseListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import org.json.JSONObject;

public class ReportInvalidException extends FragmentRoot {
    View rootView;

    String exceptionId;
    OnCloseListener listener;

    public void setExceptionId(String exceptionId) {
        this.exceptionId = exceptionId;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.report_exception_invalid, null);
        initDialog();
        initView();
        return rootView;
    }

    @Override
    public void refresh(int bindId) {
        initDialog();
    }

    void initDialog() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("");
        dlg.show();
        // Non-cancelable, so the back key does not dismiss it.
        dlg.setCancelable(false);
    }

    private void initView() {

        final TextView inputTip = (TextView) rootView.findViewById(R.id.input_tip);
        final EditText etReason = (EditText) rootView.findViewById(R.id.feeback_info);
        etReason.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is 60 minus the current length, clamped at zero: 45 characters give
                // 15, and 75 give 0 rather than -15. It only drives the hint text.
                int iReason = 60;
                int iHaveInput = etReason.getText().toString().length();
                int iCanInput = iReason - iHaveInput;
                if (iCanInput < 0) {
                    iCanInput = 0;
                }
                String sInputCount = String.format("可以输入%s个字", iCanInput);
                inputTip.setText(sInputCount);
            }
        });

        Button btnOk = (Button) rootView.findViewById(R.id.feedback_btn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReason();
            }
        });
    }

    void submitReason() {
        EditText editText = (EditText) rootView.findViewById(R.id.feeback_info);
        String reason = editText.getText().toString();
        // An empty reason stops here with a toast, and no request is sent. Whitespace-only text
        // still passes.
        if (reason.length() == 0) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        String url = HttpRequest.baseUrl + "/Order_exception/buyer_agree_state";
        HttpRequest request = new HttpRequest(url, 1);
        request.addParam("exception_id", this.exceptionId);
        request.addParam("agree", "1");
        request.addParam("reason", reason);
        request.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return ReportInvalidException.this.isActive();
            }

            @Override
            public void onResult(Object tag, String body, JSONObject jsonObject, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtils.showToast(getActivity(), "已成功拒绝对方请求!");
                    // The listener is optional and is only told when it is non-null and reports
                    // itself active. It receives this class as the closing source.
                    if (listener != null && listener.isActive()) {
                        listener.onClose(ReportInvalidException.class);
                    }
                    // The screen is left only on success. On failure the user stays with the text
                    // kept and sees the message HttpRequest.getErrorMessage builds from the
                    // response.
                    getActivity().onBackPressed();
                    return;
                }

                String errMessage = HttpRequest.getErrorMessage(jsonObject, body, "");
                ToastUtils.showToast(getActivity(), errMessage);
            }

        });
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }
}
