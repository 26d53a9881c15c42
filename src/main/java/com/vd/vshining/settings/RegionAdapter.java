/*
 * Binds each region row to its name and a check box that is ticked only when the row's mcc equals
 * the region saved in RegionPrefs.
 */
package com.vd.vshining.settings;

import android.content.Context;

import lib.app.data.region.RegionPrefs;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.adapter.BaseRecyclerAdapter;
import com.vd.vshining.main.adapter.CommonViewHolder;

public class RegionAdapter extends BaseRecyclerAdapter<RegionItem> {

    public RegionAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void bindItem(CommonViewHolder holder, RegionItem item) {
        // Read on every bind, so a notifyDataSetChanged after saving shows the new choice.
        int region = RegionPrefs.loadRegion(context);
        holder.setChecked(R.id.item_check, item.getMcc() == region);
        holder.setText(R.id.item_name, item.getName());
    }
}
