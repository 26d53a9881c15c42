/*
 * Thin static wrappers that send the sites grid and video-resolve events through AnalyticsLogger.
 */
package com.vd.vshining.main;

import android.os.Bundle;

import lib.core.analytics.AnalyticsLogger;

/**
 * Analytics events of the sites grid and of resolving a video.
 */
public final class SiteAnalytics {

    private SiteAnalytics() {
    }

    public static void logEvent(String event, Bundle params) {
        AnalyticsLogger.logEvent(event, params);
    }

    /**
     * Logs resolve_result with the result code, the video id and the number of resources found,
     * under the keys result, vid and count.
     */
    public static void trackResolve(int result, String vid, int resourceCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("vid", vid);
        bundle.putInt("count", resourceCount);
        AnalyticsLogger.logEvent("resolve_result", bundle);
    }

    public static void trackResolveStart() {
        // This event has no parameters, so a null bundle is passed.
        AnalyticsLogger.logEvent("resolve_start", null);
    }
}
