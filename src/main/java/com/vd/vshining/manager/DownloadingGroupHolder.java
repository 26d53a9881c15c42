/*
 * Draws the first downloading row, which also heads the downloading section. An inner
 * DownloadingItemHolder bound to the same view shows the item itself. This holder adds the section
 * title with the total number of unfinished downloads, and marks the container as selected while
 * selection mode is on.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.request.DownloadInfo;

public class DownloadingGroupHolder extends DownloadSelection {

    DownloadingItemHolder itemHolder;
    boolean selectionMode = false;

    public DownloadingGroupHolder(Context context, View view) {
        super(context, view);

        itemHolder = new DownloadingItemHolder(context, view);
    }

    @Override
    public void setText(int viewId, CharSequence s) {
        // Only the group title is set directly; every other view id goes to the inner item holder
        // on the same view.
        if (viewId == R.id.item_group) {
            ((TextView) itemView.findViewById(viewId)).setText(s);
        } else {
            itemHolder.setText(viewId, s);
        }
    }

    @Override
    protected void onBind(ItemClickHandler handler, int position) {
        itemHolder.onBind(handler, position);

        DownloadAdapter adapter = (DownloadAdapter) handler;
        // Counts every unfinished download, including those hidden behind the show-more row.
        int downloading = adapter.getGroupCount(0);
        setText(R.id.item_group, getContext().getResources().
                getString(R.string.text_downloading, downloading));
    }

    @Override
    public void bind(DownloadInfo item) {
        itemHolder.setSelectionMode(selectionMode);
        itemHolder.bind(item);
        // The selected state of the container follows the selection flag, after the inner holder
        // has bound the item.
        setViewSelected(R.id.item_container, selectionMode);
    }

    @Override
    protected void setSelectionMode(boolean v) {
        selectionMode = v;
    }
}
