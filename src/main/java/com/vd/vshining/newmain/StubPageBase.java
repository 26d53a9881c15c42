/*
 * Gives TabPage's four abstract lifecycle hooks empty bodies, so a subclass overrides only the
 * hooks it needs and can call super freely.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.view.ViewStub;

public class StubPageBase extends TabPage {

    @Override
    public void onCreateView(Activity activity, ViewStub stubEntry) {
    }

    @Override
    public void onDestroyPage() {
    }

    @Override
    public void onHide(int triggerCause) {
    }

    @Override
    public void onShow(int triggerCause) {
    }
}
