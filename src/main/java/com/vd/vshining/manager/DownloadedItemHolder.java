/*
 * Binds one finished download into its row. Media downloads show duration, source, a type icon and
 * a thumbnail; plain URL downloads clear those fields and show the launcher icon. Both kinds tag
 * the three clickable views with their DownloadInfo, which DownloadAdapter.onClick reads back with
 * getTag. In selection mode the more button gives way to a checkbox bound to the item's key.
 * onBind sends clicks and long clicks to the adapter.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import com.wcc.wink.Resource;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.request.SimpleURLResource;
import com.wcc.wink.util.SizeFormatter;

public class DownloadedItemHolder extends DownloadSelection {

    boolean selectionMode = false;

    public DownloadedItemHolder(Context context, View view) {

        super(context, view);
    }

    @Override
    protected void onBind(ItemClickHandler handler, int position) {
        // The base setup runs before this row's own listeners are added.
        super.onBind(handler, position);

        setOnClickListener(R.id.item_right_container, handler);
        setOnClickListener(R.id.item_delete_check, handler);
        setOnClickListener(R.id.item_downloaded_container, handler);

        // A long press on either container reaches DownloadAdapter.onLongClick, which turns on
        // selection mode.
        setOnLongClickListener(R.id.item_downloaded_container, handler);
        setOnLongClickListener(R.id.item_right_container, handler);
    }

    @Override
    public void bind(DownloadInfo item) {
        Resource resource = item.getResource();
        // Without a resource the row's views are left untouched.
        if (resource == null) return;

        if (resource instanceof MediaResource) {
            MediaResource mediaResource = (MediaResource) resource;
            setText(R.id.item_duration, mediaResource.getDuration());
            setText(R.id.item_source, mediaResource.getOwner().getSource().toString());
            setText(R.id.item_title, item.getTitle());
            setText(R.id.item_size, SizeFormatter.formatSize(item.getTotalSizeInBytes()));

            // These tags are how DownloadAdapter.onClick finds the item for a click on each view.
            setTag(R.id.item_delete_check, item);
            setTag(R.id.item_downloaded_container, item);
            setTag(R.id.item_right_container, item);

            // avType 1 (lock bit aside) shows the music icon, any other value the video icon.
            setImageResource(R.id.item_downloaded_type, (mediaResource.avType & 3) == 1 ? R.drawable.ic_list_music : R.drawable.ic_list_video);
            setVisibility(R.id.item_downloaded_type, View.VISIBLE);

            // Without a thumbnail URL a fixed placeholder image is used; otherwise the main and
            // spare URLs are both passed on.
            if (!TextUtils.isEmpty(mediaResource.getOwner().thumbnailUrl)){
                loadThumbnail(mediaResource.getOwner().thumbnailUrl, mediaResource.getOwner().thumbnailSpareUrl);
            }else{
                setImageResource(R.id.item_icon, R.drawable.ic_video_thumb);
            }

            // In selection mode the checkbox replaces the more button and is tied to this item's
            // key; otherwise the reverse.
            if (selectionMode) {
                setVisibility(R.id.item_downloaded_more, View.GONE);
                setVisibility(R.id.item_delete_check, View.VISIBLE);
                String key = item.getKey();
                bindSelectionKey(R.id.item_delete_check, key);
            } else {
                setVisibility(R.id.item_downloaded_more, View.VISIBLE);
                setVisibility(R.id.item_delete_check, View.GONE);
            }
        } else if (resource instanceof SimpleURLResource) {
            setText(R.id.item_duration, "");
            setText(R.id.item_source, "");
            setText(R.id.item_title, item.getTitle());
            setText(R.id.item_size, SizeFormatter.formatSize(item.getTotalSizeInBytes()));

            setTag(R.id.item_delete_check, item);
            setTag(R.id.item_downloaded_container, item);
            setTag(R.id.item_right_container, item);

            setVisibility(R.id.item_downloaded_type, View.GONE);
            setImageResource(R.id.item_icon, R.mipmap.ic_launcher);

            if (selectionMode) {
                setVisibility(R.id.item_downloaded_more, View.GONE);
                setVisibility(R.id.item_delete_check, View.VISIBLE);
                String key = item.getKey();
                bindSelectionKey(R.id.item_delete_check, key);
            } else {
                setVisibility(R.id.item_downloaded_more, View.VISIBLE);
                setVisibility(R.id.item_delete_check, View.GONE);
            }
        }
    }

    @Override
    protected void setSelectionMode(boolean v) {
        selectionMode = v;
    }
}
