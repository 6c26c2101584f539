/*
 * Builds OkHttpClient instances whose TLS trust is limited to a certificate fetched from a
 * configured URL and cached in TimedPreferences, and runs requests on them in three ways. Call
 * configure first; it sets the preference key suffix and the fetch URL. Each new client installs
 * the cached certificate if one is present. When no certificate is marked loaded, the async
 * helpers POST an empty form to the certificate URL, install and cache the returned certificate,
 * and only then enqueue the real request. The static certLoaded flag is shared by all paths. An
 * SSLHandshakeException on an async call clears both the cache and the flag, so the next call
 * fetches the certificate again.
 */
package com.telralor.game.chongnengbase.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.ProcessUtils;
import com.telralor.game.chongnengbase.TimedPreferences;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientUtil {
    private static OkHttpClient sharedClient;

    /**
     * Suffix of the preference key "App_" + certKey under the "AppSetting" group; it stays empty
     * until configure is called.
     */
    private static String certKey = "";
    private static String certUrl2 = "";
    /**
     * Shared by every client: it reflects the latest install attempt, whether from the cache in
     * newClient or from the network fetch.
     */
    private static boolean certLoaded = false;

    public static void configure(String certKey2, String url2) {
        certKey = certKey2;
        certUrl2 = url2;
    }

    public static OkHttpClient newClient(Context context) {
        OkHttpClient client = new OkHttpClient();
        // With needUpdate false this never touches the network; it only tries the cached
        // certificate and updates certLoaded.
        applyCertificates(context, client);
        return client;
    }

    private static boolean installCertificates(OkHttpClient client, InputStream... certInputStreams) {
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, which must happen before
            // setCertificateEntry can be called.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certInputStreams) {
                Certificate ca = cf.generateCertificate(certificate);
                // Aliases are "0", "1", … in stream order. A parse failure jumps to the catch and
                // returns false, leaving the client's socket factory unchanged.
                keyStore.setCertificateEntry(Integer.toString(index++), ca);
                if (null != certificate) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Create a TrustManager that trusts the CAs in our KeyStore
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // Null key managers means no client certificate is sent; only the certificates in
            // keyStore are used as trust anchors.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            // From here on, this client accepts only servers whose chain leads to the installed
            // certificates.
            client.setSslSocketFactory(sslContext.getSocketFactory());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String loadCachedCert(Context context, String certKey2) {
        if (null == context) return "";
        // A null context yields "", which callers treat as "no cached certificate".
        return TimedPreferences.getWithExpiry(context, "AppSetting", "App_" + certKey2, "");
    }

    private static void saveCachedCert(Context context, String certKey2, String cert, String expire) {
        if (null == context) return;
        // The server's expire string is turned into milliseconds by DateUtils2.parseMillis and
        // stored alongside the certificate.
        TimedPreferences.putWithExpiry(context, "AppSetting", "App_" + certKey2, cert, DateUtils2.parseMillis(expire));
    }

    public static void applyCertificates(Context context, OkHttpClient client) {
        ensureCertificates(context, client);
    }

    public static void clearCachedCert(Context context, String certKey2) {
        TimedPreferences.removeWithExpiry(context, "AppSetting", "App_" + certKey2);
        // Resetting the flag makes the next AsyncRequest or AsyncHttp call refetch instead of
        // relying on the cache.
        certLoaded = false;
    }

    private static void ensureCertificates(final Context context, final OkHttpClient client) {
        fetchCertificates(context, client, false, null);
    }

    private static void handleSslError(Context context, IOException e) {
        // The exact class name is compared, so only SSLHandshakeException itself clears the cache;
        // subclasses do not.
        if (null != e && e.getClass().getName().equals("javax.net.ssl.SSLHandshakeException")) {
            clearCachedCert(context, certKey);
        }
    }

    /**
     * Tries the cache first, then, only if needUpdate is true, the network. Every path that
     * finishes ends in callback.onReady, so a queued request still goes out if the fetch fails,
     * just without an installed certificate on that client.
     */
    private static void fetchCertificates(final Context context, final OkHttpClient client, boolean needUpdate, final CertReadyCallback callback) {
        String cachedCert = loadCachedCert(context, certKey);
        // The && short-circuits, so installCertificates runs only when the cache is non-empty.
        // Buffer turns the cached string into a UTF-8 stream.
        certLoaded = !cachedCert.equals("") && installCertificates(client, new Buffer().writeUtf8(cachedCert).inputStream());
        if (certLoaded) {
            if (null != callback) {
                callback.onReady();
            }
            return;
        }
        // The cache-only path used by newClient stops here.
        if (!needUpdate) {
            if (null != callback) {
                callback.onReady();
            }
            return;
        }
        try {
            RequestBody formBody = new FormEncodingBuilder().build();

            // Create the request.
            Request request = new Request.Builder().url(certUrl2).post(formBody).build();

            // The fetch runs on the same client that will later carry the real request, so a
            // successful install below takes effect for that request.
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request arg0, IOException arg1) {
                    callback.onReady();
                }

                @Override
                public void onResponse(Response arg0) throws IOException {
                    if (null != arg0 && arg0.isSuccessful()) {
                        String strResponse = arg0.body().string();
                        String newExpire = "";
                        String cert = "";

                        try {
                            JSONObject obj = new JSONObject(strResponse);
                            // A missing "cert" or "expire" key throws JSONException. That leaves
                            // cert as "", so nothing is installed or cached.
                            cert = (String) obj.get("cert");
                            newExpire = (String) obj.get("expire");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (cert.length() > 0) {
                            certLoaded = installCertificates(client, new Buffer().writeUtf8(cert).inputStream());
                            if (certLoaded) {
                                // The certificate is cached only after it installs successfully,
                                // so a value that fails to parse is never stored.
                                saveCachedCert(context, certKey, cert, newExpire);
                            }
                        }
                    }
                    // This runs for non-2xx responses and bad JSON as well, so the waiting request
                    // is always released.
                    if (null != callback) {
                        callback.onReady();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onReady();
            }
        }
    }

    interface CertReadyCallback {
        public void onReady();
    }

    public static class AsyncRequest {
        /**
         * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
         * that first enqueued; that thread must have a Looper. Listener callbacks then run on that
         * thread.
         */
        private static class DispatchHandler extends Handler {
            private static final int WHAT_FAILURE = 1;
            private static final int WHAT_RESPONSE = 2;

            public static class CallbackMessage {
                public RequestListener listener;

                public CallbackMessage(RequestListener listener) {
                    this.listener = listener;
                }
            }

            public static class RequestMessage extends CallbackMessage {
                public Request request;

                public RequestMessage(RequestListener listener, Request request) {
                    super(listener);
                    this.request = request;
                }
            }

            public static class ResponseMessage extends CallbackMessage {
                public Response response;

                public ResponseMessage(RequestListener listener, Response response) {
                    super(listener);
                    this.response = response;
                }
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Any other message code is ignored.
                switch (msg.what) {
                case WHAT_FAILURE:
                    if (null != msg.obj && msg.obj instanceof RequestMessage) {
                        ((RequestMessage) msg.obj).listener.onFailure2(((RequestMessage) msg.obj).request);
                    }
                    break;

                case WHAT_RESPONSE:
                    if (null != msg.obj && msg.obj instanceof ResponseMessage) {
                        ((ResponseMessage) msg.obj).listener.onResponse2(((ResponseMessage) msg.obj).response);
                    }
                    break;
                }
            }
        }

        /**
         * onResponseChecked runs on the OkHttp worker thread before dispatch. onFailure2 and
         * onResponse2 run on the handler's thread.
         */
        public interface RequestListener {
            public void onFailure2(Request arg0);

            public void onResponse2(Response arg0);

            public void onResponseChecked(Response arg0);
        }

        /**
         * Maps a thread id to its handler. Entries are never removed, so each thread reuses the
         * handler created on its first call.
         */
        private static Map<Integer, DispatchHandler> handlers = new ConcurrentHashMap<Integer, DispatchHandler>();

        public static void enqueueWithListener(final Context context, final Request request,
                final RequestListener listener) { // 在线程中执行, 触发ui回调
            final int tid = ProcessUtils.getTid();
            if (!handlers.containsKey(tid)) {
                handlers.put(tid, new DispatchHandler());
            }

            com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
                public void onFailure(Request arg0, IOException arg1) {
                    // A handshake failure clears the cached certificate, so the next call
                    // downloads it again.
                    HttpClientUtil.handleSslError(context, arg1);

                    if (handlers.containsKey(tid)) {
                        handlers.get(tid)
                                .obtainMessage(DispatchHandler.WHAT_FAILURE,
                                        new DispatchHandler.RequestMessage(listener, arg0)).sendToTarget();
                    }
                }

                public void onResponse(Response arg0) throws IOException {
                    // Called on the network thread before the response is posted, so blocking work
                    // such as reading the body can happen here rather than in onResponse2.
                    listener.onResponseChecked(arg0);

                    if (handlers.containsKey(tid)) {
                        handlers.get(tid)
                                .obtainMessage(DispatchHandler.WHAT_RESPONSE,
                                        new DispatchHandler.ResponseMessage(listener, arg0)).sendToTarget();
                    }
                }
            };

            // newClient has already tried the cache, so certLoaded here describes this client. If
            // it is still false, the request is deferred until the certificate fetch finishes.
            OkHttpClient client = HttpClientUtil.newClient(context);
            if (!certLoaded) {
                fetchCertificates(context, client, true, new CertReadyCallback() {
                    @Override
                    public void onReady() {
                        client.newCall(request).enqueue(callback);
                    }
                });
            } else {
                client.newCall(request).enqueue(callback);
            }
        }
    }

    public static class AsyncHttp {
        /**
         * Unlike AsyncRequest, there is no Handler: the caller's callback runs directly on the
         * OkHttp worker thread.
         */
        public static void enqueue2(final Context context, final Request request, final com.squareup.okhttp.Callback callback) { // 在线程中执行, 触发ui回调
            com.squareup.okhttp.Callback callback2 = new com.squareup.okhttp.Callback() {
                public void onFailure(Request arg0, IOException arg1) {
                    HttpClientUtil.handleSslError(context, arg1);
                    callback.onFailure(arg0, arg1);
                }

                public void onResponse(Response arg0) {
                    try {
                        // An IOException thrown by the caller's onResponse is reported back to the
                        // same callback as a failure of the original request.
                        callback.onResponse(arg0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(request, e);
                    }
                }
            };

            final OkHttpClient client = HttpClientUtil.newClient(context);
            if (!certLoaded) {
                fetchCertificates(context, client, true, new CertReadyCallback() {
                    @Override
                    public void onReady() {
                        client.newCall(request).enqueue(callback2);
                    }
                });
            } else {
                client.newCall(request).enqueue(callback2);
            }
        }
    }

    public static class SyncHttp {
        public static Response executeSync(Context context, Request request) { // 需要在子线程中调用
            try {
                // Only the cached certificate is installed; this path never fetches one from the
                // network and never clears the cache on handshake errors.
                return HttpClientUtil.newClient(context).newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, this returns a synthetic HTTP/1.0 response with code 600 and
                // no body instead of throwing, so callers must check the code.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_0).code(600).build();
            }
        }
    }
}
