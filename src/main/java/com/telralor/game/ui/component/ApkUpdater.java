/*
 * Runs an in-app update flow: a confirmation dialog asks the user, and on acceptance a progress
 * dialog opens and a background thread streams the APK from the given URL into a fixed file on
 * external storage. The worker thread shares the progress and cancelled fields with the UI side
 * and reports through a Handler, whose messages redraw the progress views and, on completion, open
 * the system installer for the saved file. The UpdateCallback receives onUpdate when the download
 * is chosen and onSkip on decline, back-key cancel or download cancel. Callers construct the
 * object and call start.
 */
package com.telralor.game.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telralor.game.esports.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * apk自动更新管理器
 *
 */
public class ApkUpdater {
    private Context context;
    private String downloadUrl;
    private String updateMessage = "帮你练更新版本啦，亲快下载吧~";
    
    private static final String UPDATE_DIR = "/sdcard/updatedemo/";
    private static final String APK_PATH = UPDATE_DIR + "app_update.apk";
    
    private Dialog confirmDialog;  // 首次确认对话框
    private Dialog progressDialog; // 下载进度对话框
    
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    /**
     * Percentage written by the download thread and read by the handler when it redraws; messages
     * carry no payload, so the handler shows whatever value is current at handling time.
     */
    private int progress;
    /**
     * Set by the progress dialog's cancel paths and polled by the download loop after each written
     * chunk.
     */
    private boolean cancelled = false;
    
    private Thread downloadThread;
    private UpdateCallback callback;  // 更新结果回调
    
    /**
     * Message codes the download thread posts; handleMessage switches on them.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_DONE = 2;
    private static final int MSG_RESERVED = 3;
    
    // 更新结果回调接口
    public interface UpdateCallback {
        void onSkip();    // 用户跳过或取消更新
        void onUpdate();  // 用户选择立即更新
    }
    
    // 消息处理
    private Handler handler = new Handler() {
        // A Handler built with no Looper argument binds to the creating thread's Looper, so these
        // view updates and the install run there rather than on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PROGRESS:
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
                sizeText.setText(progress + "");
                break;
            case MSG_DOWNLOAD_DONE:
                installApk();
                break;
            default:
                break;
            }
        };
    };
    
    // 下载任务
    private Runnable downloadTask = new Runnable() {
        public void run() {
            // A null or empty URL ends the thread without posting any message, so the progress
            // dialog receives no update.
            if (null == downloadUrl || downloadUrl.length() <= 0) {
                return;
            }
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Length from the response header; the rate below divides the running byte count
                // by it.
                int bufSize = conn.getContentLength();
                InputStream is = conn.getInputStream();
                
                File fileDir = new File(UPDATE_DIR);
                if (!fileDir.exists()) {
                    // mkdir creates only the last path segment, so if the parent is absent the
                    // FileOutputStream below throws and the IOException branch ends the thread.
                    fileDir.mkdir();
                }
                File apkFile = new File(APK_PATH);
                FileOutputStream fos = new FileOutputStream(apkFile);
                
                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    int rdSize = is.read(buf);
                    count += rdSize;
                    // Example: after 512 of 2048 bytes the rate is 0.25 and progress becomes 25;
                    // one progress message is posted per read.
                    float rate = (float) count / bufSize;
                    progress = (int) (rate * 100);
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    
                    // A read returning zero or fewer bytes (end of stream gives -1) counts as
                    // completion: progress is forced to 100 and MSG_DOWNLOAD_DONE starts
                    // installation.
                    if (rdSize > 0) {
                        fos.write(buf, 0, rdSize);
                    } else {
                        progress = 100;
                        handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                        break;
                    }
                    
                    // Checked after the chunk is written, so cancelling leaves a partial file at
                    // APK_PATH and no done message is sent.
                    if (cancelled) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    
    // 构造函数
    public ApkUpdater(Context context, String downloadUrl, String updateMessage, UpdateCallback callback) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateMessage = updateMessage;
        this.callback = callback;
    }
    
    // 开始更新流程
    public void start() {
        showConfirmDialog();
    }
    
    // 显示首次确认对话框
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);
        
        // 立即更新
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog, and with it the download thread, starts before onUpdate is
                // delivered.
                showProgressDialog();
                if (callback != null) {
                    callback.onUpdate();
                }
            }
        });
        
        // 以后再说
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        
        confirmDialog = builder.create();
        // Outside touches are ignored, but the back key still cancels and reaches the listener
        // below.
        confirmDialog.setCanceledOnTouchOutside(false);  // 点击外部不关闭
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        confirmDialog.show();
    }
    
    // 显示下载进度对话框
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在下载");
        
        // The layout must contain the three ids looked up below; the handler writes to these
        // fields, so they exist only once this dialog is built.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_downloadapk, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        percentText = (TextView) view.findViewById(R.id.tv_progress1);
        sizeText = (TextView) view.findViewById(R.id.tv_progress2);
        builder.setView(view);
        
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only sets the flag; the thread is not interrupted and stops at its next check.
                cancelled = true;
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled = true;
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        progressDialog.show();
        
        // 开始下载
        startDownload();
    }
    
    private void startDownload() {
        // Each call starts a fresh thread running the shared downloadTask.
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }
    
    // 安装APK，7.0+ 通过FileProvider提供文件Uri
    private void installApk() {
        File apkFile = new File(APK_PATH);
        // A missing file returns silently, with no callback.
        if (!apkFile.exists()) {
            return;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        
        // From Android 7.0, file URIs handed to other apps are rejected, so a FileProvider content
        // URI with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // Android 7.0+
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider configured for the app with a path covering
            // APK_PATH, or getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, "com.telralor.game.esports.fileprovider", apkFile);
        } else {
            // setFlags replaces rather than adds flags, so each branch sets exactly one flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
        }
        
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
