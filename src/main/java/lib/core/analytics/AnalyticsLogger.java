package lib.core.analytics;

import android.os.Bundle;

import lib.util.common.log.Logger;

/**
 * Records analytics events as Logcat lines ("event k=v ..."); no analytics service is bundled.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logEvent(String event, Bundle params) {
        StringBuilder sb = new StringBuilder(String.valueOf(event));
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Logger.debug("Analytics", sb.toString());
    }
}
