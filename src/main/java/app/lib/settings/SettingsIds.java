package app.lib.settings;

import com.all.videodownloader.videodownload.R;

public final class SettingsIds {
    public static final int et_question_descript = R.id.et_question_descript;
    public static final int et_contact_way = R.id.et_contact_way;
    public static final int tv_title = R.id.tv_title;
    public static final int feedback_title_submit = R.id.feedback_title_submit;
}
