/*
 * Forwards to SizeFormatter, so both give the same text.
 */
package com.wcc.wink.util;

public final class SizeUtils {
    public static String formatSize(long bytes) {
        return SizeFormatter.formatSize(bytes);
    }
}
