package com.telralor.game.ui.component.webview;

public class CNWebView extends WebViewBase {

    @Override
    protected boolean trackEvent(String url) {
        return true;
    }
}
