package app.lib.push.core;

import com.all.videodownloader.videodownload.R;

public final class PushLayouts {
    public static final int activity_webview = R.layout.activity_webview;
}
