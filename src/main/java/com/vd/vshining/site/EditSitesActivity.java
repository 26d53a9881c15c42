/*
 * Screen that adds one site to SitesManager, either from a typed URL with an optional title or by
 * tapping one of the extra sites in a four-column grid. getLayoutId supplies the layout and
 * onCreateContent wires the fields, the add button and the grid. Both paths go through addSite,
 * which saves the site and finishes the activity, so each visit adds at most one site.
 */
package com.vd.vshining.site;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.main.SiteInfo;
import com.vd.vshining.main.SitesManager;
import com.vd.vshining.main.adapter.BaseRecyclerAdapter;
import com.vd.vshining.main.adapter.CommonViewHolder;
import com.wcc.common.util.ToastUtils;

import lib.app.ui.activity.BaseActivity;

import java.util.List;

/**
 * Adds a suggested site or a typed URL to the sites grid, then closes.
 */
public class EditSitesActivity extends BaseActivity {
    private EditText urlEdit;
    private EditText titleEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_sites;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState, View content) {
        initTitleBar();
        setTitle(R.string.edit_sites_title);
        urlEdit = (EditText) findViewById(R.id.edit_site_url);
        titleEdit = (EditText) findViewById(R.id.edit_site_title);
        findViewById(R.id.btn_add_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is trimmed, so a URL made only of spaces counts as empty:
                // a toast is shown and nothing is saved.
                String url = urlEdit.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show(EditSitesActivity.this, R.string.edit_sites_empty_url, false);
                    return;
                }
                String title = titleEdit.getText().toString().trim();
                // A blank title falls back to the trimmed URL, so the title passed to addSite is
                // never empty.
                addSite(url, TextUtils.isEmpty(title) ? url : title);
            }
        });

        // Each grid cell shows the site's title text and its icon resource.
        BaseRecyclerAdapter<SiteInfo> adapter = new BaseRecyclerAdapter<SiteInfo>(this, R.layout.recycle_item_video_sites) {
            @Override
            protected void bindItem(CommonViewHolder holder, SiteInfo item) {
                holder.setText(R.id.item_desc, item.getTitle());
                holder.setImageResource(R.id.item_icon, item.getIconRes());
            }
        };
        // A tap saves the suggested site's own URL and title, bypassing the text fields and their
        // empty check.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SiteInfo>() {
            @Override
            public void onItemClick(View view, int position, SiteInfo site) {
                addSite(site.getUrl(), site.getTitle());
            }
        });
        // A null list from buildExtraSites is skipped rather than passed to setItems.
        List<SiteInfo> extraSites = SitesManager.getInstance(this).buildExtraSites();
        if (extraSites != null) {
            adapter.setItems(extraSites);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.extra_sites);
        // Lays the suggestions out four per row.
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
    }

    /**
     * Closing right after saving returns the user to the previous screen and ends the visit after
     * a single addition.
     */
    private void addSite(String url, String title) {
        SitesManager.getInstance(this).addSite(url, title);
        finish();
    }
}
