/*
 * Feeds a RecyclerView with two sections: unfinished downloads first, then finished ones. While
 * more than five are unfinished and the list is not expanded, only five of them are shown.
 * getItemViewType turns each position into a type from 1 to 5, onCreateViewHolder picks a layout
 * and holder for that type, and getItem maps the same position back into downloadingItems or
 * downloadedItems. All three use the same visible count, so they must change together. Every
 * holder sends its clicks back to onClick, which acts by view id. While attached, the adapter
 * listens for DownloadEvent to redraw single downloading rows, and it posts DownloadChangedEvent
 * when the selection changes.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import lib.core.analytics.AnalyticsLogger;
import app.core.media.player.MediaPlayHelper;
import lib.core.ui.widget.DialogUtils;
import app.lib.util.collection.CollectionUtils;
import lib.util.common.log.Logger;
import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;
import com.vd.support.DownloadEvent;
import com.vd.vshining.download.DownloadCallback;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.MediaResource;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.DownloadController;
import com.wcc.wink.Resource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.request.SimpleURLResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadAdapter extends ItemClickHandler implements MorePopup.MoreActionListener {

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Both lists are final and are refilled in place by the setters, because itemsByGroup holds
     * these same instances. Assigning a new list would leave getGroupCount reading an old one.
     */
    private final List<DownloadInfo> downloadedItems;
    private final List<DownloadInfo> downloadingItems;

    private View.OnLongClickListener longClickListener;
    private boolean selectionMode;
    /**
     * Key 0 maps to the downloading list and key 1 to the downloaded list; holders read their
     * section counts through getGroupCount with these keys.
     */
    private SparseArray<List<DownloadInfo>> itemsByGroup;

    /**
     * Indexed directly by view type, so the order must match the types from getItemViewType: 1 is
     * the downloading group row, 2 a downloading item, 3 the last row with the show-more control,
     * 4 the downloaded group row and 5 a downloaded item.
     */
    private int[] layoutIds = new int[] {
            R.layout.item_no_content,
            R.layout.item_group_downloading,
            R.layout.item_video_downloading,
            R.layout.item_group_downloading_more,
            R.layout.item_group_downloaded,
            R.layout.item_video_downloaded,
    };

    /**
     * Registered in onAttachedToRecyclerView and removed in onDetachedFromRecyclerView, so rows
     * are redrawn only while the adapter is attached.
     */
    private NotificationListener<DownloadEvent> eventListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onEvent(DownloadEvent data) {
            if (data.type == 2) {
                refreshItem(data.downloadInfo);
            } else if (data.type == 1) {
                // Unlike refreshItem, this path ignores items whose state is 5.
                refreshVisibleItem(data.downloadInfo);
            }
        }
    };

    /**
     * Set when the share action of MorePopup is chosen; DownloadFragment.onResume reads it, clears
     * it and shows its tip dialog.
     */
    public boolean shareClicked;

    /**
     * Set to true by a click on the show-more row; nothing in this class sets it back to false.
     */
    private boolean showAllItems = false;

    public DownloadAdapter(Context context, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.longClickListener = longClickListener;
        this.inflater = LayoutInflater.from(context);

        downloadedItems = new ArrayList<>();
        downloadingItems = new ArrayList<>();

        itemsByGroup = new SparseArray<>();
        itemsByGroup.put(0, downloadingItems);
        itemsByGroup.put(1, downloadedItems);
    }

    /**
     * Builds the audio playlist handed to MediaPlayHelper, in the same order as the given list.
     */
    private ArrayList<String> getAudioPaths(List<DownloadInfo> list) {
        ArrayList<String> paths = new ArrayList<String>();
        for (DownloadInfo downloadInfo : list) {
            // Only avType 1 or 5 is audio. getVideoPaths tests bit 2, so a value of 3 passes the
            // video test but not this one.
            if ((((MediaResource) downloadInfo.getResource()).avType & 3) == 1) {
                paths.add(downloadInfo.getLocalFilePath());
            }
        }
        return paths;
    }

    /**
     * The state values follow the labels below; the icon is found in the clicked container, whose
     * id is item_icon.
     */
    private void toggleDownload(View container, final DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        ImageView downloadBtn = (ImageView) container.findViewById(R.id.item_icon);
        switch (downloadInfo.getDownloadState()) {
        // not running: resume
        case 0:
        case 3:
        case 4:
            AnalyticsLogger.logEvent("downloading_continue", null);
            // The icon changes to pause only when DownloadHelper reports that the download
            // started; downloadListener receives its progress.
            if (DownloadHelper.downloadResource(context, downloadInfo, downloadListener)) {
                downloadBtn.setImageResource(R.drawable.ic_list_pause);
            }

            break;
        // running: pause
        case 1:
        case 2:
            AnalyticsLogger.logEvent("downloading_pause", null);
            DownloadController.getInstance().pauseDownload(downloadInfo.getKey());
            downloadBtn.setImageResource(R.drawable.icon_list_download_continue);

            break;
        // finished: open
        case 5:
            openDownloadedFile(downloadInfo);

            break;
        default:
            break;
        }
    }

    /**
     * Takes the item out of the local list before cancelling, so notifyDataSetChanged drops the
     * row at once.
     */
    private void removeDownload(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        downloadingItems.remove(downloadInfo);
        DownloadManager.getInstance().cancelDownload(downloadInfo.getKey());
        notifyDataSetChanged();
    }

    private ArrayList<String> getVideoPaths(List<DownloadInfo> list) {
        ArrayList<String> paths = new ArrayList<String>();
        for (DownloadInfo downloadInfo : list) {
            // Any avType with bit 2 set counts as video, for example 2 or 3.
            if ((((MediaResource) downloadInfo.getResource()).avType & 2) == 2) {
                paths.add(downloadInfo.getLocalFilePath());
            }
        }
        return paths;
    }

    /**
     * Downloading rows come first in the adapter, so an item's index in downloadingItems is also
     * its adapter position. The row is only notified when it lies inside the visible part, and the
     * item goes along as the change payload.
     */
    private void refreshVisibleItem(DownloadInfo item) {
        int index = downloadingItems.indexOf(item);
        if (item.getDownloadState() == 5) {
            return;
        }
        if (index == -1) {
            return;
        }
        if (index < getVisibleDownloadingCount()) {
            notifyItemChanged(index, item);
        }
    }

    private void openDownloadedFile(DownloadInfo item) {
        if (item == null) {
            return;
        }
        // A record without a resource cannot be opened and is ignored.
        Resource resource = item.getResource();
        if (resource == null) {
            return;
        }
        // Plain URL downloads go to AppUtils.openFile with the local path rather than to the
        // player.
        if (resource instanceof SimpleURLResource) {
            AppUtils.openFile(context, item.getLocalFilePath());
            return;
        }

        try{
            if (resource instanceof MediaResource) {
                ArrayList<String> paths = new ArrayList<String>();
                // Audio opens a playlist of all downloaded audio and video a playlist of all
                // downloaded video. The start index is where this item's path appears in that
                // playlist, and it is -1 when the path is missing.
                if ((((MediaResource) resource).avType & 3) == 1) {
                    paths = getAudioPaths(downloadedItems);
                    MediaPlayHelper.playAudio(context, paths, paths.indexOf(item.getLocalFilePath()));
                } else {
                    paths = getVideoPaths(downloadedItems);
                    MediaPlayHelper.playVideo(context, paths, paths.indexOf(item.getLocalFilePath()));
                }
            }
        }catch (IOException e){
            Logger.error(e);
            ToastUtils.show(context, R.string.toast_file_not_exists, true);
            DownloadManager.getInstance().deleteRecord(item);
        }catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Refreshes an item whatever its state, as long as it is in downloadingItems and its row is
     * visible.
     */
    private void refreshItem(DownloadInfo item) {
        int index = downloadingItems.indexOf(item);
        if (index == -1) {
            return;
        }
        if (index < getVisibleDownloadingCount()) {
            notifyItemChanged(index, item);
        }
    }

    /**
     * Caps the downloading section at five rows unless expanded: 7 items give 5, or 7 once
     * showAllItems is set; 3 items give 3.
     */
    private int getVisibleDownloadingCount() {
        int totalCount = downloadingItems.size();
        if (totalCount > 5) {
            if (this.showAllItems) {
                return totalCount;
            }
            return 5;
        }
        return totalCount;
    }

    private void postRefreshEvent() {
        NotificationCenter.getInstance().post(new DownloadChangedEvent());
    }

    // Selects every downloaded item, or clears the selection when all are already selected.
    private void toggleSelectAll() {
        int totalCount = downloadedItems.size();
        // Only the sizes are compared: with 4 downloaded items and 3 keys selected it selects all
        // four, and with 4 keys selected it clears them.
        if (totalCount > DownloadSelection.selectedItems.size()) {
            for (DownloadInfo d : downloadedItems) {
                DownloadSelection.select(d.getKey(), true);
            }
        } else {
            DownloadSelection.clearSelection();
        }
    }

    /**
     * True only while more than five items are downloading and the list has not been expanded; in
     * that case the fifth row shows the show-more control.
     */
    private boolean hasMoreHidden() {
        if (downloadingItems.size() > 5) {
            return !showAllItems;
        }
        return false;
    }

    /**
     * There is no separate header row; each group row also shows its section's first item.
     * Example: 7 downloading and 3 downloaded, not expanded, gives 5 + 3 = 8.
     */
    @Override
    public int getItemCount() {
        if (hasMoreHidden()) {
            return 5 + downloadedItems.size();
        }
        return downloadingItems.size() + downloadedItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        NotificationCenter.getInstance().register(DownloadEvent.class, eventListener);
    }

    @Override
    public void onMoreAction(View v, int action) {
        if (v.getId() == R.id.more_share){
            shareClicked = true;
        }
    }

    /**
     * The selection flag is set before bind because the holders read it while binding; onBind then
     * wires their click listeners to this adapter.
     */
    @Override
    public void onBindViewHolder(DownloadSelection holder, int position) {
        final DownloadInfo item = getItem(position);

        holder.setSelectionMode(selectionMode);
        holder.bind(item);
        holder.onBind(this, position);
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards, as
     * DownloadFragment.refreshList does. A null or empty collection leaves the list empty.
     */
    public void setDownloadedItems(Collection<DownloadInfo> items) {
        downloadedItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadedItems.addAll(items);
        }
    }

    /**
     * Rebinds every row so each one shows or hides its checkbox.
     */
    public void setSelectionMode(boolean value) {
        selectionMode = value;
        notifyDataSetChanged();
    }

    /**
     * Example with 7 downloading, 3 downloaded and not expanded (visible count 5): position 0
     * gives 1, positions 1 to 3 give 2, position 4 gives 3, position 5 gives 4 and positions 6 and
     * 7 give 5. With no downloads, position 0 equals the visible count of 0 and gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        int visibleDownloadingCount = getVisibleDownloadingCount();
        if (position < visibleDownloadingCount - 1) {
            return position == 0 ? 1 : 2;
        } else if (position == visibleDownloadingCount - 1) { // last visible downloading item.
            // The last visible downloading row carries the show-more control only while rows are
            // hidden. Otherwise it is a plain item, or the group row when it is also the first
            // row.
            return hasMoreHidden() ? 3 :
                            position == 0 ? 1 : 2;
        } else if (position == visibleDownloadingCount) { // header of downloaded view.
            return 4;
        } else { // downloaded item.
            return 5;
        }
    }

    @Override
    public DownloadSelection onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutIdForType(viewType);
        View itemContainer = inflater.inflate(layoutId, parent, false);
        if (itemContainer == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }
        if (viewType == 1) {
            return new DownloadingGroupHolder(context, itemContainer);
        } else if (viewType == 2) {
            return new DownloadingItemHolder(context, itemContainer);
        } else if (viewType == 3) {
            return new DownloadingMoreHolder(context, itemContainer);
        } else if (viewType == 4) {
            return new DownloadedGroupHolder(context, itemContainer);
        } else if (viewType == 5) {
            return new DownloadedItemHolder(context, itemContainer);
        } else {
            return null;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unregister(DownloadEvent.class, eventListener);
    }

    public void setDownloadingItems(Collection<DownloadInfo> items) {
        downloadingItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadingItems.addAll(items);
        }
    }

    /**
     * Returns the full size of a section, not the number of its rows that are visible.
     */
    public int getGroupCount(int groupIndex) {
        return CollectionUtils.size(itemsByGroup.get(groupIndex));
    }

    public boolean getSelectionMode() { return selectionMode; }

    /**
     * Uses the same visible count as getItemViewType: with 5 visible, position 6 gives
     * downloadedItems.get(1), and position 5, the downloaded group row, gives
     * downloadedItems.get(0).
     */
    public DownloadInfo getItem(int position) {
        int visibleDownloadingCount = getVisibleDownloadingCount();
        if (position < visibleDownloadingCount) {
            return downloadingItems.get(position);
        } else {
            return downloadedItems.get(position - visibleDownloadingCount);
        }
    }

    /**
     * Any type outside the array gets 0.
     */
    protected int getLayoutIdForType(int type) {
        if (type < layoutIds.length) {
            return layoutIds[type];
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The holders tag each clickable view with its DownloadInfo, so the tag may be null for
        // views that carry none.
        final DownloadInfo downloadInfo = (DownloadInfo) v.getTag();
        if (v.getId() == R.id.item_downloaded_container) {
            AnalyticsLogger.logEvent("file_play", new Bundle());
            openDownloadedFile(downloadInfo);
        } else if (v.getId() == R.id.item_right_container) {
            // Outside selection mode the right side opens the more popup and stops there. In
            // selection mode it toggles the item's key, flips the checkbox inside the clicked view
            // and announces the change.
            if (!selectionMode) {
                AnalyticsLogger.logEvent("file_more", new Bundle());
                MorePopup.show(this.context, v, downloadedItems, this);
                return;
            } else if (downloadInfo != null) {
                DownloadSelection.toggleSelection(downloadInfo.getKey());
            }
            CheckBox cb = (CheckBox) v.findViewById(R.id.item_delete_check);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
            postRefreshEvent();
        } else if (v.getId() == R.id.item_downloading_container && !selectionMode) {
            toggleDownload(v, downloadInfo);
            return;
        } else if (v.getId() == R.id.item_downloading_delete && !selectionMode) {
            AnalyticsLogger.logEvent("downloading_delete", new Bundle());
            DialogUtils.showConfirmDialog(this.context, R.string.tip_delete, 0, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch ( which ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button removes the download; cancelling leaves it as
                        // it is.
                        removeDownload(downloadInfo);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    }
                }
            });
            return;
        } else if (v.getId() == R.id.item_delete_check && downloadInfo != null) {
            DownloadSelection.toggleSelection(downloadInfo.getKey());
            postRefreshEvent();
        } else if (v.getId() == R.id.item_delete_all) {
            AnalyticsLogger.logEvent("downloading_delete", new Bundle());
            // Select-all changes every downloaded row, so the whole list is rebound rather than
            // single items.
            toggleSelectAll();
            postRefreshEvent();
            notifyDataSetChanged();
        } else if (v.getId() == R.id.item_more) {
            // Expands the downloading section; row count and view types change together on the
            // next rebind.
            this.showAllItems = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true so the press is consumed. It tells the activity's listener, enters selection
     * mode if it is not on, and rebinds every row.
     */
    @Override
    public boolean onLongClick(View v) {
        AnalyticsLogger.logEvent("file_edit", new Bundle());
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
        }
        if (!selectionMode) {
            selectionMode = true;
        }
        postRefreshEvent();
        notifyDataSetChanged();
        return true;
    }

    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onResult(DownloadInfo item, int progress) {
            // Posts a DownloadEvent only on the callback with progress 0; other progress values
            // post nothing here.
            if (progress == 0) {
                NotificationCenter.getInstance().post(DownloadEvent.create(item, null));
            }
        }
    };
}
