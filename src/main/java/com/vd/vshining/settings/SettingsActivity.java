/*
 * Main settings screen: rows open the download path, about and notice screens, and a wifi row
 * toggles a flag stored under "wifi_status". onResume re-reads prefs each time the screen shows,
 * so the path text and check box reflect changes made in SettingPathActivity. The wifiOnly field
 * mirrors the stored flag, and clicks flip the field rather than reading the check box.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.core.analytics.AnalyticsLogger;
import lib.app.ui.activity.BaseActivity;
import lib.common.utils.prefs.PrefsUtils;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.DirType;
import com.vd.base.utils.StorageUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded from prefs in onResume, which runs before any click, so toggling starts from the
     * stored value.
     */
    private boolean wifiOnly;
    private CheckBox wifiCheckBox;
    private TextView pathDescView;

    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    private void saveWifiSetting(boolean wifiUsage) {
        PrefsUtils.putValue(this, "wifi_status", wifiUsage);
    }

    private void initViews() {
        LinearLayout pathLayout = (LinearLayout) findViewById(R.id.path_container);
        LinearLayout checkLayout = (LinearLayout) findViewById(R.id.checkbox_container);
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.about_container);
        RelativeLayout noticeLayout = (RelativeLayout) findViewById(R.id.notice_container);
        wifiCheckBox = (CheckBox) findViewById(R.id.item_check);

        pathDescView = (TextView) findViewById(R.id.item_path_des);

        pathLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

        wifiCheckBox.setOnClickListener(this);
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        setTitle(R.string.settings_title);
        initToolbar();

        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.path_container:
                openActivity(SettingPathActivity.class);
                AnalyticsLogger.logEvent("click_download_path", new Bundle());
                break;
            case R.id.checkbox_container:
            // The check box and its row share this branch; setChecked afterwards overrides the
            // box's own click toggle so it matches the flipped field.
            case R.id.item_check:
                Bundle wifiBundle = new Bundle();
                // Example: stored true, one tap makes the field false, which is logged, saved, and
                // leaves the box unchecked.
                wifiOnly = !wifiOnly;
                wifiBundle.putBoolean("wifi_status", wifiOnly);
                AnalyticsLogger.logEvent("click_wifi_only", wifiBundle);
                saveWifiSetting(wifiOnly);
                wifiCheckBox.setChecked(wifiOnly);
                break;
            case R.id.about_container:
                openActivity(AboutActivity.class);
                AnalyticsLogger.logEvent("click_about", new Bundle());
                break;
            case R.id.notice_container:
                openActivity(NoticeActivity.class);
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same "mode" key SettingPathActivity writes; 1 means the public Downloads directory,
        // anything else the app directory.
        int mode = PrefsUtils.getValue(this, "mode", 0);
        String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Fallback used only when StorageUtils.getDir returns null.
        String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AI downloader/video";
        File videoDir = StorageUtils.getDir(DirType.video);
        if(videoDir != null) {
            // Shows the parent of the video directory, e.g. a path ending in /video shows the
            // folder above it.
            appPath = videoDir.getParent();
        }
        if(mode == 1) {
            pathDescView.setText(defaultPath);
        } else {
            pathDescView.setText(appPath);
        }

        // The wifi-only flag defaults to true when never saved.
        wifiOnly = PrefsUtils.getValue(this, "wifi_status", true);
        wifiCheckBox.setChecked(wifiOnly);
    }
}
