/*
 * Builds one equally weighted TextView tab per adapter page, switches the pager when a tab is
 * tapped, and marks the current page in bold with a 3dp bar drawn beneath it. setViewPager needs
 * the pager to already have its adapter. It builds the tabs from the adapter's count and titles at
 * that moment only. Page events from the pager update the selected tab and are then passed to an
 * optional delegate listener.
 */
package com.vd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, with a line under the current one.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private boolean tabsClickable = true;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport so the weighted tabs stretch to the strip's full width.
        setFillViewport(true);
        // Scroll views skip onDraw by default; clearing this flag lets the underline be drawn.
        setWillNotDraw(false);
        paint.setColor(0xFF1976D2);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        // Clears any earlier tabs so that calling again does not leave old ones behind.
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied to a final local so that each tab's listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tabsClickable is read at tap time, so changing it also affects tabs that
                    // already exist.
                    if (tabsClickable) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab is updated before the delegate is told about the change.
                selectTab(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Marks the current page right away, because onPageSelected only fires on later changes.
        selectTab(pager.getCurrentItem());
    }

    /**
     * setSelected drives any state-list styling and bold marks the current tab; invalidate redraws
     * the underline under the new tab.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setTabsClickable(boolean tabsClickable) {
        this.tabsClickable = tabsClickable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before setViewPager has run, or when the current item has no tab, e.g.
        // after the adapter grows beyond the tabs that were built.
        if (pager == null || pager.getCurrentItem() >= tabs.getChildCount()) {
            return;
        }
        View tab = tabs.getChildAt(pager.getCurrentItem());
        // Converts 3dp to pixels, e.g. 9 pixels at density 3.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // Spans the current tab's left and right edges along the strip's bottom. The bar jumps on
        // redraw rather than following scroll offsets.
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), paint);
    }
}
