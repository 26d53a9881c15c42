package com.vd.vshining.search;

import android.view.View;

/**
 * What the search screens ask of their host activity.
 */
public abstract class ISearchListener {
    public abstract void toggleKeyboard();

    public abstract void onBackRequested(int code);

    public abstract void hideKeyboard(View view);

    public abstract void search(String keyword);

    public abstract void searchInput(String input, String extra);
}
