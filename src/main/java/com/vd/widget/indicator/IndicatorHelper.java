/*
 * Adds a page listener to a pager and passes each of its events on to an OnIndicatorListener.
 */
package com.vd.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * Forwards a pager's page changes to an indicator listener.
 */
public class IndicatorHelper {

    /**
     * Each call adds one more listener to the pager; nothing here removes it.
     */
    public static void bind(ViewPager pager, final PagerIndicator.OnIndicatorListener l) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Reorders the arguments: the listener takes the pixel offset before the
                // fractional one.
                l.onScrolled(position, offsetPixels, offset);
            }

            @Override
            public void onPageSelected(int position) {
                l.onSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                l.onScrollStateChanged(state);
            }
        });
    }
}
