package app.lib.settings;

import android.app.Application;

import com.wcc.common.app.AppRefresher;

import lib.common.utils.prefs.PrefsUtils;

/**
 * The contact the user last sent feedback with, in the app's one preferences file.
 */
public class FeedbackPrefs {
    private static final String KEY_CONTACT = "contact";

    public static String getContact() {
        Application app = AppRefresher.getApplication();
        return app == null ? null : PrefsUtils.getString(app, KEY_CONTACT);
    }

    public static void setContact(String contact) {
        Application app = AppRefresher.getApplication();
        if (app != null) {
            PrefsUtils.putString(app, KEY_CONTACT, contact);
        }
    }
}
