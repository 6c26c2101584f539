/*
 * Holds one android.hardware.Camera for the QR scanner. open attaches the camera to a surface and
 * rotates the display 90 degrees, and startPreview and stopPreview switch the preview on and off.
 * requestPreview asks for a single frame and hands it, with its size, to the registered
 * PreviewCallback. The previewing flag stops repeated start and stop calls from reaching the
 * camera and blocks frame requests while the preview is stopped. toPreviewRect maps the on-screen
 * scan box into the landscape frame, and closeDriver releases the camera and resets the state.
 */
package com.telralor.game.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机的打开、预览、取帧、闪光灯。预览以竖屏显示(旋转90度)，取到的帧交给PreviewCallback。
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private final Context context;
    private Camera camera;
    private PreviewCallback previewCallback;
    private boolean previewing = false;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public void open(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeDriver();
        }
    }

    public boolean isOpen() {
        return camera != null;
    }

    public boolean isFlashAvailable() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot frame request before the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 请求一帧预览，取到后交给PreviewCallback
     */
    public void requestPreview() {
        // Frames exist only while the preview runs; otherwise the call does nothing.
        if (camera == null || !previewing) {
            return;
        }
        // A one-shot callback delivers at most one frame, so the caller must call again to get the
        // next frame.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The size comes from the camera parameters, so it is the landscape preview size,
                // not the view size.
                Camera.Size size = cam.getParameters().getPreviewSize();
                previewCallback.onPreviewFrame(data, new QRCodeImage(size.width, size.height));
            }
        });
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            // A released camera must not be used again, so the reference and the flag are reset
            // together.
            camera = null;
            previewing = false;
        }
    }

    /**
     * 把界面上(竖屏)的扫描框换算成预览帧(横向)中的区域
     */
    public Rect toPreviewRect(Rect viewRect) {
        // Example: with a 1280x720 preview, a 720x1280 screen and a view box of left 160, top 400,
        // right 560, bottom 800, the frame box is left 400, right 800, top 160, bottom 560.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // 预览帧旋转了90度: 帧的x对应界面的y, 帧的y对应界面的x
        Rect rect = new Rect();
        rect.left = viewRect.top * size.width / screenHeight;
        rect.right = viewRect.bottom * size.width / screenHeight;
        rect.top = viewRect.left * size.height / screenWidth;
        rect.bottom = viewRect.right * size.height / screenWidth;
        return rect;
    }

    public void enableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
