package app.lib.settings.stats;

import android.os.Bundle;

import lib.core.analytics.AnalyticsLogger;

/**
 * Reports settings events to the app's analytics with the screen's "source" (may be null).
 */
public class StatsReporter {
    private static final StatsReporter INSTANCE = new StatsReporter();

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public void report(String event, String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        AnalyticsLogger.logEvent(event, params);
    }
}
