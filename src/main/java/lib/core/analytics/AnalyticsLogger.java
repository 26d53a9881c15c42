package lib.core.analytics;

import android.os.Bundle;

import lib.util.common.log.Logger;

/**
 * Records analytics events as Logcat lines ("event {k=v, ...}"); no analytics service is bundled.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logEvent(String event, Bundle params) {
        StringBuilder sb = new StringBuilder(String.valueOf(event)).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(params.get(key));
            }
        }
        Logger.debug("Analytics", sb.append('}').toString());
    }
}
