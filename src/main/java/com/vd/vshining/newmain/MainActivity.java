/*
 * Hosts two outer pages, HomePage at 0 and MinePage at 1, in a ViewPager under three bottom cards,
 * and owns the activity's PageManager. A card click is sent as a tab pick and moves the outer
 * pager. An outer swipe resumes the new page and dispatches a page state, and states coming back
 * through PageManager decide which card looks selected. Activity pause and resume, back presses
 * and activity results go only to the current outer page. Back presses that page does not take
 * count toward a double-press exit. An update check starts once, at creation.
 */
package com.vd.vshining.newmain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.wcc.common.app.AppRefresher;
import com.wcc.common.util.ToastUtils;

import core.common.feature.update.UpdateChecker;
import lib.app.ui.activity.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener, PageStateListener {
    private PageManager pageManager;

    /**
     * Does nothing if no manager is registered for this activity.
     */
    private void notifyTabSelectListener(int tab) {
        PageManager manager = PageManager.find(this);
        if (manager != null) {
            manager.dispatchTabSelected(tab);
        }
    }

    private long lastBackPressTime;
    private int backPressCount;

    /**
     * True if the previous counted press was under 3 seconds ago. Because lastBackPressTime starts
     * at 0, the first press is never pending.
     */
    private boolean isExitPending() {
        return System.currentTimeMillis() - lastBackPressTime < 3 * 1000;
    }

    /**
     * Example: a press at 10000 ms sets the count to 1 and shows the toast. A press at 12000 ms is
     * pending, raises the count to 2 and exits. A press at 14000 ms instead would not be pending
     * and would restart the count at 1.
     */
    private void handleExitPress() {
        if (!isExitPending()) {
            backPressCount = 1;
        } else {
            backPressCount++;
        }
        lastBackPressTime = System.currentTimeMillis();

        if (backPressCount == 1) {
            ToastUtils.show(getApplication(), R.string.press_again_exit, false);
        } else {
            AppRefresher.exitApp();
        }
    }

    /**
     * States 1 to 3 each select exactly one card. State 4 and any other value leave the cards
     * alone, so the channel state only takes effect once HomePage resolves it and dispatches it
     * again.
     */
    @Override
    public void onPageState(int page) {
        switch (page) {
        case PSN_HOME_ENTRY:
            homeCard.setSelected(true);
            siteCard.setSelected(false);
            myCard.setSelected(false);
            break;

        case PSN_SITE_ENTRY:
            siteCard.setSelected(true);
            homeCard.setSelected(false);
            myCard.setSelected(false);
            break;

        case PSN_MY_ENTRY:
            myCard.setSelected(true);
            homeCard.setSelected(false);
            siteCard.setSelected(false);
            break;
        }
    }

    public TabPage[] getPages() {
        // Returns the live array that the pager and listeners use.
        return Pages;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes to the current outer page, and HomePage passes it on to its current
        // inner page.
        TabPage curPage = Pages[mainPager.getCurrentItem()];
        curPage.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        TabPage curPage = Pages[mainPager.getCurrentItem()];
        if (curPage.interceptBack()) {
            return;
        }
        handleExitPress();
    }

    private static class MainPagerAdapter extends TabPagerAdapter {
        MainPagerAdapter(TabPage[] tabPages) {
            super(tabPages, null);
        }
    }

    boolean intentHandled = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (TabPage tab : Pages) {
            tab.release();
        }
        // Clears the pager listener, drops this activity's page listener and removes the activity
        // from PageManager's static map.
        mainPager.clearOnPageChangeListeners();
        pageManager.removePageListener(this);
        PageManager.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        int curPageIndex = mainPager.getCurrentItem();
        TabPage curPage = Pages[curPageIndex];
        // Cause 1 marks an activity-level pause. The tracker is flushed after the page hides.
        curPage.pause(1);

        tracker.flush();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int curPageIndex = mainPager.getCurrentItem();
        TabPage curPage = Pages[curPageIndex];
        curPage.resume(1);

        // Opens the site page once when the launching intent asks for it.
        if (!intentHandled) {
            Intent intent = getIntent();
            // A missing extra reads as 1. Only the value 2 opens the site page and marks the
            // intent handled.
            int intentInfo = intent.getByteExtra("action", (byte) 1);
            if (intentInfo == 2) {
                intentHandled = true;
                HomePage pg = (HomePage) (Pages[0]);
                pg.showSitePage();
            }
        }
    }

    private View homeCard;
    private View siteCard;
    private View myCard;

    private ViewPager mainPager;

    private PageTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ly);

        // The manager exists before any page is attached, so pages that call PageManager.find
        // during their setup get it.
        pageManager = PageManager.getOrCreate(this);
        pageManager.addPageListener(this);

        tracker = new PageTracker();

        // The local and the field share one array.
        TabPage[] pages = Pages = new TabPage[2];

        pages[0] = new HomePage();
        pages[1] = new MinePage();

        for (TabPage page : pages) {
            page.attachTo(this, tracker);
        }

        homeCard = findViewById(R.id.new_tab_item_home);
        homeCard.setOnClickListener(this);

        siteCard = findViewById(R.id.new_tab_item_site);
        siteCard.setOnClickListener(this);

        myCard = findViewById(R.id.new_tab_item_mine);
        myCard.setOnClickListener(this);

        mainPager = (ViewPager) findViewById(R.id.main_view_pager);
        mainPager.setAdapter(new MainPagerAdapter(pages));
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int currentPage) {
                for (int index = 0; index < Pages.length; index++) {
                    if (index != currentPage) {
                        Pages[index].pause(0);
                    }
                }
                Pages[currentPage].resume(0);
                // Page 0 sends state 4, which HomePage resolves to 1 or 2 from its inner pager and
                // sends again.
                if (currentPage == 0) {
                    pageManager.dispatchPageState(PageManager.PSN_CHANNEL_ENTRY);
                } else if (currentPage == 1) {
                    // Showing Mine also moves the home pager to its site page. Any state that move
                    // dispatches comes before state 3, and state 3 is the one the cards end on.
                    HomePage tabPage = (HomePage) Pages[0];
                    tabPage.showSitePage();

                    pageManager.dispatchPageState(PSN_MY_ENTRY);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Selects the home card at start, before any page is shown.
        pageManager.dispatchPageState(PSN_HOME_ENTRY);
        UpdateChecker.getInstance().checkUpdate(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Site and Home both show outer page 0, and HomePage, as a tab listener, picks the inner
        // page and dispatches the state. The tab pick is sent before the outer pager moves.
        case R.id.new_tab_item_site:
            notifyTabSelectListener(TabSelectListener.TAB_SITE);
            mainPager.setCurrentItem(0);
            break;
        case R.id.new_tab_item_home:
            notifyTabSelectListener(TabSelectListener.TAB_HOME);
            mainPager.setCurrentItem(0);
            break;
        case R.id.new_tab_item_mine: {
            notifyTabSelectListener(TabSelectListener.TAB_MINE);
            mainPager.setCurrentItem(1);
            break;
        }
        default:
            break;
        }
    }

    private TabPage[] Pages;
    /**
     * Same values as PageManager's constants of the same names, matched in onPageState.
     */
    private static final int PSN_HOME_ENTRY = 1;
    private static final int PSN_SITE_ENTRY = 2;
    private static final int PSN_MY_ENTRY = 3;
}
