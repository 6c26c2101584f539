/*
 * Runs one screen that either registers a new worker account or resets a password, chosen from an
 * Intent extra when the view is built. A shared text watcher reruns the field checks silently on
 * every edit and enables submit only when they pass. The code button starts a countdown that
 * outlives the view by parking its remaining seconds in AppCache. In register mode, submit uploads
 * three pictures one after another, each callback storing the returned URL and starting the next,
 * and only after the third succeeds are the fields checked with toasts and the form posted. Reset
 * mode goes through AccountAuth, whose results come back through the AuthCallback methods here.
 */
package com.telralor.game.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.telralor.game.AppCache;
import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.esports.R;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.account2.AccountAuth;
import com.telralor.game.master.prize.PrizeManager;
import com.telralor.game.master.pay.PromotionStore;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.util.TimerScheduler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the three picture views, TimerListener for the once-a-second
 * countdown ticks, and AuthCallback to receive AccountAuth results for code sending, registration
 * and password setting.
 */
public class RegisterFragment extends FragmentRoot implements View.OnClickListener, TimerScheduler.TimerListener,
		AccountAuth.AuthCallback {
	private View rootView;
	/**
	 * Intent extra carrying the phone number both ways: read to prefill the field in reset mode,
	 * and written into the result Intent on success.
	 */
	public static final String PHONE_KEY = "register_PhoneKey";
	/**
	 * Intent extra selecting the mode; when absent the default is TYPE_REGISTER, and any other
	 * value gives reset mode.
	 */
	public static final String REG_TYPE_KEY = "regtype_key";
	/**
	 * Intent extra with a promoter id; when it is missing or empty, createContentView falls back
	 * to the stored promotion.
	 */
	public static final String PROMOTION_ID_KEY = "register_promotionid";
	private EditDelCtrl phoneInput = null;
	private EditDelCtrl passwordInput;
	private SwitchView passwordSwitch;
	private EditText vcodeInput, inviteCodeInput;
	private Button getCodeButton;
	/**
	 * Text color captured just before the code button is grayed, and restored when the countdown
	 * ends.
	 */
	private int defaultTextColor = 0;
	/**
	 * Countdown length, 60 * 2 = 120 seconds.
	 */
	private final int COUNTDOWN_SECONDS = 60 * 2;
	/**
	 * Seconds left on the code countdown; zero means idle, and a nonzero value at
	 * startVCodeCountdown is resumed rather than reset to the full length.
	 */
	private int countdownSeconds = 0;
	private TimerScheduler countdownTimer;
	/**
	 * Passed to schedule and cancel, and compared in onTimerFired to pick out this timer's ticks.
	 */
	private final int COUNTDOWN_TIMER_ID = 2015;
	/**
	 * AppCache key that holds the remaining seconds from onDestroyView until the next
	 * initListeners.
	 */
	private final String COUNTDOWN_PREF_KEY = "RegisterVCode_Time";
	/**
	 * True for registration, false for password reset; it decides which fields are validated,
	 * which AccountAuth calls are made and what submit does.
	 */
	private boolean isRegisterMode = true;
	private Button submitButton = null;

	private EditDelCtrl nickNameInput, realNameInput, idNumberInput, contactQqInput;
	private LoadingImageView bannerImage;
	private ImageView headIconImage, idFrontImage, idBackImage;
	private SuperAutoComplete sexSelector;
	/**
	 * Suggestion entries for sexSelector; the chosen text is sent unchanged inside json_data.
	 */
	private String[] sexOptions = { "", "" };
	/**
	 * Promoter id from the Intent or the stored promotion; it is prefilled into the invite field,
	 * whose text is what the requests send.
	 */
	String promotionId = "";
	/**
	 * Uploads still outstanding in the three-step chain; set to 3 on each register submit,
	 * decremented by each successful upload, and registration is posted only when it reaches 0.
	 */
	private int pendingUploads;
	/**
	 * Server URLs read from each upload response's url_picture field and sent in json_data.
	 */
	private String headIconUrl, idFrontUrl, idBackUrl;
	private int uploadRetryLimit;
	/**
	 * Raw SelectPicKey strings returned by the picture picker; each upload step checks the next
	 * one for null or empty before continuing.
	 */
	private String headIconPath, idFrontPath, idBackPath;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to tell which picture
	 * was picked.
	 */
	public static final int REQUEST_HEAD_ICON = 0x1001;
	public static final int REQUEST_ID_FRONT = 0x1002;
	public static final int REQUEST_ID_BACK = 0x1003;
	/**
	 * The values REG_TYPE_KEY can carry.
	 */
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_RESET_PASSWORD = 2;

	/**
	 * Three pending uploads matches the chain of head icon, front and back.
	 */
	public RegisterFragment() {
		pendingUploads = 3;
		uploadRetryLimit = 5;
	}

	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.new_fragment_register, container, false);
		// The mode is read first because initDialog, initViews and initListeners all branch on it.
		this.isRegisterMode = getActivity().getIntent().getIntExtra(REG_TYPE_KEY, TYPE_REGISTER) == TYPE_REGISTER;

		if (isRegisterMode) {
			this.promotionId = getActivity().getIntent().getStringExtra(PROMOTION_ID_KEY);
			// Falls back to the stored promotion only when the Intent gave no id; if loadPromotion
			// returns null, promotionId stays null or empty.
			if (this.promotionId == null || this.promotionId.length() == 0) {
				PromotionStore.PromotionInfo promotionInfo = GameApp.getPromotionStore(null).loadPromotion(null, null);
				if (promotionInfo != null) {
					this.promotionId = promotionInfo.promoterId;
				}
			}
		}
		// Order matters: initDialog and initViews look up views in rootView, and initListeners
		// uses the fields that initViews assigns.
		initDialog();
		initViews();

		initListeners();

		return rootView;
	}

	/**
	 * Shows a LoadingDialog that cannot be cancelled; in reset mode it also hides the
	 * ll_hideNewInfo layout and clears the tip text.
	 */
	void initDialog() {
		LoadingDialog mLoadingDialog = new LoadingDialog(getActivity());

		if (this.isRegisterMode) {
			mLoadingDialog.setTitle("");
		} else {
			mLoadingDialog.setTitle("");
			TextView registerTipTv = (TextView) rootView.findViewById(R.id.register_tip_tv);
			LinearLayout llHideNewInfo = (LinearLayout) rootView.findViewById(R.id.ll_hideNewInfo);
			llHideNewInfo.setVisibility(View.GONE);
			registerTipTv.setText("");
		}
		mLoadingDialog.show();
		mLoadingDialog.setCancelable(false);
	}

	/**
	 * A running countdown is stopped and its remaining seconds are saved so a rebuilt view resumes
	 * it; otherwise any saved value is dropped so the next view starts idle.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (countdownSeconds > 0) {
			countdownTimer.cancel(COUNTDOWN_TIMER_ID);
			AppCache.put(COUNTDOWN_PREF_KEY, String.valueOf(countdownSeconds));
		} else {
			AppCache.remove(COUNTDOWN_PREF_KEY);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refresh(int mode) {
	}

	/**
	 * Binds every view field and routes clicks on the three picture views to this fragment's
	 * onClick.
	 */
	private void initViews() {
		// 手机号
		phoneInput = (EditDelCtrl) rootView.findViewById(R.id.register_phone_number);
		// 密码
		passwordInput = (EditDelCtrl) rootView.findViewById(R.id.register_password);
		// 是否显示密码
		passwordSwitch = (SwitchView) rootView.findViewById(R.id.pswd_switch);
		// 验证码
		vcodeInput = (EditText) rootView.findViewById(R.id.register_vcode);
		// 设置邀请码
		inviteCodeInput = (EditText) rootView.findViewById(R.id.register_tjcode);
		// The invite-code row is hidden, yet the field still receives promotionId, and its text
		// goes out with each request.
		rootView.findViewById(R.id.tjcode_ll).setVisibility(View.GONE);
		if (this.promotionId != null && this.promotionId.length() > 0) {
			inviteCodeInput.setText(this.promotionId);
		}
		// 发送验证码
		getCodeButton = (Button) rootView.findViewById(R.id.get_verification_code_btn);

		// 提交按钮
		submitButton = (Button) rootView.findViewById(R.id.register_btn_done);

		bannerImage = (LoadingImageView) rootView.findViewById(R.id.activity_pic);
		headIconImage = (ImageView) rootView.findViewById(R.id.iv_headIconUp);
		idFrontImage = (ImageView) rootView.findViewById(R.id.iv_headIDUp);
		idBackImage = (ImageView) rootView.findViewById(R.id.iv_headIDUpTwo);
		headIconImage.setOnClickListener(this);
		idFrontImage.setOnClickListener(this);
		idBackImage.setOnClickListener(this);
		sexSelector = (SuperAutoComplete) rootView.findViewById(R.id.ddSettingSex);
		sexSelector.setSuggestionArrays(sexOptions, null);
		sexSelector.clearKeyListener();
		nickNameInput = (EditDelCtrl) rootView.findViewById(R.id.register_nickName);
		realNameInput = (EditDelCtrl) rootView.findViewById(R.id.register_realName);
		idNumberInput = (EditDelCtrl) rootView.findViewById(R.id.register_realIDNumber);
		contactQqInput = (EditDelCtrl) rootView.findViewById(R.id.register_contactQQ);

	}

	/**
	 * Grays and disables the code button, then schedules ticks every 1000 ms starting at once; an
	 * earlier schedule under the same id is cancelled first so only one series runs.
	 */
	private void startVCodeCountdown() {
		getCodeButton.setEnabled(false);
		// 获取验证码按钮变灰
		defaultTextColor = getCodeButton.getCurrentTextColor();
		getCodeButton.setTextColor(Color.GRAY);
		// Keeps a value resumed from AppCache; only a fresh start gets the full 120 seconds.
		if (countdownSeconds == 0) {
			countdownSeconds = COUNTDOWN_SECONDS;
		}
		if (countdownTimer == null) {
			countdownTimer = new TimerScheduler(this);
		} else {
			countdownTimer.cancel(COUNTDOWN_TIMER_ID);
		}
		countdownTimer.schedule(COUNTDOWN_TIMER_ID, 0, 1000);
	}

	/**
	 * Sets the mode-specific labels and wires the shared text watcher, the password switch, the
	 * code and submit buttons, the countdown restore and the banner listener.
	 */
	private void initListeners() {
		submitButton.setText(isRegisterMode ? R.string.register_regbtn : R.string.resetpassword_regbtn);

		if (!isRegisterMode) {
			rootView.findViewById(R.id.protocol_container).setVisibility(View.GONE);

			// In reset mode the caller may pass a phone number to prefill.
			String accId = getActivity().getIntent().getStringExtra(PHONE_KEY);
			if (accId != null && !accId.equals("")) {
				phoneInput.setText(accId);
			}
		}

		// One watcher shared by all inputs: each edit reruns validateAll without toasts and
		// enables submit only when every check for the current mode passes.
		TextWatcher inputChangeWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean passed = validateAll(false);
				submitButton.setEnabled(passed);
			}
		};

		// 监听手机号输入框文字改变事件
		phoneInput.setTextWatcher(inputChangeWatcher);
		// 监听密码输入框文字改变事件
		passwordInput.setTextWatcher(inputChangeWatcher);

		nickNameInput.setTextWatcher(inputChangeWatcher);
		realNameInput.setTextWatcher(inputChangeWatcher);
		idNumberInput.setTextWatcher(inputChangeWatcher);
		contactQqInput.setTextWatcher(inputChangeWatcher);

		// 监听密码是否明文显示
		passwordSwitch.setOnStateChangedListener(new SwitchView.SwitchListener() {

			// Each callback sets the switch state, then rewrites the password field's input type
			// through togglePasswordVisibility.
			@Override
			public void toggleToOff(View v) {
				passwordSwitch.setState(true);
				togglePasswordVisibility(false);
			}

			@Override
			public void toggleToOn(View v) {
				passwordSwitch.setState(false);
				togglePasswordVisibility(true);
			}
		});

		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An invalid number shows a toast and stops here, so no code is requested and no
				// countdown starts.
				if (checkPhoneNumber(true) == false) {
					return;
				}
				sendVerificationCode();
				startVCodeCountdown();
			}
		});

		// vcodeInput is a plain EditText, so it takes the watcher through addTextChangedListener.
		vcodeInput.addTextChangedListener(inputChangeWatcher);

		// 底部提交按钮
		submitButton.setEnabled(false);
		// Submit starts disabled and stays so until the watcher sees every field pass.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRegisterMode) {
					// Reset on each submit so that a chain stopped by a failed upload counts from
					// 3 again.
					pendingUploads = 3;
					// A head icon is required; without one nothing is uploaded.
					if (headIconPath == null || headIconPath.length() <= 0) {
						ToastUtils.showToast(getContext(), "\u5934\u50cf\u4e0d\u80fd\u4e3a\u7a7a");
						return;
					}
					// Starts the chain head icon, then front, then back, which ends in
					// submitRegistration.
					uploadHeadIcon();
				} else {
					submitResetPassword();
				}
			}
		});

		((TextView) rootView.findViewById(R.id.register_protocol)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openServiceAgreement((TextView) v);
			}
		});

		// 是否有缓存倒计时
		String timeStr = AppCache.get(COUNTDOWN_PREF_KEY);
		// Resumes a countdown saved by onDestroyView, but only when the parsed value is positive.
		if (timeStr != null) {
			int seconds = NumberUtils.parseInt(timeStr);
			if (seconds > 0) {
				countdownSeconds = seconds;
				startVCodeCountdown();
			}
		}

		this.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.bannerImage.setLoadingListener(new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
				// do nothing
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				// do nothing
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// The banner becomes visible only once its image has loaded; failure and cancel
				// leave it as it is.
				RegisterFragment.this.bannerImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				// do nothing
			}
		});
	}

	/**
	 * Reset path: the raw password and code go to AccountAuth.findPassword, and the outcome
	 * arrives in this class's AuthCallback methods.
	 */
	private void submitResetPassword() {
		AccountAuth.AuthParams param = new AccountAuth.AuthParams();
		param.phone = this.phoneInput.getText().toString();
		param.password = this.passwordInput.getText().toString();
		param.vcode = this.vcodeInput.getText().toString();
		param.tuiguangId = this.inviteCodeInput.getText().toString();
		AccountAuth auth = GameApp.getAccountAuth(this.getActivity());
		auth.findPassword(param, this);
	}

	/**
	 * Posts the registration form once the upload chain has filled in the three picture URLs.
	 */
	private void submitRegistration() {
		String userName = this.phoneInput.getText().toString();
		String rawPassword = this.passwordInput.getText().toString();
		// accid is the MD5 of the phone number, and the password is sent only after AppUtils.sign.
		String accId = Md5Utils.md5String(userName);
		String password = AppUtils.sign(rawPassword);
		String vcode = this.vcodeInput.getText().toString();
		String nickName = this.nickNameInput.getText().toString().trim();
		String realName = this.realNameInput.getText().toString().trim();
		String idNumber = this.idNumberInput.getText().toString().trim();
		String contactQq = this.contactQqInput.getText().toString().trim();
		String sexTag = this.sexSelector.getText().toString().trim();
		// The loading indicator stays up until the response callback hides it.
		this.showLoading(true, false);

		String url = HttpRequest.baseUrl + "/Worker/regist_worker";
		HttpRequest httpRequest = new HttpRequest(url, 0);
		httpRequest.addParam("userid", userName);
		httpRequest.addParam("accid", accId);
		httpRequest.addParam("phone", userName);
		httpRequest.addParam("vcode", vcode);
		httpRequest.addParam("password", password);
		httpRequest.addParam("tuiguang_id", this.inviteCodeInput.getText().toString());
		// Profile fields, including the three uploaded URLs, are collected as pairs, serialized by
		// JsonUtils.toJson2 and sent as the single json_data parameter.
		NamePairsList pairsList = new NamePairsList();
		pairsList.addPair("seller", nickName);
		pairsList.addPair("seller_url_logo", this.headIconUrl);
		pairsList.addPair("real_name", realName);
		pairsList.addPair("idcard", idNumber);
		pairsList.addPair("idcard_url_picture", this.idFrontUrl);
		pairsList.addPair("idcard_url_picture_fm", this.idBackUrl);
		pairsList.addPair("qq", contactQq);
		pairsList.addPair("", sexTag);
		String nameValueString = JsonUtils.toJson2(pairsList);
		httpRequest.addParam("json_data", nameValueString);
		httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {

			@Override
			public void onResult(Object o, String ex, JSONObject jsonObject, boolean isOK) {
				showLoading(false, false);
				// Submit is re-enabled on either outcome so the user can try again.
				submitButton.setEnabled(true);
				if (isOK) {
					String message = HttpRequest.getErrorMessage(jsonObject, ex, "");
					ToastUtils.showToast(getContext(), message);
					Intent data = new Intent();
					data.putExtra(RegisterFragment.PHONE_KEY, userName);
					// -1 is Activity.RESULT_OK; the caller gets the phone number under PHONE_KEY.
					getActivity().setResult(-1, data);
					getActivity().finish();
				} else {
					String message = HttpRequest.getErrorMessage(jsonObject, ex, "");
					ToastUtils.showToast(getContext(), message);
				}
			}

			// Results are delivered only while the fragment is active.
			@Override
			public boolean isValid() {
				return isActive();
			}
		});
	}

	/**
	 * Last link of the chain: uploads the back picture as type 0, with setMaxSize given 1024 * 100
	 * * 8 = 819200.
	 */
	private void uploadIdBack() {
		this.showLoading(true, false);
		FileUploader fileUploader = new FileUploader();
		String url = HttpRequest.baseUrl + "/Mall/upload_apply_picture";
		fileUploader.setUploadUrl(url);
		fileUploader.setCheckLogin(false);
		fileUploader.addParam("type", "0");
		fileUploader.setMaxSize(1024 * 100 * 8);
		fileUploader.addFile(this.idBackPath);
		fileUploader.startWithCallback(new FileUploader.UploadCallback() {

			@Override
			public void onResult(Object object, boolean success, String image) {
				showLoading(false, false);
				if (success) {
					// The count drops before parsing, so a response that is not valid JSON still
					// counts and leaves idBackUrl as it was.
					RegisterFragment.this.pendingUploads -= 1;
					try {
						JSONObject object1 = new JSONObject(image);
						RegisterFragment.this.idBackUrl = JsonUtils.getString(object1, "url_picture");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// After three successes pendingUploads is 0; only then are all fields checked
					// with toasts, and a failed check stops before anything is posted.
					if (RegisterFragment.this.pendingUploads == 0) {
						if (!validateAll(true)) {
							return;
						}
						RegisterFragment.this.submitRegistration();
						RegisterFragment.this.submitButton.setEnabled(false);
					} else {
						ToastUtils.showToast(getContext(), "\u8bf7\u4e0a\u4f20\u771f\u5b9e\u7684\u56fe\u7247");
					}
				} else {
					// On failure the message from HttpRequest.getErrorMessage is shown and the
					// chain stops; pendingUploads is left for the next submit to reset.
					String message = HttpRequest.getErrorMessage(null, image, "");
					ToastUtils.showToast(getContext(), message);
				}
			}

			@Override
			public boolean isActive() {
				return RegisterFragment.this.isActive();
			}
		});
	}

	/**
	 * Second link: uploads the front picture as type 0, with the same size limit as the other
	 * uploads.
	 */
	private void uploadIdFront() {
		this.showLoading(true, false);
		FileUploader fileUploader = new FileUploader();
		String url = HttpRequest.baseUrl + "/Mall/upload_apply_picture";
		fileUploader.setUploadUrl(url);
		fileUploader.setCheckLogin(false);
		fileUploader.addParam("type", "0");
		fileUploader.setMaxSize(1024 * 100 * 8);
		fileUploader.addFile(this.idFrontPath);
		fileUploader.startWithCallback(new FileUploader.UploadCallback() {

			@Override
			public void onResult(Object object, boolean success, String image) {
				showLoading(false, false);
				if (success) {
					RegisterFragment.this.pendingUploads -= 1;
					try {
						JSONObject object1 = new JSONObject(image);
						RegisterFragment.this.idFrontUrl = JsonUtils.getString(object1, "url_picture");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Continues to the back picture only if one was picked; otherwise a toast is
					// shown and the chain stops with pendingUploads at 1.
					if (RegisterFragment.this.idBackPath != null && RegisterFragment.this.idBackPath.length() > 0) {
						uploadIdBack();
					} else {
						ToastUtils.showToast(getContext(), "\u4e0a\u4f20\u8eab\u4efd\u8bc1\u53cd\u9762");
					}
				} else {
					String message = HttpRequest.getErrorMessage(null, image, "");
					ToastUtils.showToast(getContext(), message);
				}
			}

			@Override
			public boolean isActive() {
				return RegisterFragment.this.isActive();
			}
		});
	}

	/**
	 * First link: uploads the head icon as type 1, the only upload that uses that type.
	 */
	private void uploadHeadIcon() {
		this.showLoading(true, false);
		FileUploader fileUploader = new FileUploader();
		String url = HttpRequest.baseUrl + "/Mall/upload_apply_picture";
		fileUploader.setCheckLogin(false);
		fileUploader.setUploadUrl(url);
		fileUploader.addParam("type", "1");
		fileUploader.addFile(this.headIconPath);
		fileUploader.setMaxSize(1024 * 100 * 8);
		fileUploader.startWithCallback(new FileUploader.UploadCallback() {

			@Override
			public void onResult(Object object, boolean success, String image) {
				showLoading(false, false);
				if (success) {
					RegisterFragment.this.pendingUploads -= 1;
					try {
						JSONObject object1 = new JSONObject(image);
						RegisterFragment.this.headIconUrl = JsonUtils.getString(object1, "url_picture");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Continues to the front picture only if one was picked; otherwise a toast is
					// shown and the chain stops with pendingUploads at 2.
					if (RegisterFragment.this.idFrontPath != null && RegisterFragment.this.idFrontPath.length() > 0) {
						uploadIdFront();
					} else {
						ToastUtils.showToast(getContext(), "\u4e0a\u4f20\u8eab\u4efd\u8bc1\u6b63\u9762");
					}

				} else {
					String message = HttpRequest.getErrorMessage(null, image, "");
					ToastUtils.showToast(getContext(), message);
				}
			}

			@Override
			public boolean isActive() {
				return RegisterFragment.this.isActive();
			}
		});
	}

	/**
	 * Switches the password field between two input-type variations and keeps the user's
	 * selection.
	 */
	private void togglePasswordVisibility(boolean show) {
		EditText input = this.passwordInput.getEdit();
		// Selection is saved first because setInputType can move the caret.
		int pos1 = input.getSelectionStart();
		int pos2 = input.getSelectionEnd();

		int orgInput = input.getInputType();
		if (show) {
			// With show true, both bits of 0x90 are cleared and TYPE_TEXT_VARIATION_PASSWORD is
			// set; with false, that flag is cleared and 0x90 is set. All other input-type bits are
			// kept.
			orgInput &= ~0x90;
			orgInput |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else {
			orgInput &= ~(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			orgInput |= 0x90;
		}
		input.setInputType(orgInput);

		// The selection is restored only while the field has focus.
		if (input.hasFocus()) {
			input.setSelection(pos1, pos2);
		}
	}

	/**
	 * Opens service.html under HttpRequest.webBaseUrl in a web view through AppUtils.
	 */
	private void openServiceAgreement(TextView dst) {
		String url = String.format("%s/app_html/service.html", HttpRequest.webBaseUrl);
		AppUtils.openWebViewFromActivity(getActivity(), this, url, "");
	}

	@Override
	public void onTimerStopped(int timerId) {
	}

	/**
	 * Called once a second. Starting from 120, ticks show 120 down to 1; the tick at 0 restores
	 * the default label, the count goes to -1 and is clamped to 0, the timer is cancelled and the
	 * button is re-enabled with its saved color, 121 ticks in all.
	 */
	@Override
	public void onTimerFired(int timerId) {
		if (timerId == COUNTDOWN_TIMER_ID) {
			String text;
			// True while one or more seconds remain; the label shows the value before it is
			// decremented.
			if (countdownSeconds - 1 >= 0) {
				text = String.format("%s\u79d2\u540e\u91cd\u65b0\u83b7\u53d6", countdownSeconds);
			} else {
				text = getString(R.string.register_getVcode);
			}
			getCodeButton.setText(text);
			countdownSeconds -= 1;
			// 倒计时结束
			if (countdownSeconds < 0) {
				countdownSeconds = 0;
				countdownTimer.cancel(timerId);
				// 设置按钮为可用
				getCodeButton.setEnabled(true);
				// 将字体颜色设为原来颜色
				getCodeButton.setTextColor(defaultTextColor);
			}
		}
	}

	/**
	 * Checks are joined with &&, so evaluation stops at the first failure and, with showTips true,
	 * at most one toast appears. Password, code and phone are checked in both modes, and the
	 * profile fields only in register mode.
	 */
	private boolean validateAll(boolean showTips) {
		boolean b = checkPassword(showTips) && checkVCode(showTips) && checkPhoneNumber(showTips);
		if (!b) {
			return false;
		}
		if (isRegisterMode) {
			boolean valid = checkNickName(showTips) && checkRealName(showTips) && checkIdNumber(showTips)
					&& checkContactQq(showTips);
			if (!valid) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Passes when the contact field has 6 or more characters.
	 */
	private boolean checkContactQq(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.contactQqInput.getText().toString().length() < 6) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Passes at 18 or more characters; only the length is checked.
	 */
	private boolean checkIdNumber(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.idNumberInput.getText().toString().length() < 18) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Only emptiness is checked, on untrimmed text, while submitRegistration sends the trimmed
	 * value.
	 */
	private boolean checkRealName(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.realNameInput.getText().toString().length() == 0) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Only emptiness is checked, on untrimmed text.
	 */
	private boolean checkNickName(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.nickNameInput.getText().toString().length() == 0) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Delegates to AppUtils.isPhoneNumber; its failure message comes from string resources.
	 */
	private boolean checkPhoneNumber(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (!AppUtils.isPhoneNumber(this.phoneInput.getText().toString())) {
			msg = getString(R.string.register_phonenumber_invalid);
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Requires at least 6 characters.
	 */
	private boolean checkPassword(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.passwordInput.getText().toString().length() < 6) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Any non-empty code passes here.
	 */
	private boolean checkVCode(boolean showTips) {
		String msg = null;
		boolean passed = false;

		if (this.vcodeInput.getText().toString().length() == 0) {
			msg = "";
		} else {
			passed = true;
		}

		if (showTips && msg != null) {
			ToastUtils.showToast(getActivity(), msg, msg.length());
		}

		return passed;
	}

	/**
	 * Builds the same AuthParams as submitResetPassword and calls register or findPassword
	 * according to the mode, with this fragment as callback.
	 */
	private void sendRegisterRequest() {
		AccountAuth.AuthParams param = new AccountAuth.AuthParams();
		param.phone = this.phoneInput.getText().toString();
		param.password = this.passwordInput.getText().toString();
		param.vcode = this.vcodeInput.getText().toString();
		param.tuiguangId = this.inviteCodeInput.getText().toString();

		AccountAuth auth = GameApp.getAccountAuth(this.getActivity());
		if (this.isRegisterMode) {
			auth.register(param, this);
		} else {
			auth.findPassword(param, this);
		}
	}

	/**
	 * On success continues to onPhoneVerified; on failure shows the error, replacing a null or
	 * empty one with a fixed text.
	 */
	@Override
	public void onRegisterResult(boolean isOK, String error) {
		if (!isOK) {
			if (error == null || error.length() == 0) {
				error = "";
			}
			ToastUtils.showToast(getActivity(), error);
		} else {
			onPhoneVerified();
		}
	}

	private void onPhoneVerified() {

		checkPhoneAvailable();
	}

	/**
	 * Loads register prizes for the phone number and opens the success screen when the call
	 * returns, whether or not it succeeded.
	 */
	private void checkPhoneAvailable() {
		PrizeManager.getInstance().loadRegisterPrizes(this.phoneInput.getText().toString(), new PrizeManager.Callback() {
			@Override
			public boolean isActive() {
				return RegisterFragment.this.isActive();
			}

			@Override
			public void onResult(boolean success) {
				openSuccessFragment();
			}
		});
	}

	/**
	 * Shows RegisterSuccessFragment with the current phone number through FragmentNavigator.
	 */
	private void openSuccessFragment() {
		RegisterSuccessFragment fragment = new RegisterSuccessFragment();
		fragment.setPhone(this.phoneInput.getText().toString());
		FragmentNavigator.showFragment(this, fragment, 0, false);
	}

	/**
	 * On success returns the phone number with RESULT_OK and finishes the activity; on failure
	 * shows the error. Submit is re-enabled either way.
	 */
	@Override
	public void onSetResult(boolean isOK, String error) {
		if (error.length() == 0) {
			error = "";
		}

		if (!isOK && (error == null || error.length() == 0)) {
			error = "";
		}

		this.submitButton.setEnabled(true);

		if (isOK) {
			Intent data = new Intent();
			data.putExtra(PHONE_KEY, this.phoneInput.getText().toString());
			this.getActivity().setResult(Activity.RESULT_OK, data);
			this.getActivity().finish();
		} else {
			ToastUtils.showToast(this.getActivity(), error);
		}
	}

	@Override
	public void onModifyResult(boolean isOK, String error) {

	}

	/**
	 * Only a failure with a non-empty message is shown; success shows nothing.
	 */
	@Override
	public void onCodeResult(boolean isOK, String error) {
		if (!isOK && error.length() > 0) {
			ToastUtils.showToast(this.getActivity(), error);
		}
	}

	/**
	 * Asks AccountAuth for a registration code or a reset code for the current phone text,
	 * according to the mode.
	 */
	public void sendVerificationCode() {
		AccountAuth auth = GameApp.getAccountAuth(this.getActivity());
		if (this.isRegisterMode) {
			auth.sendRegisterCode(this.phoneInput.getText().toString(), this);
		} else {
			auth.sendFindCode(this.phoneInput.getText().toString(), this);
		}
	}

	/**
	 * Shows a RedPacketPopup anchored on rootView; its open callback does nothing.
	 */
	void showAgreementDialog() {
		RedPacketPopup dialog = new RedPacketPopup(getActivity(), new RedPacketPopup.RedPacketOpenListener() {
			@Override
			public void onOpened(boolean success) {
			}
		});
		dialog.show(rootView, true);
	}

	/**
	 * Each picture view opens PictureSelectFragment limited to one picture, under the request code
	 * that onActivityResult uses to store the path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_headIDUp: {
			Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
			intent.putExtra("SelectPicLimitKey", 1);
			this.startActivityForResult(intent, REQUEST_ID_FRONT);
			break;
		}
		case R.id.iv_headIDUpTwo: {
			Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
			intent.putExtra("SelectPicLimitKey", 1);
			this.startActivityForResult(intent, REQUEST_ID_BACK);
			break;
		}
		case R.id.iv_headIconUp: {
			Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
			intent.putExtra("SelectPicLimitKey", 1);
			this.startActivityForResult(intent, REQUEST_HEAD_ICON);
			break;
		}
		default: {

			break;
		}
		}
	}

	/**
	 * For an OK result, stores the whole SelectPicKey string as the path and previews the first
	 * entry when splitting on ';' gives exactly one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == REQUEST_HEAD_ICON && resultCode == Activity.RESULT_OK) {
				String picstrings = data.getStringExtra("SelectPicKey");
				String[] picList = picstrings.split(";");
				// The unsplit string is stored, so the later upload uses the picker's value
				// exactly as returned.
				setHeadIconPath(picstrings);
				if (picList != null && picList.length == 1) {
					ImageLoader2.displayImage(picList[0], headIconImage, false);
				}
			}

			if (requestCode == REQUEST_ID_FRONT && resultCode == Activity.RESULT_OK) {
				String picstrings = data.getStringExtra("SelectPicKey");
				String[] picList = picstrings.split(";");
				setIdFrontPath(picstrings);
				if (picList != null && picList != null && picList.length == 1) {
					ImageLoader2.displayImage(picList[0], idFrontImage, false);
				}
			}

			if (requestCode == REQUEST_ID_BACK && resultCode == Activity.RESULT_OK) {
				String picstrings = data.getStringExtra("SelectPicKey");
				String[] picList = picstrings.split(";");
				setIdBackPath(picstrings);
				if (picList != null && picList != null && picList.length == 1) {
					ImageLoader2.displayImage(picList[0], idBackImage, false);
				}
			}
		}
	}

	private void setIdBackPath(String picstrings) {
		this.idBackPath = picstrings;
	}

	private void setIdFrontPath(String picstrings) {
		this.idFrontPath = picstrings;
	}

	private void setHeadIconPath(String picstrings) {
		this.headIconPath = picstrings;
	}
}
