/*
 * Three-way comparison of two longs, giving -1, 0 or 1.
 */
package com.wcc.wink.util;

public final class NumberUtils {
    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
