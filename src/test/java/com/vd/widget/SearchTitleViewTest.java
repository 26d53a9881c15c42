/*
 * Drives the home screen through HomeTestBase to check the search title bar. Tapping the privacy
 * icon flips the privacy_mode preference, shows a toast, and recolours both the bar and the mine
 * tab's header between white and #4A4A83. Tapping the search text or the download icon is expected
 * to start the named Activities.
 */
package com.vd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.newmain.HomeTestBase;

import lib.common.utils.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTitleViewTest extends HomeTestBase {

    /**
     * Works only for backgrounds that are a plain ColorDrawable; any other drawable makes the cast
     * throw ClassCastException.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void footprintTogglesPrivacyModeOnBarAndMineHeader() {
        start(null);
        View bar = activity.findViewById(R.id.search_and_download_btn);
        assertEquals(Color.WHITE, color(bar));
        tap(R.id.iv_privacy);
        assertEquals("Privacy mode on", toast());
        // Because the default is false here and true in the second check, a missing key cannot
        // pass either check, so the toggle must really be stored.
        assertTrue(PrefsUtils.getBoolean(activity, "privacy_mode", false));
        assertEquals(Color.parseColor("#4A4A83"), color(bar));
        tap(R.id.new_tab_item_mine);
        assertEquals(Color.parseColor("#4A4A83"), color(activity.findViewById(R.id.personal_center_panel)));

        tap(R.id.new_tab_item_home);
        tap(R.id.iv_privacy);
        assertEquals("Privacy mode off", toast());
        assertFalse(PrefsUtils.getBoolean(activity, "privacy_mode", true));
        assertEquals(Color.WHITE, color(bar));
        // The mine header must turn white again after privacy is switched off from the home tab,
        // even though the mine tab is not the one on show.
        assertEquals(Color.WHITE, color(activity.findViewById(R.id.personal_center_panel)));
    }

    @Test
    public void searchBoxAndDownloadIconOpenTheirScreens() {
        start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_point).getVisibility());
        tap(R.id.search_text);
        assertEquals("com.vd.vshining.search.gp.SearchActivity", next());
        tap(R.id.go_download_manager);
        assertEquals("com.vd.vshining.manager.DownloadActivity", next());
    }
}
