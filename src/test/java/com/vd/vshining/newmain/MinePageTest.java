/*
 * Checks the entries of the mine page: each one starts its activity or share chooser, the upgrade
 * entry reports no update when no endpoint is set, and the update dot depends on a stored version
 * code. Each assertion on next() consumes one started intent, so the entries must be tapped in
 * this order.
 */
package com.vd.vshining.newmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;

import lib.common.utils.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest extends HomeTestBase {

    @Test
    public void entriesOpenDownloadsSettingsFeedbackAndShare() {
        start(null);
        tap(R.id.new_tab_item_mine);
        tap(R.id.file_item_id);
        assertEquals("com.vd.vshining.manager.DownloadActivity", next());
        tap(R.id.setting_item_id);
        assertEquals("com.vd.vshining.settings.SettingsActivity", next());
        tap(R.id.feedback_item_id);
        assertEquals("com.ralsadex.settings.feedback.FeedbackActivity", next());
        tap(R.id.share_item_id);
        // Share starts a chooser, not a named activity.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_point).getVisibility());
    }

    @Test
    public void upgradeWithoutEndpointToastsNoUpdate() {
        // With no update.url property set, the upgrade check reports that this is the latest
        // version.
        System.clearProperty("update.url");
        start(null);
        tap(R.id.new_tab_item_mine);
        tap(R.id.upgrade_item_id);
        assertEquals("You have the latest version", toast());
    }

    @Test
    public void redDotShowsOnlyForAHigherKnownVersion() {
        int now = AppUtils.getVersionCode(RuntimeEnvironment.getApplication());
        // A stored version equal to the installed one must not show the dot.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "new_version", now);
        start(null);
        tap(R.id.new_tab_item_mine);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_update_point).getVisibility());
        // The higher version is written after start, so the dot only appears once the page is left
        // and shown again.
        PrefsUtils.putInt(activity, "new_version", now + 1);
        tap(R.id.new_tab_item_home);
        tap(R.id.new_tab_item_mine);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_update_point).getVisibility());
    }
}
