/*
 * Converts between pixels and dp using the display density, rounding to the nearest int.
 */
package lib.util.common.tools;

import android.content.Context;

public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** The available height in pixels, given back in dp. */
    public static int clampHeight(Context context, int availablePx) {
        // For example, 1000 px at density 2.625 gives 380.95, which rounds to 381.
        return Math.round(availablePx / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
