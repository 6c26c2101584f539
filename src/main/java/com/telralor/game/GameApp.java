/*
 * Application subclass that, once per process, sets up the image loader, points both HTTP layers
 * at the server URL resource and starts a SessionController whose ModuleManager backs every module
 * getter here. Most other members are static and read the instance stored in onCreate, so they
 * depend on onCreate having run. Launch and exit flags live in static fields for the process,
 * while the debug, offline and HTTP switches persist in the "GameApp" preference file, which
 * AppSettings also uses for its first-run flag.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telralor.game.Service.DisplayContentActivity;
import com.telralor.game.Service.PushClickHandle;
import com.telralor.game.chongnengbase.StorageUtils;
import com.telralor.game.esports.R;
import com.telralor.game.master.ModuleManager;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.master.account.GameRoleManager;
import com.telralor.game.master.account2.AccountAuth;
import com.telralor.game.master.account2.LoginManager;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.master.data.GameSource;
import com.telralor.game.master.pay.PromotionStore;
import com.telralor.game.master.report.ErrorLog;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.session.SessionController;
import com.telralor.game.ui.welcome.LaunchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口: 创建会话和模块, 初始化图片加载和网络配置
 */
public class GameApp extends Application {
    private static final String PREFS_NAME = "GameApp";

    /**
     * Set in onCreate; the static helpers below dereference it directly.
     */
    private static GameApp instance;
    private static boolean exitRequested = false;
    private static boolean launched = false;
    /**
     * Created lazily by getAppSettings and dropped by onCreate and restartApp, so the next read
     * starts with fresh in-memory flags.
     */
    private static AppSettings appSettings;
    private static LaunchTracker launchTracker;

    private SessionController session;

    /**
     * 启动设置: 欢迎页和启动流程每个进程只走一次, 引导页只在第一次运行时显示
     */
    public static class AppSettings {
        /**
         * showWelcome and launched are held only in memory and go back to their defaults whenever
         * a new AppSettings is built; only first_run is written to preferences.
         */
        private boolean showWelcome = true;
        private boolean launched = false;
        private SharedPreferences prefs;

        AppSettings(Context context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public boolean isShowWelcome() {
            return showWelcome;
        }

        public void setShowWelcome(boolean show) {
            showWelcome = show;
        }

        public boolean isLaunched() {
            return launched;
        }

        public void setLaunched(boolean value) {
            launched = value;
        }

        public boolean isFirstRun() {
            // Defaults to true, so a fresh install or cleared data counts as a first run until
            // markFirstRunDone writes false.
            return prefs.getBoolean("first_run", true);
        }

        public void markFirstRunDone() {
            // apply writes asynchronously: later reads in this process see the value at once, and
            // it reaches disk afterwards.
            prefs.edit().putBoolean("first_run", false).apply();
        }
    }

    /**
     * 记录启动应用的界面和Intent (推送点击时带有标题和内容)
     */
    public static class LaunchTracker {
        private Activity activity;
        private Intent intent;

        /**
         * Replaces any earlier record; showPushContent later reads the push title and content from
         * this Intent.
         */
        public void attach(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        /**
         * 到达主界面: 推送点击启动时显示一次推送内容
         */
        public void showPushContent(Activity main) {
            // Only an Intent that carries the content extra counts as a push launch; the title is
            // read alongside it and may be null.
            if (intent != null && intent.hasExtra(DisplayContentActivity.CONTENT_KEY)) {
                PushClickHandle.openDisplayContent(main, intent.getStringExtra(DisplayContentActivity.TITLE_KEY),
                        intent.getStringExtra(DisplayContentActivity.CONTENT_KEY));
                // The Intent is dropped after use, so later calls, for example from a recreated
                // main screen, open nothing until attach stores a new one.
                intent = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 进程内的启动状态
        exitRequested = false;
        launched = false;
        appSettings = null;
        launchTracker = null;

        // Must happen before any ImageLoader2.displayImage call, which uses the same ImageLoader
        // singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        String serverUrl = getString(R.string.server_url);
        // HttpRequest and NetworkRequest both take the same server URL; the certificate endpoint
        // is that URL plus "/cert".
        HttpRequest.configure(serverUrl);
        NetworkRequest.configure("cert", serverUrl + "/cert");

        // getMaster reaches the modules through this session, so it must exist before any module
        // getter runs.
        session = new SessionController(this);
        session.markStarted();
    }

    public static GameApp getInstance() {
        return instance;
    }

    static ModuleManager getMaster() {
        // Package-private; every public module getter goes through this, so modules always come
        // from the current session, which restartApp replaces.
        return instance.session.getMaster();
    }

    // ---------------------------------------------------------------
    // 启动和退出
    public static LaunchTracker getLaunchTracker(Activity activity) {
        // Created on the first request and then shared by every caller until onCreate clears it.
        if (launchTracker == null) {
            launchTracker = new LaunchTracker();
        }
        return launchTracker;
    }

    public static boolean isExitRequested() {
        return exitRequested;
    }

    public static void requestExit() {
        exitRequested = true;
    }

    public static void prepareLaunch() {
        launched = true;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public static boolean isAppRunning() {
        // True only after prepareLaunch and before requestExit; restartApp clears launched but
        // leaves the exit flag as it is.
        return launched && !exitRequested;
    }

    public static AppSettings getAppSettings(Context context) {
        if (appSettings == null) {
            // Built from the application instance, whatever context is passed.
            appSettings = new AppSettings(instance);
        }
        return appSettings;
    }

    /**
     * 重新启动应用: 释放模块, 重新走启动流程
     */
    public static void restartApp(Activity activity) {
        // The old modules are released before the new SessionController is created and started, so
        // module getters called afterwards return the new session's modules.
        instance.session.releaseMaster();
        instance.session = new SessionController(instance);
        instance.session.markStarted();
        appSettings = null;
        launched = false;

        Intent intent = new Intent(activity, LaunchActivity.class);
        // NEW_TASK with CLEAR_TASK discards the task's existing activities, so LaunchActivity
        // starts alone and the start-up flow runs again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 退出应用: 回到LaunchActivity, 由它结束进程
     */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TOP with NEW_TASK brings an existing LaunchActivity forward and finishes the
        // activities above it; the quit extra lets it tell this exit apart from a normal launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LaunchActivity.QUIT_EXTRA, true);
        activity.startActivity(intent);
        activity.finish();
    }

    // ---------------------------------------------------------------
    // 模块
    public static LoginManager getLoginManager(Context context) {
        // Each getter below forwards to the current session's ModuleManager, so references kept
        // across restartApp still point at the old session's modules.
        return getMaster().getLoginModule();
    }

    public static SignedApiClient getApiClient(Context context) {
        return getMaster().getApiClient();
    }

    public static GameSource getGameSource(Context context) {
        return getMaster().getGameSource();
    }

    public static AccountAuth getAccountAuth(Context context) {
        return getMaster().getAccountAuth();
    }

    public static GameRoleManager getRoleManager(Context context) {
        return getMaster().getRoleManager();
    }

    public static PromotionStore getPromotionStore(Context context) {
        return getMaster().getPromotionStore();
    }

    public static ErrorLog getErrorLog(Context context) {
        return getMaster().getErrorLog();
    }

    // ---------------------------------------------------------------
    // 目录
    public static String getDataPath(Context context) {
        // Lives in a "data" folder under the internal files directory; the returned path ends with
        // a slash so callers can append file names.
        return ensureDir(new File(instance.getFilesDir(), "data"));
    }

    public static String getGamePath(String gameId) {
        // Per-game folder inside the data folder, created on demand, with gameId used as the
        // folder name as given.
        return ensureDir(new File(getDataPath(null), gameId));
    }

    public static String getStoragePath(String sub) {
        String path = StorageUtils.getExternalPath(sub, null);
        // Prefers the external path from StorageUtils and adds the trailing slash; when that is
        // null it falls back to an internal folder of the same name, which is created.
        return path != null ? path + "/" : ensureDir(new File(instance.getFilesDir(), sub));
    }

    public static String getCachePath(Context context) {
        return ensureDir(instance.getCacheDir());
    }

    private static String ensureDir(File dir) {
        // mkdirs creates any missing parent folders and does nothing if the folder exists; the
        // path is returned in either case, with a trailing slash.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    // ---------------------------------------------------------------
    // 设置
    private static SharedPreferences prefs() {
        // Opened on each call from the same "GameApp" file that AppSettings uses, so the flags
        // below and first_run share one store.
        return instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDebugMode() {
        return prefs().getBoolean("debug_mode", false);
    }

    public static void setDebugMode(boolean on) {
        prefs().edit().putBoolean("debug_mode", on).apply();
    }

    public static boolean isOfflineMode() {
        return prefs().getBoolean("offline_mode", false);
    }

    public static void setOfflineMode(boolean on) {
        prefs().edit().putBoolean("offline_mode", on).apply();
    }

    public static boolean isUseHttp() {
        return prefs().getBoolean("use_http", false);
    }

    public static void setUseHttp(boolean on) {
        prefs().edit().putBoolean("use_http", on).apply();
    }

    public static boolean isRawPriceDisplay() {
        // Prices are shown raw exactly when debug mode is on; there is no separate switch.
        return isDebugMode();
    }

    /**
     * 截图文件签名用的密钥 (string资源sign_key, 为空时不签名)
     */
    public static String getSignKey(Context context) {
        return instance.getString(R.string.sign_key);
    }

    public static boolean isAnalyticsDisabled() {
        // Defaults to false, so analytics stays on unless the flag has been stored as true.
        return prefs().getBoolean("analytics_disabled", false);
    }
}
