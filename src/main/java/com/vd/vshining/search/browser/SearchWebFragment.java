/*
 * Hosts an in-app browser screen for the search feature: a DetailPresenter renders pages inside
 * browserLayout, and the fragment keeps a title bar with a URL field and a download-manager badge
 * in step with it. onAttach takes the ISearchListener from the host activity, and onCreateView
 * finds the views. onActivityCreated then builds the presenter and wires the callbacks, so
 * loadUrl, canGoBack and the callbacks all rely on that order. The badge is refreshed from
 * DownloadManager whenever NotificationCenter broadcasts a DownloadRecordsChangedEvent. Back
 * presses and the presenter's close callback walk the page history first, and hand control back to
 * the host only when none is left.
 */
package com.vd.vshining.search.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.core.ui.widget.DialogUtils;
import base.ui.web.util.ActivityHelper;
import lib.common.utils.prefs.PrefsUtils;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.search.DetailPresenter;
import com.vd.vshining.search.ISearchHandle;
import com.vd.vshining.search.ISearchListener;
import com.vd.vshining.search.SearchBaseFragment;
import com.vd.vshining.search.SearchLogger;
import com.vd.vshining.video.MediaResource;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

public class SearchWebFragment extends SearchBaseFragment {

    /**
     * Container that onActivityCreated passes to DetailPresenter, which inflates the video_browser
     * layout into it.
     */
    private RelativeLayout browserLayout;

    /**
     * Title bar that the presenter hides and shows through onHideTitleBar and onShowTitleBar.
     */
    private AppBarLayout titleLayout;

    private FrameLayout downloadButton;

    /**
     * Badge text showing the DownloadManager task count; it is hidden when the count is zero.
     */
    private TextView downloadCountView;

    /**
     * Shows the current URL and, when tapped, starts a new search with its text through
     * searchListener.
     */
    private EditText searchInput;

    private DetailPresenter browser;

    private ProgressBar progressBar;

    /**
     * Obtained from the host in onAttach and cleared in onDestroy.
     */
    private ISearchListener searchListener;

    /**
     * When the page the browser lands on after going back equals this URL, onClose wipes the
     * history and resets the browser.
     */
    private String pendingUrl = "";

    private AlertDialog confirmDialog;

    private AlertDialog downloadDialog;

    /**
     * Refreshes the badge on every DownloadRecordsChangedEvent. It is registered in bindListeners and
     * unregistered in onDestroy().
     */
    private NotificationListener<DownloadRecordsChangedEvent> downloadListener = new NotificationListener<DownloadRecordsChangedEvent>() {

        @Override
        public void onEvent(DownloadRecordsChangedEvent downloadChangedEvent) {
            updateDownloadCount();
        }
    };

    /**
     * Must run after the browser is created, because it installs the presenter callback, hands it
     * the progress bar and binds click handlers on views found in onCreateView.
     */
    private void bindListeners() {
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, downloadListener);

        browser.setCallback(new DetailPresenter.BrowserCallback() {
            @Override
            public void onHideTitleBar() {
                titleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onDownload(MediaResource mediaResource) {
                // Counts downloads in preferences. While the stored count is below 7 it is raised
                // by one, so the first seven calls only count (6 becomes 7). From the eighth call
                // on, the tip dialog is shown on every call instead.
                int count = PrefsUtils.getInt(SearchWebFragment.this.getContext(), "download_count", 0);
                if (count < 7) {
                    PrefsUtils.putInt(SearchWebFragment.this.getContext(), "download_count", count + 1);
                } else {
                    // Both dialogs are kept in fields so that onDestroy() can dismiss them.
                    downloadDialog = DialogUtils.showTipDialog(getActivity(), new DialogUtils.ProgressListener() {
                        @Override
                        public void onProgress(float rate) {
                            // The confirm dialog is opened from the tip dialog's progress callback
                            // rather than directly.
                            confirmDialog = DialogUtils.showDialog(getActivity());
                        }
                    });
                }
            }

            @Override
            public void onUrlChanged(String url) {
                searchInput.setText(url);
            }

            @Override
            public void onClose() {
                // Goes back first, then checks the URL the browser landed on.
                boolean steppedBack = browser.goBack();
                if (pendingUrl != null && pendingUrl.equals(browser.getUrl())) {
                    browser.clearHistory();
                    browser.reset();
                }
                // After a step back into the history, back stays inside the browser.
                if (steppedBack) {
                    return;
                }
                // No history is left, so the browser is emptied before the host is asked to go
                // back.
                browser.reset();
                browser.clearHistory();
                searchListener.onBackRequested(1);
            }

            @Override
            public void onShowTitleBar() {
                titleLayout.setVisibility(View.VISIBLE);
            }
        });
        browser.setProgressBar(progressBar);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context field inherited from SearchBaseFragment, which onDestroy sets
                // to null.
                startActivity(new Intent(context, DownloadActivity.class));
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchListener.search(searchInput.getText().toString());
            }
        });
    }


    /**
     * Reads the live task count: a count of 3 shows "3" on the badge, and 0 hides the badge.
     */
    private void updateDownloadCount() {
        int count = DownloadManager.getInstance().getTaskCount();
        downloadCountView.setText(String.valueOf(count));
        downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Dismisses and drops both dialogs, unregisters the download listener and destroys the
     * browser. Nothing in this class may touch searchListener or context afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, downloadListener);
        browser.destroy();
        searchListener = null;
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the presenter, so the page pauses and resumes with the
        // fragment.
        browser.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        browser.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_web, container, false);
        browserLayout = (RelativeLayout) root.findViewById(R.id.video_browser_layout);
        titleLayout = (AppBarLayout) root.findViewById(R.id.searchTitleLayout);
        searchInput = (EditText) root.findViewById(R.id.search_text);
        downloadButton = (FrameLayout) root.findViewById(R.id.search_download_manager);
        downloadCountView = (TextView) root.findViewById(R.id.download_count);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ISearchHandle and return a non-null listener; otherwise
        // attaching fails with an exception.
        ISearchHandle handle = (ISearchHandle) context;
        if (handle == null) {
            throw new NullPointerException("activity must implements ISearchHandle");
        }
        searchListener = handle.getSearchListener();
        if (searchListener == null) {
            throw new NullPointerException("ISearchListener can not be null");
        }
    }

    /**
     * For http or https URLs with no query, a trailing slash is added unless pending is true. A
     * host-only https URL gains a final slash, while one containing ? is kept as is; other schemes
     * pass through unchanged.
     */
    public void loadUrl(String url, boolean pending) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (!url.endsWith("/") && !pending && !url.contains("?")) {
                url = url + "/";
            }
        }
        // History is cleared before loading, so going back from the new page does not return to
        // earlier sites.
        browser.clearHistory();
        searchInput.setText(url);
        browser.loadUrl(url);
        SearchLogger.logVisitWeb(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the inherited context, so the host must be an Activity. The browser must exist
        // before bindListeners runs, and updateDownloadCount sets the badge before any event
        // arrives.
        browser = new DetailPresenter((Activity) context, R.layout.video_browser, browserLayout);
        updateDownloadCount();
        bindListeners();
        ActivityHelper.prepare(getActivity());
    }

    /**
     * Valid only after the browser has been created in onActivityCreated().
     */
    public boolean canGoBack() {
        return browser.canGoBack();
    }

    /**
     * Back leaves fullscreen first, then walks the page history; false lets the host go back.
     */
    public boolean handleBackPressed() {
        // A null browser, before onActivityCreated, reports false so the host handles back.
        return browser != null && (browser.onBackPressed() || browser.goBack());
    }
}
