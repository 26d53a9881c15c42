/*
 * Runs an in-page browser: the constructor inflates the layout into the container, wires the
 * download button and installs the web and chrome clients. Each page start or loadUrl reports the
 * URL to the callback and probes it with a private VideoSearcher; a found video arms the download
 * button. Fullscreen video swaps the WebView for the page's custom view in the same container
 * until exitFullscreen puts it back. destroy releases the WebView and nulls it, and a second
 * destroy returns at once.
 */
package com.vd.vshining.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;

import base.ui.web.util.SslErrorHelper;

/**
 * The in-app browser: a WebView inflated into the host's container, with a download button that
 * appears once the video of the shown page was found by fetching the page URL.
 */
public class DetailPresenter {

    /**
     * Events of the browser. Every body is empty, so a host overrides only what it needs.
     */
    public static abstract class BrowserCallback {
        public void onShowTitleBar() {
        }

        public void onHideTitleBar() {
        }

        public void onUrlChanged(String url) {
        }

        public void onClose() {
        }

        public void onDownload(MediaResource resource) {
        }
    }

    private Activity activity;
    private ViewGroup container;
    private WebView webView;
    private View downloadButton;
    private ProgressBar progressBar;
    private BrowserCallback callback;
    /**
     * A private instance rather than the shared getInstance one, so cancelling here touches no
     * other screen's search.
     */
    private final VideoSearcher searcher = new VideoSearcher();
    private Video video;
    /**
     * The last URL handed to the searcher; a repeat of it is not fetched again until stopLoading
     * clears it.
     */
    private String probedUrl;
    /**
     * Set by clearHistory and consumed by the next history update.
     */
    private boolean clearPending;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public DetailPresenter(Activity activity, int layoutId) {
        this(activity, layoutId, (ViewGroup) activity.findViewById(R.id.video_browser_layout));
    }

    public DetailPresenter(Activity activity, int layoutId, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        LayoutInflater.from(activity).inflate(layoutId, container, true);
        webView = (WebView) container.findViewById(R.id.browser_web_view);
        downloadButton = container.findViewById(R.id.browser_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a probe has found a video; each new probe clears the video
                // first.
                if (video != null) {
                    DownloadHelper.startDownload(DetailPresenter.this.activity, video, callback);
                }
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Only http and https pages are reported and probed.
                if (isWebUrl(url)) {
                    if (callback != null) {
                        callback.onUrlChanged(url);
                    }
                    probe(url);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (clearPending) {
                    clearPending = false;
                    // Clears again after the new page is recorded, which also drops the entry that
                    // was current when clearHistory ran.
                    view.clearHistory();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself. Any other scheme goes to
                // an external app via ACTION_VIEW, and returning true keeps the WebView from
                // trying to load it.
                if (isWebUrl(url)) {
                    return false;
                }
                try {
                    DetailPresenter.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app for this scheme: the link does nothing
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                SslErrorHelper.handle(DetailPresenter.this.activity, view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    // The bar hides once progress reaches 100.
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback viewCallback) {
                // While one custom view is shown, a second request is refused by telling its
                // callback it is already hidden.
                if (customView != null) {
                    viewCallback.onCustomViewHidden();
                    return;
                }
                customView = view;
                customViewCallback = viewCallback;
                DetailPresenter.this.container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Hiding the WebView leaves the custom view as the only visible content, filling
                // the container.
                webView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onHideTitleBar();
                }
            }

            @Override
            public void onHideCustomView() {
                exitFullscreen();
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    private static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public void setCallback(BrowserCallback callback) {
        this.callback = callback;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * A URL with a scheme loads as is, a domain gets "http://", anything else is searched.
     */
    public void loadUrl(String urlOrWord) {
        String url = urlOrWord.trim();
        if (!url.contains("://")) {
            if (url.contains(".") && !url.contains(" ")) {
                url = "http://" + url;
            } else {
                url = "https://www.google.com/search?q=" + Uri.encode(url);
            }
        }
        webView.loadUrl(url);
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.onUrlChanged(url);
        }
        // Probing here as well as in onPageStarted fetches once, since probe skips a URL equal to
        // probedUrl.
        probe(url);
    }

    /**
     * Fetches the page and shows the download button when it names a video. A new page, stop or
     * destroy cancels the fetch, so no result arrives for a page that is no longer shown.
     */
    private void probe(String url) {
        // Non-web URLs are ignored, and the same URL twice in a row is fetched once.
        if (!isWebUrl(url) || url.equals(probedUrl)) {
            return;
        }
        probedUrl = url;
        video = null;
        downloadButton.setVisibility(View.GONE);
        searcher.search(url, new VideoSearcher.SearchCallback() {
            @Override
            public void onSuccess(Video found) {
                video = found;
                downloadButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    public boolean goBack() {
        // Returns true when a back step was taken, so the host should not handle that back press
        // itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * The WebView keeps its current entry, so the history is cleared once more when the next
     * page enters it.
     */
    public void clearHistory() {
        webView.clearHistory();
        clearPending = true;
    }

    public void reset() {
        stopLoading();
        video = null;
        downloadButton.setVisibility(View.GONE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        exitFullscreen();
        // Loading about:blank empties the page; as a non-web URL it is neither reported nor
        // probed.
        webView.loadUrl("about:blank");
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void stopLoading() {
        webView.stopLoading();
        searcher.cancel();
        // Clearing probedUrl lets the same URL be probed again after a stop.
        probedUrl = null;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void destroy() {
        // A second destroy returns here, as webView is nulled below.
        if (webView == null) {
            return;
        }
        searcher.cancel();
        webView.stopLoading();
        webView.setWebChromeClient(null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
        callback = null;
        activity = null;
    }

    /**
     * Called just before the host closes: loading, the probe, fullscreen and media stop.
     */
    public void onFinish() {
        stopLoading();
        exitFullscreen();
        webView.onPause();
    }

    public boolean onBackPressed() {
        // True means a fullscreen view was closed and the back press is consumed.
        return exitFullscreen();
    }

    private boolean exitFullscreen() {
        if (customView == null) {
            return false;
        }
        container.removeView(customView);
        customView = null;
        webView.setVisibility(View.VISIBLE);
        // The page's callback is told the view is hidden once, then dropped.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (callback != null) {
            callback.onShowTitleBar();
        }
        return true;
    }
}
