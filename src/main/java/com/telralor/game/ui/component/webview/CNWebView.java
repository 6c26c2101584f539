/*
 * WebView screen whose navigation filter accepts every URL.
 */
package com.telralor.game.ui.component.webview;

public class CNWebView extends WebViewBase {

    @Override
    protected boolean shouldLoadUrl(String url) {
        return true;
    }
}
