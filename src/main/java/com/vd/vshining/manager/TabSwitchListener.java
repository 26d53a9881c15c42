/*
 * Declares two callbacks, onSwitchIn and onSwitchOut, with no arguments or results.
 */
package com.vd.vshining.manager;

public interface TabSwitchListener {
    void onSwitchIn();

    void onSwitchOut();
}
