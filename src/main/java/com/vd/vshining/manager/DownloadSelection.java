/*
 * Gives download rows a shared edit-mode selection and view helpers. The selection is a static map
 * of download keys, so a key checked in one list stays checked in every list and survives row
 * recycling; rows read it back through bindSelectionKey when bound. The helpers look up a child by
 * id and act only when it exists and has the right type. loadThumbnail falls back to a second URL
 * when the first image fails.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wcc.wink.request.DownloadInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the download rows. Its static part holds the keys of the downloads selected in edit
 * mode, shared by every list of the download manager.
 */
public abstract class DownloadSelection extends RecyclerView.ViewHolder {

    /**
     * Presence of a key is the selection; the value is always TRUE, and insertion order keeps keys
     * in the order they were checked.
     */
    static final Map<String, Boolean> selectedItems = new LinkedHashMap<>();
    /**
     * A live view of the map's keys, so it changes with every select or clear.
     */
    static final Set<String> selectedKeys = selectedItems.keySet();

    private final Context context;

    public DownloadSelection(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    static void setSelected(String key, boolean selected) {
        if (selected) {
            selectedItems.put(key, Boolean.TRUE);
        } else {
            // Unselecting removes the key outright, so the map holds selected keys only and
            // isSelected can test presence.
            selectedItems.remove(key);
        }
    }

    static void select(String key, boolean selected) {
        setSelected(key, selected);
    }

    static void toggleSelection(String key) {
        setSelected(key, !isSelected(key));
    }

    static void clearSelection() {
        selectedItems.clear();
    }

    static boolean isSelected(String key) {
        return selectedItems.containsKey(key);
    }

    protected Context getContext() {
        return context;
    }

    public abstract void bind(DownloadInfo item);

    /**
     * Empty by default; subclasses override these, for example to route view clicks to the
     * handler.
     */
    protected void onBind(ItemClickHandler handler, int position) {
    }

    protected void setSelectionMode(boolean selectionMode) {
    }

    /**
     * This and the setters below silently skip an id with no view, or a view of the wrong type.
     */
    public void setText(int id, CharSequence text) {
        View view = itemView.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setTag(int id, Object tag) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setTag(tag);
        }
    }

    public void setImageResource(int id, int resId) {
        View view = itemView.findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    public void setVisibility(int id, int visibility) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setViewSelected(int id, boolean selected) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnLongClickListener(int id, View.OnLongClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
    }

    protected void loadThumbnail(String url, final String spareUrl) {
        final ImageView icon = (ImageView) itemView.findViewById(R.id.item_icon);
        // The placeholder shows while loading; the error drawable shows if the first URL fails and
        // no spare URL is given.
        Glide.with(context).load(url).placeholder(R.drawable.ic_video_thumb).error(R.drawable.ic_video_thumb)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        // Returning false leaves the failure to Glide, which then shows the error
                        // drawable.
                        if (TextUtils.isEmpty(spareUrl)) {
                            return false;
                        }
                        // The retry is posted to the icon's queue instead of being started inside
                        // the failure callback. Returning true tells Glide the failure is handled,
                        // so it does not set the error drawable over the retry.
                        icon.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(spareUrl).error(R.drawable.ic_video_thumb).into(icon);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        return false;
                    }
                }).into(icon);
    }

    protected void bindSelectionKey(int checkId, String key) {
        View view = itemView.findViewById(checkId);
        // Only a CompoundButton, such as a checkbox, gets its checked state synced with the shared
        // selection.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(isSelected(key));
        }
    }
}
