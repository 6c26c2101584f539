/*
 * Tracks app-version state kept in SharedPreferences: whether the welcome navigation pages should
 * show for the installed version, and which update version was already prompted. Navigation state
 * is recomputed from the stored version on every load, so applyNavInfo, saveNavInfo and
 * confirmNavShown all end with navInfo reloaded. It also compares a fetched VersionInfo against
 * the installed version code. It loads cover images through Universal Image Loader and describes
 * the top running task.
 */
package com.telralor.game.master.update;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.telralor.game.chongnengbase.VersionUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.ContextHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/*
 * 更新检查器
 */
public class UpdateChecker extends ContextHolder {

    // 更新类型
    public enum UpdateType {
        ACTIVE,
        FORCE,    // 强制更新
        OPTIONAL  // 可选更新
    }

    public static final String NAV_PREFS = "welcome_nav_info";
    public static final String UPDATE_PREFS = "update_info";
    public static final String PROMPT_VERSION_KEY = "np_prompt_version";

    public static final String EMPTY = "";

    /**
     * This is the same context passed to the superclass; every preference read and write goes
     * through it.
     */
    private Context context2 = null;

    // 应用导航页的相关系信息
    private NavState navInfo = null;
    /**
     * This is the installed version code; loadNavInfo compares against it, so it must be set
     * before any load.
     */
    private int currentVersion = -1;

    boolean navEnabled = true;

    // 是否要放掉检查
    private boolean dismissed = false;
    // 是否要自动检查
    private boolean autoCheck = true;

    // 是否有新版本
    private boolean hasNewVersion = false;

    /**
     * While this is null, checkHasNewVersion returns its previous answer, and describeUpdate
     * dereferences it directly.
     */
    private VersionInfo versionInfo = null;

    public UpdateChecker(Context context) {
        super(context);
        context2 = context;
        applyNavInfo(null);
    }

    /*
    * 设置导航的状态
    */
    public void applyNavInfo(NavState state) {
        navInfo = state;
        // The version code is refreshed before saving because saveNavInfo reloads the state, and
        // that reload compares against currentVersion.
        currentVersion = VersionUtils.getVersionCode(context2);

        if (state != null) {
            saveNavInfo(navInfo);
        }
        // Reloading replaces the caller's object, so navInfo holds a freshly computed showNav
        // rather than the flag that was passed in.
        navInfo = loadNavInfo();
    }

    /*
     * 加载当前导航页的状态，即当前版本上次显示导航页是的版本
     */
    public NavState loadNavInfo() {
        NavState state = new NavState();
        SharedPreferences sp = context2.getSharedPreferences(NAV_PREFS, Context.MODE_PRIVATE);
        state.setVersion(sp.getInt(NavState.VERSION_KEY, -1));
        // For example, installed 12 and stored 11 gives true, and after confirmNavShown stores 12
        // it gives false. With nothing stored, the -1 default makes any non-negative installed
        // code show the pages.
        state.setShowNav(currentVersion > state.getVersion());
        return state;
    }

    public void saveNavInfo(NavState state) {
        SharedPreferences sp = context2.getSharedPreferences(NAV_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The show flag is written but loadNavInfo never reads it back; only the stored version
        // decides.
        editor.putBoolean(NavState.SHOW_NAV_KEY, state.isShowNav());
        editor.putInt(NavState.VERSION_KEY, state.getVersion());
        // commit writes synchronously, so the reload just below sees the new version.
        editor.commit();

        // 刷新导航状态
        navInfo = loadNavInfo();
    }

    /*
     * 版本版本是否也提示过了的版本
     */
    public boolean isPromptedVersion(int version) {
        SharedPreferences sp = context2.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);
        // With nothing saved the default is 0, so asking about version 0 returns true before any
        // prompt was saved.
        int promptedVer = sp.getInt(PROMPT_VERSION_KEY, 0);
        return (promptedVer == version);
    }

    /**
     * 保存提示过的版本状态
     */
    public void savePromptedVersion(int version) {
        SharedPreferences sp = context2.getSharedPreferences(UPDATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PROMPT_VERSION_KEY, version);
        editor.commit();
    }

    /**
     * 返回是否应该显示导航页
     */
    public boolean shouldShowNav() {
        // Reflects the state at the last load; applyNavInfo and saveNavInfo refresh it.
        return navInfo.isShowNav();
    }

    /**
     * 将本版本导航页设置为已经显示
     */
    public void confirmNavShown() {
        // Storing the installed code makes the next load compute showNav as false until the
        // version code increases.
        navInfo.setVersion(currentVersion);
        saveNavInfo(navInfo);
    }

    public String describeUpdate() {
        StringBuilder sb = new StringBuilder();
        // Each server value is followed in parentheses by the installed name or code, for example
        // version 2.1(2.0) and versionCode 15(14).
        sb
                .append("[updateType:").append(versionInfo.updateType)
                .append(", version:").append(versionInfo.version)
                .append("(").append(VersionUtils.getVersionName(getContext())).append(")")
                .append(", versionCode:").append(versionInfo.versionCode)
                .append("(").append(VersionUtils.getVersionCode(getContext())).append(")")
                .append(", updateUrl:").append(versionInfo.updateUrl)
                .append(", updateDescription:").append(versionInfo.updateDescription)
                .append("]");

        return sb.toString();
    }

    /**
     * 检查是否有新版发布
     */
    public boolean checkHasNewVersion() {
        if (versionInfo != null) {
            // For example, server code 15 against installed 14 sets true, and 14 or lower sets
            // false.
            if (versionInfo.versionCode > VersionUtils.getVersionCode(getContext())) {
                hasNewVersion = true;
            } else {
                hasNewVersion = false;
            }
        }
        return hasNewVersion;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public boolean isNavEnabled() {
        return navEnabled;
    }

    public void setNavEnabled(boolean navEnabled) {
        this.navEnabled = navEnabled;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public boolean isAutoCheck() {
        return autoCheck;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }


    /*
     * 返回检测是否可以更新的回调
     */
    public interface ResultCallback {
        void onResult(boolean hasUpdate);
    }

    // ************************************************************************
    // * 工作线程
    // ************************************************************************

    private class WorkerThread {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
            }
        });

        public void start() {
            thread.start();
        }

    }

    /*
    * 作用于封面的获取
    */
    public class CoverLoader {

        String url = "";
        CoverCallback callback = null;

        public void loadCover(String catalogName, String newUrl, CoverCallback coverCallback) {
            // A null or empty URL returns without loading and without calling the callback.
            if (newUrl == null || newUrl.equals("")) {
                return;
            }

            url = newUrl;
            callback = coverCallback;

            // Requests a 100 by 100 target. The welcome drawable shows while loading and when
            // loading fails, and results are cached in memory and on disk.
            ImageSize size = new ImageSize(100, 100);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.game_welcome)
                    .showImageOnFail(R.drawable.game_welcome)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            // Only completion is overridden, so a failed or cancelled load never reaches the
            // callback. The callback receives the url field as it stands at completion, which a
            // later loadCover call on the same loader replaces.
            ImageLoader.getInstance().loadImage(url, size, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage){
                    if (callback != null) {
                        callback.onCoverLoaded(url, view, loadedImage);
                    }
                }
            });
        }
    }

    public interface CoverCallback {

        public void onCoverLoaded(String url, View view, Bitmap bitmap);
    }

    /*
     * 返回当前activity的完整名称
     */
    public String describeTopActivity(Context c) {
        String des = "";
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested; when the list is null or empty the result is the
        // empty string.
        List<ActivityManager.RunningTaskInfo> activities = am.getRunningTasks(1);
        if (activities != null && !activities.isEmpty()) {
            des += "Activity count:";
            des += activities.get(0).numActivities;
            des += "\nTop Activity:";
            des += activities.get(0).topActivity.toString();
        }
        return des;
    }
}
