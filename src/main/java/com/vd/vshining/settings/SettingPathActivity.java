/*
 * Lets the user pick where downloads go: the app's own video directory (mode 0) or the public
 * Downloads directory (mode 1). Row and radio-button clicks go through onClick to selectMode,
 * which stores mode and path in prefs, checks one button and clears the other. Mode 1 needs write
 * permission; without it selectMode only requests it, and onRequestPermissionsResult later calls
 * selectMode with 1 on grant or 0 on denial. initViews fills appPath before calling selectMode,
 * since mode 0 saves that field.
 */
package com.vd.vshining.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import lib.app.ui.activity.BaseActivity;
import lib.util.common.log.Logger;
import lib.common.utils.prefs.PrefsUtils;

import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.DirType;
import com.vd.base.utils.StorageUtils;

import java.io.File;

public class SettingPathActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton pathButton;
    private RadioButton defaultButton;
    private String downloadsPath;
    private String appPath;
    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to this
     * screen's request.
     */
    private final static int REQUEST_WRITE_EXTERNAL_STORAGE = 1000;

    // 0: app path
    // 1: system Downloads directory
    private void savePathSetting(int mode, String downloadPath) {
        PrefsUtils.putValue(this, "mode", mode);
        PrefsUtils.putValue(this, "download_path", downloadPath);
    }

    private void selectMode(int mode) {
        switch (mode) {
            case 1:
                // When permission is missing nothing is saved and the buttons stay as they were;
                // the choice is finished in onRequestPermissionsResult.
                if(checkWritePermission()) {
                    downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    savePathSetting(mode, downloadsPath);
                    pathButton.setChecked(false);
                    defaultButton.setChecked(true);
                }
                break;
            // Any mode other than 1 ends here and saves appPath, so an unexpected stored value
            // falls back to the app directory.
            default:
                savePathSetting(mode, appPath);
                pathButton.setChecked(true);
                defaultButton.setChecked(false);
                break;
        }
    }

    private void initViews() {
        LinearLayout appLayout = (LinearLayout) findViewById(R.id.app_path);
        LinearLayout defaultLayout = (LinearLayout) findViewById(R.id.default_path);
        pathButton = (RadioButton) findViewById(R.id.path_btn);
        defaultButton = (RadioButton) findViewById(R.id.default_btn);
        TextView pathTxt = (TextView) findViewById(R.id.txt_path_des);
        TextView defaultTxt = (TextView) findViewById(R.id.txt_default_des);
        TextView des = (TextView) findViewById(R.id.txt_app_path);

        des.setText(getString(R.string.settings_download_path_des, "AI downloader"));

        appLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);

        pathButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);

        File path = StorageUtils.getDir(DirType.video);
        // Only the folder's last name segment is shown, e.g. a directory ending in /video shows
        // video, while appPath keeps the full path.
        pathTxt.setText(path.getName());

        appPath = path.getAbsolutePath();

        downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        defaultTxt.setText(downloadsPath);

        // Re-applies the stored mode, default 0; with mode 1 this asks for permission again if it
        // is not granted.
        int mode = PrefsUtils.getValue(this, "mode", 0);
        selectMode(mode);


    }

    @TargetApi(23)
    private boolean checkWritePermission() {
        // Returns true at once when granted; otherwise starts the system request and returns
        // false, with the answer arriving later in onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        setTitle(R.string.settings_path);
        initToolbar();

        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_path;
    }

    @Override
    public void onClick(View view) {
        int mode = 0;
        switch (view.getId()) {
            case R.id.app_path:
            case R.id.path_btn:
                //app path
                mode = 0;
                break;
            case R.id.default_path:
            case R.id.default_btn:
                //default download dir
                String state = Environment.getExternalStorageState();
                // "mounted" is the value of Environment.MEDIA_MOUNTED; with any other state the
                // tap is ignored and the stored setting stays.
                boolean enable = "mounted".equals(state);
                if(!enable) {
                    return;
                }
                mode = 1;
                break;
            default:
                return;
        }
        selectMode(mode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d", requestCode);
        // Results for other request codes, and empty results from a cancelled dialog, are ignored.
        if(requestCode == REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("SettingPathActivity", "got WRITE_EXTERNAL_STORAGE permission");
                selectMode(1);
            } else {
                // A denial switches the setting to mode 0, the app directory.
                selectMode(0);
            }
        }
    }
}
