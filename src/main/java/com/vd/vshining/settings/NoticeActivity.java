/*
 * Shows the static notice screen: it sets the title and toolbar, and all its content comes from
 * the activity_notice layout.
 */
package com.vd.vshining.settings;

import android.os.Bundle;
import android.view.View;

import lib.app.ui.activity.BaseActivity;

import com.all.videodownloader.videodownload.R;

public class NoticeActivity extends BaseActivity {
    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        setTitle(R.string.settings_notice);
        initToolbar();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notice;
    }
}
