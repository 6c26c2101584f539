/*
 * Base luminance source for decoding, which can also render its own luminance matrix as a grey
 * bitmap.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 交给DecodeTask识别的图像(亮度数据)，识别成功或失败时原样交回DecodeCallback
 */
public abstract class DecodeError extends LuminanceSource {

    protected DecodeError(int width, int height) {
        super(width, height);
    }

    /**
     * 识别区域的灰度图
     */
    public Bitmap renderBitmap() {
        int width = getWidth();
        int height = getHeight();
        byte[] luminances = getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, and multiplying by 0x010101
            // copies it into red, green and blue; for example, 0x80 becomes 0xff808080.
            int grey = luminances[i] & 0xff;
            pixels[i] = 0xff000000 | (grey * 0x00010101);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
