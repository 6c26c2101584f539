/*
 * Downloads one URL into a file through an asynchronous request and reports the result to a
 * listener. start resets state, removes any existing target file and enqueues the request. The
 * response callback streams the body into a temporary file and moves it into place, and the finish
 * callbacks report through notifyFinished. The success, downloading and httpCode fields carry
 * state between these steps, and filePath must be set before start.
 */
package com.telralor.game.chongnengbase.net;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {
    private String url;
    private String filePath;
    private DownloadListener listener;

    private boolean success = false;
    /**
     * Guards against a second start while a download is in flight; notifyFinished clears it.
     */
    private boolean downloading = false;
    private int httpCode = 0;

    public static interface DownloadListener {
        public void onFinished(Object target, boolean success, String errorString);
        public boolean isActive();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void start(final Context context) {
        if (!downloading) {
            downloading = true;
            success = false;
            File file = new File(this.filePath);
            // Deleting up front means a failed download leaves no target file rather than a stale
            // one.
            if (file.exists()) {
                file.delete();
            }

            download(context);
        }
    }

    private void notifyFinished() {
        // downloading is cleared even when no listener is told, so start can run again. The
        // listener is called only if it reports itself active, and the message carries the last
        // HTTP code, 0 if none arrived.
        downloading = false;
        if (listener != null && listener.isActive()) {
            listener.onFinished(this, success, "http code : " + httpCode);
        }
    }

    private void download(final Context context) {
        if (url == null || url.length() == 0) {
            notifyFinished();
            return;
        }

        Request request = new Request.Builder().url(url).build();
        HttpClientUtil.AsyncRequest
                .enqueueWithListener(context, request, new HttpClientUtil.AsyncRequest.RequestListener() {

                    @Override
                    public void onResponse2(Response response) {
                        // Reports whatever success and httpCode hold when it runs, so success is
                        // seen only if onResponseChecked has finished writing first.
                        notifyFinished();
                    }

                    @Override
                    public void onFailure2(Request request) {
                        notifyFinished();
                    }

                    @Override
                    public void onResponseChecked(Response response) {  
                        httpCode = response.code();  
                        // Any status other than 200 leaves success false and writes nothing.
                        if (httpCode != 200) {
                            return;
                        }

                        int nRead = 0;
                        byte[] data = new byte[2048];
                        InputStream input = null;
                        FileOutputStream output = null;

                        File file = null;
                        try {

                            // Writing to a sibling .tmp file keeps a partial body out of the
                            // target path. success is set only after the full copy and flush, and
                            // the finally block uses it to choose between rename and delete.
                            String filePathTmp = filePath + ".tmp";
                            file = new File(filePathTmp);
                            input = response.body().byteStream(); 
                            output = new FileOutputStream(file);
                            while ((nRead = input.read(data)) != -1) {
                                output.write(data, 0, nRead);
                            }
                            output.flush();

                            success = true;
                        } catch (IOException ex) {
                        } finally {
                            if (input != null) {
                                try {
                                    input.close();
                                } catch (IOException ex) {
                                }
                            }

                            try {
                                if (output != null) {
                                    output.close();
                                }
                                if (success) {
                                    file.renameTo(new File(filePath));
                                } else {
                                    file.delete();
                                }
                            } catch (IOException ex) {
                            }
                        }

                    }
                });
    }
}
