/*
 * Binds one finished download to a list row: title, size, duration, source, a video or music icon,
 * and the thumbnail. It also switches the row between a "more" button and a selection checkbox.
 * onBind wires the shared click handler to the row's clickable views. bind tags each of them with
 * the DownloadInfo, so a handler can read the download back from the clicked view. Edit mode is
 * stored by setSelectionMode and applied on the next bind.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.SizeUtils;

public class DownloadedViewHolder extends DownloadSelection {

    /**
     * This is read only in bind(DownloadInfo). setSelectionMode does not rebind, so a change shows on a
     * row only when that row is bound again.
     */
    boolean editMode = false;

    public DownloadedViewHolder(Context context, View view) {
        super(context, view);

    }

    @Override
    protected void onBind(ItemClickHandler clickHandler, int position) {
        super.onBind(clickHandler, position);
        // Both row containers get click and long-click handlers; the checkbox gets only a click
        // handler.
        setOnClickListener(R.id.item_right_container, clickHandler);
        setOnClickListener(R.id.item_downloaded_container, clickHandler);
        setOnClickListener(R.id.item_delete_check, clickHandler);
        setOnLongClickListener(R.id.item_downloaded_container, clickHandler);
        setOnLongClickListener(R.id.item_right_container, clickHandler);
    }

    @Override
    public void bind(DownloadInfo download) {
        MediaResource media = download.getResource() instanceof MediaResource ? (MediaResource) download.getResource() : null;
        // With no media resource the method returns before setting anything, so the row keeps
        // whatever it showed when it was last bound.
        if (media == null) return;
        setText(R.id.item_duration, media.getDuration());
        setText(R.id.item_source, media.getOwner().getSource().toString());
        setText(R.id.item_title, download.getTitle());
        setText(R.id.item_size, SizeUtils.formatSize(download.getTotalSizeInBytes()));

        // These tags are what MorePopup.show and the fragments' onItemClick read back with getTag
        // to find the download behind a clicked view.
        setTag(R.id.item_downloaded_container, download);
        setTag(R.id.item_right_container, download);
        setTag(R.id.item_delete_check, download);
        // Bit value 2 of avType picks the video icon, otherwise the music icon. For example,
        // avType 6 has that bit set and shows video, while avType 5 shows music.
        setImageResource(R.id.item_downloaded_type, (media.avType & 2) == 2
                ? R.drawable.ic_list_video : R.drawable.ic_list_music);

        if (!TextUtils.isEmpty(media.getOwner().thumbnailUrl)) {
            loadThumbnail(media.getOwner().thumbnailUrl, media.getOwner().thumbnailSpareUrl);
        } else {
            setImageResource(R.id.item_icon, R.drawable.ic_video_thumb);
        }
        if (editMode) {
            setVisibility(R.id.item_downloaded_more, View.GONE);
            setVisibility(R.id.item_delete_check, View.VISIBLE);
            // The checkbox is tied to the download's key; the fragments' onDeleteDone deletes by
            // the keys found in DownloadSelection.selectedItems.
            bindSelectionKey(R.id.item_delete_check, download.getKey());
        } else {
            setVisibility(R.id.item_downloaded_more, View.VISIBLE);
            setVisibility(R.id.item_delete_check, View.GONE);
        }
    }


    @Override
    protected void setSelectionMode(boolean isEdit) {
        editMode = isEdit;
    }
}
