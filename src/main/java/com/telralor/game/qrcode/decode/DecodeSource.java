/*
 * Exposes only the scan box of a camera YUV frame by delegating to ZXing's
 * PlanarYUVLuminanceSource, cropped to that rectangle.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Rect;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.telralor.game.qrcode.camera.QRCodeImage;

/**
 * 相机预览帧(YUV)中扫描框内的部分
 */
public class DecodeSource extends DecodeError {
    private final PlanarYUVLuminanceSource source;

    public DecodeSource(byte[] yuv, QRCodeImage image, Rect rect) {
        super(rect.width(), rect.height());
        // The rectangle must lie inside the frame, in frame coordinates such as those from
        // toPreviewRect, or the ZXing constructor throws; false means no horizontal mirroring.
        source = new PlanarYUVLuminanceSource(yuv, image.getWidth(), image.getHeight(),
                rect.left, rect.top, rect.width(), rect.height(), false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
