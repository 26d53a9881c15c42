/*
 * Keeps one listener hub per activity in a static map, created by getOrCreate and dropped by
 * remove. Pages and the activity register for tab picks and page states. The dispatch methods call
 * every registered listener in the order added, on the caller's thread. A listener added twice is
 * called twice, and removal drops only its first occurrence.
 */
package com.vd.vshining.newmain;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

public class PageManager {
    /**
     * Keyed by the activity object itself, so each entry must be removed when its activity is
     * destroyed or the map keeps holding it.
     */
    private static HashMap<Activity, PageManager> mActToManager = new HashMap<Activity, PageManager>(1);
    private ArrayList<TabSelectListener> mTabListeners = new ArrayList<TabSelectListener>(2);
    private ArrayList<PageStateListener> mPageListeners = new ArrayList<PageStateListener>(2);

    public static PageManager getOrCreate(Activity activity) {
        if (mActToManager.containsKey(activity)) {
            return mActToManager.get(activity);
        }
        PageManager manager = new PageManager();
        mActToManager.put(activity, manager);
        return manager;
    }

    /**
     * Returns null for an activity that never called getOrCreate or was removed.
     */
    public static PageManager find(Activity activity) {
        return mActToManager.get(activity);
    }

    public static void remove(Activity activity) {
        if (mActToManager.containsKey(activity)) {
            mActToManager.remove(activity);
        }
    }

    public void dispatchTabSelected(int whichTab) {
        for (TabSelectListener listener : mTabListeners) {
            listener.onTabSelected(whichTab);
        }
    }

    public void addTabListener(TabSelectListener listener) {
        mTabListeners.add(listener);
    }

    public void addPageListener(PageStateListener listener) {
        mPageListeners.add(listener);
    }

    /**
     * A listener may dispatch again from its callback, as HomePage does. Adding or removing
     * listeners from a callback would change the list while the loop runs.
     */
    public void dispatchPageState(int whichPage) {
        for (PageStateListener listener : mPageListeners) {
            listener.onPageState(whichPage);
        }
    }

    public void removeTabListener(TabSelectListener listener) {
        mTabListeners.remove(listener);
    }

    public void removePageListener(PageStateListener listener) {
        mPageListeners.remove(listener);
    }

    public static final int PSN_HOME_ENTRY = 1;
    public static final int PSN_SITE_ENTRY = 2;
    public static final int PSN_MY_ENTRY = 3;
    // The home tab is shown; the home page resolves it to the home or site entry.
    public static final int PSN_CHANNEL_ENTRY = 4;
}
