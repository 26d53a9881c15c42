package com.wcc.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short or long toasts on the application context. A new toast replaces the one still
 * showing, so repeated calls do not queue up.
 */
public final class ToastUtils {

    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(Context context, int resId, boolean longDuration) {
        show(context, context.getApplicationContext().getText(resId), longDuration);
    }

    public static void show(Context context, final CharSequence text, final boolean longDuration) {
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(app, text, longDuration);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(app, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
