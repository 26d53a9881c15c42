/*
 * Reads and writes single values in the app's default SharedPreferences file. Each getter and
 * setter looks up the store through prefs(), using the application context, so any Context can be
 * passed in. Writes use apply(), which updates the in-memory store at once and writes to disk in
 * the background, so a read right after a put sees the new value. The getValue and putValue
 * overloads only forward to the typed methods.
 */
package lib.common.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences store: every key lives in the default SharedPreferences file.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key) {
        // Unlike getInt and getBoolean, there is no default parameter here; a missing key gives
        // null.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getValue(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void putValue(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void putValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putValue(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }
}
