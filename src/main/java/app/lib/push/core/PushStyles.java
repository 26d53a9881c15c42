package app.lib.push.core;

import com.all.videodownloader.videodownload.R;

public final class PushStyles {
    public static final int consentStyle = R.style.WebTheme;
}
