/*
 * Supplies a pager with fragments and titles held in two parallel lists that share positions.
 * addFragment grows both together, while setFragments replaces only the fragments, so titles must
 * already cover the new count for getPageTitle. instantiateItem stores the instance the pager
 * actually uses, so getFragment returns the live fragment.
 */
package com.vd.vshining.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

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
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<Fragment> list) {
        fragments.clear();
        fragments.addAll(list);
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        // Returns null for a position outside the list instead of throwing.
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager hands back the restored fragment instead of calling getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a state restore the pager returns the restored fragment, not the one from getItem,
        // so the list is updated to point at it.
        fragments.set(position, fragment);
        return fragment;
    }

}
