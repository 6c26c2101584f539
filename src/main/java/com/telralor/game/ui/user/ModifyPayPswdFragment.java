/*
 * Resets the pay password using a verification code sent to the signed-in user's phone. The
 * get-code button requests a code through AccountAuth and starts a TimerScheduler countdown,
 * during which the button stays disabled and grey; onTimerFired updates its label on each tick and
 * restores it when the count runs out. onDestroyView saves remainingSeconds to AppCache and
 * bindViews reads it back, so leaving and reopening the page resumes the countdown. Submitting
 * checks the code and the new password, then posts the code with the signed password and goes back
 * on success.
 */
package com.telralor.game.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.esports.R;
import com.telralor.game.master.account2.AccountAuth;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.util.TimerScheduler;

/**
 * 找回支付密码页面
 */
public class ModifyPayPswdFragment extends FragmentRoot implements TimerScheduler.TimerListener, AccountAuth.AuthCallback {

	View rootView;
	EditDelCtrl newPswdInput;
	SwitchView pswdSwitch;

	// 验证码
	private EditText verifyCodeInput;
	private Button getCodeButton;
	/**
	 * Captured by startCountdown before the button turns grey, and restored when the countdown
	 * ends.
	 */
	private int originalTextColor = 0;

	// 获取验证码120S
	private final int countdownSeconds = 120;
	/**
	 * Zero means no countdown is running. It only becomes positive together with a call to
	 * startCountdown, so countdownTimer is non-null whenever this value is above zero.
	 */
	private int remainingSeconds = 0;
	private TimerScheduler countdownTimer = null;
	/**
	 * Identifies this countdown to TimerScheduler, so onTimerFired can ignore other codes and
	 * cancel stops only this schedule.
	 */
	private final int countdownRequestCode = 2015;
	private final String countdownPrefKey = "ModifyPayVCode_Time";

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.modify_pay_pswd_by_phone, null);

		setupTitleBar();
		bindViews();
		bindButtons();

		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A running countdown is cancelled and its remaining seconds cached under
		// countdownPrefKey. Otherwise any old entry is removed, so a later visit starts with the
		// button enabled.
		if (remainingSeconds > 0) {
			this.countdownTimer.cancel(countdownRequestCode);
			String remainSec = String.valueOf(remainingSeconds);
			AppCache.put(countdownPrefKey, remainSec);
		} else {
			AppCache.remove(countdownPrefKey);
		}
	}

	void setupTitleBar() {
		LoadingDialog titleBar = new LoadingDialog(this.getActivity());
		titleBar.setTitle("");
		titleBar.show();
		titleBar.showRightButton(false);
	}

	@Override
	public void refresh(int state) {
		this.setupTitleBar();
	}

	private void bindViews() {
		// 手机号
		String phone = GameApp.getLoginManager(this.getActivity()).getUserInfo().phone;
		if (phone.length() >= 11) {
			TextView phoneText = (TextView) this.rootView.findViewById(R.id.current_bind_phone);
			phoneText.setText(String.format("", phone.substring(0, 3), phone.charAt(10)));
		}

		// 新密码
		newPswdInput = (EditDelCtrl) rootView.findViewById(R.id.new_withdraw_pswd);
		pswdSwitch = (SwitchView) rootView.findViewById(R.id.new_withdraw_switch);
		pswdSwitch.setOnStateChangedListener(switchListener);

		// 验证码
		verifyCodeInput = (EditText) rootView.findViewById(R.id.verification_tv);
		getCodeButton = (Button) rootView.findViewById(R.id.get_verification_code_btn);

		// A cached value that parses above zero resumes the countdown where it stopped; a missing
		// value or one that is not above zero leaves the button as laid out.
		String time = AppCache.get(countdownPrefKey);
		if (time != null) {
			int seconds = NumberUtils.parseInt(time);
			if (seconds > 0) {
				this.remainingSeconds = seconds;
				startCountdown();
			}
		}
	}

	private void bindButtons() {
		((Button) this.rootView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTradePswd();
			}
		});

		this.getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameApp.getAccountAuth(getActivity()).sendModifyCode(GameApp.getLoginManager(getActivity()).getUserInfo().phone, ModifyPayPswdFragment.this);
				// The countdown starts at once, without waiting for onCodeResult; a failed send
				// only shows a toast there.
				startCountdown();
			}
		});
	}

	private void startCountdown() {
		this.getCodeButton.setEnabled(false);
		originalTextColor = this.getCodeButton.getCurrentTextColor();
		this.getCodeButton.setTextColor(Color.GRAY);
		// Zero means a fresh start at countdownSeconds (120); a positive value restored by
		// bindViews is kept.
		if (remainingSeconds == 0) {
			remainingSeconds = countdownSeconds;
		}
		if (this.countdownTimer == null) {
			this.countdownTimer = new TimerScheduler(this);
		} else {
			// Cancelling first ensures only one schedule runs under countdownRequestCode.
			this.countdownTimer.cancel(countdownRequestCode);
		}
		this.countdownTimer.schedule(countdownRequestCode, 0, 1000);
	}

	SwitchView.SwitchListener switchListener = new SwitchView.SwitchListener() {
		@Override
		public void toggleToOn(View view) {
			applyState(view, true);
		}

		@Override
		public void toggleToOff(View view) {
			applyState(view, false);
		}

		private void applyState(View view, boolean state) {
			pswdSwitch.setState(state);
			togglePswdVisibility(state);
		}
	};

	@Override
	public void onTimerFired(int reqestCode) {
		if (reqestCode == this.countdownRequestCode) {
			// The label shows the value before it is decremented: starting at 120, the ticks show
			// 120 down to 1. The tick that finds 0 restores the button text, resets the count to
			// 0, cancels the timer and re-enables the button.
			int reminSeconds = remainingSeconds - 1;
			String content;
			if (reminSeconds >= 0) {
				content = String.format("%s秒后重新获取", String.valueOf(remainingSeconds));
			} else {
				content = getString(R.string.register_getVcode);
			}
			this.getCodeButton.setText(content);
			this.remainingSeconds--;
			if (remainingSeconds < 0) {
				remainingSeconds = 0;
				this.countdownTimer.cancel(reqestCode);
				this.getCodeButton.setEnabled(true);
				this.getCodeButton.setTextColor(originalTextColor);
			}
		}
	}

	private void togglePswdVisibility(boolean bShow) {
		final EditText edit = newPswdInput.getEdit();

		// Changing the input type can move the cursor, so the selection is saved here and restored
		// below when the field has focus.
		int position0 = edit.getSelectionStart();
		int position1 = edit.getSelectionEnd();

		int type = edit.getInputType();
		if (bShow) {
			type &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD; // 清除密码显示

			type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 显示密码
		} else {
			type &= ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // 清除 "显示密码" 显示

			type |= InputType.TYPE_TEXT_VARIATION_PASSWORD; // 隐藏密码
		}

		edit.setInputType(type);
		if (edit.hasFocus()) {
			edit.setSelection(position0, position1);
		}
	}

	private void submitTradePswd() {
		if (validateInput()) {
			this.showLoading(true, false);
			String url = HttpRequest.baseUrl + "/user/modify_tradepassword";
			NamePairsList pairList = new NamePairsList();
			pairList.addPair("vcode", this.verifyCodeInput.getText().toString());
			// Only the new password goes through AppUtils.sign; the verification code is sent as
			// typed.
			pairList.addPair("new_tradepassword", AppUtils.sign(this.newPswdInput.getText().toString()));
			GameApp.getApiClient(getActivity()).post3(url, pairList, true, new SignedApiClient.StatusListener() {
				@Override
				public void onStatus(int code, String msg) {
					// The result is handled only when hideLoading returns true.
					if (hideLoading()) {
						if (code == CODE_SUCCESS) {
							ToastUtils.showToast(getActivity(), "");
							getActivity().onBackPressed();
						} else {
							ToastUtils.showToast(getActivity(), msg);
						}
					}
				}
			});
		}
	}

	private boolean validateInput() {
		// Both the code and the new password must be at least 6 characters, and the code is
		// checked first.
		if (this.verifyCodeInput.getText().toString().length() < 6) {
			ToastUtils.showToast(this.getActivity(), "输入验证码不正确!");
			return false;
		}

		if (this.newPswdInput.getText().toString().length() < 6) {
			ToastUtils.showToast(this.getActivity(), "提现密码长度不能小于6位!");
			return false;
		}

		return true;
	}

	@Override
	public void onCodeResult(boolean bResult, String message) {
		// Only failures are reported, because the countdown already started when the button was
		// clicked.
		if (!bResult) {
			ToastUtils.showToast(this.getActivity(), message);
		}
	}

	@Override
	public void onRegisterResult(boolean bResult, String message) {

	}

	@Override
	public void onSetResult(boolean bResult, String message) {

	}

	@Override
	public void onModifyResult(boolean bResult, String message) {

	}

}
