/*
 * Holds only the OnIndicatorListener callback interface, which IndicatorHelper feeds from a
 * ViewPager.
 */
package com.vd.widget.indicator;

public class PagerIndicator {

    public interface OnIndicatorListener {
        void onScrollStateChanged(int state);

        /**
         * offsetPixels comes before offset, the reverse of ViewPager's own callback.
         */
        void onScrolled(int position, int offsetPixels, float offset);

        void onSelected(int position);
    }
}
