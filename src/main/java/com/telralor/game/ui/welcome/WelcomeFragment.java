/*
 * Shows the splash image and, when any of the listed permissions is missing, first shows a privacy
 * notice; it then sends the user on to the guide screen or the main screen. onActivityCreated
 * either shows the notice or starts the shared game source, and in both cases hands it
 * startListener, whose refresh() callback calls waitForInit. waitForInit marks the app as launched
 * and tries auto-login when it can. It then calls navigateAfterDelay, which keeps the splash up
 * until SPLASH_DELAY_MS has passed since startTime. Permission results come back through
 * EasyPermissions to the granted and denied callbacks.
 */
package com.telralor.game.ui.welcome;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.UserInfo2;
import com.telralor.game.master.data.GameSource;
import com.telralor.game.master.account2.LoginListeners;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.component.CommonDialog;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 闪屏界面
 */
public class WelcomeFragment extends FragmentRoot implements EasyPermissions.PermissionCallbacks{
    public class Constants {
        public static final int DEFAULT_CODE = 0;
    }

    /**
     * Minimum splash time in milliseconds, counted from startTime taken in onActivityCreated.
     */
    private static final long SPLASH_DELAY_MS = 1000L;

    /**
     * Set in onActivityCreated; the same array is checked with hasPermissions and later requested
     * when the user agrees to the notice.
     */
    private String[] permissions;
    private View rootView = null;
    private ImageView welcomeImage = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        initWelcomeImage();
        initEmpty();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA};
        }else{
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.CAMERA};
        }
        // Taken before any initialisation starts, so time spent in game source init and auto-login
        // counts toward the splash delay.
        final long startTime = System.currentTimeMillis();
        final GameSource.GameSourceListener startListener = new GameSource.GameSourceListener() {
            @Override
            public boolean isAttached() {
                return isActive();
            }

            @Override
            public void onStateChanged(boolean ok) {

            }

            @Override
            public void refresh() {
                // The game source calls this once it has initialised, which starts the launch and
                // navigation sequence.
                waitForInit(startTime);
            }
        };
        // Without every listed permission the notice is shown first, and the game source is
        // initialised only after the user agrees; cancelling exits the app.
        if (!EasyPermissions.hasPermissions(getActivity(), permissions)) {
            showPrivacyDialog(startListener);
        } else{
            // With the permissions already held, init is called only if the source is not ready
            // yet.
            if (!GameApp.getGameSource(null).isReady()) {
                GameApp.getGameSource(null).init(startListener);
            }
        }
    }


    public void waitForInit(final long startTime) {
        // Only a call made while the launched flag is clear does anything; the flag is set before
        // navigating, so later refresh calls do not start navigation again.
        if (!GameApp.getAppSettings(getActivity()).isLaunched()) {
            GameApp.getAppSettings(getActivity()).setLaunched(true);
            if (GameApp.getLoginManager(getActivity()).canAutoLogin()) {
                // Navigation follows whatever the login result is, success or failure.
                GameApp.getLoginManager(getActivity()).autoLogin(new LoginListeners.LoginCallback() {
                    @Override
                    public void onLoginResult(int result, @Nullable UserInfo2 info, @Nullable String errorMsg) {
                        navigateAfterDelay(startTime);
                    }
                });

            } else {
                navigateAfterDelay(startTime);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; navigateAfterDelay uses it only to post the delayed navigation.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
        }
    };

    void navigateAfterDelay(final long startTime) {
        // For example, if init finished 300 ms after startTime, delay is 700 ms and navigation is
        // posted; after 1200 ms the delay is -200 and navigation runs at once.
        long delay = SPLASH_DELAY_MS - (System.currentTimeMillis() - startTime);
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, delay);
        } else {
            navigateNext();
        }
    }

    @Override
    public void refresh(int msgId) {
    }

    private void initEmpty() {

    }

    private void initWelcomeImage() {
        welcomeImage = (ImageView) rootView.findViewById(R.id.game_welcome);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.welcome, welcomeImage);
    }

    private void navigateNext() {
        try {
            // The first-run flag is cleared before the guide opens, so the guide is shown only
            // once.
            if (GameApp.getAppSettings(getActivity()).isFirstRun()) {
                GameApp.getAppSettings(getActivity()).markFirstRunDone();
                // In this branch the splash activity is not finished, unlike the main-screen
                // branch.
                startActivity(new Intent(getActivity(), WelcomeNavActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        } catch (Exception e) {
            // Exceptions are printed and navigation is dropped, for example when getActivity()
            // returns null because the fragment is already detached.
            e.printStackTrace();
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyDialog(final GameSource.GameSourceListener startListener){
        View tempView = View.inflate(getActivity(), R.layout.dialog_private_tips_two_btn, null);
        final CommonDialog dialog = new CommonDialog(getActivity(), 0, 0, tempView,
                R.style.RoundCornerDialog);
        dialog.show();
        // The notice can't be closed by tapping outside it or, through keyListener, with the back
        // key; the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        //监听屏幕返回按钮
        dialog.setOnKeyListener(keyListener);

        TextView tvMessage = (TextView) tempView.findViewById(R.id.tv_message);
        TextView tvConfirm = (TextView) tempView.findViewById(R.id.tv_logout_confirm);
        TextView tvCancel = (TextView) tempView.findViewById(R.id.tv_logout_cancel);
        tvMessage.setTextSize(15);

        String privacyHtmlText="    亲,感谢您信任并下载使用我们的APP。我们将通过<font color='#34A853'>《隐私政策》</font>和<font color='#34A853'>《服务条款》</font>帮助您了解我们收集、使用和储存信息的情况。\n" +
                " 您在使用我们APP时，我们需要您授权以下权限以保证功能正常使用：1.储存——储存权限用于缓存文本/图片/视频等信息。2.设备信息——确定设备ID等信息。如不同意相关授权，以上服务可能无法正常使用。\n" +
                " 如果您同意，请点击'同意'"+" 开始接受我们提供的服务。";
        // Newlines are removed before parsing, so the span offsets below count characters of the
        // joined text only.
        privacyHtmlText=privacyHtmlText.replace("\n","");
        SpannableString spannableString = new SpannableString(Html.fromHtml(privacyHtmlText));
        // These offsets index the text produced by Html.fromHtml after the tags are removed; any
        // change to the wording before or inside the bracketed titles means they must be changed
        // too.
        int privacyStart = 24;//隐私协议文字起始位置
        int privacyEnd = 30;//隐私协议文字结束位置
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openWebViewFromActivity(getActivity(), HttpRequest.PRIVACY_URL, "");
            }
        },privacyStart,privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int agreementStart = 32;//服务条款文字起始位置
        int agreementEnd = 38;//服务条款文字结束位置
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                AppUtils.openWebViewFromActivity(getActivity(), HttpRequest.USER_AGREEMENT_URL, "");
            }
        }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvMessage.setText(spannableString);
        //点击链接必需要添加的
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured background from flashing over a link when it is
        // tapped.
        tvMessage.setHighlightColor(Color.TRANSPARENT);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Request code 100; the result comes back through onRequestPermissionsResult.
                requestPermissions(WelcomeFragment.this,"开启权限,方便您的使用",100,permissions);
                // The game source starts initialising at once, without waiting for the permission
                // result, so the splash moves on whether or not the user grants.
                GameApp.getGameSource(null).init(startListener);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining the notice exits the app.
                GameApp.exitApp(getActivity());
            }
        });
    }

    /**
     * ClickableSpan's default drawing sets the link colour and an underline; this override does
     * not call super, so neither is applied and the text keeps the colour from its font tag.
     */
    class NoUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);  //去除超链接的下划线
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * 监听屏幕的返回按钮
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes back-key events with repeat count 0 so the notice stays open; other keys
            // and repeated events go on to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Thin static wrapper over EasyPermissions; the fragment passed in receives the result.
     */
    public static void requestPermissions(Fragment host, String rationale, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets EasyPermissions call onPermissionsGranted or onPermissionsDenied on
        // this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only a toast; startup does not depend on this result.
        ToastUtils.showToast(getActivity(),"用户授权成功");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtils.showToast(getActivity(),"用户授权失败");
        /**
         * 若是在权限弹窗中，用户勾选了'不再提示'且拒绝授权。则帮跳转到设置界面
         */
        if(EasyPermissions.somePermissionPermanentlyDenied(this,perms))
        {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
