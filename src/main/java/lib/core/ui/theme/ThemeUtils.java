package lib.core.ui.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar: dark for privacy mode, light otherwise.
 */
public final class ThemeUtils {

    private static final int PRIVACY_COLOR = 0xFF4A4A83;

    private ThemeUtils() {
    }

    public static void applyDark(Activity activity) {
        apply(activity, PRIVACY_COLOR, false);
    }

    /** White with dark icons from API 23; before that the icons stay light, so the bar is grey. */
    public static void applyLight(Activity activity) {
        apply(activity, Build.VERSION.SDK_INT >= 23 ? Color.WHITE : Color.GRAY, true);
    }

    private static void apply(Activity activity, int color, boolean lightBar) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(lightBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
        }
    }
}
