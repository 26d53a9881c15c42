/*
 * Handles the popup's delete entry. It reports action index 3 to the listener, logs an analytics
 * event and closes the popup. It then shows a confirm dialog whose positive button is handled by
 * ConfirmDeleteListener, which reads this object's list and download fields.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.request.DownloadInfo;

import java.util.List;

import lib.core.analytics.AnalyticsLogger;
import lib.core.ui.widget.DialogUtils;

final class DeleteClickListener implements View.OnClickListener {
    final MorePopup.MoreActionListener listener;
    final TextView deleteView;
    final Context context;
    /**
     * Raw list shared with the caller; ConfirmDeleteListener removes the download from it only
     * after the user confirms.
     */
    final List dataList;
    final DownloadInfo download;

    DeleteClickListener(MorePopup.MoreActionListener listener, TextView deleteView, Context context, List dataList, DownloadInfo download) {
        this.listener = listener;
        this.deleteView = deleteView;
        this.context = context;
        this.dataList = dataList;
        this.download = download;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMoreAction(deleteView, 3);
        }

        AnalyticsLogger.logEvent("file_more_delete", new Bundle());

        // The popup is closed first, so only the confirm dialog stays on screen.
        MorePopup.dismiss();
        DialogUtils.showConfirmDialog(context, R.string.tip_delete,
                0, R.string.btn_ok, R.string.btn_cancel, new ConfirmDeleteListener(this));
    }
}
