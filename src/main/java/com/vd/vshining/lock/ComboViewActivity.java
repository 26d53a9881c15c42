/*
 * Shows the downloads whose media resource has avType bit 4 set, as a list that refreshes itself.
 * onEvent filters every download from DownloadManager and hands the result to a
 * DownloadListAdapter. It runs once during setup and again on each DownloadRecordsChangedEvent
 * until onDestroy unregisters it.
 */
package com.vd.vshining.lock;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.vd.vshining.manager.DownloadListAdapter;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.video.MediaResource;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import lib.app.ui.activity.BaseActivity;

/**
 * The private files: the locked downloads. Each opens like any other; its menu unlocks it.
 */
public class ComboViewActivity extends BaseActivity implements NotificationListener<DownloadRecordsChangedEvent> {

    private DownloadListAdapter adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState, View root) {
        setTitle(R.string.title_private_files);
        initActionBar();
        emptyView = findViewById(R.id.item_no_content);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // There is no long-click listener, so a long press does not enter edit mode. There is no
        // item listener either, so a tap opens the file.
        adapter = new DownloadListAdapter(this, null);
        recyclerView.setAdapter(adapter);
        // The first fill calls onEvent directly with null, which works because the event argument
        // is never read.
        onEvent(null);
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, this);
    }

    @Override
    public void onEvent(DownloadRecordsChangedEvent event) {
        List<DownloadInfo> downloads = new ArrayList<>();
        for (DownloadInfo download : DownloadManager.getInstance().getAllDownloads()) {
            if (download.getResource() instanceof MediaResource
                    && (((MediaResource) download.getResource()).avType & 4) == 4) {
                downloads.add(download);
            }
        }
        // The empty view is shown exactly when the filtered list is empty.
        emptyView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setItems(downloads);
        adapter.refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the notification center from calling onEvent on a destroyed
        // screen.
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, this);
        super.onDestroy();
    }
}
