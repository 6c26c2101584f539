/*
 * Tapping the privacy link in the consent dialog opens the app's web screen. That screen loads the
 * privacy page from the app's base URL.
 */
package com.telralor.game;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page opens in the app's web screen, with the URL handed on through the Intent. */
public class WebPageTest extends AppTest {

    @Test
    public void privacyLinkOpensThePageInTheWebScreen() {
        Activity welcome = next(launch());
        TextView message = (TextView) latestDialog().findViewById(R.id.tv_message);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        // The link span's onClick is called directly; idle then runs the activity start it queues.
        links[0].onClick(message);
        idle();

        Activity web = next(welcome);
        assertTrue(web instanceof CommonFragmentActivity);
        // The WebView is the first child of the webView container, not the container itself.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        // Robolectric's shadow records the URL handed to the WebView, so the test can check it
        // without any network access.
        assertEquals(HttpRequest.baseUrl + "/app_html/privacy.html", shadowOf(page).getLastLoadedUrl());
    }
}
