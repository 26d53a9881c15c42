/*
 * Generic RecyclerView adapter that inflates one layout for every row into a CommonViewHolder,
 * keeps its own list of items and hands each item to the subclass's bindItem. The click handler is
 * wired in createItemViewHolder only if a listener is already set when the row is created, so
 * setOnItemClickListener must come before rows are created for clicks to be reported. setItems
 * replaces the list contents and redraws every row. onViewAttachedToWindow makes rows span the
 * full width of a staggered grid while the list is empty.
 */
package com.vd.vshining.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecycleView 通用适配器基类
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

	/**
	 * Owned by the adapter: setItems copies into this list rather than keeping the caller's, so
	 * later changes to the caller's list are not seen here.
	 */
	protected List<T> items;

	protected Context context;

	private LayoutInflater inflater;

	private OnItemClickListener<T> itemClickListener;

	/**
	 * Single row layout used for every view type; 0 makes onCreateViewHolder throw.
	 */
	private int layoutId;

	public BaseRecyclerAdapter(Context context, int layoutId) {
		this.context = context;
		this.items = new ArrayList<>();
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 创建普通器viewHolder
	 */
	private CommonViewHolder createItemViewHolder(View itemView, int viewType) {
		// 创建ViewHolder
		CommonViewHolder commonViewHolder = new CommonViewHolder(context, itemView);
		// The handler is attached once per holder; a holder reused for another row reads its
		// current position at click time instead of a captured one.
		setClickListener(commonViewHolder);
		return commonViewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface OnItemClickListener<T> {
		public void onItemClick(View view, int position, T data);
	}

	/**
	 * Only holders created after this call get a click handler, because setClickListener runs once
	 * per holder at creation.
	 */
	public void setOnItemClickListener(OnItemClickListener<T> listener) {
		this.itemClickListener = listener;
	}

	protected void setClickListener(final CommonViewHolder viewHolder) {
		if (itemClickListener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = viewHolder.getAdapterPosition();
					// A row with no position (being removed, or not laid out yet) reports nothing. A
					// position at or past the end of the list still reports the click, with null data.
					if (position < 0) {
						return;
					}
					if (position < items.size()) {
						itemClickListener.onItemClick(v, position, items.get(position));
					} else {
						itemClickListener.onItemClick(v, position, null);
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(CommonViewHolder holder, int index) {
		// An index past the list end binds null, so bindItem implementations must accept a null
		// item.
		bindItem(holder, index < items.size() ? items.get(index) : null);
	}

	protected abstract void bindItem(CommonViewHolder holder, T t);

	/**
	 * Copies the given list's contents into the adapter's own list; a null argument throws at
	 * addAll.
	 */
	public void setItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public CommonViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		// 0 means no layout resource was given; the message names the requested view type.
		if(layoutId == 0){
			throw new RuntimeException("no recycle view holder layout for viewType = " + type);
		}
		View view = inflater.inflate(layoutId, viewGroup, false);
		return createItemViewHolder(view, type);
	}

	@Override
	public void onViewAttachedToWindow(CommonViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		setFullSpanIfEmpty(holder);
	}

	protected void setFullSpanIfEmpty(RecyclerView.ViewHolder holder) {
		// Only staggered-grid layout params have a full-span flag. It is set only while the item
		// list is empty and is not reset to false here.
		if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams && items.isEmpty()) {
			// 当顶层布局为gridView或者瀑布流时候，设为整个item填满
			((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
		}
	}
}
