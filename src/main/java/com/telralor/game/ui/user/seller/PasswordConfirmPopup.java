/*
 * Shows a full-screen password dialog whose confirm button checks the input through a listener and
 * limits wrong tries. open sets the cache key and the try limit. The remaining count is stored in
 * AppCache under that key: it is read on each confirm, lowered before each check, and reset to the
 * limit after a correct password. Without a key, or with a limit of -1, nothing is counted and
 * tries are unlimited. The listener gets each check's result with the remaining count, and
 * onCancel when cancel is pressed.
 */
package com.telralor.game.ui.user.seller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.util.NumberUtils;

public class PasswordConfirmPopup {

    /**
     * verify alone decides correctness; onResult and onCancel only report.
     */
    public interface PasswordConfirmListener {
        // 校验输入的密码，TRUE表示正确
        public boolean verify(String password);

        // 校验结果及剩余尝试次数
        public void onResult(boolean success, int times);

        public void onCancel();
    }

    View popupView;
    PopupWindow popupWindow;
    PasswordConfirmListener listener;
    EditDelCtrl passwordInput;

    public PasswordConfirmPopup(Context cxt, PasswordConfirmListener listener) {
        this.listener = listener;
        popupView = View.inflate(cxt, R.layout.password_confirm_popwnd, null);
        passwordInput = (EditDelCtrl) popupView.findViewById(R.id.password_tv);

        // Fills the screen; setFocusable(true) afterwards lets the password field take keyboard
        // input.
        popupWindow = new PopupWindow(popupView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        bindButtons();
    }

    public void setPopupVisible(View srcView, boolean show) {
        this.showOrDismiss(srcView, show);
    }

    /**
     * Sets the placeholder on the inner EditText of the password control.
     */
    public void setHint2(String text) {
        EditDelCtrl password_tv = (EditDelCtrl) popupView.findViewById(R.id.password_tv);
        EditText ed = password_tv.getEdit();
        ed.setHint(text);
    }

    private void bindButtons() {
        final Button confirmOk = (Button) popupView.findViewById(R.id.confirm_ok);
        Button confirmCancel = (Button) popupView.findViewById(R.id.confirm_cancel);

        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        confirmOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 means no count is kept; 0 means no tries are left, and the dialog just closes
                // without checking.
                int times = readRemainingTries();
                TextView error_text = (TextView) popupView.findViewById(R.id.error_text);

                if (times == 0) {
                    popupWindow.dismiss();
                    return;
                }

                // The try is counted before the check. Example with limit 3: 3 is stored, and a
                // wrong password stores and reports 2; after three wrong tries the stored value is
                // 0, and the next press closes the dialog.
                if (times > 0) {
                    times = saveTries(--times);
                }

                String text = passwordInput.getText().toString();
                // Empty input counts as wrong without calling verify.
                boolean correct = !text.isEmpty() && listener.verify(text);

                if (correct) {
                    // Success restores the full limit under the key.
                    saveTries(tryCount);
                } else {
                    showError(times);
                }

                error_text.setVisibility(correct ? View.INVISIBLE : View.VISIBLE);

                // times is the count left after this try, or -1 when none is kept.
                listener.onResult(correct, times);

                if (correct)
                    popupWindow.dismiss();
            }
        });
        confirmCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Writes the message for the remaining count, and at 0 also disables the password field; for
     * -1 the text is blank but still shown.
     */
    private void showError(int times) {
        String errormsg = "";
        if (times > 0) {
            errormsg = "密码错误，您还可以尝试" + times + "";
        } else if (times == 0) {
            errormsg = "您密码尝试次数过多，请明天再试!";
        }
        TextView error_text = (TextView) popupView.findViewById(R.id.error_text);
        error_text.setText(errormsg);
        error_text.setVisibility(View.VISIBLE);

        if (times == 0) {
            passwordInput.setEnabled(false);
        }
    }

    /**
     * Shows the popup centred over srcView's window, or dismisses it only if it is showing.
     */
    void showOrDismiss(View srcView, boolean show) {
        if (show) {
            popupWindow.showAtLocation(srcView, Gravity.CENTER, 0, 0);
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Empty until open; an empty key turns counting off.
     */
    private String cacheKey = "";
    /**
     * -1 means no limit.
     */
    private int tryCount = -1;

    /**
     * Call before the user confirms. With nothing stored (-1) the full limit is saved; with 0
     * stored, the lockout message shows and input is disabled at once.
     */
    public void open(String key, int tryCount) {
        this.cacheKey = key;
        this.tryCount = tryCount;

        int remain = readRemainingTries();

        if (remain == -1) {
            saveTries(tryCount);
        } else if (remain == 0) {
            showError(0);
        }
    }

    /**
     * Returns the value stored, or -1 without writing when there is no key or tries is -1; any
     * other negative value is stored as 0.
     */
    private int saveTries(int tries) {
        if (this.cacheKey.length() == 0 || tries == -1)
            return -1;

        if (tries < 0)
            tries = 0;
        AppCache.put(this.cacheKey, "" + tries);
        return tries;
    }

    /**
     * Returns -1 when there is no key or nothing is stored; otherwise the stored text parsed by
     * NumberUtils.
     */
    public int readRemainingTries() {
        if (cacheKey.length() == 0) {
            return -1;
        }

        String val = AppCache.get(this.cacheKey);
        if (val == null)
            return -1;

        return NumberUtils.parseInt(val);
    }
}
