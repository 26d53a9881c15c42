/*
 * Shows an AlertDialog whose body is a progress bar, in one of two layouts picked by the style
 * before the dialog is created: a spinner with a message, or a horizontal bar with a count and a
 * percentage. While progressBar is still null, every setter stores its value in a field;
 * afterwards it forwards the value to the bar. onCreate inflates the layout, then replays the
 * stored values through those same setters. In the horizontal style each forwarded change queues a
 * handler message that rewrites the count and percent text, so setProgressStyle must be called
 * before the dialog is first shown.
 */
package com.vd.widget;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import tv.danmaku.ijk.media.player.R;

public class ProgressAlertDialog extends AlertDialog {
    private ProgressBar progressBar;
    /**
     * progress, max and secondaryProgress hold values set before onCreate; onCreate replays each
     * one only when it is greater than zero.
     */
    private int progress;
    /**
     * Created only for the horizontal style, so notifyProgressChanged does nothing in the spinner
     * style or before onCreate.
     */
    private Handler progressHandler;
    private int max;
    private String progressNumberFormat;
    private NumberFormat progressPercentFormat;
    // 0: layout with a message, 1: layout with progress number and percent
    private int style = ProgressDialog.STYLE_SPINNER;
    private CharSequence message;
    private boolean indeterminate;
    private Drawable indeterminateDrawable;
    private Drawable progressDrawable;
    private int secondaryProgress;
    private TextView progressNumber;
    private TextView progressPercent;
    private TextView messageView;
    /**
     * Sums of increments requested before the bar exists, applied after the absolute values; e.g.
     * setProgress(10) then incrementProgressBy(5) twice leaves the bar at 20.
     */
    private int pendingProgress;
    private int pendingSecondaryProgress;
    /**
     * True between onStart and onStop.
     */
    private boolean shown;

    /**
     * Constructor
     *
     * @param context the parent context
     */
    public ProgressAlertDialog(Context context) {
        super(context);
        initFormats();
    }

    /**
     * Creates, configures and shows a progress dialog.
     *
     * @param context        the parent context
     * @param indeterminate  The mode of the progress dialog, pass {@code true} or {@code false}
     * @param cancelable     Specifies if the dialog should be cancelable
     * @param cancelListener listener called when the dialog is canceled
     */
    public static ProgressAlertDialog showProgressDialog(Context context, CharSequence title, CharSequence message
            , boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Keeps the default spinner style, so the message lands in the layout's own message view.
        ProgressAlertDialog dialog = new ProgressAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private void initFormats() {
        // %1d and %2d are minimum widths, not argument indexes; progress 5 with max 100 prints
        // "5/100".
        progressNumberFormat = "%1d/%2d";
        progressPercentFormat = NumberFormat.getPercentInstance();
        // Whole percents only: 0.256 formats as 26% in the default locale, whose rules also place
        // the sign.
        progressPercentFormat.setMaximumFractionDigits(0);
    }


    private void notifyProgressChanged() {
        // Skipping when message 0 is already queued collapses a burst of updates within one looper
        // pass into a single text refresh.
        if (style == ProgressDialog.STYLE_HORIZONTAL && progressHandler != null &&
                !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Increments the progress bar by the specified amount.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            notifyProgressChanged();
        } else {
            // Accumulates instead of dropping the increment; onCreate applies the total once the
            // bar exists.
            pendingProgress += diff;
        }
    }

    /**
     * Sets the drawable to be used to draw the progress bar's indeterminate
     * state.
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Change the indeterminate mode for this progress dialog.
     *
     * @param indeterminate Whether this dialog should be in indeterminate mode.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * Increments the secondary progress bar by the specified amount.
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            notifyProgressChanged();
        } else {
            pendingSecondaryProgress += diff;
        }
    }

    /**
     * Sets the drawable to be used to draw the progress bar's progress
     * state.
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    /**
     * Sets the current maximum progress
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyProgressChanged();
        } else {
            this.max = max;
        }
    }

    /**
     * Chooses the layout before show(): 0 spinner and message, 1 bar with number and percent.
     */
    public void setProgressStyle(int style) {
        // Read only in onCreate and setMessage; changing it after the dialog is created does not
        // re-inflate the layout.
        this.style = style;
    }

    /**
     * Sets the current progress
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            notifyProgressChanged();
        } else {
            progress = value;
        }
    }

    /**
     * Sets the secondary current progress
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyProgressChanged();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout ids come from the theme's alertDialogStyle, falling back to the app's own layouts
        // when the attribute is unset.
        TypedArray a =
                context.obtainStyledAttributes(null, R.styleable.ProgressAlertDialog, R.attr.alertDialogStyle, 0);
        View view;
        if (style == ProgressDialog.STYLE_HORIZONTAL) {

            /* Updates the number and percent text views. */
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    /* Update the number and percent */
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressNumberFormat != null) {
                        progressNumber.setText(String.format(progressNumberFormat, progress, max));
                    } else {
                        progressNumber.setText("");
                    }
                    if (progressPercentFormat != null) {
                        // E.g. 30 of 120 gives 0.25, shown in bold as 25%.
                        double percent = (double) progress / (double) max;
                        SpannableString percentText = new SpannableString(progressPercentFormat.format(percent));
                        percentText.setSpan(new StyleSpan(Typeface.BOLD), 0, percentText.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercent.setText(percentText);
                    } else {
                        progressPercent.setText("");
                    }
                }
            };
            view = inflater.inflate(a.getResourceId(
                    R.styleable.ProgressAlertDialog_horizontalProgressLayout, com.all.videodownloader.videodownload.R.layout.alert_dialog_progress),
                    null);
            progressBar = view.findViewById(com.all.videodownloader.videodownload.R.id.progress);
            progressNumber = view.findViewById(com.all.videodownloader.videodownload.R.id.progress_number);
            progressPercent = view.findViewById(com.all.videodownloader.videodownload.R.id.progress_percent);
        } else {
            view = inflater.inflate(a.getResourceId(R.styleable.ProgressAlertDialog_progressLayout, com.all.videodownloader.videodownload.R.layout.progress_layout), null);
            progressBar = view.findViewById(com.all.videodownloader.videodownload.R.id.progress);
            messageView = view.findViewById(com.all.videodownloader.videodownload.R.id.message);
        }
        // The view must be set before super.onCreate at the end, which is where AlertDialog builds
        // its content.
        setView(view);
        a.recycle();
        // Replay now that progressBar is non-null, so each setter forwards instead of storing. Max
        // goes first because ProgressBar clamps progress to its current max, 100 by default:
        // progress 150 with max 200 would otherwise end at 100.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        // Increments come after the absolute values so they add on top of them.
        if (pendingProgress > 0) {
            incrementProgressBy(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            incrementSecondaryProgressBy(pendingSecondaryProgress);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        // In the horizontal style this reaches AlertDialog's own message; in the spinner style it
        // reaches the layout's message view.
        if (message != null) {
            setMessage(message);
        }
        // Applied unconditionally, so a false value also reaches the bar.
        setIndeterminate(indeterminate);
        // Paints the first count and percent text even when nothing was replayed.
        notifyProgressChanged();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        shown = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // The horizontal layout has no message view of its own, so it uses the dialog's
            // built-in message.
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }
}
