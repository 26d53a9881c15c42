/*
 * Tests adding sites to the home grid through EditSitesActivity, using HomeTestBase to start the
 * home activity, show the site grid and tap tiles. The grid's last tile opens the editor. Tapping
 * a suggested site, or typing a URL and pressing the add button, closes the editor, and the site
 * then appears as a new tile. SitesManager is then checked for how it stores a typed address and
 * for keeping one entry per address.
 */
package com.vd.vshining.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.SiteInfo;
import com.vd.vshining.main.SitesManager;
import com.vd.vshining.newmain.HomeTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditSitesActivityTest extends HomeTestBase {

    private EditSitesActivity openEditor(RecyclerView sites) {
        // The last grid item is the add tile. Its started intent is used to build the editor, so
        // the editor runs as the grid opened it.
        tap(tile(sites, sites.getAdapter().getItemCount() - 1));
        EditSitesActivity e = Robolectric.buildActivity(EditSitesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        return e;
    }

    private List<String> titles(RecyclerView sites) {
        List<String> t = new ArrayList<>();
        // Stops one short of the count to skip the add tile at the end.
        for (int i = 0; i < sites.getAdapter().getItemCount() - 1; i++) {
            t.add(((TextView) tile(sites, i).findViewById(R.id.item_desc)).getText().toString());
        }
        return t;
    }

    @Test
    public void suggestedAndTypedSitesReachTheGrid() throws Exception {
        start(null);
        RecyclerView sites = showSites();
        int n = sites.getAdapter().getItemCount();

        EditSitesActivity e = openEditor(sites);
        RecyclerView extra = e.findViewById(R.id.extra_sites);
        String suggested = ((TextView) extra.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_desc)).getText().toString();
        tap(extra.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(e.isFinishing());
        // Idles after the editor finishes so the grid picks up the added site.
        idle();
        assertEquals(n + 1, sites.getAdapter().getItemCount());
        assertTrue(titles(sites).contains(suggested));

        e = openEditor(sites);
        ((EditText) e.findViewById(R.id.edit_site_url)).setText("example.com");
        tap(e.findViewById(R.id.btn_add_site));
        assertTrue(e.isFinishing());
        idle();
        assertTrue(titles(sites).contains("example.com"));

        forgetSites();
        List<SiteInfo> saved = SitesManager.getInstance(activity).getSites();
        assertEquals("http://example.com", saved.get(saved.size() - 1).getUrl());
    }

    @Test
    public void emptyUrlToastsAndStays() {
        // Built without an intent, the editor still checks its field: an empty URL only shows a
        // toast.
        EditSitesActivity e = Robolectric.buildActivity(EditSitesActivity.class).setup().get();
        tap(e.findViewById(R.id.btn_add_site));
        assertEquals("Enter a site URL", toast());
        assertFalse(e.isFinishing());
    }

    @Test
    public void addingTheSameUrlTwiceKeepsOneSite() {
        SitesManager m = SitesManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        int n = m.getSites().size();
        m.addSite("example.com", "Ex");
        m.addSite("example.com", "Ex");
        m.addSite("http://example.com", "Ex");
        assertEquals(n + 1, m.getSites().size());
    }
}
