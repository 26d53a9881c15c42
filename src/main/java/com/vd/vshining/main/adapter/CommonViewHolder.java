package com.vd.vshining.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

	public View itemView;

	/**
	 * Caches views by id for this holder, so each id's findViewById runs once per item view.
	 */
	private final SparseArray<View> views;


	public CommonViewHolder(Context context, View root) {
		super(root);
		this.itemView = root;
		// 10 is only the starting capacity; the array grows as more ids are cached.
		this.views = new SparseArray<>(10);
	}

	public CommonViewHolder setText(int vId, CharSequence value) {
		// The id must exist in this item's layout and be a TextView. Otherwise this throws.
		TextView view = findView(vId);
		view.setText(value);
		return this;
	}

	public CommonViewHolder setImageResource(int vId, int resId) {
		ImageView view = findView(vId);
		view.setImageResource(resId);
		return this;
	}

	public CommonViewHolder setChecked(int vId, boolean checked) {
		View view = findView(vId);
		// If the view is able to be checked, do so. Radios and checkboxes have
		// this behavior.
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(checked);
		}
		// Many CheckedTextViews (which are TextViews) are used in multiple
		// choice lists. This allows an app to have an entire row be the hit
		// target for a toggle.
		else if (view instanceof CheckedTextView) {
			((CheckedTextView) view).setChecked(checked);
		}
		return this;
	}

	public CommonViewHolder setVisible(int vId, boolean visible) {
		View view = findView(vId);
		// GONE rather than INVISIBLE, so a hidden view also gives up its space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		view.setVisibility(visibility);
		return this;
	}

	/**
	 * 通过resId去findViewById获取view
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// A missing id caches null, and SparseArray returns null for it too, so the tree is
		// searched again on every call.
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		// Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
		// result.
		return (T) view;
	}

}
