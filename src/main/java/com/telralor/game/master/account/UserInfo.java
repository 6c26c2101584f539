/*
 * Holds the user's profile as a string map and keeps it in step with the server. requestUserInfo
 * fills the map from the profile endpoint. The update methods serialize chosen entries with
 * buildJson and post them. Every reply goes to the single callback field, which the update methods
 * replace and which isReady checks before any result is delivered. Keys listed in isSensitiveKey
 * are stored encrypted: setSecureField encrypts on write and getField decrypts on read, while
 * setField and server data store values as given.
 */
package com.telralor.game.master.account;

import android.content.Context;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.ResultCallback;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.StringCrypto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_MAIL = "mail";
	public static final String KEY_QQ = "qq";
	public static final String KEY_WEIXIN = "weixin";
	public static final String KEY_REAL_NAME = "real_name";
	public static final String KEY_IDCARD = "idcard";
	public static final String KEY_TRADE_PASSWORD = "trade_password";

	/**
	 * Set on each delivered profile reply and read through isSucceeded.
	 */
	boolean succeeded = false;
	private ResultCallback callback;
	private Context context = null;

	/**
	 * Keys are server field names; values are raw strings and may be null when the server sent
	 * JSON null.
	 */
	private HashMap<String, String> fields = new HashMap<String, String>();

	public UserInfo(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void attach(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void requestUserInfo() {
		String url = String.format("%s/user/view_user_info", HttpRequest.baseUrl);

		HttpRequest http = new HttpRequest(url, 1);
		// isValid ties delivery of the reply to the current callback's readiness.
		ItemCallback httpCallback = new ItemCallback() {

			@Override
			public boolean isValid() {
				return isReady();
			}

			@Override
			public void onItem(Object sender, String result, boolean hasError) {
				onUserInfoResult(result, hasError);
			}
		};

		http.executeWithCallback(httpCallback);
	}

	/**
	 * Replaces the shared callback, so a pending profile reply is also delivered to this new
	 * callback. With keys null, every non-null field is sent, and sensitive values go out in their
	 * stored encrypted form.
	 */
	public void updateUserInfo(ResultCallback callback, String[] keys) {
		this.callback = callback;

		String url = String.format("%s/user/update_user_info_by_fields", HttpRequest.baseUrl);
		HttpRequest http = new HttpRequest(url, 1);
		http.addParam("json_user", buildJson(keys));
		ItemCallback httpCallback = new ItemCallback() {

			@Override
			public boolean isValid() {
				return isReady();
			}

			@Override
			public void onItem(Object sender, String result, boolean hasError) {
				onUpdateResult(result, hasError);
			}
		};

		http.executeWithCallback(httpCallback);
	}

	/**
	 * Same flow as updateUserInfo, but posts to the key-info endpoint.
	 */
	public void updateUserKeyInfo(ResultCallback callback, String[] keys) {
		this.callback = callback;

		String url = String.format("%s/user/update_user_key_info", HttpRequest.baseUrl);
		HttpRequest http = new HttpRequest(url, 1);
		http.addParam("json_user", buildJson(keys));
		ItemCallback httpCallback = new ItemCallback() {

			@Override
			public boolean isValid() {
				return isReady();
			}

			@Override
			public void onItem(Object sender, String result, boolean hasError) {
				onUpdateResult(result, hasError);
			}
		};

		http.executeWithCallback(httpCallback);

	}

	public boolean isReady() {
		if (callback == null) {
			return false;
		}

		return callback.isReady();
	}

	/**
	 * Dropped when the callback is missing or not ready.
	 */
	public void onUserInfoResult(String result, boolean hasError) {
		if (isReady() == false || callback == null) {
			return;
		}

		this.succeeded = hasError;

		boolean hasDone = hasError;
		if (hasError) {
			hasDone = parseUserInfo(result);
		}

		callback.onDone(hasDone);
	}

	/**
	 * The message comes from "msg" when the reply is JSON and is empty otherwise, so callers
	 * always get a non-null string.
	 */
	public void onUpdateResult(String result, boolean hasError) {
		if (isReady() == false || callback == null) {
			return;
		}

		boolean hasDone = hasError;
		if (hasError) {
			hasDone = HttpRequest.isSuccess(result);
		}

		String message = "";
		try {
			JSONObject json = new JSONObject(result);
			message = JsonUtils.getString(json, "msg", "");
		} catch (JSONException e) {
		}
		callback.onDoneWithMessage(hasDone, message);
	}

	/**
	 * Only mail, qq, weixin, idcard and trade_password are treated as sensitive; nickname and
	 * real_name are not.
	 */
	private boolean isSensitiveKey(String key) {
		String keys[] = { KEY_MAIL, KEY_QQ, KEY_WEIXIN, KEY_IDCARD,
				KEY_TRADE_PASSWORD };
		for (int index = 0; index < keys.length; index++) {
			if (key.equals(keys[index])) {
				return true;
			}
		}
		return false;
	}

	public int fieldCount() {
		return fields.size();
	}

	/**
	 * Missing and empty values both read as "", and decryption is attempted only on non-empty
	 * sensitive values.
	 */
	public String getField(String key) {
		String value = fields.get(key);

		if (value == null || value.length() == 0) {
			return "";
		}
		
		if (isSensitiveKey(key)) {
			value = StringCrypto.decrypt(value);
		}

		return value;
	}

	public void setField(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * Removes the old entry first, then encrypts sensitive values before storing them and stores
	 * other values as given.
	 */
	public void setSecureField(String key, String value) {
		fields.remove(key);
		if (isSensitiveKey(key)) {
			value = StringCrypto.encrypt(value);
		}
		setField(key, value);
	}

	/**
	 * Writes each non-null value as a quoted JSON string: all fields when updateKeys is null, only
	 * the listed keys otherwise. Example: with nickname "a" stored, qq missing and keys
	 * {"nickname","qq"}, the result is {"nickname":"a"}. Returns "" instead of "{}" when nothing
	 * was written.
	 */
	private String buildJson(String[] updateKeys) {
		StringBuilder sb = new StringBuilder();
		sb.append('{');

		int index = 0;

		if (updateKeys == null) {
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}

				if (index != 0) {
					sb.append(',');
				}

				String oneField = JSONObject.quote(entry.getKey()) + ":" + JSONObject.quote(entry.getValue());
				sb.append(oneField);

				index++;
			}

		} else {
			int count = updateKeys.length;
			for (int i = 0, length = count; i < length; i++) {
				String key = updateKeys[i];

				String value = fields.get(key);
				if (value == null) {
					continue;
				}

				// 逗号只放在已写入的字段之间
				if (index != 0) {
					sb.append(',');
				}

				String oneField = JSONObject.quote(key) + ":" + JSONObject.quote(value);
				sb.append(oneField);

				index++;
			}
		}

		sb.append('}');

		if (index == 0) {
			return "";
		}

		String jsonStr = sb.toString();
		return jsonStr;
	}

	/**
	 * 填充用户信息
	 * 
	 * @param result
	 */
	private boolean parseUserInfo(String result) {
		// Copies every top-level key of the reply, status keys included, into fields through
		// setField. Values for sensitive keys are therefore stored unchanged and later go through
		// decryption in getField.
		try {
			JSONObject json = new JSONObject(result);

			if (HttpRequest.isSuccess(json) == false) {
				return false;
			}

			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.opt(key);
				String strValue = toStringValue(value);
				setField(key, strValue);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Strings pass through unchanged. Other values go through String.valueOf, e.g. 42 becomes
	 * "42", and a result of "null" from JSON null becomes null.
	 */
	String toStringValue(Object value) {
		if (value instanceof String) {
			return (String) value;
		} else if (value != null) {
			String strValue = String.valueOf(value);
			if (strValue != null && strValue.equals("null")) {
				strValue = null;
			}
			return strValue;
		} else {
			return null;
		}
	}

	boolean isSucceeded() {
		return succeeded;
	}

	/**
	 * Requires both nickname and qq to be non-empty; qq is decrypted by getField before the check.
	 */
	public boolean isComplete() {
		if (getField(KEY_NICKNAME).isEmpty()) {
			return false;
		} else if (getField(KEY_QQ).isEmpty()) {
			return false;
		}

		return true;
	}
}
