/*
 * Receives a DecodeTask's outcome on the main thread: either the result with its source and grey
 * bitmap, or the failed source, plus candidate points found while decoding.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * DecodeTask的结果, 在主线程回调
 */
public interface DecodeCallback {
    /**
     * @param bitmap 识别区域的灰度图
     */
    void onDecodeSuccess(Result result, DecodeError source, Bitmap bitmap);

    void onDecodeFailed(DecodeError source);

    /** 识别过程中找到的定位点(相对识别区域) */
    void onResultPoint(ResultPoint point);
}
