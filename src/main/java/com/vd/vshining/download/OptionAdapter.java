/*
 * A RecyclerView adapter listing a Video's media resources so the user can pick one. setVideo
 * splits them into a video group and an audio group, and each non-empty group gets a header string
 * row. rows therefore mixes Strings and MediaResources, and the view type, binding and
 * getSelectedResource all tell them apart by type. The selection is a row position set from
 * outside and shown as the single checked button.
 */
package com.vd.vshining.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.wcc.wink.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/** A Video's streams as radio rows: a "Video" header and its rows, then an "Audio" header and its rows. */
public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * The number of non-empty groups, from 0 to 2. getTotalCount minus this gives the number of
     * resources.
     */
    private int headerCount;
    private int selection = -1;
    private CompoundButton.OnCheckedChangeListener listener;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setVideo(Video video) {
        List<MediaResource> videos = new ArrayList<MediaResource>();
        List<MediaResource> audios = new ArrayList<MediaResource>();
        // A resource whose low two avType bits equal 1 goes to audio. Any other value, such as 0,
        // 2 or 3, goes to video.
        for (MediaResource r : video.resources) {
            ((r.avType & 3) == 1 ? audios : videos).add(r);
        }
        // Rows and the header count are rebuilt from nothing, but the selection is not reset here.
        rows.clear();
        headerCount = 0;
        addGroup(R.string.option_video, videos);
        addGroup(R.string.option_audio, audios);
        notifyDataSetChanged();
    }

    private void addGroup(int title, List<MediaResource> group) {
        if (group.isEmpty()) return;
        rows.add(context.getString(title));
        rows.addAll(group);
        headerCount++;
    }

    public int getTotalCount() {
        return rows.size();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    public MediaResource getSelectedResource() {
        // The selection must point at a resource row, because a header position fails the cast.
        return selection < 0 ? null : (MediaResource) rows.get(selection);
    }

    /** Drops the listener after the popup closed; leaves the views alone. */
    public void release() {
        listener = null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a resource row and 0 is a header. onCreateViewHolder picks the layout by the
        // same numbers.
        return rows.get(position) instanceof MediaResource ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 1
                ? R.layout.item_download_option : R.layout.item_download_option_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof MediaResource)) {
            ((TextView) holder.itemView).setText((String) row);
            return;
        }
        MediaResource media = (MediaResource) row;
        CompoundButton button = (CompoundButton) holder.itemView;
        // For example, label 720p with ext mp4 shows as "720p  .mp4", followed by the formatted
        // size when size is above 0. A size of 0 or less drops the size part.
        button.setText(media.label + "  ." + media.ext + (media.size > 0 ? "  " + SizeFormatter.formatSize(media.size) : ""));
        button.setCompoundDrawablesWithIntrinsicBounds((media.avType & 3) == 1 ? R.drawable.ic_list_music : R.drawable.ic_list_video, 0, 0, 0);
        // The row position is stored on the button under position_tag, so the one shared listener
        // can tell which row changed.
        button.setTag(R.id.position_tag, position);
        // Without a listener while set, a rebind does not report a check of its own.
        button.setOnCheckedChangeListener(null);
        // Only the selected position is checked, so rebinding clears any stale check on a recycled
        // button.
        button.setChecked(position == selection);
        button.setOnCheckedChangeListener(listener);
    }
}
