/*
 * Screen that searches the downloads by keyword and lists the matches. onInitView binds the views,
 * sets up the list with the keyword from the "search_key" intent extra and runs a first search
 * with it. After that, onSearch runs from the search view or from the keyboard's search action: it
 * reads the input, rejects empty text with a toast, hides the keyboard and reloads the results
 * from DownloadManager. Results are sorted with sortComparator before they reach the adapter.
 */
package com.vd.vshining.manager;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.wcc.common.util.ToastUtils;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.util.CompareUtils;
import com.wcc.wink.util.NumberUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.app.ui.activity.BaseActivity;
import app.lib.util.collection.CollectionUtils;

public class FilesSearchActivity extends BaseActivity {

	RecyclerView recyclerView;
	EditText searchInput;
	String keyword;
	DownloadListAdapter adapter;
	private RelativeLayout noContentView;

	@Override
	protected void onInitView(Bundle savedInstanceState, View root) {
		bindViews();
		setTitle(R.string.title_download_manager);
		initActionBar();
		setupList();
		refreshResults();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_files_search;
	}

	private void bindViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		searchInput = (EditText) findViewById(R.id.search_text);
		noContentView = (RelativeLayout) findViewById(R.id.item_no_content);
		noContentView.setVisibility(View.GONE);
	}

	public void onDeleteClick(View view) {
		String key = searchInput.getText().toString();
		// Clearing non-empty text also closes the screen; with empty text the tap does nothing.
		if (!TextUtils.isEmpty(key)) {
			searchInput.setText("");
			finish();
		}
	}

	public void onSearch(View view) {
		keyword = searchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.show(FilesSearchActivity.this, R.string.search_empty_tip, true);
			return;
		}
		hideSoftInput(view);
		refreshResults();
	}

	private void hideSoftInput(final View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void setupList() {

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter starts with no items; refreshResults fills it.
		adapter = new DownloadListAdapter(this, null);
		recyclerView.setAdapter(adapter);

		keyword = getIntent().getStringExtra("search_key");
		searchInput.setText(keyword);
		Editable text = searchInput.getText();
		// Puts the cursor at the end of the prefilled keyword.
		Selection.setSelection(text, text.length());
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					onSearch(view);
				}
				// Returns true for every editor action, not only search, so all of them are
				// reported as handled.
				return true;
			}
		});
	}

	private void refreshResults() {

		List<DownloadInfo> items = DownloadManager.getInstance().search(keyword);
		// Shows the no-content view when the result has no items; only a non-empty result is
		// sorted.
		if (CollectionUtils.isEmpty(items)) {
			noContentView .setVisibility(View.VISIBLE);
		}else {
			noContentView .setVisibility(View.GONE);
			Collections.sort(items, sortComparator);

		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	Comparator<DownloadInfo> sortComparator = new Comparator<DownloadInfo>(){

		@Override
		public int compare(DownloadInfo lhs, DownloadInfo rhs) {
			// rhs comes first for the first two keys, so their order is reversed relative to
			// NumberUtils.compare: timestamp, then id, and on a tie in both, title compared
			// case-insensitively with lhs first.
			int compare = NumberUtils.compare(rhs.getTracer().timestamp, lhs.getTracer().timestamp);
			if(compare == 0) {
				compare = NumberUtils.compare(rhs.getId(), lhs.getId());
				if (compare == 0) {
					compare = CompareUtils.compare(lhs.getTitle(), rhs.getTitle(), String.CASE_INSENSITIVE_ORDER);
				}
			}
			return compare;
		}
	};

}
