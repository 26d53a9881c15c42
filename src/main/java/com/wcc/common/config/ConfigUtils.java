package com.wcc.common.config;

import android.content.Context;

/**
 * Config values that ship with the app. Unknown keys give null.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static String getString(Context context, String key) {
        return "key_website_more".equals(key) ? "true" : null;
    }
}
