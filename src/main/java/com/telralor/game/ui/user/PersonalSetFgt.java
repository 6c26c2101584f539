/*
 * Settings screen for the user area. It wires four rows to actions, shows the app version, and in
 * debug builds shows switches for online mode and plain HTTP. The switch actions and clear cache
 * follow the same pattern: change a stored setting or delete files, show a toast, then start a
 * TimerScheduler held in the shared countdown field, whose listener restarts the app. Switching
 * online mode also logs the user out on the server and clears local login and role state before
 * that restart. createContentView must run before any click or refresh, since those use the views
 * it looks up.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.chongnengbase.VersionUtils;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.esports.R;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.report.ErrorInfoViewFrag;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.TimerScheduler;

import java.io.File;

/**
 * 个人中心-设置
 */
public class PersonalSetFgt extends FragmentRoot {

    View rootView;

    LinearLayout updateLayout;
    LinearLayout aboutLayout;
    LinearLayout errorInfoLayout;
    LinearLayout clearCacheLayout;


    /**
     * One listener serves all rows and tells them apart by comparing the clicked view with the
     * fields set in initViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == updateLayout) {

            } else if (view == aboutLayout) {
                openServiceAgreement();
            } else if (view == errorInfoLayout) {
                openErrorInfo();
            } else if (view == clearCacheLayout) {
                clearCache();
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.app_set_fgt, null);

        setupTitleBar();

        initViews();

        return rootView;
    }


    @Override
    public void refresh(int requestCode) {
        setupTitleBar();
    }

    private void initViews() {
        updateLayout = (LinearLayout) rootView.findViewById(R.id.app_update);
        updateLayout.setOnClickListener(clickListener);

        aboutLayout = (LinearLayout) rootView.findViewById(R.id.app_about);
        aboutLayout.setOnClickListener(clickListener);

        errorInfoLayout = (LinearLayout) rootView.findViewById(R.id.app_errorinfo_ll);
        errorInfoLayout.setOnClickListener(clickListener);

        clearCacheLayout = (LinearLayout) rootView.findViewById(R.id.clear_cache_ll);
        clearCacheLayout.setOnClickListener(clickListener);

        TextView versionTv = (TextView) rootView.findViewById(R.id.app_current_version);
        // The text set in the layout is used as the format pattern, and the version name is
        // substituted into it; debug builds then get a marker appended.
        String sVersion = String.format(versionTv.getText().toString(), VersionUtils.getVersionName(getActivity()));
        if (GameApp.isDebugMode()) sVersion += "(内测版)";
        versionTv.setText(sVersion);

        initDebugSwitches();
    }

    private void initDebugSwitches() {
        // Release builds leave the debug rows at their layout default and never read the mode
        // settings.
        if (!GameApp.isDebugMode()) return;

        // 线上开关
        rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);
        final TextView onlineModeDes = (TextView) rootView.findViewById(R.id.online_mode_des);
        final SwitchView onlineSwitch = (SwitchView) rootView.findViewById(R.id.online_mode_switch_btn);
        // The switch and its label start from the stored offline flag, which is the inverse of
        // online mode.
        if (GameApp.isOfflineMode()) {
            onlineModeDes.setText("线上模式[已关闭]");
            onlineSwitch.setState(false);
        } else {
            onlineModeDes.setText("线上模式[已开启]");
            onlineSwitch.setState(true);
        }

        onlineSwitch.setOnStateChangedListener(new SwitchView.SwitchListener() {
            @Override
            public void toggleToOn(View view) {
                onlineModeDes.setText("线上模式[已开启]");
                onlineSwitch.setState(true);

                applyOnlineMode(view, true);
            }

            @Override
            public void toggleToOff(View view) {
                onlineModeDes.setText("线上模式[已关闭]");
                onlineSwitch.setState(false);

                applyOnlineMode(view, false);
            }
        });

        rootView.findViewById(R.id.use_http_mode_ll).setVisibility(View.VISIBLE);
        final SwitchView httpSwitch = (SwitchView) rootView.findViewById(R.id.use_http_switch_btn);
        if (GameApp.isUseHttp()) {
            httpSwitch.setState(true);
        } else {
            httpSwitch.setState(false);
        }

        httpSwitch.setOnStateChangedListener(new SwitchView.SwitchListener() {
            @Override
            public void toggleToOn(View view) {
                httpSwitch.setState(true);

                applyHttpMode(view, true);
            }

            @Override
            public void toggleToOff(View view) {
                httpSwitch.setState(false);

                applyHttpMode(view, false);
            }
        });
    }

    private void applyHttpMode(View view, boolean on) {
        // The setting is stored first; it only takes effect after the restart scheduled below.
        GameApp.setUseHttp(on);

        ToastUtils.showToast(getActivity(), "设置成功, 应用3s后将自动重启生效");

        // 延迟重启
        countdown = new TimerScheduler(new TimerScheduler.TimerListener() {
            @Override
            public void onTimerFired(int seq) {
                // Cancels the timer for the fired sequence, then restarts the app.
                countdown.cancel(seq);

                // 退出应用重启生效
                GameApp.restartApp(getActivity());
            }
        });

        countdown.schedule(1000, 3000, 1000);
    }

    private void setDebugMode(View view, boolean on) {
        GameApp.setDebugMode(on);
    }

    TimerScheduler countdown = null;

    private void applyOnlineMode(View view, boolean on) {
        // Online mode is stored as its negation: switching online on stores offline mode false,
        // and switching it off stores true.
        GameApp.setOfflineMode(!on);

        if (on) {
            ToastUtils.showToast(getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        } else {
            ToastUtils.showToast(getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        // 延迟重启
        countdown = new TimerScheduler(new TimerScheduler.TimerListener() {
            @Override
            public void onTimerFired(int seq) {
                countdown.cancel(seq);

                // 退出登录
                String url = HttpRequest.baseUrl + "/user/logout";
                // Sends the logout request to the current server before the restart. Clearing
                // local state and restarting happen in the status callback whatever status code
                // comes back.
                GameApp.getApiClient(getActivity()).post3(url, null, true, new SignedApiClient.StatusListener(){

                    @Override
                    public void onStatus(int statusCode, String description) {
                        // Login info and role state are cleared before the restart so the app
                        // starts logged out.
                        GameApp.getLoginManager(getActivity()).clearLoginInfo();
                        GameApp.getRoleManager(getActivity()).reset();

                        // 退出应用重启生效
                        GameApp.restartApp(getActivity());
                    }

                });
            }
        });

        countdown.schedule(1000, 3000, 1000);
    }

    void setupTitleBar() {
        // Called from createContentView and refresh; each call builds and shows a new
        // LoadingDialog titled with the settings label.
        LoadingDialog fm = new LoadingDialog(getActivity());
        fm.setTitle("设置");
        fm.show();
    }

    void openServiceAgreement() {
        // This page is under the web base URL, not the API base URL used for logout.
        String url = String.format("%s/app_html/service_wz.html",
                HttpRequest.webBaseUrl);
        AppUtils.openWebViewFromActivity(getActivity(), this, url, "");
    }


    private void openErrorInfo() {
        FragmentRoot frag = new ErrorInfoViewFrag();
        FragmentNavigator.showFragment(this, frag, 0, false);
    }

    private void clearCache() {
        String cacheDir = GameApp.getCachePath(null);
        File dir = new File(cacheDir);
        // false keeps the cache directory itself and only empties it.
        deleteRecursively(dir, false);

        String cacheDir2 = GameApp.getCachePath(null);
        File dir2 = new File(cacheDir2);
        deleteRecursively(dir2, false);

        ToastUtils.showToast(getActivity(), "清除成功, 应用3s后将自动重启生效");

        // 延迟重启
        countdown = new TimerScheduler(new TimerScheduler.TimerListener() {
            @Override
            public void onTimerFired(int seq) {
                countdown.cancel(seq);

                // 退出应用重启生效
                GameApp.restartApp(getActivity());
            }
        });

        countdown.schedule(1000, 3000, 1000);
    }

    private void deleteRecursively(File fileEntry, boolean rmDir) {
        // Does nothing for null, missing or non-directory entries, so a plain file passed at the
        // top level is left alone.
        if ((fileEntry != null) && fileEntry.exists() && fileEntry.isDirectory()) {
            for (File child : fileEntry.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    // Nested directories are always removed after they are emptied, since true is
                    // passed down; only the top-level call decides whether the root itself is
                    // deleted.
                    deleteRecursively(child, true);
                }
            }

            if (rmDir) {
                fileEntry.delete();
            }
        }
    }
}
