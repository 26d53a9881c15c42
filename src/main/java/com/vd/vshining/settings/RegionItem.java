/*
 * Holds a region's mcc value and display name, both fixed when it is built, plus a selected flag
 * that callers set; nothing here reads the flag back.
 */
package com.vd.vshining.settings;

public class RegionItem {
    private final int mcc;
    private final String name;
    private boolean selected;

    public RegionItem(int mcc, String name) {
        this.mcc = mcc;
        this.name = name;
    }

    public int getMcc() {
        return mcc;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
