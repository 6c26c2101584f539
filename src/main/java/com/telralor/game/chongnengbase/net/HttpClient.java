/*
 * Sends GET or form POST requests built from name-value pairs and returns the outcome to a
 * ResultListener as a code and a string. get2 and post2 build a request and report a fixed failure
 * message when none results. Otherwise execute enqueues it with a fresh ResponseCallback. The
 * callback turns the response into success with the body text or failure with a message, posting
 * through the handler so listeners run on the constructing thread's looper.
 */
package com.telralor.game.chongnengbase.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

public class HttpClient {

	Context context;
	
	/**
	 * A Handler built without a looper binds to the current thread's looper, so HttpClient must be
	 * constructed on a thread that has one; results arrive only as posted Runnables.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
    public HttpClient(Context context) {
		this.context = context;
	}
    
	public interface ResultListener {
		int SUCCESS = 1;
		int FAILURE = 2;
		void onResult(int result, String data);
	}

    public void get2(String url, NamePairsList params, ResultListener listener) {
    	
    	Request request = buildGetRequest(url, params, listener);
    	// The return sits inside the null check, so a failed build stops here whether or not a
    	// listener was given.
    	if (request == null) {
    		if (listener != null)
    			listener.onResult(ResultListener.FAILURE, "参数构建失败");
    			return;
    	}
    	
    	execute(request, listener);
    }
    
    public void post2(String url, NamePairsList params, ResultListener listener) {
    	
    	Request request = buildPostRequest(url, params, listener);
    	if (request == null) {
    		if (listener != null)
    			listener.onResult(ResultListener.FAILURE, "参数构建失败");
    			return;
    	}
    	
    	execute(request, listener);
    }
    
    private Request buildGetRequest(String url, NamePairsList params, ResultListener listener) {
    	
    	if( params == null ) {
    		params = new NamePairsList();
    	}
    	
    	StringBuilder encodedParams = new StringBuilder();
        if (params != null) {
        	try {
        		for (NameValuePair pair : params) {
                    // Pairs with a null value are skipped; names and values are encoded as UTF-8,
                    // with spaces becoming '+'.
                    if (pair.getValue() == null) {
                        continue;
                    }

                    encodedParams.append('&');
                    encodedParams.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
        	} catch (UnsupportedEncodingException e) {
        		e.printStackTrace();
        	}
    	}
        
        // Each pair was prefixed with '&', so the first becomes '?' when the URL has no query and
        // otherwise extends the existing one. For example, pairs a=1 and b=x y on a URL without
        // '?' append ?a=1&b=x+y.
        if (encodedParams.length() > 0) {
        	if (url.indexOf('?') == -1) {
        		encodedParams.setCharAt(0, '?');
        	}
        	url += encodedParams.toString();
        }
        
        return (new Request.Builder()).url(url).get().build();
    }
    
    private void execute(Request request, ResultListener listener) {
    	ResponseCallback callback = new ResponseCallback();
    	callback.setListener(listener);
    	HttpClientUtil.AsyncHttp.enqueue2(context, request, callback);
    }
    
    private Request buildPostRequest(String url, NamePairsList params, ResultListener listener) {
    	
    	if( params == null ) {
    		params = new NamePairsList();
    	}
    	
    	Request request = null;
    	try {
    		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
    		
        	for (NameValuePair pair : params) {
                formEncodingBuilder.add(pair.getName(), pair.getValue());
            }
        	
        	RequestBody body = formEncodingBuilder.build();

        	request = (new Request.Builder()).url(url).post(body).build();
    	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if (request == null) {
    		if (listener != null) {
    			listener.onResult(ResultListener.FAILURE, "参数构建失败");
    		}
    	}
    	
    	return request;
    }
    
    class ResponseCallback implements com.squareup.okhttp.Callback {

    	private ResultListener listener = null;
    	
    	public void setListener(ResultListener listener) {
    		this.listener = listener;
    	}
    	
    	/**
    	 * Both notify methods post to the handler, so the listener runs on the handler's thread,
    	 * not the thread delivering the network callback.
    	 */
    	private void notifyFailure(final String message) {
    		handler.post(new Runnable() {
				
				public void run() {
					
					if (listener != null) {
						listener.onResult(ResultListener.FAILURE, message);
					}
					
				}
			});
    	}
    	
    	private void notifySuccess(final String message) {
    		handler.post(new Runnable() {
				
				public void run() {
					listener.onResult(ResultListener.SUCCESS, message);
				}
			});
    	}
    	
    	private void deliverBody(final String body) {
    		if (listener != null) {
    			notifySuccess(body);
    		}
    	}
    	
    	public void onFailure(Request request, IOException e) {
    		e.printStackTrace();
    		notifyFailure("网络请求失败");
    
    	}

    	public void onResponse(Response response) {
    		int code = response.code();
			// isSuccessful covers codes 200 to 299; any other code fails with the code appended to
			// the message.
			if (!response.isSuccessful()) {
				notifyFailure("网络请求失败, error: " + code);
			} else {
				try {
					deliverBody(response.body().string());
				} catch (IOException e) {
					e.printStackTrace();
					notifyFailure("网络请求异常");
				}
			}
    	}
    }

}
