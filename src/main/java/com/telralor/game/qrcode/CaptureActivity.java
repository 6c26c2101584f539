/*
 * Scans QR codes and barcodes from the camera preview or from an album image, and returns the
 * decoded text plus a small bitmap to the caller. After the permission check in onCreate,
 * surfaceCreated opens the camera and asks for one preview frame, and onPreviewFrame starts a
 * DecodeTask on that frame. A failure asks for the next frame, while success vibrates and finishes
 * with the result, so scanning is a one-frame-at-a-time loop. decodeTask holds one task, and each
 * new one cancels the previous. The decoding flag, shared by the camera and album paths, keeps
 * surfaceCreated from requesting a frame while a decode runs.
 */
package com.telralor.game.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.qrcode.camera.CameraManager;
import com.telralor.game.qrcode.camera.PreviewCallback;
import com.telralor.game.qrcode.camera.QRCodeImage;
import com.telralor.game.qrcode.decode.DecodeCallback;
import com.telralor.game.qrcode.decode.DecodeError;
import com.telralor.game.qrcode.decode.DecodeSource;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.decode.PixelLuminanceSource;
import com.telralor.game.qrcode.encode.ImageUtils;
import com.telralor.game.qrcode.view.CaptureView;
import com.telralor.game.ui.imageshare.PreviewImageFgt;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * 二维码，条形码扫描界面的Activity
 * 提供的返回数据：
 * 1. result 条形码或二维码的内容
 * 2. bitmap 扫描的图片，最大允许大小：100 * 100
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PreviewCallback,
        DecodeCallback {

    /**
     * These are the extra names under which the result intent carries the decoded text and the
     * scaled bitmap.
     */
    public static final String RESULT_KEY = "result";
    public static final String BITMAP_KEY = "bitmap";

    private static final long VIBRATE_DURATION_MS = 200;
    private static final int REQUEST_ALBUM = 0;

    private SurfaceView surfaceView;
    private CaptureView captureView;
    private CheckBox flashCheckBox;
    private ImageButton backButton;
    private Button albumButton;

    private CameraManager cameraManager;

    /**
     * This is the scan window in preview coordinates; it is computed on the first frame and reused
     * for every later frame.
     */
    private Rect frameRect = null;
    private DecodeTask decodeTask;

    private boolean decoding = false;


    public boolean hasCameraPermission(Context context,String permission)
    {
        // If the package lookup fails, this stays 0, and on API 23 and up the support
        // PermissionChecker path below is used.
        int targetSDKVersion = 0;
        final PackageManager packageManager = context.getPackageManager();
        try
        {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            targetSDKVersion = packageInfo.applicationInfo.targetSdkVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        boolean result = false;
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            if(targetSDKVersion >= 23)
            {
                // Apps targeting 23 or higher get runtime permissions, so the plain Context check
                // is used.
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            else
            {
                // For older targets on a runtime-permission device, PermissionChecker also checks
                // the app-op, which the user can revoke even though the install-time grant still
                // reports granted.
                result = PermissionChecker.checkSelfPermission(context,permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        else
        {
            // Below API 23 permissions are granted at install, so the check passes.
            result = true;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without permission the activity finishes before setting content, so no camera or surface
        // callback is registered.
        if (!hasCameraPermission(CaptureActivity.this, Manifest.permission.CAMERA))
        {
            ToastUtils.showToast(CaptureActivity.this, "启用相机失败！可能是申请的相机权限未被允许!");
            CaptureActivity.this.finish();
            return;
        }

        setContentView(R.layout.activity_capture);

        surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
        captureView = (CaptureView) findViewById(R.id.cv_capture);

        flashCheckBox = (CheckBox) findViewById(R.id.cb_capture_flash);
        flashCheckBox.setOnCheckedChangeListener(this);
        // It stays disabled until surfaceCreated finds that the opened camera has a flash.
        flashCheckBox.setEnabled(false);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        findViewById(R.id.btn_back_ll).setOnClickListener(this);
        backButton.setOnClickListener(this);

        albumButton = (Button) findViewById(R.id.btn_album);
        albumButton.setOnClickListener(this);
        // Album picking is hidden below KitKat, and onActivityResult also decodes album images
        // only on KitKat and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            albumButton.setVisibility(View.GONE);
        }

        // Camera opening waits for surfaceCreated, because the preview needs a ready surface
        // holder.
        surfaceView.getHolder().addCallback(this);

        cameraManager = new CameraManager(this);
        cameraManager.setPreviewCallback(this);
    }




    // SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraManager.open(holder);
        if (!cameraManager.isOpen()) {
            Toast.makeText(this, "启用相机失败！可能是申请的相机权限未被允许!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (cameraManager.isFlashAvailable()) {
            flashCheckBox.setEnabled(true);
        }
        cameraManager.startPreview();
        // When a decode is already running, for example one from an album image, no frame is
        // requested; its failure callback requests one instead.
        if (!decoding) {
            cameraManager.requestPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview stops and any running decode is cancelled before the camera is released.
        cameraManager.stopPreview();
        if (decodeTask != null) {
            decodeTask.cancel();
        }
        cameraManager.closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // PreviewCallback
    @Override
    public void onPreviewFrame(byte[] data, QRCodeImage image) {
        // Only one decode runs at a time: a still-running task is cancelled before the new frame's
        // task starts.
        if (decodeTask != null) {
            decodeTask.cancel();
        }
        if (frameRect == null) {
            // Conversion from the overlay's view rectangle happens on the first frame only.
            frameRect = cameraManager.toPreviewRect(captureView.getFrameRect());
        }
        DecodeSource decodeSource = new DecodeSource(data, image, frameRect);
        decodeTask = new DecodeTask(decodeSource, this);
        decoding = true;
        decodeTask.execute();
    }

    // DecodeCallback
    @Override
    public void onDecodeSuccess(Result result, DecodeError decodeError, Bitmap bitmap) {

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION_MS);

        decoding = false;

        int maxSize = 100;
        // If either side is over 100, the bitmap is scaled to exactly 100 by 100 with independent
        // x and y factors. For example, 400x200 uses 0.25 and 0.5, and 150x80 uses about 0.67 and
        // 1.25, so the aspect ratio is not kept.
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            Bitmap scaledBitmap;
            Matrix matrix = new Matrix();
            matrix.postScale(((float) maxSize) / bitmap.getWidth(), ((float) maxSize) / bitmap.getHeight());
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The original is recycled after the scaled copy is made, so only the copy goes into
            // the intent.
            bitmap.recycle();
            bitmap = scaledBitmap;

        }

        Intent data = new Intent();
        data.putExtra(RESULT_KEY, result.getText());
        data.putExtra(BITMAP_KEY, bitmap);
        // Returning RESULT_OK and finishing ends the scan loop after the first successful decode.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDecodeFailed(DecodeError error) {
        if (error instanceof PixelLuminanceSource) {
            Toast.makeText(this, "扫描二维码失败", Toast.LENGTH_SHORT).show();
        }
        decoding = false;
        // Asking for another preview frame continues the scan loop after a failed decode.
        cameraManager.requestPreview();
    }

    @Override
    public void onResultPoint(ResultPoint resultPoint) {
        captureView.addTouchPoint(resultPoint);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            cameraManager.enableFlash();
        } else {
            cameraManager.disableFlash();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller receives the default cancelled
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_ll:
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_album:
                Intent intent;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    // ACTION_OPEN_DOCUMENT is used from KitKat on; the GET_CONTENT branch covers
                    // older versions, where onCreate hides the button.
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                }
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_ALBUM);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful album pick with data is handled; a cancelled pick leaves the camera
        // scan as it was.
        if (requestCode == REQUEST_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String imagePath = ImageUtils.getImagePath(this, data.getData());
                // The image is loaded through decodeSampledBitmap with 1024 by 1024 as the
                // requested bounds; below KitKat it stays null, so nothing is decoded.
                bitmap = PreviewImageFgt.decodeSampledBitmap(imagePath, 1024, 1024);
            }

            if (bitmap != null) {
                if (decodeTask != null) {
                    // Cancelling a running frame decode keeps a single task in decodeTask.
                    decodeTask.cancel();
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The array holds one ARGB int per pixel, so a 1024x768 image needs 786,432 ints.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                PixelLuminanceSource decodeSource = new PixelLuminanceSource(pixels, new QRCodeImage(width, height));
                decodeTask = new DecodeTask(decodeSource, this);
                // Setting decoding stops surfaceCreated from requesting a frame. Success returns
                // the result just as a camera scan does, and failure resumes camera frames.
                decoding = true;
                decodeTask.execute();
            }
        }
    }
}
