/*
 * Keeps the attached Context for subclasses and turns hide and show changes into onPause and
 * onResume calls.
 */
package com.vd.vshining.search;

import android.content.Context;
import android.support.v4.app.Fragment;

public class SearchBaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden)
            onPause();
        else
            onResume();
    }

}
