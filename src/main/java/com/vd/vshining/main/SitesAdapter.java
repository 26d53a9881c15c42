/*
 * Binds saved sites to icon-and-title tiles in a recycler list. When remote config enables it, a
 * trailing slot is added, and a null item is drawn as the "more" tile. A long press on a real site
 * turns on selection mode and reports the site to the listener. Tiles bound while selection mode
 * is on show a delete button, and deleteSite removes entries through SitesManager.
 */
package com.vd.vshining.main;

import android.content.Context;
import android.view.View;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.adapter.BaseRecyclerAdapter;
import com.vd.vshining.main.adapter.CommonViewHolder;
import com.wcc.common.config.ConfigUtils;

public class SitesAdapter extends BaseRecyclerAdapter<SiteInfo> {
    private boolean selectionMode = false;
    private SitesAdapter.ItemLongClickListener<SiteInfo> itemLongClickListener;

    public SitesAdapter(Context context) {
        super(context, R.layout.recycle_item_video_sites);
    }

    // Item count; one extra slot for the "more" entry when enabled by config
    @Override
    public int getItemCount() {
        // Read from config on every count. A missing or non-boolean value parses as false, which
        // means no extra slot.
        boolean showViewMore = false;
        try {
            showViewMore = Boolean.parseBoolean(ConfigUtils.getString(context, "key_website_more"));
        } catch (Exception ignore) {
        }
        if (showViewMore) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    /**
     * Removes the site from the SitesManager store only; the items list shown by this adapter is
     * left as it is.
     */
    public void deleteSite(SiteInfo site) {
        if (site == null) {
            return;
        }
        SitesManager.getInstance(context).removeSite(site);
    }

    public void setOnItemLongClickListener(SitesAdapter.ItemLongClickListener<SiteInfo> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    protected void setClickListener(final CommonViewHolder holder) {
        super.setClickListener(holder);
        // The long-click handler is attached only when a listener is already set at the time this
        // runs.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The bounds check rejects NO_POSITION (-1) and the trailing "more" slot,
                    // whose position equals items.size(). Long-pressing either one is therefore
                    // not consumed.
                    if (position >= 0 && position < items.size()) {
                        setSelectionMode(true);
                        itemLongClickListener.onItemLongClick(v, position, items.get(position));
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void bindItem(CommonViewHolder holder, SiteInfo item) {
        if (item != null) {
            holder.setText(R.id.item_desc, item.getTitle());
            holder.setImageResource(R.id.item_icon, item.getIconRes());
            holder.setVisible(R.id.sites_item_ly, true);
            holder.setVisible(R.id.sites_item_more, false);
            // The delete button needs both a listener and selection mode. Without a listener,
            // selection mode can never be entered through a long press anyway.
            if (itemLongClickListener != null && isSelectionMode()) {
                holder.setVisible(R.id.delete_btn, true);
            } else {
                holder.setVisible(R.id.delete_btn, false);
            }
        } else {
            holder.setVisible(R.id.delete_btn, false);
            holder.setVisible(R.id.sites_item_ly, false);
            holder.setVisible(R.id.sites_item_more, true);
        }
    }

    /**
     * Changes only the flag and does not notify the adapter, so tiles on screen update on their
     * next bind.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode == selectionMode) {
            return;
        }
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(View view, int position, T item);
    }
}
