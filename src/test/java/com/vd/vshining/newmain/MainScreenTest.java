/*
 * Checks how the three bottom cards drive the outer and inner view pagers, the back press that
 * must be repeated to exit, and the "action" extra that opens the sites page. state() turns the
 * screen into one string of outer page, inner page and the letters of the selected cards; "0/1 S"
 * means outer page 0, inner page 1 and only the site card selected.
 */
package com.vd.vshining.newmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.all.videodownloader.videodownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends HomeTestBase {

    private String state() {
        ViewPager outer = activity.findViewById(R.id.main_view_pager);
        ViewPager inner = activity.findViewById(R.id.home_and_site_view_pager);
        return outer.getCurrentItem() + "/" + inner.getCurrentItem() + " "
                + (activity.findViewById(R.id.new_tab_item_home).isSelected() ? "H" : "")
                + (activity.findViewById(R.id.new_tab_item_site).isSelected() ? "S" : "")
                + (activity.findViewById(R.id.new_tab_item_mine).isSelected() ? "M" : "");
    }

    @Test
    public void cardsSwitchPagesWithOneSelected() {
        start(null);
        assertEquals("0/0 H", state());
        tap(R.id.new_tab_item_site);
        assertEquals("0/1 S", state());
        tap(R.id.new_tab_item_mine);
        // The mine card moves the outer pager to page 1; the inner page is not checked here.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertTrue(state().endsWith(" M"));
        tap(R.id.new_tab_item_home);
        assertEquals("0/0 H", state());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        start(null);
        activity.onBackPressed();
        assertEquals("Press back again to exit", toast());
        assertFalse(activity.isFinishing());
        // Sleeps in real time past three seconds, so the next press counts as a first press again
        // and does not exit.
        Thread.sleep(3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes right after the one before, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionTwoOpensSitesOnce() {
        // The extra is a byte with the value 2, and it opens the sites page on start.
        start(new Intent().putExtra("action", (byte) 2));
        assertEquals("0/1 S", state());
        tap(R.id.new_tab_item_home);
        // A later pause and resume does not apply the action again, so the home page the user
        // chose stays selected.
        controller.pause().resume();
        idle();
        assertEquals("0/0 H", state());
    }
}
