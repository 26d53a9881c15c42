/*
 * Receives bottom-bar tab picks from PageManager.dispatchTabSelected, as values 1 to 3.
 */
package com.vd.vshining.newmain;

public interface TabSelectListener {
    public static final int TAB_HOME = 1;
    public static final int TAB_SITE = 2;
    public static final int TAB_MINE = 3;

    public void onTabSelected(int whichTab);
}
