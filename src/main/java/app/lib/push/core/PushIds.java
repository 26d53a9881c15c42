package app.lib.push.core;

import com.all.videodownloader.videodownload.R;

public final class PushIds {
    public static final int webViewParent = R.id.webViewParent;
    public static final int webview = R.id.webview;
    public static final int loading = R.id.loading;
}
