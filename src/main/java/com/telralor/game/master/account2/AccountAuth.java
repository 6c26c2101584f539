/*
 * Sends account requests to the game server and reports each outcome through one AuthCallback
 * method. The requests are register, password recovery, password change and verification code. The
 * public entry points lead into submitAuth or requestVerifyCode, which build a form body and post
 * it through the app's API client with a listener from createCallback. That listener routes both
 * error statuses and replies into handleResponse. handleResponse decides success from the JSON and
 * dispatches on the action code to one result handler. The mResponse field carries the failure
 * message from the listener to those handlers and is reset to empty before every post.
 */
package com.telralor.game.master.account2;

import android.content.Context;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.ContextHolder;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuth extends ContextHolder {

	/**
	 * Plain input holder; every field starts as an empty string, so unset fields reach addPair as
	 * empty strings rather than null.
	 */
	public static class AuthParams {
		public String phone = "";
		public String oldPassword = "";
		public String password = "";
		public String vcode = "";
		public String tuiguangId = "";
	}

	/**
	 * Register reports through onRegisterResult, password recovery through onSetResult, password
	 * change through onModifyResult and verification codes through onCodeResult.
	 */
	public interface AuthCallback {

		void onRegisterResult(boolean success, String message);

		void onModifyResult(boolean success, String message);

		void onSetResult(boolean success, String message);

		void onCodeResult(boolean success, String message);
	}

	private final int ACTION_REGISTER = 1;
	private final int ACTION_FIND_PASSWORD = 2;
	private final int ACTION_MODIFY_PASSWORD = 3;
	private final int ACTION_SEND_CODE = 4;
	
	/**
	 * Holds the failure text for the current request: either the listener's status message or the
	 * reply's "msg" field. When it is empty, each handler falls back to its own default text.
	 */
	private String mResponse = "";

	public AccountAuth(Context context) {
		super(context);
	}

	public void register(final AuthParams params, final AuthCallback callback) {
		submitAuth(params, ACTION_REGISTER, callback);
	}

	public void findPassword(final AuthParams params, final AuthCallback callback) {
		submitAuth(params, ACTION_FIND_PASSWORD, callback);
	}

	public void modifyPassword(final AuthParams params, final AuthCallback callback) {
		submitAuth(params, ACTION_MODIFY_PASSWORD, callback);
	}

	/**
	 * Action 1 selects the register endpoint and 2 the recovery endpoint; any other value selects
	 * the password-change endpoint. That last case is the only one that passes true as the flag to
	 * post4.
	 */
	public void submitAuth(final AuthParams params, final int action, final AuthCallback callback) {
		String url;
		boolean nb = false;
		if (action == ACTION_REGISTER) {
			url = HttpRequest.baseUrl + "/user/regist";
		} else if (action == ACTION_FIND_PASSWORD) {
			url = HttpRequest.baseUrl + "/user/find_login_password";
		} else {
			url = HttpRequest.baseUrl + "/user/modify_login_password";
			nb = true;
		}

		// The account id is the MD5 of the phone number; it is handed to the listener so a
		// successful password change can update the stored password for that account.
		String accId = Md5Utils.md5String(params.phone);
		String passwordSign = AppUtils.sign(params.password);

		NamePairsList body = new NamePairsList();
		body.addPair("userid", params.phone);
		body.addPair("accid", accId);
		body.addPair("phone", params.phone);
		body.addPair("tuiguang_id", params.tuiguangId);
		// Register and recovery send the verification code with the signed new password; password
		// change sends signed new and old passwords and no code.
		if (action != ACTION_MODIFY_PASSWORD) {
			body.addPair("vcode", params.vcode);
			body.addPair("password", passwordSign);
		} else {
			body.addPair("new_password", passwordSign);
			body.addPair("old_password", AppUtils.sign(params.oldPassword));
		}

		final AuthParams innerParams = params;
		final String accID = accId;
		SignedApiClient.StringListener httpListener = createCallback(action, accID, innerParams, callback);
		mResponse = "";
		GameApp.getApiClient(getContext()).post4(url, body, nb, httpListener);
	}

	public void sendRegisterCode(String userId, final AuthCallback callback) {
		requestVerifyCode(userId, "1", callback);
	}

	public void sendFindCode(String userId, final AuthCallback callback) {
		requestVerifyCode(userId, "2", callback);
	}

	public void sendModifyCode(String userId, final AuthCallback callback) {
		requestVerifyCode(userId, "3", callback);
	}

	/**
	 * Type "1", "2" or "3" comes from the register, find and modify send methods respectively and
	 * goes to the server as the "type" field.
	 */
	private void requestVerifyCode(final String userId, final String type, final AuthCallback callback) {
		String url = HttpRequest.baseUrl + "/user/send_vcode";

		NamePairsList body = new NamePairsList();
		body.addPair("phone", userId);
		body.addPair("type", type);

		// The signature is the MD5 of the phone, then the type, then a fixed suffix, so changing
		// any of these parts changes the sign sent with the request.
		String signSource = String.format("%s%sSIGN_SALT_PLACEHOLDER", userId, type);
		String sign = Md5Utils.md5String(signSource);
		body.addPair("sign", sign);

		// Passing null params is fine here because only the password-change handler reads them.
		SignedApiClient.StringListener httpListener = createCallback(ACTION_SEND_CODE, userId, null, callback);
		mResponse = "";
		GameApp.getApiClient(getContext()).post4(url, body, false, httpListener);
	}

	private SignedApiClient.StringListener createCallback(final int action, final String accId, final AuthParams params, final AuthCallback callback) {
		return new SignedApiClient.StringListener() {

			@Override
			public void onStatus(int errorCode, String strMsg) {
				// 错误码为 1 时不回调
				if (errorCode != CODE_SUCCESS) {
					// The status text is kept as the failure message, since no JSON body is parsed
					// on this path.
					mResponse = strMsg;
					handleResponse(callback, action, accId, params, false, null);
				}
			}

			@Override
			public void onResult(String response) {
				handleResponse(callback, action, accId, params, true, response);
			}
		};
	}

	/**
	 * Success needs both a delivered reply and a JSON body that HttpRequest.isSuccess accepts. A
	 * server rejection replaces mResponse with the reply's "msg", while unparsable JSON fails
	 * without changing it.
	 */
	protected void handleResponse(AuthCallback callback, int action, String accId, AuthParams params, boolean success, String response) {

		JSONObject jsonObject = null;

		try {
			if (success) {
				jsonObject = new JSONObject(response);
				if (!HttpRequest.isSuccess(jsonObject)) {
					success = false;
					mResponse = JsonUtils.getString(jsonObject, "msg");
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}

		if (action == ACTION_REGISTER) {
			handleRegisterResult(callback, success, jsonObject);
		} else if (action == ACTION_FIND_PASSWORD) {
			// Password recovery reports through onSetResult rather than a callback of its own.
			handleSetResult(callback, success, jsonObject);
		} else if (action == ACTION_MODIFY_PASSWORD) {
			handleModifyResult(callback, accId, params, success, jsonObject);
		} else if (action == ACTION_SEND_CODE) {
			handleCodeResult(callback, success, jsonObject);
		}
	}

	private void handleRegisterResult(AuthCallback callback, boolean success, JSONObject jsonObject) {
		if (success) {
			callback.onRegisterResult(true, "注册成功");
		} else {
			String msg = mResponse;
			if (msg.length() == 0) {
				msg = "注册失败";
			}
			callback.onRegisterResult(false, msg);
		}
	}

	private void handleModifyResult(AuthCallback callback, final String accId, final AuthParams params, boolean success, JSONObject jsonObject) {
		if (success) {
			// The locally stored password is replaced only after the server confirms the change,
			// using the same sign of the new password that was sent.
			GameApp.getLoginManager(getContext()).updatePassword(accId, AppUtils.sign(params.password));
			callback.onModifyResult(true, "修改成功");
		} else {
			String msg = mResponse;
			if (msg.length() == 0) {
				msg = "修改失败";
			}
			callback.onModifyResult(false, msg);
		}
	}

	private void handleSetResult(AuthCallback callback, boolean success, JSONObject jsonObject) {
		if (success) {
			callback.onSetResult(true, "设置成功");
		} else {
			String msg = mResponse;
			if (msg.length() == 0) {
				msg = "设置失败";
			}
			callback.onSetResult(false, msg);
		}
	}

	private void handleCodeResult(AuthCallback callback, boolean success, JSONObject jsonObject) {
		if (success) {
			// A successful code request carries an empty message.
			callback.onCodeResult(success, "");
		} else {
			String msg = mResponse;
			if (msg.length() == 0) {
				msg = "获取验证码失败";
			}
			callback.onCodeResult(success, msg);
		}
	}
}
