/*
 * Runs one ZXing QR decode off the main thread over a DecodeError source, using UTF-8, try-harder
 * and point-callback hints. Candidate points found during decoding are published as progress and
 * passed to the callback on the main thread unless the task is cancelled. When the decode ends,
 * the callback gets either the result with a rendered grey bitmap or a failure.
 */
package com.telralor.game.qrcode.decode;

import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 在后台识别二维码, 结果在主线程交给DecodeCallback; cancel()之后不再回调
 */
public class DecodeTask extends AsyncTask<Void, ResultPoint, Result> {
    private final DecodeError source;
    private final DecodeCallback callback;

    public DecodeTask(DecodeError source, DecodeCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    public void cancel() {
        // cancel(true) may interrupt the worker, and AsyncTask then skips onPostExecute.
        cancel(true);
    }

    @Override
    protected Result doInBackground(Void... params) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                // This runs on the worker thread, so points reach the main thread through
                // publishProgress.
                publishProgress(point);
            }
        });
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // NotFound, checksum and format errors are all reported as a plain failure.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(ResultPoint... points) {
        if (isCancelled()) {
            return;
        }
        for (ResultPoint point : points) {
            callback.onResultPoint(point);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            // The bitmap is rendered here, on the main thread, from the same source.
            callback.onDecodeSuccess(result, source, source.renderBitmap());
        } else {
            callback.onDecodeFailed(source);
        }
    }
}
