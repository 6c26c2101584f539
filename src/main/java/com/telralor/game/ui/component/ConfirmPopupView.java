/*
 * A confirmation dialog that shows a message with OK and Cancel buttons; BaseDialog builds its
 * content through createView. Button labels can be set before or after the view exists. The
 * setters store the text and apply it at once only if the buttons are already inflated, and
 * createView applies any stored text. Each button closes the dialog and then calls the matching
 * listener method.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.BaseDialog;

public class ConfirmPopupView extends BaseDialog {

    private String message;
    private String okText;
    private String cancelText;
    private Button okButton;
    private Button cancelButton;

    public interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    private ConfirmListener listener;

    public ConfirmPopupView(Context context, String msg, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        this.message = msg;

    }

    public void setOkText(String text) {
        // The stored text is applied again in createView; null or empty text leaves the layout's
        // own label.
        this.okText = text;
        setButtonText(okButton, this.okText);
    }

    public void setCancelText(String text) {
        this.cancelText = text;
        setButtonText(cancelButton, this.cancelText);
    }

    private void setButtonText(Button cb, String text) {
        if (cb != null && text != null && text.length() > 0) {
            cb.setText(text);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflated without a parent; BaseDialog decides where the view is placed.
        View view = inflater.inflate(R.layout.add_group_confirm_popwnd, null, false);

        TextView tv = (TextView) view.findViewById(R.id.confirm_tip);
        tv.setText(message);

        okButton = (Button) view.findViewById(R.id.confirm_ok);
        cancelButton = (Button) view.findViewById(R.id.confirm_cancel);

        setButtonText(okButton, okText);
        setButtonText(cancelButton, cancelText);

        okButton.setOnClickListener(new View.OnClickListener() {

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
        cancelButton.setOnClickListener(new View.OnClickListener() {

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
