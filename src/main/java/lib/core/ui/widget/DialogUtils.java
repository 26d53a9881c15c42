/*
 * Builds and shows the app's dialogs using the platform AlertDialog. The confirm-dialog overloads
 * all end in one private builder method, which adds only the parts whose text is non-empty, then
 * shows the dialog and returns it. The rating flow shares the static lastRating: showTipDialog
 * stores the tapped star count, and showDialog later reads it to choose between the store page and
 * the feedback screen. So showDialog has to run after a star tap, or it sees 0 or the previous
 * rating.
 */
package lib.core.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.settings.feedback.FeedbackActivity;
import com.vd.widget.ProgressAlertDialog;

/**
 * The app's dialogs: confirmations, the loading dialog, custom content and the rating prompt.
 */
public final class DialogUtils {

    /** Told the stars the user picked in the rating dialog. */
    public interface ProgressListener {
        void onProgress(float rating);
    }

    /**
     * Starts at 0 and keeps its value across dialogs for the life of the process; cancelling the
     * star dialog leaves it unchanged.
     */
    private static float lastRating;

    private DialogUtils() {
    }

    /** A shown confirm dialog; a resource id of 0 or less leaves that part out. */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int msgRes, int posRes, int negRes,
                                                DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, titleRes, msgRes, posRes, negRes, 0, listener);
    }

    /** A theme of 0 is the context's own dialog theme. */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int msgRes, int posRes, int negRes,
                                                int themeResId, DialogInterface.OnClickListener listener) {
        return showConfirmDialog(new AlertDialog.Builder(context, themeResId), text(context, titleRes),
                text(context, msgRes), text(context, posRes), text(context, negRes), listener);
    }

    private static CharSequence text(Context context, int resId) {
        // A non-positive id becomes null, which the builder method treats as empty and skips.
        return resId > 0 ? context.getText(resId) : null;
    }

    /** A shown confirm dialog; an empty text leaves that part out. */
    public static AlertDialog showConfirmDialog(Context context, CharSequence title, CharSequence msg,
                                                CharSequence pos, CharSequence neg,
                                                DialogInterface.OnClickListener listener) {
        return showConfirmDialog(new AlertDialog.Builder(context), title, msg, pos, neg, listener);
    }

    private static AlertDialog showConfirmDialog(AlertDialog.Builder builder, CharSequence title, CharSequence msg,
                                                 CharSequence pos, CharSequence neg,
                                                 DialogInterface.OnClickListener listener) {
        // Each part is checked on its own, so a dialog may end up with only a message or with no
        // buttons; both buttons share one listener, which tells them apart by its which argument.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (!TextUtils.isEmpty(pos)) {
            builder.setPositiveButton(pos, listener);
        }
        if (!TextUtils.isEmpty(neg)) {
            builder.setNegativeButton(neg, listener);
        }
        return builder.show();
    }

    public static AlertDialog create(Context context, int titleRes, int msgRes, int posRes, int negRes,
                                     DialogInterface.OnClickListener listener) {
        // Goes through the resource-id confirm dialog with theme 0, so the dialog comes back
        // already shown.
        return showConfirmDialog(context, titleRes, msgRes, posRes, negRes, listener);
    }

    /** A shown, cancelable loading dialog with the given message. */
    public static Dialog create(Activity activity, int msgRes, DialogInterface.OnCancelListener cancelListener) {
        // msgRes is passed to getString without the 0 check that the confirm dialogs do, so it
        // must be a real string id.
        return ProgressAlertDialog.showProgressDialog(activity, null, activity.getString(msgRes), true, true,
                cancelListener);
    }

    public static Dialog showCustomDialog(Activity activity, View content) {
        // content must not already have a parent view, since the dialog adds it to its own layout.
        return new AlertDialog.Builder(activity).setView(content).show();
    }

    /** The rating dialog: five stars; tapping the n-th closes it and reports n. */
    public static AlertDialog showTipDialog(Activity activity, final ProgressListener listener) {
        // Callers must handle null here: no dialog is built for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        // The final dialog reference is assigned before the stars are wired, so their listeners
        // can dismiss it; Cancel has no listener and only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setView(content)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
        int[] stars = {R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4,
                R.id.rating_star_5};
        for (int i = 0; i < stars.length; i++) {
            // Star index i gives rating i + 1; for example, the third star (i = 2) gives 3.0.
            final float rating = i + 1;
            content.findViewById(stars[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastRating is set before the listener runs, so a listener that calls
                    // showDialog sees the new rating.
                    dialog.dismiss();
                    lastRating = rating;
                    if (listener != null) {
                        listener.onProgress(rating);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * The follow-up of the rating dialog: 4 stars or more offer the store page, fewer offer
     * feedback.
     */
    public static AlertDialog showDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // For example, 4 or 5 stars choose the store, and 3 or fewer choose feedback.
        final boolean good = lastRating >= 4;
        return new AlertDialog.Builder(activity)
                .setMessage(good ? R.string.rating_store_message : R.string.rating_feedback_message)
                .setPositiveButton(good ? R.string.rating_store_button : R.string.rating_feedback_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (good) {
                                    openStore(activity);
                                } else {
                                    activity.startActivity(new Intent(activity, FeedbackActivity.class));
                                }
                            }
                        })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private static void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market: scheme needs a store app; when nothing handles it, the
            // ActivityNotFoundException sends the same package id to the web page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
