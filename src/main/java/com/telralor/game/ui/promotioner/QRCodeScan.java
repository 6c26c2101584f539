/*
 * Opens the camera scanner as soon as the page is created and shows the decoded text, with a copy
 * button for any result and a visit button for http or https results. Results that start with the
 * promotion QR prefix are parsed as JSON. Register codes open RegisterActivity with the promoter
 * id and close this page. Buy codes build a signed PromotionInfo, load the game's data if the
 * product is not yet known, save the info to the promotion store as the pending order, and show a
 * discount hint. Malformed codes show an invalid hint. A scan that does not return RESULT_OK
 * closes the page.
 */
package com.telralor.game.ui.promotioner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.DateUtils2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.cache.HomeData;
import com.telralor.game.master.pay.PromotionStore;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScan extends FragmentRoot {


    @Override
    public void refresh(int e) {
        // The title bar setup is re-applied every time the page refreshes.
        this.showScanHint();
    }

    View rootView;
    TextView resultText;
    Button copyButton;
    Button visitButton;

    /**
     * Assigned only after the product is resolved and the info has been saved to the promotion
     * store, and stays null for every other outcome.
     */
    PromotionStore.PromotionInfo pendingOrder = null;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.qrcode_scan_result, null);
        this.showScanHint();
        initViews();

        // The scan starts once the views exist, so showScanResult can write into them when the
        // capture result comes back.
        startScan();
        return rootView;
    }

    private void showScanHint() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("扫一扫");
        dlg.setCancelable(true);
        dlg.showRightButton(false);
    }

    private void initViews() {
        resultText = (TextView)rootView.findViewById(R.id.scan_result_tv);
        copyButton = (Button)rootView.findViewById(R.id.copy_btn);
        visitButton = (Button)rootView.findViewById(R.id.visit_btn);

        // 默认值隐藏掉
        this.copyButton.setVisibility(View.GONE);
        this.visitButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result text makes the copy button do nothing.
                if (resultText.getText().length() > 0) {
                    ClipboardManager clipboardManager = (ClipboardManager) ((getActivity())).getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(resultText.getText().toString());
                    ToastUtils.showToast(getActivity(), "已复制到剪切板");
                }
            }
        });

        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanned text in the in-app web view, with this fragment passed along
                // as the opener.
                if (resultText.getText().length() > 0) {
                    AppUtils.openWebViewFromActivity(getActivity(), QRCodeScan.this, resultText.getText().toString(), "");
                }
            }
        });

        rootView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page closes after confirming, whatever the scan result was.
                onConfirm();
                getActivity().onBackPressed();
            }
        });

    }

    private void onConfirm() {
    }

    private void startScan() {
        // The result listener is registered before the capture activity is launched.
        setResultListener(new FragmentRoot.ResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                // 1000 matches REQUEST_CODE below, and other request codes are ignored. The
                // listener returns false for every result.
                if (requestCode == 1000) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The decoded text arrives in the "result" extra. A missing extra gives
                        // null, which showScanResult treats as an empty result.
                        String result = data.getStringExtra("result");
                        showScanResult(result);
                    }
                    else {
                        // Any other result code, such as the user leaving the scanner, closes this
                        // page.
                        getActivity().onBackPressed();
                    }
                }
                return false;
            }
        });

        final int REQUEST_CODE = 1000;
        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void showScanResult(String code) {
        // For null or empty input the text is cleared, both buttons stay hidden, and neither
        // result panel is switched.
        if (code == null || code.length() == 0) {
            this.resultText.setText("");
            return;
        }

        this.resultText.setText(code);
        this.copyButton.setVisibility(View.VISIBLE);
        // The visit button appears only for http and https results, while the copy button appears
        // for any non-empty result.
        if (code.startsWith("http://") || code.startsWith("https://")) {
            this.visitButton.setVisibility(View.VISIBLE);
        }

        // 是否是本应用的推广二维码
        String header = "http://www.promo-host.example/tg/index.html?json_data=";
        String jsonData = "";
        // indexOf equal to 0 means the prefix is at the very start, and everything after it is
        // kept. A code consisting of the prefix alone leaves jsonData empty and is shown as an
        // ordinary code.
        if (code.indexOf(header) == 0){
            jsonData = code.substring(header.length());
        }

        if (jsonData.length() > 0) {
            this.rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.VISIBLE);
            this.handlePromotionQRCode(jsonData);
        }
        else {
            this.rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.VISIBLE);
        }
    }

    private void handlePromotionQRCode(String data) {
        try {
            // Malformed JSON, or a buy code with no "buy" key, throws JSONException. The exception
            // is only printed, so no hint text is shown.
            JSONObject info = new JSONObject(data);
            String tuiguangId = JsonUtils.getString(info, "tuiguang_id", "");
            // Codes without a promoter id are rejected before the type is even read.
            if (tuiguangId.length() == 0) {
                showInvalidHint();
                return ;
            }

            String type = JsonUtils.getString(info, "type", "");
            if (type.equals("register")){
                openRegister(tuiguangId);
            }
            else if (type.equals("buy")){
                // The buy details are stored as a JSON string inside the outer object, so they are
                // parsed a second time here.
                JSONObject buyInfo = new JSONObject(info.getString("buy"));
                loadOrder(tuiguangId, buyInfo);
            }
            else {
                showInvalidHint();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInvalidHint() {
        TextView resultView = (TextView) rootView.findViewById(R.id.buy_hint_text);
        resultView.setText("无效的二维码!");
    }

    // item为空时重新从游戏数据中查找
    private void showProductHint(PromotionStore.PromotionInfo info, GameItem item) {
        // After an asynchronous load the item is passed as null and looked up again. If it is
        // still missing, the code is reported as invalid.
        if (item == null)
            item = GameApp.getGameSource(null).getDuanWei(info.gameCode, info.category);

        if (item == null) {
            showInvalidHint();
            return;
        }

        // Saving and recording the pending order happen only once the product has been found.
        GameApp.getPromotionStore(null).savePromotion(info);
        pendingOrder = info;

        GameConfig gc = GameApp.getGameSource(null).getGameByCode(info.gameCode);
        TextView resultView = (TextView) rootView.findViewById(R.id.buy_hint_text);
        String str;
        // Boosting items get the boosting wording and all other items get the item wording. Both
        // lines announce the 10% discount.
        if (item.isBoosting()) {
            str = "好运到，马上下单，立即享受9折优惠!\n" + "现在去购买代练吧 : " + gc.title + "/" + item.title;
        } else {
            str = "好运到，马上下单，立即享受9折优惠!\n" + "现在去购买物品吧 : " + gc.title + "/" + item.title;
        }
        resultView.setText(str);
    }

    // 此处要求游戏的数据已加载，没有加载时需要先进行加载
    private void loadOrder(String tuiguangId, JSONObject buyInfo) {
        final PromotionStore.PromotionInfo info = new PromotionStore.PromotionInfo();
        // The game code, category and seller id all come from the nested buy JSON.
        info.gameCode = JsonUtils.getString(buyInfo, "game");
        info.category = JsonUtils.getString(buyInfo, "category");
        info.sellerUuid = JsonUtils.getString(buyInfo, "seller_uuid");
        info.promoterId = tuiguangId;
        // timeHash is the MD5 of the current time formatted to the second. The sign mixes this
        // hash with an MD5 of the promoter id, so a change to either value changes the sign.
        info.timeHash = Md5Utils.md5String(DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss"));
        String tmp1 = Md5Utils.md5String("@@@" + info.promoterId + "@@@");
        info.sign = Md5Utils.md5String("@@@" + info.timeHash + "@@@" + tmp1 + "@@@" + info.timeHash + "@@@");

        // An unknown game code is rejected immediately, before any data loading starts.
        if (GameApp.getGameSource(null).getGameByCode(info.gameCode) == null) {
            // 游戏不存在，视为无效二维码
            showInvalidHint();
            return;
        }

        GameItem item = GameApp.getGameSource(null).getDuanWei(info.gameCode, info.category);

        // If the product is not found yet, the game's data is loaded with a spinner. onLoaded
        // hides the spinner and re-resolves the item whether or not loading succeeded.
        if (item == null)
        {
            showLoading(true, false);
            GameApp.getGameSource(null).loadAsync(info.gameCode, new HomeData.DataListener() {
                @Override
                public boolean isActive() {
                    // Lets the data loader check whether this fragment is still active.
                    return QRCodeScan.this.isActive();
                }

                @Override
                public void onLoaded(String first, boolean isSuccess) {
                    showLoading(false, false);
                    showProductHint(info, null);
                }
            });
        }
        else {
            showProductHint(info, item);
        }
    }

    private void openRegister(String tuiguangId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegisterActivity.class);
        // Registration type 1 and the promoter id are passed to RegisterActivity. This page closes
        // right after the activity is started.
        intent.putExtra("regtype_key", 1);
        intent.putExtra("register_promotionid", tuiguangId);
        this.startActivity(intent);
        getActivity().onBackPressed();
    }


}
