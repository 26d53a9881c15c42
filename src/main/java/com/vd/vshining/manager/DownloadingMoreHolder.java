package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.request.DownloadInfo;

/**
 * The last visible downloading row of a collapsed list, with the button that shows the rest.
 */
public class DownloadingMoreHolder extends DownloadSelection {

    DownloadingItemHolder itemHolder;
    boolean selectionMode = false;

    public DownloadingMoreHolder(Context context, View view) {
        super(context, view);
        itemHolder = new DownloadingItemHolder(context, view);
    }

    @Override
    protected void onBind(ItemClickHandler handler, int position) {
        itemHolder.onBind(handler, position);
        setOnClickListener(R.id.item_more, handler);
    }

    @Override
    public void bind(DownloadInfo item) {
        itemHolder.setSelectionMode(selectionMode);
        itemHolder.bind(item);
    }

    @Override
    protected void setSelectionMode(boolean v) {
        selectionMode = v;
    }
}
