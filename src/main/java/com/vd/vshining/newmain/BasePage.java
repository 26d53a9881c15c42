package com.vd.vshining.newmain;

import android.support.v4.app.FragmentActivity;

/**
 * A StubPageBase that names its host activity getActivity().
 */
public abstract class BasePage extends StubPageBase {

    public FragmentActivity getActivity() {
        return getHostActivity();
    }
}
