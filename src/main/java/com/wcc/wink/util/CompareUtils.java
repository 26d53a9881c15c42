package com.wcc.wink.util;

import java.util.Comparator;

public final class CompareUtils {
    /** Like c.compare(a, b), with null before any value. */
    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        return c.compare(a, b);
    }
}
