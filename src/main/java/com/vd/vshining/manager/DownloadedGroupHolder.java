/*
 * Draws the first downloaded row, which is also the header of the downloaded section. It shares
 * its view with an inner DownloadedItemHolder, which receives the item's text, binding and click
 * wiring. On top of that it shows the section title with the total downloaded count. The
 * select-all control is visible only in selection mode.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.request.DownloadInfo;

public class DownloadedGroupHolder extends DownloadSelection {

    DownloadedItemHolder itemHolder;
    boolean selectionMode = false;

    public DownloadedGroupHolder(Context context, View view) {
        super(context, view);

        itemHolder = new DownloadedItemHolder(context, view);
    }

    @Override
    public void setText(int viewId, CharSequence s) {
        // Only the group title is set here; every other view id goes to the inner item holder,
        // which binds the same view.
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
        // Uses the total number of downloaded items, not just the visible rows.
        int downloaded = adapter.getGroupCount(1);
        setText(R.id.item_group, getContext().getResources().
                getString(R.string.text_downloaded, downloaded));
        setOnClickListener(R.id.item_delete_all, handler);
    }

    @Override
    public void bind(DownloadInfo item) {
        // The flag goes to the inner holder before it binds, so the item's checkbox matches the
        // mode.
        itemHolder.setSelectionMode(selectionMode);
        itemHolder.bind(item);
        setVisibility(R.id.item_delete_all, selectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setSelectionMode(boolean v) {
        selectionMode = v;
    }
}
