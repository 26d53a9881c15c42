/*
 * Robolectric tests for two push-message screens. WebActivity is checked for its plain-text title,
 * the http prefix added to a bare url, the spinner and page hiding after a load error, and what
 * back does with a message's follow-up intent. DataConsumptionActivity is checked for its mobile
 * data warning dialog: confirming opens the page in a browser, while cancelling or the home key
 * closes the screen.
 */
package com.ralsadex.mibc.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.mibc.library.push.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {

    /**
     * Every WebActivity intent carries an HTML-tagged title, so the tests can see the tags
     * removed, along with the given url and message.
     */
    private static Intent web(String url, Message message) {
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "<b>Hot</b> news").putExtra("EXTRA_MESSAGE", message);
    }

    @Test
    public void webPageLoadsWithTitleAndHidesOnError() {
        WebActivity a = Robolectric.buildActivity(WebActivity.class, web("example.com/news", null)).setup().get();
        // Tags are stripped from the title shown in the action bar.
        assertEquals("Hot news", a.getActionBar().getTitle().toString());
        WebView webView = a.findViewById(R.id.webview);
        // A url without a scheme is loaded with http added.
        assertEquals("http://example.com/news", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View spinner = a.findViewById(R.id.loading);
        client.onPageStarted(webView, "http://example.com/news", null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // An error between start and finish hides both the page and the spinner, and shows an
        // error toast once the page finishes.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://example.com/news");
        client.onPageFinished(webView, "http://example.com/news");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        // the next page that loads shows again
        client.onPageStarted(webView, "http://example.com/other", null);
        client.onPageFinished(webView, "http://example.com/other");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backStartsTheFollowUpThenCloses() {
        Message message = new Message();
        message.startActivityIntent = new Intent(RuntimeEnvironment.getApplication(), DataConsumptionActivity.class);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, web("http://127.0.0.1/", message)).setup().get();
        // Back starts the message's follow-up activity and then finishes.
        a.onBackPressed();
        assertEquals(DataConsumptionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // An intent that no activity resolves starts nothing, yet back still closes the screen.
        message.startActivityIntent = new Intent("com.example.NOBODY");
        a = Robolectric.buildActivity(WebActivity.class, web("http://127.0.0.1/", message)).setup().get();
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());

        // Without a url the screen closes right after setup.
        a = Robolectric.buildActivity(WebActivity.class, web(null, null)).setup().get();
        assertTrue(a.isFinishing());
    }

    private static DataConsumptionActivity warn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DataConsumptionActivity.class).putExtra("url", "example.com/v");
        DataConsumptionActivity a = Robolectric.buildActivity(DataConsumptionActivity.class, i).setup().get();
        // Idling lets the warning dialog appear before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void warningStillOpenOpensTheBrowser() {
        DataConsumptionActivity a = warn();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Opening this page uses mobile data.", shadowOf(dialog).getMessage().toString());
        // Confirming opens the scheme-prefixed url in a new-task VIEW intent and closes the
        // warning screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/v"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void warningCancelOrHomeKeyCloses() {
        DataConsumptionActivity a = warn();
        // Cancelling closes the screen without opening anything.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a = warn();
        // The system close-dialogs broadcast with the home key reason also closes the screen.
        a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

}
