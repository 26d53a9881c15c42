package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;

import com.all.videodownloader.videodownload.R;

/**
 * The last visible downloading row of a collapsed list, with the button that shows the rest.
 */
public class DownloadingMoreHolder extends DownloadingItemHolder {

    public DownloadingMoreHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void onBind(ItemClickHandler handler, int position) {
        super.onBind(handler, position);
        setOnClickListener(R.id.item_more, handler);
    }
}
