/*
 * Generates and displays a promotion QR code for the current promoter. buildQRContent writes the
 * promoter id, a "register" or "buy" type and optional buy details as JSON and appends it to
 * URL_PREFIX. createQRCode renders that string into a 280x280 PNG under the app storage QRCode
 * directory and loads the file into the image view. setPromotionParams, and setBuyInfo for buy
 * codes, must be called before the view is created, because initViews generates the code inside
 * createContentView. decodeQRCode reads such a PNG back and toasts the decoded text.
 */
package com.telralor.game.ui.promotioner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.esports.R;
import com.telralor.game.qrcode.decode.DecodeCallback;
import com.telralor.game.qrcode.decode.DecodeError;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.decode.PixelLuminanceSource;
import com.telralor.game.qrcode.encode.QrCodeUtil;
import com.telralor.game.qrcode.camera.QRCodeImage;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.JsonUtils;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.File;

public class PromotionQRCodeCreatorFrag extends FragmentRoot {
    // 二维码内容前缀，后面接json_data
    public static final String URL_PREFIX = "http://www.promo-host.example/tg/index.html?json_data=";
    /**
     * Any type other than TYPE_REGISTER is handled as a buy code by both buildQRContent and
     * createQRCode.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BUY = 2;

    View rootView;
    ImageView qrcodeView;

    int type = TYPE_REGISTER;
    /**
     * Written into the "tuiguang_id" field as is. The scanner rejects codes whose id is empty, so
     * the default empty value yields a code that scans as invalid.
     */
    String tuiguangId = "";

    /**
     * Serialized only for buy codes and only when non-null. Otherwise the JSON carries just the id
     * and type.
     */
    private NamePairsList buyInfo;

    @Override
    public void refresh(int e) {

    }

    /**
     * Must run before the view is created, since createContentView builds the QR code immediately
     * from these values.
     */
    public void setPromotionParams(int type, String tuiguangId) {
        this.type = type;
        this.tuiguangId = tuiguangId;
    }

    public void setBuyInfo(NamePairsList buy) {
        this.buyInfo = buy;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_qrcode_creat_fgt, null);

        showScanHint();
        initViews();

        return rootView;
    }

    private void showScanHint() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("扫此二维码");
        dlg.setCancelable(true);
        dlg.showRightButton(false);
    }

    /**
     * The buy details are first turned into a JSON string and nested as a string value under
     * "buy". This is why the scanner parses info.getString("buy") a second time.
     */
    private String buildQRContent() {
        NamePairsList npl = new NamePairsList();
        npl.addPair("tuiguang_id", tuiguangId);
        if (type == TYPE_REGISTER) {
            npl.addPair("type", "register");
        } else {
            npl.addPair("type", "buy");
            if (buyInfo != null) {
                npl.addPair("buy", JsonUtils.toJson2(buyInfo));
            }
        }

        String json = JsonUtils.toJson2(npl);
        // The JSON is appended unchanged, so a reader can strip the prefix by its length and parse
        // the remainder directly.
        String content = String.format("%s%s", URL_PREFIX, json);
        return content;
    }

    // 生成二维码图片并显示
    boolean createQRCode() {
        String content = buildQRContent();
        String fileName;
        // Each type reuses one fixed file name, so register and buy images are kept apart, but a
        // new code of the same type is written to the same path as the last one.
        if (type == TYPE_REGISTER) {
            fileName = getQRCodeFile("qr_register");
        }
        else {
            fileName = getQRCodeFile("qr_buy");
        }

        boolean ret = QrCodeUtil.saveQrCode(content, 280, 280, null, fileName);
        // A false result leaves the image view empty, and initViews then shows the failure text
        // instead.
        if (ret) {
            ImageLoader2.displayImage("file://" + fileName, qrcodeView, false);
        }

        return ret;
    }

    private void initViews() {
        qrcodeView = (ImageView)rootView.findViewById(R.id.qrcode_img);
        ImageView topHintImg = (ImageView)rootView.findViewById(R.id.top_hint_img);
        TextView hintText = (TextView)rootView.findViewById(R.id.hint_text);
        hintText.setText("请使用[帮你练App]扫描二维码");
        // On failure the hint text is replaced and the top hint image is never loaded.
        if (! createQRCode()) {
            hintText.setText("唉呀, 二维码生成失败了:(");
            return;
        }

        if (type == TYPE_REGISTER) {
            ImageLoader2.displayImage("drawable://" + R.drawable.promotion_qrcode_creat_hint_reg, topHintImg, false);
        }
        else {
            ImageLoader2.displayImage("drawable://" + R.drawable.promotion_qrcode_creat_hint_buy, topHintImg, false);
        }

    }

    public static String getQRCodeDir() {
        String dir;
        dir = GameApp.getStoragePath("/QRCode/");

        return dir;
    }

    /**
     * Builds "<dir><name>.png", for example "qr_buy" gives the QRCode directory plus "qr_buy.png".
     * The name is appended directly, so the directory string is used as a path prefix.
     */
    public static String getQRCodeFile(String fileName) {
        String pngName = String.format("%s.png", String.format("%s", fileName));
        return String.format("%s%s", getQRCodeDir(), pngName);
    }

    // 识别二维码
    void decodeQRCode(String file) {
        // A missing file only produces a toast naming the path, and no decoding starts.
        if (! (new File(file).exists())) {
            ToastUtils.showToast(getContext(), "file: " + file + " not exist!");
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(file);
        // One int per pixel, read with a row stride equal to the bitmap width, so the array holds
        // the whole image row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        QRCodeImage image = new QRCodeImage(bitmap.getWidth(), bitmap.getHeight());
        PixelLuminanceSource source = new PixelLuminanceSource(pixels, image);

        DecodeCallback callback = new DecodeCallback() {
            @Override
            public void onDecodeSuccess(Result rawResult, DecodeError decodeError, Bitmap scaleBitmap) {
                // The scaled bitmap handed to the callback is recycled here and cannot be used
                // afterwards.
                scaleBitmap.recycle();
                ToastUtils.showToast(getContext(), "扫描结果 : " + rawResult.getText());
            }

            @Override
            public void onResultPoint(ResultPoint resultPoint) {
            }

            @Override
            public void onDecodeFailed(DecodeError decodeError) {
                ToastUtils.showToast(getContext(), "onDecodeFailed!");
            }
        };
        DecodeTask task = new DecodeTask(source, callback);
        task.execute();
    }
}
