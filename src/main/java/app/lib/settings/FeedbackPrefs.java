package app.lib.settings;

import com.wcc.common.app.AppRefresher;

import lib.common.utils.prefs.PrefsUtils;

/**
 * The contact the user last sent feedback with, in the app's one preferences file.
 */
public class FeedbackPrefs {
    private static final String KEY_CONTACT = "contact";

    public static String getContact() {
        return PrefsUtils.getString(AppRefresher.getApplication(), KEY_CONTACT);
    }

    public static void setContact(String contact) {
        PrefsUtils.putString(AppRefresher.getApplication(), KEY_CONTACT, contact);
    }
}
