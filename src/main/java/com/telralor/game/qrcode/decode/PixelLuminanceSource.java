/*
 * Luminance source over a whole picture's ARGB pixels, delegating to ZXing's RGBLuminanceSource.
 */
package com.telralor.game.qrcode.decode;

import com.google.zxing.RGBLuminanceSource;
import com.telralor.game.qrcode.camera.QRCodeImage;

/**
 * 图片的像素(ARGB)
 */
public class PixelLuminanceSource extends DecodeError {
    private final RGBLuminanceSource source;

    public PixelLuminanceSource(int[] pixels, QRCodeImage image) {
        super(image.getWidth(), image.getHeight());
        // pixels must hold at least width times height entries, in row order.
        source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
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
