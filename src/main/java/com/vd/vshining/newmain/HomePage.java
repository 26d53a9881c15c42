/*
 * Keeps the inner pager and the bottom bar in step in both directions. A tab pick from PageManager
 * moves the pager and dispatches the matching state. A swipe pauses the other inner page, resumes
 * the new one and dispatches its state. The channel state that MainActivity sends is resolved
 * against the current inner page. Show, hide, back and activity results are passed only to the
 * inner page that is current. The listeners that onCreateView registers with PageManager are
 * removed in onDestroyPage.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.all.videodownloader.videodownload.R;

/**
 * Outer tab 0. Holds an inner pager with DownloadPage at 0 and SitesPage at 1, and turns tab and
 * page events into states 1 (home) or 2 (site).
 */
public class HomePage extends StubPageBase implements TabSelectListener, PageStateListener {
    /**
     * Adds nothing to TabPagerAdapter and passes no titles.
     */
    private static class HomePagerAdapter extends TabPagerAdapter {
        HomePagerAdapter(TabPage[] tabPages) {
            super(tabPages, null);
        }
    }

    /**
     * Inner pages indexed by pager position, filled in onCreateView.
     */
    private TabPage[] pages;
    /**
     * Tracker shared by the inner pages, flushed whenever this page hides.
     */
    private PageTracker tracker;
    private ViewPager pager;
    private PageManager manager;

    /**
     * Resolves PSN_CHANNEL_ENTRY to 2 when SitesPage is current and to 1 otherwise, then dispatches
     * again. The new value is never 4, so the dispatch does not loop. Other states are ignored.
     */
    @Override
    public void onPageState(int page) {
        switch (page) {
        case PageManager.PSN_CHANNEL_ENTRY:
            if (pages[pager.getCurrentItem()] instanceof SitesPage) {
                page = PageManager.PSN_SITE_ENTRY;
            } else {
                page = PageManager.PSN_HOME_ENTRY;
            }
            if (manager != null) {
                manager.dispatchPageState(page);
            }
            break;
        }
    }

    @Override
    public void onCreateView(Activity activity, ViewStub stubEntry) {
        super.onCreateView(activity, stubEntry);

        // find returns null if the activity has no manager, so each use of manager below is
        // null-checked.
        manager = PageManager.find(activity);
        if (manager != null) {
            manager.addTabListener(this);
            manager.addPageListener(this);
        }

        //把撑开占位的ViewStub替换理为真实的布局layout，否则无法直接被findViewById 找到里面的View
        stubEntry.setLayoutResource(R.layout.home_and_site_fragment_ly);
        View fragmentView = stubEntry.inflate();

        tracker = new PageTracker();
        // The field and a final local point at one array so the anonymous listener below can read
        // it.
        final TabPage[] pages = this.pages = new TabPage[2];
        pages[0] = new DownloadPage();
        pages[1] = new SitesPage();

        for (TabPage page : pages) {
            // attachTo stores host and tracker. With TabPage's default needsStub, each inner view
            // is built only on its first resume.
            page.attachTo(getHostActivity(), tracker);
        }

        //fragment 里面根view中findViewById
        pager = (ViewPager) fragmentView.findViewById(R.id.home_and_site_view_pager);
        HomePagerAdapter adapter = new HomePagerAdapter(pages);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float r, int offset) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Pauses every other page before resuming the selected one. Because pause and
                // resume ignore repeated calls, a page already in the wanted state is left
                // untouched.
                for (int index = 0; index < pages.length; index++) {
                    if (index != pos) {
                        pages[index].pause(0);
                    }
                }
                pages[pos].resume(0);
                // Position 0 maps to state 1 and position 1 to state 2, the same values
                // onTabSelected sends.
                int page = pos == 0 ? PageManager.PSN_HOME_ENTRY
                        : PageManager.PSN_SITE_ENTRY;
                if (manager != null) {
                    manager.dispatchPageState(page);
                }
            }

        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handle = false;
        // Until onCreateView runs, the pager is null and no result is handled.
        if (pager != null) {
            TabPage page = pages[pager.getCurrentItem()];
            handle |= page.handleActivityResult(requestCode, resultCode, data);
        }
        return handle;
    }

    @Override
    public void onTabSelected(int tab) {
        switch (tab) {
        case TAB_HOME:
            // If the item actually changes, onPageSelected above also runs and dispatches the same
            // state, so the bottom bar simply applies the same selection again.
            pager.setCurrentItem(0);
            if (manager != null) {
                manager.dispatchPageState(PageManager.PSN_HOME_ENTRY);
            }
            break;

        case TAB_SITE:
            pager.setCurrentItem(1);
            if (manager != null) {
                manager.dispatchPageState(PageManager.PSN_SITE_ENTRY);
            }
            break;
        }
    }

    @Override
    public void onHide(int triggerCause) {
        super.onHide(triggerCause);

        int curPageIndex = pager.getCurrentItem();
        TabPage curPage = pages[curPageIndex];
        curPage.pause(triggerCause);

        // Flushes the tracker that the inner pages register with on resume.
        tracker.flush();
    }

    @Override
    public void onShow(int triggerCause) {
        super.onShow(triggerCause);

        int curPageIndex = pager.getCurrentItem();
        TabPage curPage = pages[curPageIndex];
        curPage.resume(triggerCause);
    }

    @Override
    public boolean interceptBack() {
        int curPageIndex = pager.getCurrentItem();
        TabPage curPage = pages[curPageIndex];
        // Back is consumed only if the current inner page consumes it.
        return curPage.interceptBack();
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();

        // release calls onDestroyPage only on pages whose view was built.
        for (TabPage page : pages) {
            page.release();
        }
        pager.clearOnPageChangeListeners();
        if (manager != null) {
            manager.removeTabListener(this);
            manager.removePageListener(this);
            manager = null;
        }
    }

    public void showSitePage() {
        // Skips the move when the pager does not exist yet or already shows the site page.
        // Otherwise onPageSelected dispatches the site state.
        if ((pager != null) && (pager.getCurrentItem() != 1)) {
            pager.setCurrentItem(1);
        }
    }
}
