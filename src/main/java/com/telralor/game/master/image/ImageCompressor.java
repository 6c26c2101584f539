/*
 * Decodes a source image to at most 1280 px per side, re-encodes it as JPEG at falling quality
 * until it fits the size limit, then writes the bytes to the destination and reports whether that
 * worked.
 */
package com.telralor.game.master.image;

import android.graphics.Bitmap;

import com.telralor.game.ui.imageshare.PreviewImageFgt;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// 图片压缩: 按采样率解码(PreviewImageFgt.decodeSampledBitmap)后写成 jpg, 逐步降低质量直到不超过 maxKb
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;

    public static boolean compress(String srcPath, String dstPath, int maxKb) {
        Bitmap bitmap = PreviewImageFgt.decodeSampledBitmap(srcPath, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return false;
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, data);
        // Quality drops 90, 80 and so on down to 10, and the loop stops there even if the data is
        // still larger, so the file can exceed maxKb; with maxKb 200 the target is 204800 bytes.
        while (data.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            data.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, data);
        }
        // The bitmap is recycled as soon as the bytes are in memory, because only the encoded data
        // is written.
        bitmap.recycle();

        try {
            FileOutputStream out = new FileOutputStream(dstPath);
            try {
                data.writeTo(out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
