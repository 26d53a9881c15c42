package app.lib.settings;

import com.all.videodownloader.videodownload.R;

public final class SettingsStrings {
    public static final int setting_feedback_title = R.string.setting_feedback_title;
    public static final int setting_tip_question_descript_too_much = R.string.setting_tip_question_descript_too_much;
    public static final int setting_tip_empty_question_descript = R.string.setting_tip_empty_question_descript;
    public static final int setting_tip_email_error = R.string.setting_tip_email_error;
    public static final int setting_thx_feedback = R.string.setting_thx_feedback;
    public static final int setting_http_request_failed = R.string.setting_http_request_failed;
}
