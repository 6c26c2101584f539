/*
 * Lets a seller file an exception on one order, with an optional reason, extra fields and a
 * picture, sent as a multipart upload. The caller sets the order, the exception type, subtype and
 * description, the extra field list and optionally a preset picture path before the view is
 * created, because fillViews reads them at once. fillViews inflates one row per extra field, and
 * bindListeners wires the character counter, submit button and picture buttons. onActivityResult
 * feeds the picked picture back into the preview. submit picks the endpoint from type, validates
 * the input, collects the rows in order and hands everything to FileUploader.
 */
package com.telralor.game.ui.user.order.order_exception;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.ui.external.ExternalInfoModel;
import com.telralor.game.ui.user.order.OrderInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 *   卖方订单异常处理
 */
@SuppressLint("ValidFragment")
public class SellerOrderExceptionHandler extends FragmentRoot {

    OrderInfo order;
    /**
     * Only 8 and 9 have an upload endpoint. Type 9 also hides the reason box, so no reason is sent
     * for it.
     */
    int type;
    int subtype;
    String description;
    ArrayList<ExternalInfoModel.ExternalInfoItem> externalInfos;

    private int reservedCode;
    private int pendingFlags;
    /**
     * A preset picture path. When non-empty it hides the picture picker and is uploaded instead of
     * the preview's image.
     */
    private String picUri;

    View rootView;

    ImageView addPicButton;
    ImageView delPicButton;
    LoadingImageView picView;

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public void setExternalInfos(ArrayList<ExternalInfoModel.ExternalInfoItem> externalInfos) {
        this.externalInfos = externalInfos;
    }

    public void setExceptionInfo(int type, int subtype, String description) {
        this.type = type;
        this.subtype = subtype;
        this.description = description;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_exception_upload_pic, container, false);
        initDialog();
        fillViews();
        bindListeners();
        return rootView;
    }

    void fillViews() {
        TextView orderNoTextView = (TextView) rootView.findViewById(R.id.order_no);
        orderNoTextView.setText(this.order.orderNo);

        TextView exceptionTextView = (TextView) rootView.findViewById(R.id.order_exception);
        exceptionTextView.setText(description);

        // Rows are added in list order and become children 0 to n-1 of external_info_ll.
        // collectExternalInfo relies on this when it reads them back by index.
        if (null != externalInfos && externalInfos.size() > 0) {
            LinearLayout externalInfoLinearLayout = (LinearLayout) rootView.findViewById(R.id.external_info_ll);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < externalInfos.size(); i++) {
                ExternalInfoModel.ExternalInfoItem item = externalInfos.get(i);

                View view = inflater.inflate(R.layout.dd_buy_external_info, null);
                TextView key = (TextView) view.findViewById(R.id.key);
                SuperAutoComplete value = (SuperAutoComplete) view.findViewById(R.id.value);
                key.setText(item.label);
                // Only the type string int switches the value field to numeric input; other types
                // keep the default.
                if (item.type.equals("int")) {
                    value.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }
                value.setHint(item.hint);
                externalInfoLinearLayout.addView(view);
            }
        }

        addPicButton = (ImageView) rootView.findViewById(R.id.pic_add);
        delPicButton = (ImageView) rootView.findViewById(R.id.pic_del);
        picView = (LoadingImageView) rootView.findViewById(R.id.pic_view);

        addPicButton.setVisibility(View.VISIBLE);
        if (type == 9) {
            EditText edtInputReason = (EditText) rootView.findViewById(R.id.reason_detail);
            TextView inputTip = (TextView) rootView.findViewById(R.id.input_tip);
            edtInputReason.setVisibility(View.GONE);
            inputTip.setVisibility(View.GONE);
        }

        // With a preset picture the whole picker area and the add button are hidden, so the user
        // cannot pick another one.
        if (this.picUri != null && this.picUri.length() > 0) {
            rootView.findViewById(R.id.pic_container).setVisibility(View.GONE);
            addPicButton.setVisibility(View.GONE);
        } else {
            addPicButton.setVisibility(View.VISIBLE);
        }

        // Both start hidden on either branch above; they only appear once a picture is picked.
        delPicButton.setVisibility(View.GONE);
        picView.setVisibility(View.GONE);
    }

    private void bindListeners() {
        final EditText edtInputReason = (EditText) rootView.findViewById(R.id.reason_detail);
        final TextView inputTip = (TextView) rootView.findViewById(R.id.input_tip);
        edtInputReason.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same countdown with 140 as the limit: 20 characters leave 120, and 150 leave
                // 0.
                int totalReason = 140;
                int iHaveInput = edtInputReason.getText().toString().length();
                int iCanInput = totalReason - iHaveInput;
                if (iCanInput < 0) {
                    iCanInput = 0;
                }
                String sInputCount = String.format("可以输入%s个字", iCanInput);
                inputTip.setText(sInputCount);
            }
        });
        Button btnOK = (Button) rootView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        this.addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicPicker();
            }
        });

        this.delPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPicDeleted();
            }
        });

    }

    /**
     * Pairs each item with the child view at the same index and reads its value text. It adds
     * nothing when the list is null or empty, and it expects exactly one row per item in the
     * container.
     */
    private void collectExternalInfo(ViewGroup container, ArrayList<ExternalInfoModel.ExternalInfoItem> externGameInfos, NamePairsList pairList) {
        int iCount = 0;
        if (null != externGameInfos) {
            iCount = externGameInfos.size();
        }

        if (iCount == 0) {
            return;
        }

        for (int i = 0; i < iCount; i++) {
            ExternalInfoModel.ExternalInfoItem item = externGameInfos.get(i);
            View view = container.getChildAt(i);
            TextView edt = (TextView) view.findViewById(R.id.value);
            String value = edt.getText().toString();

            // Values are added even when empty; submit checks required fields afterwards.
            pairList.addPair(item.key, value);
        }
    }

    private void openPicPicker() {
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());

        // The picker is asked for at most one picture, whose path comes back under SelectPicKey.
        int iMaxCount = 1;
        intent.putExtra("SelectPicLimitKey", iMaxCount);
        startActivityForResult(intent, 0x114d);
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code used in openPicPicker is handled, and only a RESULT_OK answer. A
        // canceled pick changes nothing.
        if (requestCode == 0x114d) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("SelectPicKey");
                onPicSelected(path);
            }
            return;
        }

    }

    private void onPicSelected(String path) {
        // A null or empty path is ignored, so the preview state is left as it was.
        if (path == null || path.length() == 0)
            return;

        showPicState(true);
        picView.loadImage(path, false);

    }

    private void onPicDeleted() {
        // Only hides the preview and shows the add button again. The submit check on the picture
        // applies only while the preview is visible.
        showPicState(false);
    }

    /**
     * Keeps the add button and the delete button with preview on opposite sides: one side visible,
     * the other gone.
     */
    private void showPicState(boolean hasPic) {
        if (hasPic) {
            addPicButton.setVisibility(View.GONE);
            delPicButton.setVisibility(View.VISIBLE);
            picView.setVisibility(View.VISIBLE);
        } else {
            addPicButton.setVisibility(View.VISIBLE);
            delPicButton.setVisibility(View.GONE);
            picView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(int bindId) {
        initDialog();
    }

    void initDialog() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.show();
        dlg.setTitle("");
        dlg.setCancelable(false);
    }

    /**
     * Returns an empty string for any type other than 8 or 9. submit treats that as an unsupported
     * type and stops with a toast.
     */
    String getUploadUrl() {
        String url = HttpRequest.baseUrl + "/Order_exception/";
        if (type == 8) {
            url += "add_dd_time";
        } else if (type == 9) {
            url += "add_chajia";
        } else {
            return "";
        }
        return url;
    }

    void submit() {
        String url = getUploadUrl();
        if (url.length() == 0) {
            ToastUtils.showToast(getActivity(), "");
            return;
        }

        String reason = "";
        EditText edtInputReason = (EditText) rootView.findViewById(R.id.reason_detail);
        // The reason is only required while its box is visible, which is not the case for type 9.
        // An empty reason then stops with a toast.
        if (edtInputReason.getVisibility() == View.VISIBLE) {
            reason = edtInputReason.getText().toString();
            if (reason.length() == 0) {
                ToastUtils.showToast(getActivity(), "");
                return;
            }
        }

        // The preset path wins; the preview's uri is used only when no preset path was given.
        String filePath = this.picUri;
        if (filePath == null || filePath.length() == 0) {
            filePath = this.picView.getUri();
        }

        if (this.picView.getVisibility() == View.VISIBLE && filePath.length() == 0) {
            ToastUtils.showToast(getActivity(), "请上传一张图片!");
            return;
        }

        Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
        // Disabled for the rest of the attempt. Every later early return and a failed upload turn
        // it back on.
        btnOk.setEnabled(false);
        LinearLayout externTipContainer = (LinearLayout) rootView.findViewById(R.id.external_info_ll);
        NamePairsList externParams = new NamePairsList();
        collectExternalInfo(externTipContainer, externalInfos, externParams);

        FileUploader uploader = new FileUploader();
        uploader.setUploadUrl(url);
        uploader.setCheckLogin(true);
        // 300 * 1024 = 307200, passed to the uploader as its size limit.
        int maxLenght = 300 * 1024;
        uploader.setMaxSize(maxLenght);

        uploader.addParam("orderno", this.order.orderNo);
        uploader.addParam("type", "" + this.type);
        uploader.addParam("subtype", "" + this.subtype);
        if (reason.length() > 0) {
            uploader.addParam("reason", reason);
        }
        // externParams was built in the same order as externalInfos, so index i names the same
        // field in both lists. An empty value on a required field stops with a toast naming the
        // field, and the upload is not started for that attempt.
        int iCount = externParams.size();
        for (int i = 0; i < iCount; i++) {
            NameValuePair nameValuePair = externParams.get(i);
            String name = nameValuePair.getName();
            String value = nameValuePair.getValue();
            if (value.equals("")) {
                ExternalInfoModel.ExternalInfoItem item = externalInfos.get(i);
                if (item.required) {
                    String sErrMessage = String.format("%s", name);
                    ToastUtils.showToast(getActivity(), sErrMessage);
                    btnOk.setEnabled(true);
                    return;
                }
            }

            uploader.addParam(name, value);
        }

        uploader.addFile(filePath);

        uploader.startWithCallback(new FileUploader.UploadCallback() {
            @Override
            public boolean isActive() {
                return SellerOrderExceptionHandler.this.isActive();
            }

            @Override
            public void onResult(Object res, boolean isSuccess, String resultDes) {
                // Transport success alone is not enough: the response body must also pass
                // HttpRequest.isSuccess before the attempt counts as successful.
                if (isSuccess) {
                    isSuccess = HttpRequest.isSuccess(resultDes);
                }

                // On success the server's message is shown and the screen closes. On failure the
                // message is shown and the button is re-enabled for another try.
                if (isSuccess) {
                    String errMessage = HttpRequest.getErrorMessage(null, resultDes, "");
                    ToastUtils.showToast(getActivity(), errMessage);
                    getActivity().onBackPressed();
                } else {
                    String errMessage = HttpRequest.getErrorMessage(null, resultDes, "");
                    ToastUtils.showToast(getActivity(), errMessage);
                    Button btnOk = (Button) rootView.findViewById(R.id.btn_ok);
                    btnOk.setEnabled(true);
                }
            }
        });
        uploader.start();
    }

    public void setPicUri(String arg) {
        this.picUri = arg;
    }

    private void noOp() {
    }
}
