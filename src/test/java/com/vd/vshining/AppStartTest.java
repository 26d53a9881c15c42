/*
 * Launches the main activity under Robolectric and checks the first screen. The application object
 * must be the app's own App class, the three bottom tab items must be shown, and the link field
 * and its paste button must be visible, with the button carrying the paste string.
 */
package com.vd.vshining;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.newmain.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsCardsAndLinkField() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work the activity posted during setup, so visibility is
        // checked on the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(activity.findViewById(R.id.new_tab_item_home).isShown());
        assertTrue(activity.findViewById(R.id.new_tab_item_site).isShown());
        assertTrue(activity.findViewById(R.id.new_tab_item_mine).isShown());
        EditText link = (EditText) activity.findViewById(R.id.url_edit);
        assertTrue(link.isShown());
        Button paste = (Button) activity.findViewById(R.id.copy_download);
        assertTrue(paste.isShown());
        assertEquals(activity.getString(R.string.paste), paste.getText().toString());
    }
}
