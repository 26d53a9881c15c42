/*
 * Checks the site grid: the default sites appear in DEFAULT_SITES order, with one extra tile after
 * them that opens the site editor. A tap opens the browser or a guide depending on the site, and
 * does nothing but toast when offline. A long press enters delete mode, which back leaves without
 * exiting the app; in delete mode a tap asks to delete, and the site is then removed from both the
 * grid and SitesManager. pos gives a site's tile position, assuming the grid follows
 * DEFAULT_SITES, and returns -1 for a site not in that list.
 */
package com.vd.vshining.newmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.SiteInfo;
import com.vd.vshining.main.SitesManager;
import com.vd.vshining.video.RequestSiteResolver;
import com.vd.vshining.video.VideoSource;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SitesPageTest extends HomeTestBase {

    private static int pos(VideoSource s) {
        return Arrays.asList(RequestSiteResolver.DEFAULT_SITES).indexOf(s);
    }

    @Test
    public void defaultSitesOpenBrowserOrGuideAndMoreOpensEditor() {
        start(null);
        RecyclerView sites = showSites();
        int n = RequestSiteResolver.DEFAULT_SITES.length;
        // One tile beyond the defaults; it sits at position n.
        assertEquals(n + 1, sites.getAdapter().getItemCount());
        assertEquals("Facebook", ((TextView) tile(sites, pos(VideoSource.facebook)).findViewById(R.id.item_desc)).getText());

        tap(tile(sites, pos(VideoSource.facebook)));
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vd.vshining.search.DetailActivity", i.getComponent().getClassName());
        // Facebook opens the browser activity with the site's domain authority as its url.
        assertEquals(VideoSource.facebook.getDomainAuthority(), i.getStringExtra("url"));

        tap(tile(sites, pos(VideoSource.tiktok)));
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vd.vshining.search.VideoGuideActivity", i.getComponent().getClassName());
        // TikTok opens the guide, and the site's ordinal is passed as "type" (the default of -1
        // would show it was missing).
        assertEquals(VideoSource.tiktok.ordinal(), i.getIntExtra("type", -1));

        tap(tile(sites, n));
        assertEquals("com.vd.vshining.site.EditSitesActivity", next());
    }

    @Test
    public void offlineTapToastsAndOpensNothing() {
        start(null);
        RecyclerView sites = showSites();
        // Clearing the active network makes the app see the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(tile(sites, pos(VideoSource.facebook)));
        assertEquals(activity.getString(R.string.toast_fail_none_network), toast());
        assertNull(next());
    }

    @Test
    public void deleteModeConfirmsDeletesAndBackLeavesIt() {
        start(null);
        RecyclerView sites = showSites();
        int n = sites.getAdapter().getItemCount();
        tile(sites, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, tile(sites, 0).findViewById(R.id.delete_btn).getVisibility());
        // Back here only leaves delete mode: no exit toast is shown and the activity does not
        // finish.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, tile(sites, 0).findViewById(R.id.delete_btn).getVisibility());
        assertNull(toast());
        assertFalse(activity.isFinishing());

        tile(sites, 0).performLongClick();
        idle();
        // In delete mode a tap opens the delete dialog, not an activity.
        tap(tile(sites, 0));
        assertNull(next());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete);
        tap(dialog);
        // The tile count drops by one, the manager no longer holds the first default site, and
        // delete mode has ended.
        assertEquals(n - 1, sites.getAdapter().getItemCount());
        for (SiteInfo s : SitesManager.getInstance(activity).getSites()) {
            assertFalse(s.getSource() == RequestSiteResolver.DEFAULT_SITES[0]);
        }
        assertEquals(View.GONE, tile(sites, 0).findViewById(R.id.delete_btn).getVisibility());
    }
}
