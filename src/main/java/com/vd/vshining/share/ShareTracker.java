/*
 * Logs a share analytics event whose bundle holds the given value under the key type; trackShare
 * simply calls track.
 */
package com.vd.vshining.share;

import android.os.Bundle;

import lib.core.analytics.AnalyticsLogger;

public class ShareTracker {

    public static void track(String type) {
        Bundle data = new Bundle();
        data.putString("type", type);
        AnalyticsLogger.logEvent("share", data);
    }

    public static void trackShare(String type) {
        track(type);
    }
}
