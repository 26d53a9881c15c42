/*
 * Lists every download from DownloadManager.getAllDownloads in a RecyclerView, showing an empty
 * view when there are none. The list loads in onCreateView and reloads on every
 * DownloadRecordsChangedEvent; it registers for that event after the first load and unregisters in
 * onDestroy. Edit mode, select-all and batch delete go through DownloadListAdapter and the static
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
import android.support.v7.widget.DividerItemDecoration;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.request.DownloadInfo;

import java.util.List;

import lib.core.analytics.AnalyticsLogger;
import lib.core.ui.widget.DialogUtils;
import app.lib.util.collection.CollectionUtils;
import lib.util.common.log.Logger;

public class VideoFragment extends BaseManagerFragment implements NotificationListener<DownloadRecordsChangedEvent> {

    private RelativeLayout emptyView;

    RecyclerView recyclerView;

    DownloadListAdapter adapter;

    private AlertDialog tipDialog;

    private AlertDialog confirmDialog;
    /**
     * Taken from the host activity in onAttach and passed to the adapter for row long-clicks.
     */
    private View.OnLongClickListener longClickListener;
    private View rootView;

    private void initViews() {

        emptyView = (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
    }

    private void initRecycler() {

        // Built without an item listener, so this screen, unlike MusicFragment, handles no row
        // taps itself.
        adapter = new DownloadListAdapter(getActivity(), longClickListener);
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
        AnalyticsLogger.logEvent("fragment_video", data);
    }

    private void loadItems() {
        List<DownloadInfo> downloads = DownloadManager.getInstance().getAllDownloads();

        // An empty result shows the empty view in place of the list.
        emptyView.setVisibility(CollectionUtils.isEmpty(downloads) ? View.VISIBLE : View.GONE);
        adapter.setItems(downloads);
        adapter.refresh();
        // Closes any popup opened for the old list, since its row may no longer match.
        MorePopup.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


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
        boolean show = ((DownloadActivity) getActivity()).getCurrentFragment() instanceof VideoFragment;

        if (show) {
            reportStats();
        }
        super.onPause();
    }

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

    @Override
    public void onDeleteDone() {
        Logger.logDebug("VideoFragment", "delete download size: %d", DownloadSelection.selectedItems.size());

        Bundle data = new Bundle();
        data.putInt("file_delete_size", DownloadSelection.selectedItems.size());
        // Unlike MusicFragment, the size reported here comes from DownloadManager at the moment of
        // deletion, not from a count saved at load time.
        data.putLong("downloaded_size", DownloadManager.getInstance().getTotalSize());
        AnalyticsLogger.logEvent("fragment_video", data);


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
