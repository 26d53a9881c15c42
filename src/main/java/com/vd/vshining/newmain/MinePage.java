/*
 * Builds the Mine tab: menu rows that open downloads, settings, feedback, sharing or a manual
 * update check, plus a download count badge and an update dot. Badge and dot are refreshed each
 * time the page is shown and also when NotificationCenter posts a download-records change or an
 * update result. Both listeners are registered when the view is built and unregistered in
 * onDestroyPage. Update results are shown as toasts, both from checkUpdate's return value and from
 * posted UpdateResultEvents. The header colours follow a stored privacy_mode flag.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.settings.feedback.FeedbackActivity;
import com.vd.base.utils.AppUtils;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.settings.SettingsActivity;
import com.vd.vshining.share.ShareHelper;
import com.vd.vshining.share.ShareParams;
import com.vd.vshining.share.ShareType;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

import core.common.feature.update.UpdateChecker;
import core.common.feature.update.UpdateResultEvent;
import lib.common.utils.prefs.PrefsUtils;
import lib.core.analytics.AnalyticsLogger;

public class MinePage extends StubPageBase implements View.OnClickListener {
    private TextView pointText;
    private ImageView updateDot;
    private TextView upgradeText;
    private TextView mPersonalTitle;
    private RelativeLayout mPersonalPanel;

    /**
     * Refreshes the badge whenever a DownloadRecordsChangedEvent is posted.
     */
    private NotificationListener<DownloadRecordsChangedEvent> downloadChangedListener = new NotificationListener<DownloadRecordsChangedEvent>(){
            @Override
            public void onEvent(DownloadRecordsChangedEvent event) {
                refreshDownloadCount();
            }
        };

    /**
     * Shows the result toast, then checks again whether a newer version code is stored.
     */
    private NotificationListener<UpdateResultEvent> updateResultListener =
        new NotificationListener<UpdateResultEvent>(){
            @Override
            public void onEvent(UpdateResultEvent result) {
                showUpdateResult(result.result);
                refreshUpdateDot();
            }
        };

    /**
     * Only codes 6, -6, -1, 9, 1 and 2 produce a toast, and any other code is silent. 6 gives the
     * duplicate message, -6 no network, -1 an HTTP error, and 9, 1 and 2 no update.
     */
    private void showUpdateResult(int result) {
        switch (result) {
        case 6: {
                ToastUtils.show(getHostActivity(), R.string.update_duplicated, false);
                break;
            }
        case -6:
            ToastUtils.show(getHostActivity(), R.string.network_not_available, false);
            break;
        case -1:
            ToastUtils.show(getHostActivity(), R.string.http_error, false);
            break;
        case 9:
        case 1:
        case 2:
            ToastUtils.show(getHostActivity(), R.string.no_update, false);
            break;
        }
    }

    private void checkUpdate() {
        // The returned code goes through the same toast mapping as codes that arrive by event.
        int result = UpdateChecker.getInstance().checkUpdate(1);
        showUpdateResult(result);
    }

    private void refreshDownloadCount() {
        int sum = DownloadManager.getInstance().getTaskCount();
        pointText.setText(String.valueOf(sum));

        // The badge hides at zero. For example, 3 tasks show "3", while 0 tasks hide the badge.
        int visDown = (sum == 0) ? View.GONE : View.VISIBLE ;
        pointText.setVisibility(visDown);
    }

    private void refreshUpdateDot() {
        int verCode = PrefsUtils.getInt(getHostActivity(), "new_version", 0);
        int now = AppUtils.getVersionCode(getHostActivity());
        int vis = View.GONE;
        // The dot shows only when the stored code is strictly greater, for example stored 42
        // against installed 41. Equal codes hide it.
        if (verCode > now) {
            vis = View.VISIBLE;
        }
        updateDot.setVisibility(vis);
    }

    public void onCreateView(Activity activity, ViewStub stubEntry) {
        super.onCreateView(activity, stubEntry);

        stubEntry.setLayoutResource(R.layout.mine_fragment_ly);
        View root = stubEntry.inflate();

        root.findViewById(R.id.setting_item_id).setOnClickListener(this);
        root.findViewById(R.id.file_item_id).setOnClickListener(this);
        root.findViewById(R.id.share_item_id).setOnClickListener(this);

        pointText = (TextView) root.findViewById(R.id.tv_point);
        updateDot = (ImageView) root.findViewById(R.id.tv_update_point);
        upgradeText = (TextView) root.findViewById(R.id.upgrade_item_id);
        upgradeText.setOnClickListener(this);

        root.findViewById(R.id.feedback_item_id).setOnClickListener(this);

        mPersonalTitle = (TextView) root.findViewById(R.id.personal_title);
        mPersonalPanel = (RelativeLayout)root.findViewById(R.id.personal_center_panel);

        // Runs after TabPage has set loaded, so the guard in applyPrivacyMode lets the colours
        // apply.
        boolean privacyMode = PrefsUtils.getBoolean(getHostActivity(), "privacy_mode", false);
        applyPrivacyMode(privacyMode);
        // Registered here, when the view is built on first show, and unregistered in
        // onDestroyPage, which release calls only for built pages.
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, downloadChangedListener);
        NotificationCenter.getInstance().register(UpdateResultEvent.class, updateResultListener);
    }

    public void applyPrivacyMode(boolean privacyMode) {
        // Before the view is built these fields are null, so the call is ignored. onCreateView
        // reads the preference again once it runs.
        if (!loaded) return;

        // Privacy mode gives a white title on a dark panel. Otherwise the title is black on white.
        if (privacyMode) {
            mPersonalTitle.setTextColor(Color.parseColor("#ffffff"));
            mPersonalPanel.setBackgroundColor(Color.parseColor("#4A4A83"));
        } else {
            mPersonalTitle.setTextColor(Color.parseColor("#000000"));
            mPersonalPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    public void onHide(int triggerCause) {
        super.onHide(triggerCause);
    }

    public void onShow(int triggerCause) {
        super.onShow(triggerCause);
        // Both are read again on every show, not only when events arrive.
        refreshDownloadCount();
        refreshUpdateDot();
    }

    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, downloadChangedListener);
        NotificationCenter.getInstance().unregister(UpdateResultEvent.class, updateResultListener);
    }

    @Override   
    public void onClick(View v) {
        // Each row logs its analytics event before acting.
        switch (v.getId()) {
        case R.id.file_item_id:
            AnalyticsLogger.logEvent("click_setting_download", new Bundle());
            Intent fileIntent = new Intent(getHostActivity(), DownloadActivity.class);
            getHostActivity().startActivity(fileIntent);
            break;
        case R.id.setting_item_id: {
            AnalyticsLogger.logEvent("click_settings", new Bundle());
            Intent intent = new Intent(getHostActivity(), SettingsActivity.class);
            getHostActivity().startActivity(intent);
            break;
        }
        case R.id.upgrade_item_id:
            AnalyticsLogger.logEvent("click_setting_update", new Bundle());
            checkUpdate();
            break;

        case R.id.feedback_item_id:
            AnalyticsLogger.logEvent("click_setting_feedback", new Bundle());
            getHostActivity().startActivity(new Intent(getHostActivity(), FeedbackActivity.class));
            break;

        case R.id.share_item_id:
            AnalyticsLogger.logEvent("click_settings_share", new Bundle());
            // Shares with type app, passing the clicked view along.
            ShareParams param = new ShareParams();
            param.type = ShareType.app;
            ShareHelper.share(getHostActivity(), v, param);
            break;
        }
    }

    public MinePage() {
    }
}
