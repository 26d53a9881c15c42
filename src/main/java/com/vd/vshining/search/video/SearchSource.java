/*
 * Runs video searches in an off-screen WebView. load builds a search URL from the current host,
 * the search head, an optional site part and the encoded keyword with a start offset, then loads
 * that page. When a page finishes without error, the bundled search.js is injected and
 * window.parseSearchHtml is called; the script answers through the local_search bridge with either
 * an error code or a JSON list of results. Results become SearchResultItem objects with thumbnails
 * decoded from base64 data, and are delivered on the main thread to the SearchResultListener with
 * their page index. mIndex, mCurrUrl and isLoad carry paging state between load, loadMore and the
 * bridge callbacks, and destroy must be the last call.
 */
package com.vd.vshining.search.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.ui.web.util.SslErrorHelper;
import lib.util.common.log.Logger;

import com.vd.vshining.video.RequestSiteResolver;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.util.AssetReader;
import com.wcc.common.SafeProguard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSource implements SafeProguard {
    private static final String TAG = "SearchSource";

    private static final String SEARCH_DEFAULT_HOST = "https://www.google.com.hk";

    private static final String SEARCH_HEAD = "/search?tbm=vid&safe=off&cad=h&q=";

    private static final String SEARCH_HEAD_YOU = "/search?tbm=vid&safe=off&num=20&q=";

    /**
     * Negative codes are reported to the listener through onError; ERROR_VERIFICATION is also the
     * initial value of mErrorCode.
     */
    public static final int ERROR_VERIFICATION = -1;

    public static final int ERROR_SRG_NODE = -2;

    public static final int ERROR_CHILDREN_NODE = -3;

    public static final int ERROR_URL_NULL = -4;

    private static final int ERROR_CODE = 0;

    /**
     * Results per page: the start parameter is the page index times this value.
     */
    private static final int MAX_COUNT = 10;

    private static final int MAX_COUNT_NON_GP = 20;

    private Context mContext;

    private WebView mWebView;

    private SearchResultListener mListener;

    /**
     * Bridge methods are called off the main thread, so results and errors are posted through this
     * main-looper handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private String mKeyword;

    /**
     * Page index of the request in flight. It is incremented after each delivered result page, so
     * loadMore fetches the next page.
     */
    private int mIndex;

    private String mSearchJs;

    /**
     * Host used to build search URLs; updateDynamicsHost replaces it with the prefix of finished
     * result URLs.
     */
    private String mDynamicsHost = SEARCH_DEFAULT_HOST;

    /**
     * Site part of the last request, meaning everything before the keyword; loadMore reuses it.
     */
    private String mCurrUrl;

    /**
     * Base URL of the last new search, reused by filter(true).
     */
    private String mLoadUrl;

    /**
     * Last URL that finished without error, passed to onError by failRunnable.
     */
    private String mPageFinishUrl = "";

    // 资源站点，为空，表示全网搜索
    private String mRequestSite = "";

    // 首搜索URL Head
    private String mSearchHead = SEARCH_HEAD;

    /**
     * Reset to 0 in onPageStarted and set by onReceivedError, so onPageFinished can tell whether
     * that load failed.
     */
    private int mResponseCode;

    /**
     * Last result JSON received from the bridge; an identical payload is ignored. New searches
     * clear it, but filter and loadMore do not.
     */
    private String mCacheData;

    // 搜索错误状态代码
    private int mErrorCode = ERROR_VERIFICATION;

    private int mMaxCount = MAX_COUNT;

    /**
     * True while a request is pending; loadMore does nothing until a result or an error clears it.
     */
    private boolean isLoad = false;

    public SearchSource(Context context) {
        mContext = context;
        mWebView = new WebView(context);
        initWebView();
    }

    /**
     * For index 0 this finds the text "vidthumb1", skips to the first comma after it and returns
     * what follows up to the next double quote. It returns null if any of the three markers is
     * missing.
     */
    private String findThumbnailData(int index, String content) {
        String startTag = "\"vidthumb" + (index + 1) + "\",";
        int offset = content.indexOf(startTag);
        if (offset < 0) {
            return null;
        }
        String remaining = content.substring(offset + startTag.length());
        offset = remaining.indexOf(',');
        if (offset < 0) {
            return null;
        }
        remaining = remaining.substring(offset + 1);
        offset = remaining.indexOf('"');
        if (offset < 0) {
            return null;
        }
        return remaining.substring(0, offset);
    }

    private void initWebView() {
        try {
            // A read failure is only logged.
            mSearchJs = AssetReader.read(mContext, "search.js");
        } catch (Exception e) {
            Logger.error(e);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                synchronized (SearchSource.class) {
                    // A null URL or a nonzero response code reports ERROR_URL_NULL when a listener
                    // is set. Otherwise the script is injected and then its parse entry point is
                    // called, in that order because the second call needs the first.
                    if ((url == null || mResponseCode != 0) && mListener != null) {
                        isLoad = false;
                        mListener.onError(ERROR_URL_NULL, url);
                    } else {
                        mPageFinishUrl = url;
                        Logger.debug("onPageFinished", "onPageFinished : %d", System.currentTimeMillis());
                        view.loadUrl("javascript: " + mSearchJs);
                        view.loadUrl("javascript:window.parseSearchHtml();");
                    }
                    // Runs for every finished page, including failed ones.
                    updateDynamicsHost(url, 0);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mResponseCode = 0;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mResponseCode = errorCode;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                SslErrorHelper.handle(mContext, view, handler, error);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // search.js reaches SearchJsBridge under the name local_search.
        mWebView.addJavascriptInterface(new SearchJsBridge(), "local_search");
    }

    private void reportError(int what) {
        mErrorCode = what;
        mHandler.post(failRunnable);
    }

    /**
     * Always called with index 0 from onPageFinished. If the host is still the default, or the URL
     * no longer starts with it, a URL under the default host sets the host to everything before
     * mSearchHead; such a URL without mSearchHead leaves the host unchanged. Any other URL
     * restores the default.
     */
    private void updateDynamicsHost(String currentUrl, int index) {
        if (currentUrl != null && (mDynamicsHost.equals(SEARCH_DEFAULT_HOST) || !currentUrl.startsWith(mDynamicsHost))) {
            if (currentUrl.startsWith(SEARCH_DEFAULT_HOST) && index == 0) {
                int offset = currentUrl.indexOf(mSearchHead);
                if (offset < 0) {
                    return;
                }
                mDynamicsHost = currentUrl.substring(0, offset);
            } else {
                mDynamicsHost = SEARCH_DEFAULT_HOST;
            }
        }
    }

    /**
     * Afterwards mWebView is null, so no load method may be called again. Nulling the listener
     * makes already-posted runnables skip their callbacks.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.removeJavascriptInterface("local_search");
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        mListener = null;
        mContext = null;
    }

    /**
     * Always restarts at page 0. A fresh filter searches with an empty site part, while isLoadMore
     * reuses the base URL of the last new search.
     */
    public void filter(boolean isLoadMore) {
        String query = mKeyword;
        String site = mLoadUrl;
        if (!isLoadMore) {
            mRequestSite = "";
            site = mDynamicsHost + mSearchHead;
        }
        load(query, 0, site);
    }

    public void load(String query) {
        mCacheData = null;
        // Same steps as load(query, source), with a null source.
        mRequestSite = RequestSiteResolver.resolve(null);
        mLoadUrl = mDynamicsHost + mSearchHead + mRequestSite;

        load(query, 0, mLoadUrl);
    }

    public void load(String query, int index, String site) {
        // Stops any page still loading before starting the new one.
        stopLoading();
        mKeyword = query;
        isLoad = true;
        mIndex = index;
        // The keyword is appended URL-encoded after the site part.
        String keyword = Uri.encode(mKeyword) + "&start=" + (index * mMaxCount);
        mCurrUrl = site;
        // With mMaxCount at 10, index 2 requests &start=20.
        mWebView.loadUrl(mCurrUrl + keyword);
    }

    public void load(String query, VideoSource source) {
        mCacheData = null;
        mRequestSite = RequestSiteResolver.resolve(source);
        mLoadUrl = mDynamicsHost + mSearchHead + mRequestSite;
        load(query, 0, mLoadUrl);
    }

    public void loadMore() {
        // Ignored while a request is pending; otherwise reloads mCurrUrl with the page index
        // advanced by the last result.
        if (isLoad) return;
        load(mKeyword, mIndex, mCurrUrl);
    }

    public void setSearchSourceListener(SearchResultListener listener) {
        mListener = listener;
    }

    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * Returns null if decoding fails or the bytes are not an image.
     */
    public Bitmap string2Bitmap(String str) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            Logger.error(e);
        }
        return bitmap;
    }

    /**
     * Runs on the main thread with the code stored by reportError.
     */
    Runnable failRunnable = new Runnable() {
        @Override
        public void run() {
            isLoad = false;
            if (mListener != null) {
                mListener.onError(mErrorCode, mPageFinishUrl);
            }
        }
    };

    private final class SearchJsBridge {

        @JavascriptInterface
        public void error(int code) {
            reportError(code);
        }

        @JavascriptInterface
        public void post(String links, String resultJson, String content, String pageTag) {
            // JSON identical to the previous payload is dropped, so a repeated report of the same
            // page is not delivered twice.
            if (resultJson.equals(mCacheData)) {
                return;
            }
            mCacheData = resultJson;
            JSONArray array = null;
            try {
                array = new JSONArray(resultJson);
                final ArrayList<SearchResultItem> results = new ArrayList<SearchResultItem>();
                for (int index = 0; index < array.length(); index++) {
                    JSONObject item = array.getJSONObject(index);
                    SearchResultItem result = new SearchResultItem();
                    result.setTitle(item.optString("title"));
                    String url = item.optString("url");
                    result.setUrl(url);
                    result.setDurText(item.optString("durText"));
                    result.setDurTime(item.optString("durTime"));
                    result.setPostText(item.optString("postText"));
                    result.setPostTime(item.optString("postTime"));
                    String iconUrl = item.optString("icon");
                    // An icon containing image/gif is replaced by the thumbnail text found in the
                    // page content for the same position.
                    if (iconUrl != null && iconUrl.contains("image/gif")) {
                        iconUrl = findThumbnailData(index, content);
                    }
                    // Only the part after the first comma of a data URL is base64-decoded. Images
                    // under 10 pixels wide or high are dropped, and a null thumbnail is still set.
                    if (iconUrl != null && iconUrl.contains(",")) {
                        String iconDataUrl = iconUrl;
                        int offset = iconDataUrl.indexOf(',');
                        iconDataUrl = iconDataUrl.substring(offset + 1);
                        Bitmap bitmap = string2Bitmap(iconDataUrl);
                        if (bitmap != null && (bitmap.getWidth() < 10 || bitmap.getHeight() < 10)) {
                            bitmap = null;
                        }
                        result.setThumbnail(bitmap);
                    }
                    // For any other page tag, the source name is the host suffix up to its first
                    // dot, so a suffix a.b gives a; a failed guess is only logged.
                    if (!"_o6m".equals(pageTag)) {
                        try {
                            VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);
                            String suffix = source.getHostSuffix();
                            int offset = suffix.indexOf('.');
                            if (offset > 0) {
                                result.setSourceName(suffix.substring(0, offset));
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    results.add(result);
                }
                // Delivered on the main thread; onResult gets the page index, which is then
                // advanced for loadMore.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            isLoad = false;
                            mListener.onResult(mIndex, results);
                            mIndex++;
                        }
                    }
                });
            } catch (JSONException e) {
                Logger.error(e);
                // Malformed JSON is reported as ERROR_SRG_NODE.
                reportError(ERROR_SRG_NODE);
            }
        }

    }
}
