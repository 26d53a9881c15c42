/*
 * Hosts an in-app browser for one url passed in the intent, with a title bar, a download-count
 * badge and buttons for home, search and the downloads list. DetailPresenter does the page loading
 * and history. The activity gives it the progress bar and a callback through which it shows or
 * hides the title bar, reports url changes, downloads and close requests. onCreate must bind
 * views, create the presenter and wire listeners before the url is loaded. The badge follows
 * DownloadManager's task count and refreshes on each DownloadRecordsChangedEvent.
 */
package com.vd.vshining.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.video.MediaResource;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import lib.app.ui.activity.BaseActivity;
import lib.core.ui.widget.DialogUtils;
import lib.util.common.log.Logger;
import lib.common.utils.prefs.PrefsUtils;

public class DetailActivity extends BaseActivity {
    /**
     * Matches the storage request made in requestPermissions to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1000;

    private TextView searchView;
    private AppBarLayout appBar;
    private FrameLayout homeButton;
    private FrameLayout downloadButton;
    private TextView downloadCountView;
    private ProgressBar progressBar;

    private AlertDialog ratingDialog;
    private AlertDialog downloadPromptDialog;
    private DetailPresenter presenter;
    /**
     * Keeps the badge in step with the download list. It is registered only in loadUrlFromIntent
     * and unregistered in onDestroy.
     */
    private NotificationListener<DownloadRecordsChangedEvent> downloadListener = new NotificationListener<DownloadRecordsChangedEvent>() {
        @Override
        public void onEvent(DownloadRecordsChangedEvent event) {
            updateDownloadCount();
        }
    };
    DetailPresenter.BrowserCallback presenterCallback = new DetailPresenter.BrowserCallback() {
        @Override
        public void onShowTitleBar() {
            appBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownload(MediaResource videoInfo) {
            // The stored counter goes 0 to 7 over the first seven downloads. From the eighth on it
            // stays at 7, and every download shows the tip dialog instead.
            int downloadCount = PrefsUtils.getInt(DetailActivity.this, "download_count", 0);
            if (downloadCount < 7) {
                PrefsUtils.putInt(DetailActivity.this, "download_count", downloadCount + 1);
            } else {
                // Both dialogs are kept in fields so onDestroy can dismiss them if they are still
                // open.
                downloadPromptDialog = DialogUtils.showTipDialog(DetailActivity.this, new DialogUtils.ProgressListener() {
                    @Override
                    public void onProgress(float rating) {
                        ratingDialog = DialogUtils.showDialog(DetailActivity.this);//调用测评弹窗
                    }
                });
            }
        }

        @Override
        public void onUrlChanged(String url) {
            searchView.setText(url);
        }

        @Override
        public void onClose() {
            presenter.stopLoading();
            if (presenter.goBack())
                return;
            presenter.onFinish();
            finish();
        }

        @Override
        public void onHideTitleBar() {
            appBar.setVisibility(View.GONE);
        }
    };

    // Opens the given url directly in the browser page
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    private void search(String keyword) {
        // The keyword is handed to the presenter as the url to load, with no changes.
        presenter.loadUrl(keyword);
    }


    private void bindListeners() {
        presenter.setCallback(presenterCallback);
        presenter.setProgressBar(progressBar);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with the current url as its keyword and auto search
                // turned off.
                final String currentUrl = searchView.getText().toString();
                SearchLauncher.startAutoSearch(DetailActivity.this, currentUrl, false);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailActivity.this, DownloadActivity.class));
            }
        });
    }

    /**
     * bind views before presenter creation
     */
    private void bindViews() {
        searchView = (TextView) findViewById(R.id.detail_search);
        appBar = (AppBarLayout) findViewById(R.id.detailTitleLayout);
        homeButton = (FrameLayout) findViewById(R.id.detail_home);
        downloadButton = (FrameLayout) findViewById(R.id.detail_download);
        downloadCountView = (TextView) findViewById(R.id.download_count);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    private void createPresenter() {
        // Built after bindViews and before bindListeners, which hands it the progress bar and
        // callback.
        presenter = new DetailPresenter(this, R.layout.video_browser);
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // With no url nothing is loaded, and the badge and download listener are never set up.
        if (TextUtils.isEmpty(url))
            return;

        updateDownloadCount();
        searchView.setText(url);
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, downloadListener);
        search(url);
    }

    private void updateDownloadCount() {
        int count = DownloadManager.getInstance().getTaskCount();
        downloadCountView.setText(String.valueOf(count));
        downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @TargetApi(23)
    private void requestPermissions() {
        // Skips the system prompt when storage write access is already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the first chance to consume back. Then back moves through page
        // history, and a true goBack absorbs the press. Only with no history does it finish and
        // close.
        if (presenter.onBackPressed()) {
            return;
        }
        if (presenter.goBack()) {
        }
        else {
            presenter.onFinish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        bindViews();
        requestPermissions();
        createPresenter();
        bindListeners();
        loadUrlFromIntent(); // must after binding views and listeners
    }

    @Override
    protected void onDestroy() {
        // Unregisters and releases the presenter and any open dialogs before the base class tears
        // the activity down.
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, downloadListener);
        presenter.destroy();
        if (downloadPromptDialog != null) {
            downloadPromptDialog.dismiss();
            downloadPromptDialog = null;
        }
        if (ratingDialog != null) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d", requestCode);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // A refused storage permission always closes the screen. The toast is shown only when
            // the system will no longer show a rationale for it.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean isNeverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                if (isNeverAsk) {
                    ToastUtils.show(getApplication(), getString(R.string.no_storage_permission), false);
                }
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
