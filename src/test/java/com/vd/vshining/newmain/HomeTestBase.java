/*
 * Base for tests of the home screen. Before each test it clears the static SitesManager instance
 * by reflection, so the site list is rebuilt and not reused. start keeps the controller and
 * activity in fields for the helpers; after the test, the controller is paused, stopped and
 * destroyed. The helpers tap views and run the main looper for 50 ms, read the next started
 * activity or the latest toast, and show the site grid.
 */
package com.vd.vshining.newmain;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.SitesManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity through the App and gives the screen's parts to the tests. */
public abstract class HomeTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void forgetSites() throws Exception {
        Field f = SitesManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Setting the static field to null means the next getInstance builds a new manager.
        f.set(null, null);
    }

    @After
    public void close() {
        // controller is null when the test never called start.
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected void tap(View v) {
        v.performClick();
        idle();
    }

    protected void tap(int id) {
        tap(activity.findViewById(id));
    }

    protected String next() {
        // getNextStartedActivity removes the intent it returns, so each call reports a newer start
        // or null.
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected RecyclerView showSites() {
        // The site grid exists only after the site card has been tapped.
        tap(R.id.new_tab_item_site);
        return (RecyclerView) activity.findViewById(R.id.sites);
    }

    protected static View tile(RecyclerView sites, int pos) {
        // Fails with a NullPointerException if the adapter position has no laid-out view holder.
        return sites.findViewHolderForAdapterPosition(pos).itemView;
    }
}
