/*
 * Lists the downloads from DownloadManager.getDownloadsByType(1) in a RecyclerView, showing an
 * empty view when there are none. The list loads in onCreateView and reloads on every
 * DownloadRecordsChangedEvent; it registers for that event after the first load and unregisters in
 * onDestroy. A tap opens the tapped file, with the rest of the list, in a media player. Edit mode,
 * select-all and batch delete go through DownloadListAdapter and the static
 * DownloadSelection.selectedItems. Analytics events are logged on pause, on switch-out and on
 * delete.
 */
package com.vd.vshining.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import android.support.v7.widget.DividerItemDecoration;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.request.DownloadInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.core.analytics.AnalyticsLogger;
import lib.core.media.player.MediaOpener;
import lib.core.ui.widget.DialogUtils;
import app.lib.util.collection.CollectionUtils;
import lib.util.common.log.Logger;

public class MusicFragment extends BaseManagerFragment implements NotificationListener<DownloadRecordsChangedEvent>, DownloadListAdapter.Listener {

    @Override
    public void onItemClick(View v) {
        // Row views carry their DownloadInfo as a tag, set when the row was bound.
        DownloadInfo download = (DownloadInfo) v.getTag();
        openFile(download);
    }

    private void openFile(DownloadInfo download) {
        // Only media downloads open; a null tag or another resource type is ignored.
        if (download != null && download.fromResource(MediaResource.class)) {
            try {
                ArrayList<String> fileList = new ArrayList<>();
                // Every path in the list is passed, so the player starts at the tapped entry's
                // index in downloads. For example, tapping the third row passes index 2.
                for (DownloadInfo info : downloads) {
                    fileList.add(info.getLocalFilePath());
                }
                MediaOpener.openMediaList(getContext(), fileList, downloads.indexOf(download));
            } catch (IOException e) {
                Logger.logError(e);
                ToastUtils.show(getContext(), R.string.toast_file_not_exists, true);
                DownloadManager.getInstance().deleteDownload(download);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    private RelativeLayout emptyView;
    RecyclerView recyclerView;
    DownloadListAdapter adapter;
    private View.OnLongClickListener longClickListener;
    private AlertDialog confirmDialog;
    private View rootView;
    private List<DownloadInfo> downloads;


    private void initViews() {

        emptyView = (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);


    }

    private void initRecycler() {

        // Passing this as DownloadListAdapter.Listener is what routes item clicks to onItemClick.
        adapter = new DownloadListAdapter(getActivity(), longClickListener, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    private void reportStats() {
        Bundle data = new Bundle();
        if (adapter != null) {
            data.putInt("downloaded_size", adapter.getDownloadedSize());
        }
        data.putLong("duration", getVisibleDuration());
        AnalyticsLogger.logEvent("fragment_music", data);
    }

    private void loadItems() {
        downloads = DownloadManager.getInstance().getDownloadsByType(1);

        // Kept for the delete analytics in onDeleteDone; a null list counts as 0.
        downloadCount = downloads != null ? downloads.size() : 0;
        emptyView.setVisibility(CollectionUtils.isEmpty(downloads) ? View.VISIBLE : View.GONE);
        adapter.setItems(downloads);
        adapter.refresh();
        // Closes any popup opened for the old list, since its row may no longer match.
        MorePopup.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, this);
    }

    @Override
    public void onPause() {
        // Stats are reported only when this fragment is the one the activity shows; the cast
        // expects the host to be a DownloadActivity.
        boolean show = ((DownloadActivity) getActivity()).getCurrentFragment() instanceof MusicFragment;
        if (show) {
            reportStats();
        }
        super.onPause();
    }

    private AlertDialog tipDialog;

    @Override
    public void onResume() {
        super.onResume();
        // The adapter flag is cleared before the tip is shown, so it appears once per time the
        // flag is set; the confirm dialog is opened from the tip's progress callback.
        if (adapter != null && adapter.showTip) {
            adapter.showTip = false;
            tipDialog = DialogUtils.showTipDialog(getActivity(), new DialogUtils.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    confirmDialog = DialogUtils.showDialog(getActivity());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        initViews();
        initRecycler();
        loadItems();
        // Registered after the first load; the matching unregister is in onDestroy.
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, this);
        return rootView;
    }

    @Override
    public void onSwitchOut() {
        super.onSwitchOut();
        reportStats();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnLongClickListener; a failed cast becomes a
            // NullPointerException with that message, so attaching fails at once.
            longClickListener = (View.OnLongClickListener) context;
        } catch (Exception e) {
            Logger.logError(e);
            throw new NullPointerException("Activity must implements View.OnLongClickListener");
        }
    }

    @Override
    public void onEvent(DownloadRecordsChangedEvent event) {
        loadItems();
    }

    @Override
    public void onSwitchIn() {
        super.onSwitchIn();
    }

    @Override
    public boolean isEditMode() {
        return adapter == null ? false : adapter.isEditMode();
    }

    /**
     * Set by loadItems to the size of the last loaded list and reported as downloaded_size on
     * delete.
     */
    int downloadCount = 0;

    @Override
    public void onDeleteDone() {
        Logger.logDebug("MusicFragment", "delete download size: %d", DownloadSelection.selectedItems.size());

        Bundle data = new Bundle();
        data.putInt("file_delete_size", DownloadSelection.selectedItems.size());
        data.putLong("downloaded_size", downloadCount);
        AnalyticsLogger.logEvent("fragment_music", data);

        // Deletes every selected key; refresh then redraws the adapter with its current items.
        for (String key : DownloadSelection.selectedItems.keySet()) {
            DownloadManager.getInstance().deleteDownload(key);
        }
        adapter.refresh();
    }

    @Override
    protected void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
