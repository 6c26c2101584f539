/*
 * Sends one HTTP request with name/value parameters and passes the text result to an ItemCallback.
 * The submit methods force GET and the upload methods force POST before dispatching. execute and
 * executeWithCallback keep the current mode, which defaults to POST. dispatch calls get2 or post2
 * on a new HttpClient, and its listener maps the numeric result into onResult, which subclasses
 * may override.
 */
package com.telralor.game.master;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.net.HttpClient;
import com.telralor.game.chongnengbase.net.HttpClientUtil;

/**
 * 网络数据请求
 * 
 */
public class NetworkRequest {
	protected ItemCallback callback;
	
	private int mode = MODE_POST;
	public final static int MODE_GET = 0;
	public final static int MODE_POST = 1;
    /**
     * Created on the first addParam call, so execute with no parameters dispatches null.
     */
    protected NamePairsList params = null;
    protected String url = "";

    public void setUrl(String u) {
        url = u;
    }
    public void addParam(String key, String value) {
        if (params == null) {
            params = new NamePairsList();
        }
        params.addPair(key, value);
    }
    public void setMode(int m) {
        mode = m;
    }

    public NetworkRequest () {
    }

    public NetworkRequest(String url, int m) {

        setUrl(url);
        setMode(m);
    }

    public void setCallback(ItemCallback cbk) {
        callback = cbk;
    }

    // ------------------------------------------------------------------
	protected void onResult(boolean bPreCheck, boolean onError, String strResult) {
		// The callback's success flag is whether the result code was SUCCESS; onError is not
		// passed on, and a missing or invalid callback receives nothing.
		if (callback != null && callback.isValid()) {
			callback.onItem(this, strResult, bPreCheck);
		}
	}

	// ------------------------------------------------------------------
    public void submit(ItemCallback cbk) {
        submitWith(params, cbk);
    }
    /**
     * The given pairs are sent in place of params without being stored.
     */
    public void submitWith(NamePairsList namePairs, ItemCallback cbk) {
        setMode(MODE_GET);
        setCallback(cbk);

        dispatch(namePairs);
    }

    public void upload(ItemCallback cbk) {
        uploadWith(params, cbk);
    }
    public void uploadWith(NamePairsList namePairs, ItemCallback cbk) {
        setMode(MODE_POST);
        setCallback(cbk);

        dispatch(namePairs);
    }

    public final void execute() {
        dispatch(params);
    }
    public final void executeWithCallback(ItemCallback cbk) {
        setCallback(cbk);

        dispatch(params);
    }

	// ------------------------------------------------------------------
	protected void dispatch(NamePairsList params) {
        String loginUrl = url;
		HttpClient.ResultListener resultlisten = new HttpClient.ResultListener() {
			@Override
			public void onResult(int nResult, String strResult) {
				boolean bError = false;
				// Only FAILURE marks an error; any code other than SUCCESS and FAILURE reports
				// neither success nor error.
				if (nResult == FAILURE) {
					bError = true;
				}

				NetworkRequest.this.onResult(nResult == SUCCESS, bError, strResult);
			}
		};

        if (mode == NetworkRequest.MODE_GET) {
            new HttpClient(GameApp.getInstance()).get2(loginUrl, params, resultlisten);
        } else {
            new HttpClient(GameApp.getInstance()).post2(loginUrl, params, resultlisten);
        }
	}
	// ------------------------------------------------------------------
	public static void configure(String https, String route) {
		HttpClientUtil.configure(https, route);
	}
	// ------------------------------------------------------------------
}
