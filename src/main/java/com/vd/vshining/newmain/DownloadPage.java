/*
 * Builds the download tab inside a stub: a search bar bound to the host activity and a ViewPager
 * of fragments, currently holding one ProbeFragment. On each page change the pager tells the
 * leaving fragment it is switched out and the new one it is switched in, keeping the current one
 * in currentPage. Scroll offsets from the pager indicator are rebroadcast through
 * NotificationCenter so a title animation can follow the swipe. onDestroyPage unbinds the search
 * bar that setupViews bound.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.ProbeFragment;
import com.vd.vshining.manager.TabFragmentAdapter;
import com.vd.vshining.manager.TabSwitchListener;
import com.vd.widget.SearchTitleView;
import com.vd.widget.indicator.IndicatorHelper;
import com.vd.widget.indicator.PagerIndicator;
import com.vd.widget.indicator.TitleAnimationEvent;
import com.wcc.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class DownloadPage extends StubPageBase {
    private void setupViews(ViewStub stubEntry) {
        //把撑开占位的ViewStub替换理为真实的布局layout，否则无法直接被findViewById 找到里面的View
        stubEntry.setLayoutResource(R.layout.fragment_download_tab);
        View root = stubEntry.inflate();

        searchView = (SearchTitleView) root.findViewById(R.id.search_and_download_btn);
        searchView.bind(getHostActivity());

        pager = (ViewPager) root.findViewById(R.id.download_tab_viewPager);
        // The adapter uses the host activity's fragment manager, so the host activity's fragment
        // manager holds the fragments, not a child manager of this page.
        adapter = new TabFragmentAdapter(getHostActivity().getSupportFragmentManager());

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        fragmentList.add(new ProbeFragment());

        adapter.setFragments(fragmentList);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every fragment in the list must implement TabSwitchListener, or the casts here
                // throw ClassCastException.
                if (adapter.getFragment(i) != null) {
                    TabSwitchListener selectedPage = (TabSwitchListener) adapter.getFragment(i);
                    if (currentPage != null) {
                        currentPage.onSwitchOut();
                    } else {
                        // On the first selection no page is recorded yet, so page 0, the one shown
                        // at start, is switched out. If pos is also 0, that fragment gets
                        // onSwitchOut and then onSwitchIn.
                        TabSwitchListener lastPage = (TabSwitchListener) adapter.getFragment(0);
                        lastPage.onSwitchOut();
                    }
                    currentPage = selectedPage;
                    currentPage.onSwitchIn();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        final PagerIndicator.OnIndicatorListener indicatorListener = new PagerIndicator.OnIndicatorListener() {
            @Override
            public void onScrollStateChanged(int pos) {
            }

            @Override
            public void onScrolled(int pos, int r, float offset) {
                // Each scroll frame posts a TitleAnimationEvent with the fractional offset and
                // page position under the event_animation_top_title key.
                NotificationCenter.getInstance().post("event_animation_top_title",
                        new TitleAnimationEvent(false, offset, false, pos));
            }

            @Override
            public void onSelected(int pos) {
            }
        };

        IndicatorHelper.bind(pager, indicatorListener);
    }

    @Override
    public void onCreateView(Activity activity, ViewStub stubEntry) {
        super.onCreateView(activity, stubEntry);

        setupViews(stubEntry);
    }

    private SearchTitleView searchView;
    private ViewPager pager;
    private TabFragmentAdapter adapter = null;
    private TabSwitchListener currentPage = null;

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
        searchView.unbind();
    }

    public DownloadPage() {
    }
}
