/*
 * Shows a dialog with a tip, two contact labels built from the given numbers, and OK and cancel
 * buttons. Long-pressing either label copies its text to the clipboard and shows a toast. Each
 * button setter stores its text and applies it if the button exists, and createView reapplies the
 * stored values; each button dismisses first, then calls the optional callback.
 */
package com.telralor.game.ui.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;

public class ServiceContactPopup extends BaseDialog implements View.OnLongClickListener {

    public interface ContactCallback {
        void onConfirm();

        void onCancel();
    }

    private ContactCallback callback;
    private String tip ;
    private TextView wechatText;
    private TextView qqText;
    private String wechatNumber;
    private String qqNumber;
    private Button okButton;
    private Button cancelButton;
    private String okText;
    private String cancelText;
    /**
     * Kept for the clipboard service and the toast in copyToClipboard.
     */
    private Context context;

    public ServiceContactPopup(Context context, String tip, String qqNumber, String wechatNumber,ContactCallback callback) {
        super(context);
        this.qqNumber = qqNumber;
        this.wechatNumber = wechatNumber;
        this.callback = callback;
        this.tip = tip;
        this.context = context;
    }

    public void setOkText(String text) {
        this.okText = text;
        setButtonText(this.okButton, this.okText);
    }

    public void setCancelText(String text) {
        this.cancelText = text;
        setButtonText(this.cancelButton, this.cancelText);
    }

    /**
     * Leaves the layout's label when the button is not created yet or the text is null or empty.
     */
    private void setButtonText(Button btn, String text) {
        if (btn == null || text == null || text.length() <= 0) {
            return;
        }

        btn.setText(text);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View result = inflater.inflate(R.layout.confirm_mm_popwnd, null, false);
        TextView confirmTip = (TextView) result.findViewById(R.id.confirm_tip);
        this.wechatText = (TextView) result.findViewById(R.id.tv_weiXinKeFu);
        this.qqText = (TextView) result.findViewById(R.id.tv_QQKeFu);
        this.wechatText.setOnLongClickListener(this);
        this.qqText.setOnLongClickListener(this);
        confirmTip.setText(this.tip);
        // Each label holds a fixed prefix before its number; a null number is shown as the text
        // null.
        this.wechatText.setText("客服微信:" + this.wechatNumber);
        this.qqText.setText("客服QQ:" + this.qqNumber);
        this.okButton = (Button) result.findViewById(R.id.confirm_ok);
        this.cancelButton = (Button) result.findViewById(R.id.confirm_cancel);

        setButtonText(this.okButton, this.okText);
        setButtonText(this.cancelButton, this.cancelText);
        this.okButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismissal runs before the callback, so the dialog is already closing when
                // onConfirm or onCancel runs.
                ServiceContactPopup.this.dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        this.cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ServiceContactPopup.this.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return result;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.tv_QQKeFu:
                copyToClipboard(this.qqText.getText().toString());
                break;
            case R.id.tv_weiXinKeFu:
                copyToClipboard(this.wechatText.getText().toString());
                break;
        }
        return true;
    }

    /**
     * Replaces the clipboard content with plain text through ClipboardManager.setText, then
     * confirms with a toast.
     */
    private void copyToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        ToastUtils.showToast(this.context, "已复制到剪切板");
    }
}
