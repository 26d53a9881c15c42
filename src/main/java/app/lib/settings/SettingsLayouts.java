package app.lib.settings;

import com.all.videodownloader.videodownload.R;

public final class SettingsLayouts {
    public static final int content_feedback = R.layout.content_feedback;
    public static final int layout_feedback_title_submit = R.layout.layout_feedback_title_submit;
}
