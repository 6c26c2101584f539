/*
 * Hosts a full-screen WebView inside a fragment and loads the URL and optional title passed as
 * extras on the activity's intent. createContentView reads the extras, builds and configures the
 * WebView, then sets up the title bar; with no URL it backs out before any web view exists.
 * Navigation stays in the WebView, and JavaScript alerts become toasts. The fragment itself is
 * exposed to page scripts as android_app, so a page can control exiting. The back key first walks
 * the WebView history, unless the page has allowed exit or the starting URL is showing; in those
 * cases the host activity handles it.
 */
package com.telralor.game.ui.component.webview;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

public class WebViewBase extends FragmentRoot implements CommonFragmentActivity.BackListener {

    /**
     * Intent extra keys read in createContentView; TITLE_KEY is optional and becomes an empty
     * title when absent.
     */
    public static String URL_KEY = "UrlKey";
    public static String TITLE_KEY = "TitleKey";

    ViewGroup webContainer;
    WebView webView;
    String url;
    String title;

    View rootView;

    WebViewJsBridge jsBridge = null;

    /**
     * Once true, onBack passes the key straight to the activity. It is set by page script through
     * set_can_exit, or by onBack when the start URL is showing.
     */
    boolean canExit = false;

    public WebViewBase() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, null);

        url = getActivity().getIntent().getStringExtra(URL_KEY);
        // A null or empty URL leaves the fragment without a WebView; the back press closes the
        // screen, and initWebView and setupTitleBar are skipped.
        if (url == null || url.length() == 0) {
            getActivity().onBackPressed();
            return rootView;
        }

        title = getActivity().getIntent().getStringExtra(TITLE_KEY);
        if (title == null) {
            title = "";
        }

        initWebView();
        setupTitleBar();

        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog titlebar = new LoadingDialog(getActivity(), rootView);
        // An empty title hides the bar rather than showing a blank one.
        if (title.length() == 0) {
            titlebar.setTitle("");
            titlebar.setTitleVisible(false);
            titlebar.setCancelable(false);
            titlebar.hide();
        } else {
            titlebar.setTitle(title);
            titlebar.show();
            titlebar.setCancelable(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the back handler added in initWebView, so back presses are no longer routed
        // to this fragment.
        setBackListener(false, this);
        super.onDestroy();
    }

    private void initWebView() {
        setupWebView();

        // Registered only after the WebView exists, because onBack dereferences webView and url.
        setBackListener(true, this);
    }

    private void setupWebView() {
        webContainer = (ViewGroup) this.rootView.findViewById(R.id.webView);
        webView = new WebView(getActivity(), null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webView.setWebViewClient(new WebViewClient() {
            // 设置不用系统浏览器打开,直接显示在当前WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches keep navigation inside this WebView: false lets the WebView load
                // the link itself, and true means it was already loaded here with loadUrl.
                if (!shouldLoadUrl(url)) {
                    return false;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The API 23+ error callback delegates to the older overload, so error handling
                // lives in one method.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(true);

        // 设置适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩放至屏幕的大小
        // 缩放至屏幕的大小
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        // 应用缓存api
        // 应用缓存api
        webSettings.setAppCacheEnabled(true);
        //开启DOM storage API 功能
        //开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启js执行
        webSettings.setJavaScriptEnabled(true);
        // 支持Geolocation定位信息
        // 支持Geolocation定位信息
        webSettings.setGeolocationEnabled(true);
        // The cache size is uncapped. The appcache, databases and geolocation paths below come
        // from getDir, which creates each directory if needed with mode 0 (MODE_PRIVATE).
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // appCache路径，网页缓存设置
        // appCache路径，网页缓存设置
        String appCachePath = getActivity().getDir("appcache", 0).getPath();
        webSettings.setAppCachePath(appCachePath);
        // 数据库路径，设置离线缓存
        // 数据库路径，设置离线缓存
        String databasePath = getActivity().getDir("databases", 0).getPath();
        webSettings.setDatabasePath(databasePath);
        // 地理信息
        String geolocationPath = getActivity().getDir("geolocation", 0).getPath();
        webSettings.setGeolocationDatabasePath(geolocationPath);
        // 设置插件
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Registered before the first loadUrl so the initial page already sees the android_app
        // object; scripts can call its annotated methods set_can_exit, exit_webview and share.
        webView.addJavascriptInterface(this, "android_app");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
                // 有内容的alert以Toast显示
                if (message != null && message.length() > 0) {
                    ToastUtils.showToast(getActivity(), message);
                    // cancel completes the pending script dialog so the page's alert call returns;
                    // returning true keeps the default dialog from also appearing.
                    result.cancel();

                    return true;
                } else {
                    // Null or empty messages fall back to the default alert handling.
                    return super.onJsAlert(null, url, message, result);
                }
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {

            }
        });

        // 默认加载的url
        webView.loadUrl(url);

        // Cookie sync runs after the first load is queued; createInstance must precede
        // getInstance, or getInstance throws.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void refresh(int pageState) {
        setupTitleBar();

        // Re-registers the back handler on refresh when pageState is 0, as initWebView does.
        if (pageState == 0) {
            this.setBackListener(true, this);
        }
    }

    @Override
    public boolean onBack() {
        // Pressing back while the start URL is showing, for example after going back through every
        // followed link, turns canExit on. It stays on until a script calls set_can_exit(false).
        if (url.equals(webView.getUrl())) {
            canExit = true;
        }

        if (canExit) {
            // 如果可以退出到上级页面，则返回false由更高层次处理
            // 如果可以退出到上级页面，则返回false由更高层次处理
            return false;
        }

        // 默认是销毁页面，如果有网页历史，则后退网页
        // 默认是销毁页面，如果有网页历史，则后退网页
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hook for subclasses to filter navigation; see shouldOverrideUrlLoading for how either result
     * is used.
     */
    protected boolean shouldLoadUrl(String url) {
        return true;
    }

    /**
     * Called from page script; true lets the next back press leave the screen instead of walking
     * WebView history.
     */
    @JavascriptInterface
    public void set_can_exit(boolean b) {
        canExit = b;
    }

    @JavascriptInterface
    public void exit_webview() {
        // 销毁当前Activity/Fragment
        // 销毁当前Activity/Fragment
        getActivity().finish();
    }

    @JavascriptInterface
    public void share(String title, String subject, String detail) {

    }
}
