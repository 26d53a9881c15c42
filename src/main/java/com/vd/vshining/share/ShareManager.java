/*
 * Static entry points that forward to ShareHelper, with the Activity as the Context; a
 * ShareRequest is passed on as ShareParams.
 */
package com.vd.vshining.share;

import android.app.Activity;
import android.view.View;

public class ShareManager {

    public static void prepare() {
        ShareHelper.prepare();
    }

    public static void share(Activity activity, View anchor, ShareRequest request) {
        ShareHelper.share(activity, anchor, request);
    }
}
