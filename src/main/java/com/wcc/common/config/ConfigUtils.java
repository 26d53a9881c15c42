package com.wcc.common.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Config values that ship with the app. Unknown keys give null.
 */
public final class ConfigUtils {

    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static {
        DEFAULTS.put("key_website_more", "true");
    }

    private ConfigUtils() {
    }

    public static String getString(Context context, String key) {
        return DEFAULTS.get(key);
    }
}
