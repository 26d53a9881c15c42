/*
 * Adapter that shows video entries, each with a title and a thumbnail that Glide loads from the
 * entry's image address. onCreateViewHolder inflates one row layout, and VideoViewHolder looks up
 * its title, thumbnail and player-container views once. onBindViewHolder fills those views from
 * the VideoItem at that position. Tapping a thumbnail reports the row view, the thumbnail view and
 * the position to the listener, if one is set at tap time.
 */
package com.vd.vshining.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class FloatVideoAdapter extends RecyclerView.Adapter<FloatVideoAdapter.VideoViewHolder> {

    private List<VideoItem> videos;

    private OnVideoClickListener clickListener;

    /**
     * The list is kept as given, not copied. Changes the caller makes to it show up in getItemCount() and
     * onBindViewHolder().
     */
    public FloatVideoAdapter(List<VideoItem> videos) {
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setOnItemClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        VideoItem entity = videos.get(position);
        holder.titleView.setText(entity.getTitle());
        // Tags the player container with its row position, which can be read back later through
        // getTag().
        holder.playerContainer.setTag(position);

        Glide.with(holder.thumbView.getContext()).load(entity.getImageUrl()).into(holder.thumbView);
        // A new handler is set on every bind. It captures the position passed to this bind and
        // reads the listener field only when tapped, so a listener set after binding still
        // receives taps.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView , holder.thumbView , position);
                }
            }
        });

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_float_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    public interface OnVideoClickListener {
        void onItemClick(View view, View thumb, int position);
    }

    /**
     * Plain value holder. The constructor takes title, image address, then video address, which is
     * not the order the fields are declared in.
     */
    public static class VideoItem {

        private String title;
        private String url;
        private String imageUrl;

        public VideoItem(String title, String imageUrl, String url) {
            this.title = title;
            this.url = url;
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Each of the three views is found once per holder, not once per bind.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView thumbView;
        private FrameLayout playerContainer;

        VideoViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            thumbView = (ImageView) view.findViewById(R.id.thumb);
            playerContainer = (FrameLayout) view.findViewById(R.id.player_container);
        }
    }
}
