/*
 * Takes camera photos into a given file and makes watermarked, signed copies of images.
 * watermarkFile decodes and downsizes the source, and drawWatermark paints a logo bitmap and one
 * or two lines of red text onto a copy. The result is saved, then appendToFile adds to the file's
 * end an MD5 digest of the saved bytes plus the text, followed by an encoded sign-key block.
 * scanMedia then announces the new file. A caller-owned ReusableBuffer keeps its byte array
 * between appendToFile calls, so repeated runs avoid reallocating.
 */
package com.telralor.game.master.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageUtils {
    public static final int requestCode = 546;

    public static Intent createCaptureIntent(Context context, String path) {
        // 调用系统相机拍照
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File out = new File(path);

        if(Build.VERSION.SDK_INT>=24){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,"com.telralor.game.esports.fileprovider",out));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        }
        return intent;
    }

    /**
     * Returns quietly when the resource cannot be decoded; the watermark bitmap is owned here and
     * recycled after watermarkFile, whatever its result.
     */
    public static void watermarkResource(Context context, String file, String outputFile, int resId, String text, ReusableBuffer buffer) {
        Bitmap watermark = BitmapUtils.decodeResource(context, resId);
        if ( watermark == null ) {
            return;
        }

        ImageUtils.watermarkFile(context, file, outputFile, watermark, text, buffer);
        watermark.recycle();
    }

    public static boolean watermarkFile(Context context, String file, String outputFile, Bitmap watermark, String text, ReusableBuffer buffer) {
        final String scheme = "file://";
        if ( file.startsWith(scheme) ) {
            file = file.substring(scheme.length());
        }

        File temp = new File(file);
        if ( temp.exists() == false ) {
            return false;
        }

        try {
            Bitmap image = BitmapFactory.decodeFile(file);

            if ( image == null ) {
                return false;
            }

            // 压缩图片
            Bitmap scaledImage = BitmapUtils.scaleBitmap(image, 2000);
            // The original is recycled only when scaling produced a new bitmap; if scaleBitmap
            // handed back the same object, recycling it here would destroy the image still in use.
            if ( scaledImage != image ) {
                image.recycle();
            }
            image = scaledImage;

            if ( image == null ) {
                return false;
            }

            Bitmap backImage = image;
            String backText = text;
            Bitmap imageWithWatermark = drawWatermark(backImage, watermark, backText);

            if ( imageWithWatermark != null ) {
                BitmapUtils.saveBitmap(imageWithWatermark, outputFile);

                String textWithSign = String.format("%s", text);
                // The signature is appended after saveBitmap has written the file, so the digest
                // covers the final encoded image bytes.
                appendToFile(outputFile, textWithSign, buffer);

                imageWithWatermark.recycle();
            }

            image.recycle();

            // The broadcast comes after the file is complete, so the media scanner indexes the
            // finished image.
            scanMedia(context, outputFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Bitmap drawWatermark(Bitmap image, Bitmap watermark, String text) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        int waterWidth = watermark.getWidth();
        int waterHeight = watermark.getHeight();
        // The watermark is limited to 120 px per side through BitmapUtils.scaleBitmap.
        if (waterWidth > 120 || waterHeight > 120) {
            watermark = BitmapUtils.scaleBitmap(watermark, 120);
        }

        // Drawing goes to a new bitmap of the same size, so the source image is left untouched and
        // the caller can recycle it.
        Bitmap newImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newImage);

        canvas.drawBitmap(image, 0, 0, null);// 在 0，0坐标开始画入src
        // A 20 px margin from the bottom-right corner: on a 1080x1920 image with a 120x60
        // watermark, it starts at (940, 1840).
        canvas.drawBitmap(watermark, imageWidth - watermark.getWidth() - 20, imageHeight
                - watermark.getHeight() - 20, null);

        Paint paint = new Paint();
        Typeface typeface = Typeface.create("黑体", Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setColor(0xffff0000);
        paint.setTextSize(50);

        // Only the first newline splits the text: the first part is drawn at size 50 on baseline
        // y=80 and the rest at size 40 on baseline y=140, both from x=30, so "A\nB\nC" gives "A"
        // and "B\nC".
        int endIndex = text.indexOf('\n');
        if ( endIndex != -1) {
            String line1 = text.substring(0, endIndex);
            String line2 = text.substring(endIndex+1);

            canvas.drawText(line1, 30, 80, paint);
            paint.setTextSize(40);
            canvas.drawText(line2, 30, 140, paint);
        } else {
            canvas.drawText(text, 30, 80, paint);
        }

        canvas.save();
        canvas.restore();

        return newImage;
    }

    /**
     * Returns 0 when available() throws, so a caller cannot tell an error from an empty stream.
     */
    private static int availableBytes(FileInputStream stream) {
        int length = 0;
        try {
            length = stream.available();
        } catch (IOException e) {
        }
        return length;
    }

    /**
     * The array is kept between calls and may be longer than the last request; getLength gives the
     * size last requested.
     */
    public static class ReusableBuffer {
        private byte [] data;
        private int capatity;
        private int length;

        public void clear() {
            data = null;
        }

        private void allocate(int length) {
            data = new byte[length];
            capatity = length;
            this.length = length;
        }

        /**
         * Reuses the array when its capacity suffices: acquire(100) then acquire(50) returns the
         * same 100-byte array with length 50, while a later acquire(200) replaces it.
         */
        public byte[] acquire(int length) {
            if ( data == null ) {
                allocate(length);
            } else if ( capatity >= length ) {
                this.length = length;
            } else {
                clear();
                allocate(length);
            }

            return data;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits and a space, so {0x0a, 0xff} yields "0a ff ".
     */
    static private String toHexString(byte [] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            int value = b & 0xff;
            if ( value < 0x10) {
                builder.append("0");
            }

            builder.append(Integer.toHexString(value));
            builder.append(" ");
        }

        return builder.toString();
    }

    /**
     * Big-endian, with the highest byte at index 0: 300 becomes {0x00, 0x00, 0x01, 0x2c}.
     */
    public static byte[] intToBytes(int value) {
        byte [] bytes = new byte[4];
        int pos = 3;
        byte b = (byte)(value & 0xff);
        bytes[pos--] = b;
        b = (byte)((value >> 8) & 0xff);
        bytes[pos--] = b;
        b = (byte)((value >> 16) & 0xff);
        bytes[pos--] = b;
        b = (byte)((value >> 24) & 0xff);
        bytes[pos--] = b;
        return bytes;
    }

    public static void appendToFile(String file, String text, ReusableBuffer buffer) {
        File f = new File(file);

        RandomAccessFile raf = null;
        try {
            // Mode "rw" creates a missing file empty, and an empty file gets nothing appended.
            raf = new RandomAccessFile(file, "rw");

            long fileLength = raf.length();
            // Empty files and files over 16 MiB (16,777,216 bytes) are left unchanged; the cap
            // also keeps the file length plus the text within int range for the cast below.
            if ( fileLength != 0 && fileLength <= 16 *1024*1024 ) {
                byte [] textBytes = text.getBytes("UTF-8");

                // A 1000-byte file and 20 bytes of text need 1020 bytes: the file fills positions
                // 0..999 and the text fills 1000..1019.
                int totalLength = (int)fileLength + textBytes.length;
                byte [] temp = buffer.acquire(totalLength);

                raf.read(temp);

                for (int ii = 0; ii < textBytes.length; ++ii ) {
                    temp[(int)fileLength + ii] = textBytes[ii];
                }

                // 在文件末尾追加摘要, 再追加处理过的签名及其长度
                byte [] cryptedTemp = Md5Utils.md5(temp, 0, totalLength);
                // Seeking to the old length places the digest right after the original bytes; the
                // text itself is never written, only folded into the digest.
                raf.seek(fileLength);
                raf.write( cryptedTemp, 0, cryptedTemp.length );

                String signKey = GameApp.getSignKey(null);
                // The key block and its 4-byte length follow only when a nonempty key is
                // available, and each key byte is XORed with 0x12 before writing.
                if ( signKey != null && signKey.length() > 0 ) {
                    byte [] signData = signKey.getBytes();

                    for (int ii = 0; ii < signData.length; ++ii ) {
                        signData[ii] = (byte) (signData[ii] ^ 0x12);
                    }

                    raf.write( signData, 0, signData.length );

                    byte [] lengthData = intToBytes(signData.length);
                    raf.write( lengthData, 0, lengthData.length );
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Closing sits outside the try, so the file is released whether or not an IOException
        // occurred.
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void scanMedia(Context context, String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }
}
