/*
 * Lets the user decide whether a WebView page with a certificate error may load. When no live
 * Activity can show the dialog, the page is cancelled.
 */
package base.ui.web.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.all.videodownloader.videodownload.R;

public class SslErrorHelper {

    /**
     * Asks the user before a page with a bad certificate goes on; without a screen to ask on, the
     * page is cancelled.
     */
    public static void handle(Context context, WebView view, final SslErrorHandler handler, SslError error) {
        // A dialog needs a live Activity window, so an application context or a finishing Activity
        // gets an immediate cancel and the handler is not left waiting.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            handler.cancel();
            return;
        }
        // A one-element array lets the anonymous listeners share a mutable flag: the continue
        // button sets it, and the dismiss listener reads it.
        final boolean[] proceeded = {false};
        new AlertDialog.Builder(context)
                .setMessage(R.string.ssl_error_tip)
                .setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        proceeded[0] = true;
                        handler.proceed();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismiss runs on every close, including the cancel button, back and touch
                        // outside. So each path other than continue ends in cancel, and continue
                        // is never followed by a cancel.
                        if (!proceeded[0]) {
                            handler.cancel();
                        }
                    }
                })
                .show();
    }
}
