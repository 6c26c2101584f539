/*
 * Splash screen that shows a logo, asks for storage and camera permissions behind a privacy
 * dialog, then routes to the first-run guide or the main screen. If any permission is missing it
 * shows the dialog; confirm requests them through EasyPermissions and cancel exits the app. A
 * grant, or a denial that is not permanent, calls proceedAfterInit. That guards on the launched
 * setting, tries auto-login, then waits so the splash lasts at least one second before enterMain.
 * A permanent denial opens the system settings dialog and does not proceed.
 */
package com.telralor.game.ui.welcome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.account2.LoginListeners;
import com.telralor.game.roots.NoTitlebarActivityRoot;
import com.telralor.game.ui.component.CommonDialog;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NewWelcomeActivity extends NoTitlebarActivityRoot implements EasyPermissions.PermissionCallbacks{

    /**
     * Checked together, so missing any one shows the privacy dialog; the same array is requested
     * on confirm.
     */
    protected String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Minimum splash time, measured from the timestamp handed to proceedAfterInit.
     */
    private static final long MIN_SPLASH_MS = 1000L;

    private ImageView logoView = null;

    /**
     * Has no message cases and is used only for postDelayed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * Returns null; the layout is set directly in onCreate.
     */
    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_welcome);
        loadLogo();
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            showPrivacyDialog();
        } else {
            proceedAfterInit(System.currentTimeMillis());
        }
    }

    private void loadLogo() {
        logoView = (ImageView) findViewById(R.id.game_welcome);
        // Loads through the image loader's drawable scheme into the logo view.
        ImageLoader.getInstance().displayImage("drawable://2131165396", logoView);
    }

    public void proceedAfterInit(long splashStartMillis) {
        // The launched setting makes the rest run once; a second call, such as when both
        // permission callbacks fire, returns early.
        if (GameApp.getAppSettings(this).isLaunched()) return;
        GameApp.getAppSettings(this).setLaunched(true);

        if (GameApp.getLoginManager(this).canAutoLogin()) {
            // The login result is ignored: any outcome continues to the timed entry.
            GameApp.getLoginManager(this).autoLogin(new LoginListeners.LoginCallback() {
                @Override
                public void onLoginResult(int result, UserInfo2 user, String message) {
                    waitThenEnter(splashStartMillis);
                }
            });
        } else {
            waitThenEnter(splashStartMillis);
        }
    }

    /**
     * Example: splash started at t and login finished at t+300 ms, so remaining is 700 and entry
     * is posted 700 ms later; at t+1200 ms remaining is -200 and entry happens at once.
     */
    void waitThenEnter(long splashStartMillis) {
        long elapsed = System.currentTimeMillis() - splashStartMillis;
        long remaining = MIN_SPLASH_MS - elapsed;
        if (remaining > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterMain();
                }
            }, remaining);
        } else {
            enterMain();
        }
    }

    private void enterMain() {
        try {
            // A first run marks itself done and opens the guide without finishing this activity;
            // later runs open MainActivity and finish.
            boolean firstStartup = GameApp.getAppSettings(this).isFirstRun();

            if (firstStartup) {
                GameApp.getAppSettings(this).markFirstRunDone();
                Intent intent = new Intent(this, WelcomeNavActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clickable span that drops the underline; each use supplies its own onClick.
     */
    class NoUnderlineSpan extends ClickableSpan{

        public void onClick(View widget) {
        }
        public void updateDrawState(TextPaint ds){
            ds.setUnderlineText(false);
        }
    }

    DialogInterface.OnKeyListener keyListener =
            new DialogInterface.OnKeyListener()
            {


                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first Back press, so Back cannot dismiss the privacy dialog;
                    // with outside touches also disabled, only the two buttons close it.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            };

    private void showPrivacyDialog() {

        View files = View.inflate(this, R.layout.dialog_private_tips_two_btn, null);
        final CommonDialog ad = new CommonDialog(this, 0,0,files,R.style.RoundCornerDialog);

        ad.show();
        ad.setCanceledOnTouchOutside(false);
        ad.setOnKeyListener(keyListener);
        TextView message = (TextView) files.findViewById(R.id.tv_message);
        TextView confirm = (TextView) files.findViewById(R.id.tv_logout_confirm);
        TextView cancel = (TextView) files.findViewById(R.id.tv_logout_cancel);

        message.setTextSize(15);
        String html = "    亲,感谢您信任并下载使用我们的APP。我们将通过<font color='#4d8ade'>《隐私政策》</font>和<font color='#4d8ade'>《服务条款》</font>帮助您了解我们收集、使用和储存信息的情况。\n" +
                " 您在使用我们APP时，我们需要您授权以下权限以保证功能正常使用：" +
                "1.储存——储存权限用于缓存文本/图片/视频等信息。" +
                "2.设备信息——确定设备ID等信息。如不同意相关授权，以上服务可能无法正常使用。\n" +
                " 如果您同意，请点击'同意' 开始接受我们提供的服务。";
                // Html.fromHtml does not keep plain newlines, so they become br tags.
                html = html.replace("\n", "<br>");
        SpannableString stringBuilder = new SpannableString(Html.fromHtml(html));
        ClickableSpan  clickableSpan = new NoUnderlineSpan(){
            @Override
            public void onClick(View widget) {
                AppUtils.openWebViewFromActivity(NewWelcomeActivity.this,
                        "https://www.app-policy.example/ios/privacy.html", "隐私政策");
            }
        };
        ClickableSpan  clickableSpan2 = new NoUnderlineSpan(){
            @Override
            public void onClick(View widget) {
                AppUtils.openWebViewFromActivity(NewWelcomeActivity.this,
                        "http://static.app-content.example/app_html/service_wz.html", "服务条款");
            }
        };
        // 高亮显示
        stringBuilder.setSpan(clickableSpan, 24, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans use fixed character offsets into the rendered text, so changing the wording
        // before or inside the two titles moves the clickable ranges.
        stringBuilder.setSpan(clickableSpan2, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setText(stringBuilder);
        // 响应点击事件的话必须设置
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // 去除点击事件的背景
        message.setHighlightColor(0);
        // Confirm dismisses and requests with code 100; results return through
        // onRequestPermissionsResult to the EasyPermissions callbacks below.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                requestPermissions(NewWelcomeActivity.this, "开启权限,方便您的使用",
                        100, permissions);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                GameApp.exitApp(NewWelcomeActivity.this);
            }
        });
    }

    private class PermissionRequestCodes {
        public static final int DEFAULT_CODE = 0;
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String[] perms) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what triggers onPermissionsGranted and onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        ToastUtils.showToast(this,"用户授权成功");
        proceedAfterInit(System.currentTimeMillis());
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        ToastUtils.showToast(this,"用户授权失败");
        // After a permanent denial only the settings dialog is shown and proceedAfterInit is not
        // called.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder (this).build().show();
        } else {
            proceedAfterInit(System.currentTimeMillis());
        }
    }
}
