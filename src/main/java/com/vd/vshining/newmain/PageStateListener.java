/*
 * Receives page states from PageManager: 1 home, 2 site, 3 mine, 4 channel.
 */
package com.vd.vshining.newmain;

public interface PageStateListener {
    public void onPageState(int whichPage);

}
