/*
 * A TabPage whose four lifecycle overrides only call StubPageBase, whose bodies are empty. As a
 * result it inflates nothing into its stub and shows nothing when resumed.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.view.ViewStub;

class SitePage extends StubPageBase {

    @Override
    public void onCreateView(Activity activity, ViewStub stubEntry) {
        super.onCreateView(activity, stubEntry);
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
    }

    @Override
    public void onHide(int triggerCause) {
        super.onHide(triggerCause);
    }

    @Override
    public void onShow(int triggerCause) {
        super.onShow(triggerCause);
    }

}
