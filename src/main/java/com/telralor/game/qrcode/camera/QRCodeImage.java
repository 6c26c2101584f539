/*
 * Immutable width and height of a preview frame or picture, passed along with the data to the
 * decoders.
 */
package com.telralor.game.qrcode.camera;

/**
 * 图像(预览帧或图片)的尺寸
 */
public class QRCodeImage {
    private final int width;
    private final int height;

    public QRCodeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
