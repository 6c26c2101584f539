/*
 * A screen that captures photos for an order. A capture intent writes to a fixed temp file, and
 * each result is copied with a watermark showing the order number and time into a timestamped
 * file. The path is stored in AppCache under "order_snap" plus the order number, and the temp file
 * is then deleted. The first shot reveals the preview and confirm button, each shot replaces the
 * previewed bitmap, and confirm returns RESULT_OK with no data. The static helpers for naming,
 * temp path and capture are shared with PictureSelectFragment.
 */
package com.telralor.game.ui.main.snapshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telralor.game.GameApp;
import com.telralor.game.AppCache;
import com.telralor.game.chongnengbase.StorageUtils;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.image.ImageUtils;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;

/*
 * 拍摄截图并预览
 */
public class SnapshotFragment extends FragmentRoot {
    /**
     * Used both here and by PictureSelectFragment's camera tile, so both fragments'
     * onActivityResult switch on it.
     */
    public static final int REQUEST_SNAPSHOT = 0x222;
    public static final String SNAP_DIR = "/snap/telralor/";
    public static final String ORDER_NO_KEY = "OrderNoKey";

    View rootView;

    ImageView imageView;
    Button beginButton;
    Button confirmButton;

    String imagePath;
    String orderNo;

    /**
     * Created on the first shot, reused for every later watermarking, and cleared in onDestroy.
     */
    ImageUtils.ReusableBuffer uploader;

    /**
     * Only the transition from 0 to 1 changes the layout, in updateAfterShot.
     */
    private int shotCount = 0;

    /**
     * The currently previewed image, recycled before it is replaced and when the view is
     * destroyed.
     */
    Bitmap bitmap;

    public static String getSnapDir() {
        return GameApp.getStoragePath(SNAP_DIR);
    }

    public static String makeSnapFileName(String prefix) {
        String dir = SnapshotFragment.getSnapDir();
        long time = System.currentTimeMillis();
        // Results have the form "<dir><prefix>_yyyyMMdd_HHmmss.jpeg".
        String s = String.format("%s_%s", prefix,(new SimpleDateFormat("yyyyMMdd_HHmmss").format(time)));
        return String.format("%s%s.jpeg", dir, s);
    }

    private static String formatStamp(String orderNo, long time) {
        // Two-line watermark text: the order number, then the capture time.
        return String.format("%s\n%s", orderNo,(new SimpleDateFormat("yyyyMMdd_HHmmss").format(time)));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.imageviewer, null);

        Activity activity = this.getActivity();
        Intent intent = activity.getIntent();
        // A missing extra leaves orderNo null, which then appears as "null" in cache keys and file
        // names.
        orderNo = intent.getStringExtra(ORDER_NO_KEY);
        showPreviewDialog();
        initViews();
        initListeners();
        return rootView;
    }


    @Override
    public void onDestroy() {
        if (uploader != null) {
            uploader.clear();
            uploader = null;
        }
        super.onDestroy();
    }

    void initViews() {
        imageView = (ImageView) rootView.findViewById(R.id.imgv);
        beginButton = (Button) rootView.findViewById(R.id.snap_begin);

        confirmButton = (Button) rootView.findViewById(R.id.snap_confirm);
    }

    void initListeners() {
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera(SnapshotFragment.this);
            }
        });

        // 点击"确定按钮"
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is attached; the saved path is reached through AppCache instead.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

    }

    @Override
    public void refresh(int flag) {
        this.showPreviewDialog();
    }

    public void showPreviewDialog() {
        LoadingDialog dialog = new LoadingDialog(this.getActivity());
        String s = "预览";
        dialog.setTitle(s);
        dialog.show();
    }

    private void updateAfterShot() {
        // Later shots keep the layout and only swap the previewed bitmap.
        if (shotCount == 1) {
            rootView.findViewById(R.id.help_info).setVisibility(View.GONE);
            beginButton.setText("再拍一张");
            imageView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = resultCode == Activity.RESULT_OK;
        switch (requestCode) {
            case REQUEST_SNAPSHOT: {
                handleResult(ok);
            }
            break;
        }
    }

    public static void startCamera(FragmentRoot fragment) {
        String path = SnapshotFragment.getTempFile();
        // The capture intent targets the temp path, so the result handler looks for the file there
        // rather than in the returned intent.
        Intent intent = ImageUtils.createCaptureIntent(fragment.getActivity(), path);
        fragment.startActivityForResult(intent, REQUEST_SNAPSHOT);
    }

    public static String getTempFile() {
        // The name is fixed, so each capture overwrites the previous temp file.
        return StorageUtils.getAppPath("/snap/telralor/") + "temp.jpeg";
    }

    public static String saveSnapshot(
            Context context,
            String path, String orderNo, ImageUtils.ReusableBuffer uploader) {
        long time = System.currentTimeMillis();
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        // This caches the source path; handleResult then overwrites the entry with the watermarked
        // copy's path.
        AppCache.put("order_snap" + orderNo, path);

        String snapPath = SnapshotFragment.makeSnapFileName(orderNo);
        ImageUtils.watermarkResource(context, path, snapPath, R.drawable.ic_launcher, formatStamp(orderNo, time),
                uploader != null ? uploader : new ImageUtils.ReusableBuffer());
        return snapPath;
    }

    private void handleResult(boolean ok) {
        String path = SnapshotFragment.getTempFile();
        final File out = new File(path);
        boolean hasFile = out.exists();

        if (ok) {
            if (!hasFile) {
                ToastUtils.showToast(this.getActivity(), "截图失败了");
                return;
            }

            if (uploader == null) {
                uploader = new ImageUtils.ReusableBuffer();
            }
            imagePath = SnapshotFragment.saveSnapshot(getActivity(), path, orderNo, uploader);
            // The key must end up pointing at the watermarked file, because the temp file cached
            // inside saveSnapshot is deleted below.
            AppCache.put("order_snap" + orderNo, imagePath);
            this.onShotTaken();
        }

        // 把temp.jpeg文件删除
        if (hasFile) {
            out.delete();
        }
    }

    public void onShotTaken() {
        shotCount++;
        this.updateAfterShot();
        showBitmap(imagePath);
    }

    private void showBitmap(String path) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        // decodeFile returns null when the file cannot be decoded, which leaves the image view
        // empty.
        bitmap = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
