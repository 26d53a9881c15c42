package base.ui.web.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * Hardware acceleration for the window that shows web content (HTML5 video, fullscreen).
     */
    public static void prepare(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
