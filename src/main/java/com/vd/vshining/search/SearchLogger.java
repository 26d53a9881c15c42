/*
 * Sends search analytics events through AnalyticsLogger, each with a bundle holding the keyword
 * and, for list items, the position as a string. Keywords pass through truncateKeyword first, so a
 * null or empty keyword is logged as an empty string. logRecentClick and logHistoryClick reuse the
 * auto-fill and history events rather than sending their own.
 */
package com.vd.vshining.search;

import android.os.Bundle;
import android.text.TextUtils;

public class SearchLogger {
    private static String truncateKeyword(String word) {
        if (TextUtils.isEmpty(word))
            return "";

        // Long keywords are cut before logging; for example, a 50-character keyword is logged as
        // its first 35 characters.
        if (word.length() > 36) {
            return word.substring(0, 35);
        }

        return word;
    }

    public static void logAutoFillItem(int position, String word) {
        word = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("position", String.valueOf(position));
        bundle.putString("keyword", word);
        lib.core.analytics.AnalyticsLogger.logEvent("search_auto_fill_item", bundle);
    }

    public static void logHistoryItem(int position, String word) {
        word = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("position", String.valueOf(position));
        bundle.putString("keyword", word);
        lib.core.analytics.AnalyticsLogger.logEvent("search_history_item", bundle);
    }

    public static void logEvent(String event) {
        lib.core.analytics.AnalyticsLogger.logEvent(event, new Bundle());
    }

    public static void logWordRedirect(String word) {
        word = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", word);
        lib.core.analytics.AnalyticsLogger.logEvent("search_word_redirect", bundle);
    }

    public static void logVisitWeb(String word) {
        word = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", word);
        lib.core.analytics.AnalyticsLogger.logEvent("search_visit_web", bundle);
    }

    public static void logRecentClick(int position, String word) {
        logAutoFillItem(position, word);
    }

    public static void logHistoryClick(int position, String word) {
        logHistoryItem(position, word);
    }

    public static void logSourceSearch(String word) {
        word = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", word);
        lib.core.analytics.AnalyticsLogger.logEvent("search_source_word", bundle);
    }

}
