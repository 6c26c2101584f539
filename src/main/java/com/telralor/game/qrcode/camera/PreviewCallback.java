package com.telralor.game.qrcode.camera;

/**
 * 相机预览帧回调
 */
public interface PreviewCallback {
    /**
     * @param data  NV21格式的预览帧
     * @param image 预览帧的尺寸
     */
    void onPreviewFrame(byte[] data, QRCodeImage image);
}
