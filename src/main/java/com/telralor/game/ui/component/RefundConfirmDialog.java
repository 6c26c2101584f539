/*
 * A refund confirmation dialog that shows a message with OK and Cancel text views, built by
 * BaseDialog through createView. Labels set before inflation are stored and applied when the view
 * is created; labels set afterwards are applied at once. Each choice closes the dialog and then
 * calls the matching listener method.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.BaseDialog;

/**
 * 退款框
 */
public class RefundConfirmDialog extends BaseDialog {

    private String message;
    private String okText;
    private String cancelText;
    private TextView okView;
    private TextView cancelView;

    public interface ConfirmBackListener {
        public void onConfirm();

        public void onCancel();
    }

    private ConfirmBackListener listener;

    public RefundConfirmDialog(Context context, String msg, ConfirmBackListener listener) {
        super(context);
        this.listener = listener;
        this.message = msg;

    }

    public void setOkText(String text) {
        // The stored text is applied again in createView; null or empty text leaves the layout's
        // own label.
        this.okText = text;
        setViewText(okView, this.okText);
    }

    public void setCancelText(String text) {
        this.cancelText = text;
        setViewText(cancelView, this.cancelText);
    }

    private void setViewText(TextView cb, String text) {
        if (cb != null && text != null && text.length() > 0) {
            cb.setText(text);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent; BaseDialog decides where the view is placed.
        View view = inflater.inflate(R.layout.confirm_chare_back_popwnd, null, false);

        TextView tv = (TextView) view.findViewById(R.id.confirm_tip);
        tv.setText(message);

        okView = (TextView) view.findViewById(R.id.confirm_ok);
        cancelView = (TextView) view.findViewById(R.id.confirm_cancel);

        setViewText(okView, okText);
        setViewText(cancelView, cancelText);

        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs after the dialog has closed;
                // a null listener just closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        return view;
    }
}
