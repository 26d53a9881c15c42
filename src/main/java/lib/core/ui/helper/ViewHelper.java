/*
 * Helpers for activities: a shared main-thread Handler and the pixel heights of the status bar and
 * the navigation bar.
 */
package lib.core.ui.helper;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

public final class ViewHelper {

    private static Handler handler;

    private ViewHelper() {
    }

    /** The one main-thread Handler. */
    public static synchronized Handler getHandler(Activity activity) {
        // The Handler is created on the first call and reused by every later caller; the method is
        // synchronized so two first calls can't create two Handlers.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the framework has no such dimen, and then the height is 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The real display height minus the height apps may use. */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Only heights are compared, so a bar that takes width instead gives 0; for example, a
        // real height of 2340 minus a usable height of 2214 gives 126.
        return Math.max(0, real.y - usable.y);
    }
}
