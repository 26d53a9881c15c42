/*
 * Checks ProgressAlertDialog under Robolectric in both of its styles. The static
 * showProgressDialog factory is expected to show the message in the app's layout with an
 * indeterminate bar. A dialog switched to style 1 must keep a max and progress set before show()
 * and display them as a count and a percentage.
 */
package com.vd.widget;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgressAlertDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void spinnerShowsTheMessageInTheAppLayout() {
        ProgressAlertDialog dialog = ProgressAlertDialog.showProgressDialog(activity, null, "Working", true, true, null);
        assertTrue(dialog.isShowing());
        assertEquals("Working", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(((ProgressBar) dialog.findViewById(R.id.progress)).isIndeterminate());
    }

    @Test
    public void barKeepsWhatWasSetBeforeShowAndShowsCountAndPercent() {
        ProgressAlertDialog dialog = new ProgressAlertDialog(activity);
        dialog.setProgressStyle(1);
        dialog.setMax(200);
        dialog.setProgress(50);
        dialog.show();
        // The labels are read only after the main looper has run whatever show() or the progress
        // setters posted.
        ShadowLooper.idleMainLooper();
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progress)).getProgress());
        assertEquals("50/200", ((TextView) dialog.findViewById(R.id.progress_number)).getText().toString());
        // 50 of a max of 200 is 50 * 100 / 200 = 25%. The increment below brings it to 100 of 200,
        // which is 50%.
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
        dialog.incrementProgressBy(50);
        ShadowLooper.idleMainLooper();
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
    }
}
