/*
 * An adapter for a flat list of finished downloads that also handles clicks on its rows. Callers
 * fill it with setItems and then call refresh, and each row binds through a DownloadSelection
 * holder. A tap on the body opens the file or goes to an outside listener. A tap on the right side
 * shows the more menu, or in edit mode toggles selection in the shared DownloadSelection. A long
 * press enters edit mode. Selection changes post DownloadChangedEvent, and while attached the
 * adapter redraws on DownloadRecordsChangedEvent.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.core.media.player.MediaPlayHelper;
import com.all.videodownloader.videodownload.R;
import com.vd.base.utils.AppUtils;
import com.vd.vshining.video.MediaResource;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;
import com.wcc.wink.Resource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.request.SimpleURLResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of finished downloads (Video and Music tabs, file search, private files).
 */
public class DownloadListAdapter extends ItemClickHandler implements MorePopup.MoreActionListener {

    public interface Listener {
        void onItemClick(View v);
    }

    private final Context context;
    private final View.OnLongClickListener longClickListener;
    private final Listener listener;
    private final List<DownloadInfo> items = new ArrayList<>();
    private boolean editMode;
    /**
     * A public flag set to true when the more menu's share action is chosen. This class never
     * clears it.
     */
    public boolean showTip;

    /**
     * Registered only while the adapter is attached to a RecyclerView, so redraws stop once it is
     * detached.
     */
    private NotificationListener<DownloadRecordsChangedEvent> changeListener = new NotificationListener<DownloadRecordsChangedEvent>() {
        @Override
        public void onEvent(DownloadRecordsChangedEvent event) {
            // A delete from the row menu has already shrunk the list.
            notifyDataSetChanged();
        }
    };

    public DownloadListAdapter(Context context, View.OnLongClickListener longClickListener) {
        this(context, longClickListener, null);
    }

    public DownloadListAdapter(Context context, View.OnLongClickListener longClickListener, Listener listener) {
        this.context = context;
        this.longClickListener = longClickListener;
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it, and null just empties it. Nothing redraws until refresh is called.
     */
    public void setItems(List<DownloadInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getDownloadedSize() {
        return items.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Acts as a toggle. With fewer selected keys than items, every item is selected; otherwise
        // the whole selection is cleared. For example, with 5 items and 2 selected, all 5 become
        // selected, and a second call clears them.
        if (items.size() > DownloadSelection.selectedItems.size()) {
            for (DownloadInfo d : items) {
                DownloadSelection.setSelected(d.getKey(), true);
            }
        } else {
            DownloadSelection.clearSelection();
        }
        NotificationCenter.getInstance().post(new DownloadChangedEvent());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DownloadSelection onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_downloaded, parent, false);
        return new DownloadedViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(DownloadSelection holder, int position) {
        // Edit mode is applied before bind so the holder shows the item in the right mode. onBind
        // then passes this adapter and the row's position to the holder.
        holder.setSelectionMode(editMode);
        holder.bind(items.get(position));
        holder.onBind(this, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, changeListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unregister(DownloadRecordsChangedEvent.class, changeListener);
    }

    @Override
    public void onClick(View v) {
        // Each row carries its DownloadInfo as the view tag, and a view without one is ignored.
        DownloadInfo download = (DownloadInfo) v.getTag();
        if (download == null) {
            return;
        }
        // A tap on the row body goes to the outside listener when one was given; otherwise it
        // opens the file.
        if (v.getId() == R.id.item_downloaded_container) {
            if (listener != null) {
                listener.onItemClick(v);
            } else {
                openFile(download);
            }
        } else if (v.getId() == R.id.item_right_container) {
            if (!editMode) {
                // Outside edit mode, the right side opens the more menu with the whole list and
                // this adapter as its action listener.
                MorePopup.show(context, v, items, this);
                return;
            }
            DownloadSelection.toggleSelection(download.getKey());
            // The click landed on the container, not on the checkbox, so the box is flipped by
            // hand to match the toggled selection.
            CheckBox cb = (CheckBox) v.findViewById(R.id.item_delete_check);
            cb.setChecked(!cb.isChecked());
            NotificationCenter.getInstance().post(new DownloadChangedEvent());
        } else if (v.getId() == R.id.item_delete_check) {
            // A direct tap on the checkbox has already flipped it, so only the selection is
            // toggled.
            DownloadSelection.toggleSelection(download.getKey());
            NotificationCenter.getInstance().post(new DownloadChangedEvent());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a long-click listener the event is not consumed, and a long press cannot start
        // edit mode. ComboViewActivity passes no such listener.
        if (longClickListener == null) {
            return false;
        }
        longClickListener.onLongClick(v);
        editMode = true;
        NotificationCenter.getInstance().post(new DownloadChangedEvent());
        notifyDataSetChanged();
        return true;
    }

    @Override
    public void onMoreAction(View v, int index) {
        // Only the share action is handled here. Other actions change nothing in this adapter.
        if (v.getId() == R.id.more_share) {
            showTip = true;
        }
    }

    /**
     * Low two avType bits equal to 1 mean audio, the same test OptionAdapter uses. Callers check
     * for MediaResource first, because the cast fails on any other type.
     */
    private static boolean isAudio(Resource resource) {
        return (((MediaResource) resource).avType & 3) == 1;
    }

    private void openFile(DownloadInfo download) {
        Resource resource = download.getResource();
        // Plain URL downloads open in whichever app handles the file type. Only MediaResource
        // downloads use the in-app players, and any other resource type is ignored.
        if (resource instanceof SimpleURLResource) {
            AppUtils.openFile(context, download.getLocalFilePath());
            return;
        }
        if (!(resource instanceof MediaResource)) {
            return;
        }
        // The playlist holds the listed files of the same kind, audio or video.
        boolean audio = isAudio(resource);
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadInfo d : items) {
            if (d.getResource() instanceof MediaResource && isAudio(d.getResource()) == audio) {
                paths.add(d.getLocalFilePath());
            }
        }
        // The position of the tapped file in the playlist, where a repeated path resolves to its
        // first match. A result of -1 makes MediaPlayHelper log and start nothing.
        int index = paths.indexOf(download.getLocalFilePath());
        try {
            if (audio) {
                MediaPlayHelper.playAudio(context, paths, index);
            } else {
                MediaPlayHelper.playVideo(context, paths, index);
            }
        } catch (IOException e) {
            // A missing starting file means the download is gone from storage, so the user is told
            // and its record is deleted.
            ToastUtils.show(context, R.string.toast_file_not_exists, true);
            DownloadManager.getInstance().deleteRecord(download);
        }
    }
}
