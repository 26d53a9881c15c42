/*
 * Feeds a RecyclerView of history keywords in one of two modes chosen by setData. Mode 0 lists
 * every entry plus a trailing footer row whose click asks to clear history. Mode 1 lists at most
 * five entries, with no footer and a smaller icon. Row clicks go to the single
 * OnHistoryClickListener and are logged with their position, as recent or history clicks depending
 * on the mode.
 */
package com.vd.vshining.search.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.search.SearchLogger;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private ArrayList<String> items;
    private OnHistoryClickListener clickListener;
    /**
     * 0 for the full list with footer, 1 for the short list; it is read at bind time and again at
     * click time.
     */
    private int mode;

    public HistoryAdapter() {
        mode = 0;
        items = new ArrayList<>();
    }

    /**
     * For example, mode 0 with 3 entries gives 4 rows, the last being the footer, and mode 1 with
     * 8 entries gives 5. In mode 0 the footer row is present even when there are no entries.
     */
    @Override
    public int getItemCount() {
        if (mode == 1) {
            return Math.min(items.size(), 5);
        }
        return items.size() + 1;
    }

    /**
     * Type 1 marks the footer and occurs only in mode 0; every other position, including every row
     * in mode 1, is an entry.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && mode == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Creates holders only for view types 0 and 1, the only ones getItemViewType produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
                return new ItemViewHolder(itemView);
            case 1:
                View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_bottom, parent, false);
                return new BottomViewHolder(bottomView);
        }
        return null;
    }

    /**
     * Both holder classes implement HistoryBinder, so the cast holds for either view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HistoryBinder) holder).bind(position);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * show only after another setData.
     */
    public void setData(int mode, List<String> items) {
        this.mode = mode;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        clickListener = listener;
    }

    public interface OnHistoryClickListener {
        void onClearHistory();

        void onItemClick(String keyword);
    }

    interface HistoryBinder {
        void bind(int pos);
    }

    class BottomViewHolder extends RecyclerView.ViewHolder implements HistoryBinder {
        private LinearLayout layout;

        public BottomViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.search_history_layout);
        }

        @Override
        public void bind(int pos) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClearHistory();
                    }
                }
            });
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements HistoryBinder {

        private LinearLayout layout;
        private ImageView icon;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.search_history_layout);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(int pos) {
            // pos indexes items directly; the footer position never reaches this holder because it
            // is bound by a BottomViewHolder.
            final String keyword = items.get(pos);
            title.setText(keyword);
            icon.setImageResource(mode == 1 ? R.drawable.ic_history_small : R.drawable.ic_time);

            // The click logs the position and keyword captured at bind time.
            final int position = pos;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(keyword);
                        if (mode == 1) {
                            SearchLogger.logRecentClick(position, keyword);
                        } else {
                            SearchLogger.logHistoryClick(position, keyword);
                        }
                    }
                }
            });
        }
    }
}
