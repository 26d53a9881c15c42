/*
 * Displays the page from the "url" extra in a WebView and shows the "title" extra, rendered as
 * HTML, in the action bar. onCreate binds the views and calls loadPage. loadPage installs a
 * WebViewClient that shows the progress bar while a page loads; if an error was recorded, it hides
 * the page and shows a toast. Back and the up button finish the activity, then launch the start
 * intent from the parcelable message extra when that intent resolves to an activity. onDestroy
 * detaches and destroys the WebView.
 */
package com.ralsadex.mibc.library.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lib.util.common.log.Logger;
import app.lib.push.core.util.WebViewUtils;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.mibc.library.push.HtmlTagHandler;
import com.ralsadex.mibc.library.push.Message;

public class WebActivity extends Activity {

    private static final String TAG = WebActivity.class.getSimpleName();
    private WebView webView;
    private RelativeLayout webViewParent;
    private ProgressBar progressBar;
    private String url;
    /**
     * Holds the last error code reported for the current load. A value of 0 means no error was
     * seen since the page started.
     */
    private int errorCode;

    private CharSequence getHtmlTitle() {
        String title = getIntent().getStringExtra("title");
        CharSequence text;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
            } else {
                // Before API 24 the three-argument form is used, with a custom handler for tags
                // the framework parser does not know.
                text = Html.fromHtml(title, null, new HtmlTagHandler(this));
            }
        } catch (Exception e) {
            // Any conversion failure falls back to showing the raw title string.
            text = title;
        }
        return text;
    }

    /**
     * 提示加载错误
     */
    private void showLoadError() {
        Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
    }

    private void loadPage() {
        Uri uri = Uri.parse(this.url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + this.url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // releaseWebView sets the WebView reference to null, so a callback that arrives
                // after destruction must not touch it.
                if (WebActivity.this.webView != null) {
                    WebActivity.this.webView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);

                // errorCode is set by onReceivedError and cleared when a page starts, so a nonzero
                // value means this load failed and the page stays hidden.
                if (errorCode != 0) {
                    if (WebActivity.this.webView != null) {
                        WebActivity.this.webView.setVisibility(View.GONE);
                    }
                    showLoadError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The code is reset on every start, so an error from an earlier load does not hide
                // a later successful page.
                errorCode = 0;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the code is stored here. The visible reaction waits for onPageFinished.
                WebActivity.this.errorCode = errorCode;
            }
        });
        // Shared settings are applied first, and then the layout algorithm is overridden for this
        // screen.
        WebViewUtils.initSettings(webView);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.webView.loadUrl(uri.toString());
    }

    private void releaseWebView() {
        if (webView != null && webViewParent != null) {
            // The view is removed from its parent before it is destroyed. Clearing the field makes
            // later calls do nothing.
            webViewParent.removeView(this.webView);
            this.webView.removeAllViews();
            this.webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. The start intent is launched
        // afterwards, and finish is called again whatever happened.
        super.onBackPressed();
        try {
            Message message = getIntent().getParcelableExtra("EXTRA_MESSAGE");
            if (message != null && message.startActivityIntent != null) {
                // Resolving first avoids starting an intent that no installed activity can handle.
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(message.startActivityIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(message.startActivityIntent);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The theme must be set before setContentView to apply to the inflated layout.
            setTheme(R.style.consentStyle);
        }
        ActionBar actionBar = getActionBar();
        setContentView(R.layout.activity_webview);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getHtmlTitle());
        }

        this.webViewParent = ((RelativeLayout) findViewById(R.id.webViewParent));
        this.webView = ((WebView) findViewById(R.id.webview));
        this.progressBar = ((ProgressBar) findViewById(R.id.loading));
        this.url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(this.url)) {
            Logger.log(TAG, "url is Null!");
            // Without a link there is nothing to load, so the activity closes and loadPage is
            // never reached.
            finish();
            return;
        }
        Logger.log(TAG, "url is = %s ", this.url);
        loadPage();
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
