/*
 * Renders text as a QR code bitmap with ZXing and can save it as a JPEG file. encodeQrCode turns
 * the bit matrix into black and white pixels and passes the bitmap to overlayLogo when a logo is
 * given. overlayLogo draws the logo at the centre, scaled to a fifth of the code's width.
 * saveQrCode clears the destination, encodes, and writes the result at full quality.
 */
package com.telralor.game.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
    /**
     * 编码二维码
     *
     * @param content 内容
     * @param width   宽
     * @param height  高
     * @param logo    logo
     * @return Bitmap
     */
    public static Bitmap encodeQrCode(String content, int width, int height, Bitmap logo) {
        try {
            // Null or empty content yields null rather than an empty code.
            if (content == null || "".equals(content)) {
                return null;
            }
            final Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符集编码类型
            // Level H is the highest QR error-correction level, so the code stays readable with
            // its centre covered by a logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 高纠错模式
            // A margin of 0 leaves no quiet zone, so the modules reach the bitmap edges.
            hst.put(EncodeHintType.MARGIN, 0); // 设置二维码边的空度，非负数

            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hst);
            // Pixels are stored row by row at index y * width + x. Set modules become opaque black
            // and the rest opaque white.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (logo != null) {
                return overlayLogo(bitmap, logo);
            } else {
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存二维码
     */
    public static boolean saveQrCode(String content, int width, int height, Bitmap logo, String dstPath) {

        File dst = new File(dstPath);
        // An existing file is deleted first. If it still exists afterwards, the save gives up and
        // returns false.
        if (dst.exists()) {
            dst.delete();

            if (dst.exists()) {
                return false;
            }
        }


        Bitmap qrCode = encodeQrCode(content, width, height, logo);
        if (qrCode != null) {
            try {
                // The bitmap is recycled after compressing and can't be drawn again. The result is
                // compress's own success flag.
                boolean ret = qrCode.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(dstPath));
                qrCode.recycle();
                return ret;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // False also covers an encoding failure and a destination that can't be opened.
        return false;
    }

    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        if (qrCode == null) {
            return null;
        }
        if (logo == null) {
            return qrCode;
        }
        Bitmap bkg = null;
        int srcWidth = qrCode.getWidth();
        int srcHeight = qrCode.getHeight();
        int overlayWidth = logo.getWidth();
        int overlayHeight = logo.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (overlayWidth == 0 || overlayHeight == 0) {
            //提供的logo有问题
            return qrCode;
        }
        // r scales the logo to a fifth of the code's width. For example, a 500 px code and a 200
        // px logo give r = 100 / 200 = 0.5.
        float logoTemp = (srcWidth * 1.0f / 5);
        float r = logoTemp / overlayWidth;
        bkg = Bitmap.createBitmap(srcWidth, srcHeight,
                Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bkg);
            canvas.drawBitmap(qrCode, 0, 0, null);
            // Scaling about the centre keeps the centred logo centred. In the example it is drawn
            // at 150..350 and lands at 200..300, 100 px wide, with its height scaled by the same
            // r.
            canvas.scale(r, r, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - overlayWidth) / 2,
                    (srcHeight - overlayHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure returns null instead of the plain code.
            bkg = null;
            e.getStackTrace();
        }
        return bkg;
    }
}
