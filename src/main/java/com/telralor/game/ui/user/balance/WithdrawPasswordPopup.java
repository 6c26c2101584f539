/*
 * Shows a full-screen password prompt for withdrawals and limits attempts with a counter kept in
 * AppCache under a key given to setup. Call setup after construction; until then the empty key
 * makes every read and save return -1, so no limit applies. On confirm, the stored count is read,
 * decremented and saved before the password goes to the callback's checkPassword, and the outcome
 * goes to onResult with the remaining count. A correct password restores the default count and
 * closes the popup through dismissPopup, which hides the keyboard and fires onDismiss.
 */
package com.telralor.game.ui.user.balance;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.ui.user.ModifyPayPswdFragment;
import com.telralor.game.util.KeyboardUtils;
import com.telralor.game.util.NumberUtils;

public class WithdrawPasswordPopup {

	private WithdrawMoneyFragment fragment;
	View contentView;
	PopupWindow popupWindow;
	WithdrawPasswordCallback callback;
	EditDelCtrl passwordInput;

	private String cacheKey = "";
	/**
	 * Default attempt count from setup, restored after a correct password; -1 means no limit is
	 * tracked.
	 */
	private int retryCount = -1;

	public interface WithdrawPasswordCallback {
		boolean checkPassword(String password);

		void onResult(boolean bOK, int retryCount);

		void onCancel();

		void onDismiss();
	}

	public WithdrawPasswordPopup(WithdrawMoneyFragment fragment, Context context, WithdrawPasswordCallback callback) {
		this.fragment = fragment;
		this.callback = callback;
		contentView = View.inflate(context, R.layout.forget_password_confirm_popwnd, null);
		passwordInput = (EditDelCtrl)contentView.findViewById(R.id.password_tv);
		// Full-screen window; the setFocusable(true) call below lets the password field inside
		// take keyboard input.
		this.popupWindow = new PopupWindow(this.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		this.popupWindow.setContentView(this.contentView);
		this.popupWindow.setFocusable(true);
		bindListeners();
	}

	public void setPopupShown(View anchor, boolean bShow) {
		showPopup(anchor, bShow);
	}

	public void setPasswordHint(String hint) {
		EditDelCtrl editCtrl =(EditDelCtrl)contentView.findViewById(R.id.password_tv);
		editCtrl.getEdit().setHint(hint);
	}


	private void bindListeners() {
		Button button = (Button) this.contentView.findViewById(R.id.confirm_ok);
		Button cancel = (Button) this.contentView.findViewById(R.id.confirm_cancel);

		TextView forgetPassWord = (TextView) this.contentView.findViewById(R.id.tv_forgetPassWord);
		forgetPassWord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the window directly rather than through dismissPopup, so onDismiss is
				// not sent on this path.
				popupWindow.dismiss();
				Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), ModifyPayPswdFragment.class.getName());
				fragment.startActivity(intent);

			}
		});

		this.contentView.setFocusable(true);
		this.contentView.setFocusableInTouchMode(true);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored 0 means no attempts are left, so confirm only closes; -1 means
				// untracked and skips the decrement.
				int nRetry = readRetryCount();
				TextView textView = (TextView) contentView.findViewById(R.id.error_text);
				if (nRetry == 0) {
					dismissPopup();
					return;
				} else if (nRetry > 0) {
					// every attempt uses up one retry, whether it succeeds or not
					nRetry -= 1;
					// Example: a stored 1 is saved as 0 before the check, so a wrong entry shows
					// the exhausted state and the next confirm closes at once.
					nRetry = saveRetryCount(nRetry);
				}
				boolean bOK = false;
				String password = passwordInput.getText().toString();
				// An empty field never reaches checkPassword and counts as a failure, still using
				// the attempt taken above.
				if (password.isEmpty() == false) {
					bOK = callback.checkPassword(password);
				}
				if (bOK) {
					// Success writes the default count back, so the limit counts only failures
					// since the last success.
					saveRetryCount(retryCount);
				} else {
					showError(nRetry);
				}
				textView.setVisibility(bOK ? View.INVISIBLE : View.VISIBLE);
				callback.onResult(bOK, nRetry);
				if (bOK) dismissPopup();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
				dismissPopup();
			}
		});
	}

	private void dismissPopup() {
		KeyboardUtils.toggleSoftInput(passwordInput, false);
		popupWindow.dismiss();
		callback.onDismiss();
	}

	/**
	 * A positive count shows the remaining-attempts message, 0 shows the exhausted message and
	 * disables the field, and -1 shows an empty error line.
	 */
	private void showError(int retryCount) {
		String strError = "";
		if (retryCount > 0) {
			strError = "密码错误，您还可以尝试" + retryCount + "";
		} else if (retryCount == 0) {
			strError = "您密码尝试次数过多，请明天再试!";
		}

		TextView textView = (TextView) this.contentView.findViewById(R.id.error_text);
		textView.setText(strError);
		textView.setVisibility(View.VISIBLE);

		if (retryCount == 0) {
			passwordInput.setEnabled(false);
		}
	}

	void showPopup(View parent, boolean bShow) {
		if (bShow) {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			// Dismisses only when showing, so onDismiss is not fired for a popup that is already
			// closed.
			if (this.popupWindow.isShowing()) {
				dismissPopup();
			}
		}
	}

	public void setup(String key, int defRetryCount) {
		this.cacheKey = key;
		this.retryCount = defRetryCount;
		int nRetry = readRetryCount();
		// First use under this key stores the default; a stored 0 disables the field before the
		// popup is even shown.
		if (nRetry == -1) {
			this.saveRetryCount(defRetryCount);
		} else if (nRetry == 0) {
			showError(0);
		}
	}
	// stores the remaining attempts under cacheKey; returns -1 when nothing is tracked
	private int saveRetryCount(int retryCount) {
		// Example: with a key set, a count of -2 saves "0" and returns 0, while an empty key or -1
		// writes nothing.
		if (cacheKey.length() == 0 || retryCount == -1) return -1;
		if (retryCount < 0) retryCount = 0;
		AppCache.put(cacheKey, "" + retryCount);
		return retryCount;
	}

	public int readRetryCount() {
		if (cacheKey.length() == 0) return -1;
		String retryCount = AppCache.get(cacheKey);
		if (retryCount == null) return -1;
		return NumberUtils.parseInt(retryCount);
	}
}
