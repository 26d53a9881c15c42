/*
 * Shows the download list screen and keeps it in step with DownloadManager. onCreateView inflates
 * the layout, builds the adapter, fills it and then registers for record changes; onDestroyView
 * unregisters. The hosting activity must implement View.OnLongClickListener, which onAttach
 * checks, and onPause casts it to DownloadActivity. Edit mode and deletion are driven from outside
 * through setEditMode, isEditMode and onDeleteDone. Counts for analytics are logged whenever the
 * fragment is paused while current or is switched out.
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

import lib.core.analytics.AnalyticsLogger;
import lib.core.ui.widget.DialogUtils;
import app.lib.util.collection.CollectionUtils;
import lib.util.common.log.Logger;
import com.all.videodownloader.videodownload.R;
import android.support.v7.widget.DividerItemDecoration;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.request.DownloadInfo;

import java.util.List;

/**
 * Shows downloading and downloaded items. It rebuilds both lists from DownloadManager on every
 * DownloadRecordsChangedEvent.
 */
public class DownloadFragment extends BaseManagerFragment
        implements NotificationListener<DownloadRecordsChangedEvent> {

    DownloadAdapter adapter;
    RecyclerView recyclerView;
    private View rootView;
    private RelativeLayout emptyView;
    private View.OnLongClickListener longClickListener;
    /**
     * Shown in onResume after a share. onDestroy dismisses it together with confirmDialog and
     * clears both fields.
     */
    AlertDialog tipDialog;
    AlertDialog confirmDialog;

    private void initViews() {

        emptyView =
                (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        // Stays hidden until refreshList finds both lists empty.
        emptyView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
    }

    private void initRecycler() {
        // Uses the listener stored in onAttach, which runs before onCreateView.
        adapter = new DownloadAdapter(getActivity(), longClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    private void reportShown() {
        Bundle map = new Bundle();
        // Without an adapter only the visible duration is logged.
        if (adapter != null) {
            map.putInt("downloading_size", adapter.getGroupCount(0));
            map.putInt("downloaded_size", adapter.getGroupCount(1));
        }
        map.putLong("duration", getVisibleDuration());
        AnalyticsLogger.logEvent("fragment_downloaded", map);
    }

    private void refreshList() {
        List<DownloadInfo> unfinishedItems =
                DownloadManager.getInstance().getUnfinishedDownloads();
        List<DownloadInfo> finishedItems =
                DownloadManager.getInstance().getFinishedDownloads();
        // The empty view shows only when both lists are empty; one non-empty list hides it.
        emptyView.setVisibility(
                CollectionUtils.isEmpty(unfinishedItems) &&
                        CollectionUtils.isEmpty(finishedItems) ? View.VISIBLE : View.GONE);
        adapter.setDownloadingItems(unfinishedItems);
        adapter.setDownloadedItems(finishedItems);
        // The adapter setters do not notify, so this call redraws the rows.
        adapter.notifyDataSetChanged();
        // Closes any open MorePopup, which was shown with the downloaded list that has just been
        // refilled.
        MorePopup.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if(tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    @Override
    public void onPause() {
        // Logs only when this fragment is the activity's current one, so a paused background tab
        // does not report.
        if (((DownloadActivity) getActivity())
                .getCurrentFragment() instanceof DownloadFragment) {
            reportShown();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.shareClicked) {
            // The flag is cleared first so a later resume does not show the dialog again; the
            // confirm dialog opens from the tip dialog's progress callback.
            adapter.shareClicked = false;
            tipDialog = DialogUtils.showTipDialog(getActivity(), new DialogUtils.ProgressListener() {
                @Override
                public void onProgress(float progressPercent) {
                    confirmDialog = DialogUtils.showDialog(getActivity());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =
                inflater.inflate(R.layout.fragment_download, container, false);
        initViews();
        initRecycler();
        // The lists are filled once here; later changes arrive through onEvent after the
        // registration below.
        refreshList();

        // register event receiver.
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, this);
        return rootView;
    }

    @Override
    public void onSwitchOut() {
        super.onSwitchOut();
        reportShown();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a NullPointerException
        // carrying a clear message.
        try {
            this.longClickListener = (View.OnLongClickListener) context;
        } catch (Exception e) {
            throw new NullPointerException(
                    "Activity must implements View.OnLongClickListener");
        }
    }

    @Override
    public void onEvent(DownloadRecordsChangedEvent data) {
        refreshList();
    }

    @Override
    public void onSwitchIn() {
        super.onSwitchIn();
    }

    @Override
    public boolean isEditMode() {
        // Reports false while no adapter exists yet.
        return adapter != null ? adapter.getSelectionMode() : false;
    }

    @Override
    public void onDeleteDone() {
        Logger.debug("DownloadFragment", "delete download size: %d", DownloadSelection.selectedItems.size());
        AnalyticsLogger.logEvent("click_download_delete", new Bundle());
        // Deletes each key in the static selection map through DownloadManager, then rebinds the
        // rows.
        for (String key : DownloadSelection.selectedItems.keySet()) {
            DownloadManager.getInstance().deleteDownload(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setSelectionMode(editMode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
