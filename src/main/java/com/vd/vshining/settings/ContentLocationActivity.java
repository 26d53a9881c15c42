/*
 * Lists the selectable regions and stores the tapped one as the content region. initContent finds
 * the list view, builds the adapter and its click handler, then loads items; loading must come
 * last because loadRegions writes into the adapter that setupRecyclerView creates. A tap saves the
 * region's mcc to RegionPrefs, redraws the list, logs an event, refreshes app state and opens
 * MainActivity.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lib.core.analytics.AnalyticsLogger;
import lib.app.data.region.RegionPrefs;
import lib.app.ui.activity.BaseActivity;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.adapter.BaseRecyclerAdapter;
import com.vd.vshining.newmain.MainActivity;
import android.support.v7.widget.DividerItemDecoration;
import com.wcc.common.app.AppRefresher;

import java.util.List;

public class ContentLocationActivity extends BaseActivity {

    private RegionAdapter adapter;
    private RecyclerView recyclerView;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    }

    private void loadRegions() {
        RegionLoader loader = new RegionLoader(this);
        List<RegionItem> items = loader.load();
        // Replaces the adapter's items; adapter is null until setupRecyclerView has run.
        adapter.setItems(items);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new RegionAdapter(this, R.layout.item_content_location);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<RegionItem>() {
            @Override
            public void onItemClick(View view, int position, RegionItem item) {
                int mcc = item.getMcc();
                item.setSelected(true);
                RegionPrefs.saveRegion(mcc, ContentLocationActivity.this);
                // Rebinding makes RegionAdapter re-read the saved region, so the check mark moves
                // to the tapped row and leaves the old one.
                adapter.notifyDataSetChanged();
                Bundle b = new Bundle();
                // The mcc goes into the analytics bundle as a string, e.g. 310 becomes "310".
                b.putString("region_mcc", String.valueOf(mcc));
                AnalyticsLogger.logEvent("select_reion", b);
                AppRefresher.refresh(ContentLocationActivity.this);
                startActivity(new Intent(ContentLocationActivity.this, MainActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View v) {
        setTitle(R.string.select_region);
        initToolbar();

        initViews();
        setupRecyclerView();
        loadRegions();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_content_location;
    }
}
