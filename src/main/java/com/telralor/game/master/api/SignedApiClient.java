/*
 * Builds signed HTTP requests for the game's API and delivers the results to listener callbacks.
 * post3, post4 and get3 add login fields when asked, then fixed common fields with a Unix-seconds
 * timestamp, then a data_sign hash over everything already in the list, and send the request
 * through AsyncHttp with a ResponseCallback. A StringListener gets the raw body and a
 * StatusListener gets a status read from the JSON "status" field. Transport errors and non-2xx
 * replies reach either kind as CODE_FAILURE. The signature must be added last, because it covers
 * only the pairs present when it is computed.
 */
package com.telralor.game.master.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.VersionUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.net.HttpClientUtil.AsyncHttp;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.roots.ContextHolder;
import com.telralor.game.util.AppUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignedApiClient extends ContextHolder {
	public static final String STATUS = "status";

	private String host = null;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the client, and every listener callback runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {}
	};
	
	public SignedApiClient(Context context) {
		super(context);
	}
	public void setHostPort(String host, int port) {
		if ( host == null ) {
			this.host = null;
		} else {
			this.host = host + ":"+ Integer.toString(port);
		}
	}
	
	/**
	 * Because StringListener extends StatusListener, this overload picks the StringListener
	 * enqueue, so the listener receives the raw body; post3 receives a parsed status instead.
	 */
	public void post4(String hostpath, NamePairsList params, Boolean checkLogin, StringListener listener) {
		Request request = this.buildRequest(hostpath, params, checkLogin, listener);
		if ( request != null ) {
			this.enqueue(request, listener);
		}
	}
	
	public void post3(String hostpath, NamePairsList params, Boolean checkLogin, StatusListener listener) {
		Request request = this.buildRequest(hostpath, params, checkLogin, listener);
		if ( request != null ) {
			this.enqueue(request, listener);
		}
	}
	
	/**
	 * Adds pairs to the caller's params list in place. It returns null only after it has already
	 * told the listener why, so callers just skip enqueueing on null.
	 */
	private Request buildRequest(String hostpath, NamePairsList params, Boolean checkLogin, StatusListener listener) {
		UserInfo2 info = GameApp.getLoginManager(getContext()).getUserInfo();

		if ( params == null ) {
			params = new NamePairsList();
		}
		try {
			Request request = null;
			FormEncodingBuilder builder = new FormEncodingBuilder();
			if ( checkLogin ) {
				if (GameApp.getLoginManager(getContext()).getLoginState() != LoginManager.LoginState.LOGIN) {
					if ( listener != null ) {
						listener.onStatus(StatusListener.CODE_FAILURE, "未登录");
					}
					return null;
				}
				params.addPair("accid", info.getEncryptedToken());
				params.addPair("sid", info.getSessionId());
			}
			
			// The promoter uuid is sent only when user info exists and the uuid is non-empty,
			// whether or not checkLogin is set.
			if (info != null && info.promoterUuid.length() > 0 )
			{
				params.addPair("tg_uuid", info.promoterUuid);
			}
			
			String tgcode = "";
			if (tgcode.length() > 0 )
			{
				params.addPair("tg_code", tgcode);
			}
			addCommonParams(params);
			// This must follow every other addPair, since signParams hashes only the pairs present
			// at this point.
			addSignature(params);

			for ( NameValuePair pair : params ) {
				builder.add(pair.getName(), pair.getValue());
			}
			RequestBody body = builder.build();
			request = new Request.Builder().url(hostpath).post(body).build();
			return request;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ( listener != null ) {
			listener.onStatus(StatusListener.CODE_FAILURE, "参数构建失败");
		}
		return null;
	}
	/**
	 * ts is in seconds: 1234567890123 ms becomes "1234567890". The signature also uses this value.
	 */
	public static void addCommonParams(NamePairsList commonParams) {
		commonParams.addPair("os", "2");
		commonParams.addPair("app_ver", VersionUtils.getVersionName(GameApp.getInstance()));
		commonParams.addPair("app_id", "com.telralor.game.esports");
		commonParams.addPair("ts", "" + (System.currentTimeMillis() / 1000));
		commonParams.addPair("iver", "V305");
		if (GameApp.isDebugMode()) {
			commonParams.addPair("debug", "1");
		}
	}
	public static void addSignature(NamePairsList params) {
		params.addPair("data_sign", signParams(params));
	}
	/**
	 * Created lazily on first use. It orders pairs by name with String.compareTo, which is
	 * case-sensitive, so "Z" sorts before "a". Collections.sort is stable, so pairs with the same
	 * name keep their insertion order.
	 */
	static Comparator sortComparator = null;
	static Comparator getParamComparator() {
		if (sortComparator == null) {
			sortComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareByName((NameValuePair)o1, (NameValuePair)o2);
				}
				public int compareByName(NameValuePair o1, NameValuePair o2) {
					return o1.getName().compareTo(o2.getName());
				}
			};
		}
		return sortComparator;
	}
	// MD5 of the name-sorted "name=value" pairs, wrapped with the timestamp and hashed again
	private static String signParams(NamePairsList params) {
		// An empty list signs to "", and that empty string is then sent as data_sign.
		if ( params == null || params.size() == 0 ) {
			return "";
		}
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		String ts = "";
		for ( NameValuePair np : params ) {
			// Null-valued pairs are left out of the hash, matching get3, which leaves them out of
			// the URL.
			if ( np.getValue() == null ) continue;
			// ts comes from the first "ts" pair; without one, the wrapped string becomes
			// "@#@#<md5>@#@#".
			if ( ts.length() == 0 && np.getName().equals("ts") ) {
				ts = np.getValue();
			}
			list.add(np);
		}
		Collections.sort(list, getParamComparator());
		StringBuffer sb = new StringBuffer();
		for ( NameValuePair pair : list ) {
			// Pairs are joined with no separator. For example b=2, ts=9, a=1 sorts to
			// "a=1b=2ts=9", whose md5 M is then wrapped as "9@#@#M@#@#9" and hashed again.
			sb.append(pair.getName() + "=" + pair.getValue());
		}
		String md5 = Md5Utils.md5String(sb.toString());
		String ps = String.format("%s@#@#%s@#@#%s", ts, md5, ts);
		md5 = Md5Utils.md5String(ps);
		return md5;
	}
	
	/**
	 * Uses the same parameter steps as buildRequest but puts the pairs into the query string.
	 */
	public void get3(String hostpath, NamePairsList params, Boolean checkLogin, StringListener listener) {
		UserInfo2 info = GameApp.getLoginManager(getContext()).getUserInfo();
		if ( params == null ) {
			params = new NamePairsList();
		}
		if ( checkLogin ) {
			if (GameApp.getLoginManager(getContext()).getLoginState() != LoginManager.LoginState.LOGIN) {
				listener.onStatus(StatusListener.CODE_FAILURE, "未登录");
				return;
			}
			params.addPair("accid", info.getEncryptedToken());
			params.addPair("sid", info.getSessionId());
		}
		
		if (info != null && info.promoterUuid.length() > 0 )
		{
			params.addPair("tg_uuid", info.promoterUuid);
		}
		
		String tgcode = "";
		if (tgcode.length() > 0 )
		{
			params.addPair("tg_code", tgcode);
		}
		addCommonParams(params);
		addSignature(params);

		StringBuilder builder = new StringBuilder();
		try {
			for ( NameValuePair pair : params ) {
				if (pair.getValue() == null ) {
					AppUtils.printf("[dxy]error null param, name = %s", pair.getName());
				} else {
					// Each pair starts with '&' so that the first one can be turned into '?'
					// below.
					builder.append('&');
					builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					builder.append('=');
					builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = hostpath;
		if ( builder.length() > 0 ) {
			if ( url.indexOf('?') == -1 ) {
				builder.setCharAt(0, '?');
			}
			url = hostpath + builder.toString();
		}
		Request request = new Request.Builder().url(url).get().build();
		if ( request != null ) {
			this.enqueue(request, listener);
		} else if ( listener != null ) {
			listener.onStatus(StatusListener.CODE_FAILURE, "参数构建失败");
		}
	}

	/**
	 * Codes passed to onStatus. In the shown code, success comes only from parseBody, and
	 * cancellation is never reported.
	 */
	public interface StatusListener {
		final static int CODE_SUCCESS = 1;
		final static int CODE_FAILURE = 2;
		final static int CODE_PARSE_ERROR = 3;
		final static int CODE_CANCELLED = 4;
		void onStatus(int status, String msg);
	}
	public interface StringListener extends StatusListener {
		void onResult(String result);
	}
	private void enqueue(Request request, final StringListener listener) {
		ResponseCallback callback = new ResponseCallback();
		callback.setListener(listener);
		AsyncHttp.enqueue2(GameApp.getInstance(), request, callback);
	}
	
	private void enqueue(Request request, final StatusListener listener) {
		ResponseCallback callback = new ResponseCallback();
		callback.setStatusListener(listener);
		AsyncHttp.enqueue2(GameApp.getInstance(), request, callback);
	}
	
	/**
	 * Each instance has exactly one of its two listener fields set by the enqueue overload that
	 * created it.
	 */
	class ResponseCallback implements Callback {
		private StringListener listener = null;
		private StatusListener statusListener = null;
		
		public void setListener(StringListener l) {
			listener = l;
		}
		
		public void setStatusListener(StatusListener l) {
			statusListener = l;
		}
		
		/**
		 * Posted through the handler so that listeners never run on the HTTP callback thread.
		 */
		private void notifyFailure() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ( listener != null ) {
						listener.onStatus(StatusListener.CODE_FAILURE, "网络请求失败");
					}
					if ( statusListener != null ) {
						statusListener.onStatus(StatusListener.CODE_FAILURE, "网络请求失败");
					}
				}
			});
		}
		private void notifyStatus(final int status, final String msg) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ( listener != null ) {
						listener.onStatus(status, msg);
					}
					if ( statusListener != null ) {
						statusListener.onStatus(status, msg);
					}
				}
			});
		}
		/**
		 * Only called when listener is non-null, which handleResponse checks first.
		 */
		private void notifyResult(final String result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(result);
				}
			});
		}
		/**
		 * The result is a failure only when "status" is present and equals 0. For example
		 * {"status":0,"msg":"x"} gives CODE_FAILURE and "x", while {"status":1} or a body without
		 * status gives CODE_SUCCESS and "". A body that is not JSON, or a non-numeric status,
		 * gives CODE_PARSE_ERROR.
		 */
		private void parseBody(String result) {
			try {
				int status = StatusListener.CODE_SUCCESS;
				String msg = "";
				final JSONObject o = new JSONObject(result);
				if ( o.has(STATUS)) {
					if ( o.getInt(STATUS) == 0 ) {
						status = StatusListener.CODE_FAILURE;
						if ( o.has("msg")) {
							msg = o.getString("msg");
						}
					}
				}
				final int status2 = status;
				final String msg2 = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						statusListener.onStatus(status2, msg2);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				notifyStatus(StatusListener.CODE_PARSE_ERROR, "解析数据出错！");
			}
		}
		private void handleResponse(Response response) {
			String result;
			try {
				// The body can be read only once, so it is stored here and then handed to both
				// paths.
				result = response.body().string();
			} catch (Exception e) {
				notifyStatus(StatusListener.CODE_PARSE_ERROR, "");
				return;
			}
			if ( listener != null ) {
				this.notifyResult(result);
			}
			if ( statusListener != null ) {
				this.parseBody(result);
			}
		}
		@Override
		public void onFailure(Request request, IOException exception) {
			exception.printStackTrace();
			this.notifyFailure();
		}
		@Override
		public void onResponse(Response response) throws IOException {
			int code = response.code();
			// Only 2xx codes are treated as responses. A 404, for example, goes to notifyFailure
			// without its body being read.
			if ( code >= 200 && code < 300 ) {
				this.handleResponse(response);
			} else {
				this.notifyFailure();
			}
		}

	}
}
