/*
 * Adapts a fixed TabPage array to a ViewPager. Each position's item is that page's prebuilt root
 * view, added to the container on instantiate and removed on destroy, and the view itself serves
 * as the key object.
 */
package com.vd.vshining.newmain;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class TabPagerAdapter extends PagerAdapter {

    private TabPage[] pages;

    private CharSequence[] titles;

    public TabPagerAdapter(TabPage[] pages, CharSequence[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages[position].getRootView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The hosts here pass null titles, so every position gets null.
        if (titles == null) {
            return null;
        }
        return titles[position];
    }
}
