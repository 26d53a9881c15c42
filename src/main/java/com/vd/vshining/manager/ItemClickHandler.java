package com.vd.vshining.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An adapter of download rows that also handles the clicks of their views.
 */
public abstract class ItemClickHandler extends RecyclerView.Adapter<DownloadSelection>
        implements View.OnClickListener, View.OnLongClickListener {
}
