/*
 * Static helpers that decode a drawable resource, shrink a bitmap so its longer side fits a limit,
 * and write a bitmap to a file as JPEG.
 */
package com.telralor.game.master.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

// 位图解码/缩放/保存
public class BitmapUtils {

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    // 按比例缩放到最长边不超过 maxSize, 不需缩放时返回原图
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);
        if (longSide <= maxSize) {
            return bitmap;
        }
        // Both sides use one factor, so the aspect ratio holds: 4000 by 3000 with maxSize 1280
        // gives scale 0.32 and a 1280 by 960 result.
        float scale = (float) maxSize / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
    }

    // 保存为 jpg
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            // Quality is 90; the stream is closed in finally even if compress throws, and any file
            // already at path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
