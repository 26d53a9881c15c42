/*
 * Fills an unfinished-download row from its record and sends its container and delete clicks to
 * the adapter, tagging both views with the record so the handler knows which download was clicked.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.SizeFormatter;

/**
 * Row for an unfinished download: title, progress, size and the pause/resume state icon.
 */
public class DownloadingItemHolder extends DownloadSelection {

    /**
     * Read only in bind, so a change shows up the next time the row is bound.
     */
    boolean selectionMode = false;

    public DownloadingItemHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void onBind(ItemClickHandler handler, int position) {
        setOnClickListener(R.id.item_downloading_container, handler);
        setOnClickListener(R.id.item_downloading_delete, handler);
    }

    @Override
    public void bind(DownloadInfo item) {
        setText(R.id.item_title, item.getTitle());
        // Shows downloaded size over total size, each formatted by SizeFormatter.
        setText(R.id.item_size, SizeFormatter.formatSize(item.getDownloadedSizeInBytes()) + " / "
                + SizeFormatter.formatSize(item.getTotalSizeInBytes()));
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.item_progress);
        progress.setProgress(item.getProgress());
        int state = item.getDownloadState();
        // States 1 and 2 get the pause icon; any other state gets the continue icon.
        setImageResource(R.id.item_icon, state == 1 || state == 2
                ? R.drawable.ic_list_pause : R.drawable.icon_list_download_continue);
        setTag(R.id.item_downloading_container, item);
        setTag(R.id.item_downloading_delete, item);
        // The per-row delete button hides while rows are being selected.
        setVisibility(R.id.item_downloading_delete, selectionMode ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setSelectionMode(boolean v) {
        selectionMode = v;
    }
}
