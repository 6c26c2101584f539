/*
 * Forwards script calls to a WebViewBase, turning the integer exit state into a boolean.
 */
package com.telralor.game.ui.component.webview;

import android.webkit.JavascriptInterface;

class WebViewJsBridge {
    WebViewBase base;

    public WebViewJsBridge() {
    }

    public WebViewJsBridge(WebViewBase base)
    {
        this.base = base;
    }

    //JS调用此方法时，若state等于0，则不能通过back button，
    //设置成1则可以通过back button
    @JavascriptInterface
    public void set_can_exit(int state)
    {
        // Only state 1 enables exiting, and every other value disables it. Calls are dropped when
        // no base is set, as with the no-argument constructor.
        if (base != null) {
            base.set_can_exit(state==1);
        }
    }

    @JavascriptInterface
    public void exit_webview()
    {
        if (base != null) {
            base.exit_webview();
        }
    }

    @JavascriptInterface
    public void share(String title,String subject,String detail)
    {
        if (base != null) {
            base.share(title, subject, detail);
        }
    }
}
