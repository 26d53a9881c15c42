/*
 * Null-tolerant checks on collections: a null collection counts as empty, with size zero.
 */
package app.lib.util.collection;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
