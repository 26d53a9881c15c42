package com.vd.vshining.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter. Fragments and titles are parallel lists indexed by page.
 */
public class TabFragmentAdapter extends o {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below getCount(). addFragment grows both lists together, so a valid
        // page always has a title.
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        // Tells the pager the page count has changed.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
