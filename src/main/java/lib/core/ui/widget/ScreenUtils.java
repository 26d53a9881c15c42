/*
 * Gives the screen height in pixels from the context's display metrics.
 */
package lib.core.ui.widget;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
