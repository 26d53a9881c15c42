/*
 * Turns byte counts into short text with one decimal, dividing by 1024 per unit step.
 */
package com.wcc.wink.util;

import java.util.Locale;

public final class SizeFormatter {
    /** E.g. 12900000 gives "12.3 MB"; 0 or less gives "0 B". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int i = 0;
        // Stops at TB: 2^50 bytes gives "1024.0 TB".
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[i]);
    }
}
