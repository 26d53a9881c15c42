/*
 * Shows the saved sites as a four-column grid inside a page and decides what a tap on each item
 * does. Sites come from SitesManager and are reloaded into SitesAdapter when the view is created,
 * on a long click, and on each SiteChangedEvent. The page registers for that event in onCreateView
 * and unregisters in onDestroyPage. A tap opens EditSitesActivity for the empty item, asks to
 * delete the site while the adapter is in selection mode, or opens the site in a guide or browser
 * screen. Back presses leave selection mode before the host may handle them.
 */
package com.vd.vshining.newmain;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.ralsadex.base.NetworkHelper;
import com.vd.vshining.main.SiteAnalytics;
import com.vd.vshining.main.SiteInfo;
import com.vd.vshining.main.SitesAdapter;
import com.vd.vshining.main.SitesManager;
import com.vd.vshining.main.adapter.BaseRecyclerAdapter;
import com.vd.vshining.search.DetailActivity;
import com.vd.vshining.search.VideoGuideActivity;
import com.vd.vshining.site.EditSitesActivity;
import com.vd.vshining.site.SiteChangedEvent;
import com.vd.vshining.video.VideoSource;
import com.vd.widget.SearchTitleView;
import com.wcc.common.util.ToastUtils;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

import lib.core.ui.widget.DialogUtils;

import java.util.List;

public class SitesPage extends BasePage implements NotificationListener<SiteChangedEvent> {
    private RecyclerView sitesList;
    private SitesAdapter siteAdapter;
    private SearchTitleView searchTitleView;

    /**
     * Shows a custom dialog asking whether to delete the given site. Both buttons dismiss the
     * dialog and turn off selection mode. Only the delete button removes the site through the
     * adapter. Cancel just redraws the grid so it leaves selection mode.
     */
    private void confirmDelete(final SiteInfo site) {
        Activity activity = getActivity();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_delete_video, null);

        final Dialog dialog = DialogUtils.showCustomDialog(activity, contentView);

        TextView txtDelete = (TextView) contentView.findViewById(R.id.txt_delete);
        // The site's title is formatted into the prompt string, so the user sees which site will
        // go.
        txtDelete.setText(activity.getString(R.string.delete_popu_tip, site.getTitle()));
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                siteAdapter.setSelectionMode(false);
                Bundle bundle = new Bundle();
                SiteAnalytics.logEvent("delete_dialog_cancel", bundle);
                siteAdapter.notifyDataSetChanged();
            }
        });
        Button btnDelete = (Button) contentView.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                siteAdapter.setSelectionMode(false);
                siteAdapter.deleteSite(site);
                Bundle bundle = new Bundle();
                SiteAnalytics.logEvent("delete_web_site" + site.getTitle(), bundle);
            }
        });
    }

    /**
     * Replaces the adapter's items with the current list from SitesManager and redraws.
     * siteAdapter must already exist, so setupSitesList has to run before this.
     */
    private void reloadSites() {

        List<SiteInfo> listWeb = SitesManager.getInstance(getActivity()).getSites();
        siteAdapter.setItems(listWeb);
        siteAdapter.notifyDataSetChanged();
    }

    private void setupSitesList() {
        sitesList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        siteAdapter = new SitesAdapter(getActivity());
        siteAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SiteInfo>() {
            @Override
            public void onItemClick(View view, int position, SiteInfo site) {
                // A null item is the entry that opens EditSitesActivity, not a site, so it has no
                // title or url to use below.
                if (site == null) {
                    Intent intent = new Intent(SitesPage.this.getActivity(), EditSitesActivity.class);
                    SitesPage.this.getActivity().startActivity(intent);
                    return;
                }
                String web_name = site.getTitle();
                String web_url = site.getUrl();
                // In selection mode a tap means delete, so it is logged and sent to confirmDelete
                // instead of opening the site. The check comes before the network check, so
                // deleting works offline.
                if (siteAdapter.isSelectionMode()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_name", web_name);
                    bundle.putString("web_url", web_url);
                    SiteAnalytics.logEvent("delete_web_site", bundle);
                    confirmDelete(site);
                    return;
                }
                // Opening a site needs the network; without it only a toast is shown and nothing
                // opens.
                if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                    ToastUtils.show(getActivity(),
                            R.string.toast_fail_none_network, false);
                    return;
                }

                // Likee and TikTok sites open the usage guide for their source instead of the
                // browser. Every other site is logged and its url is loaded in DetailActivity.
                if (site.getSource() == VideoSource.likee || site.getSource() == VideoSource.tiktok) {
                    VideoGuideActivity.start(getActivity(), site.getSource());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_name", web_name);
                    bundle.putString("web_url", web_url);
                    SiteAnalytics.logEvent("click_web_site", bundle);
                    DetailActivity.start(getActivity(), web_url);
                }
            }
        });
        siteAdapter.setOnItemLongClickListener(new SitesAdapter.ItemLongClickListener<SiteInfo>() {
            @Override
            public void onItemLongClick(View view, int position, SiteInfo obj) {
                // A long click here only reloads the list from SitesManager.
                reloadSites();
            }

        });

        sitesList.setAdapter(siteAdapter);
    }

    private boolean isAdapterEditing() {
        // Stays false until setupSitesList has created the adapter, so interceptBack is safe to
        // call early.
        return siteAdapter != null && siteAdapter.isSelectionMode();
    }

    @Override
    public void onCreateView(Activity activity, ViewStub viewStub) {
        super.onCreateView(activity, viewStub);
        // The stub is inflated first because the grid and title view are looked up in the inflated
        // layout. The adapter is then built before reloadSites fills it.
        viewStub.setLayoutResource(R.layout.video_sites_fragment_ly);
        View inflated = viewStub.inflate();
        sitesList = (RecyclerView) inflated.findViewById(R.id.sites);
        searchTitleView = (SearchTitleView) inflated.findViewById(R.id.search_and_download_btn);
        searchTitleView.bind(getActivity());
        setupSitesList();
        reloadSites();
        // Paired with the unregister in onDestroyPage, so events stop reaching the page once it is
        // destroyed.
        NotificationCenter.getInstance().register(SiteChangedEvent.class, this);
    }

    @Override
    public void onEvent(SiteChangedEvent event) {
        reloadSites();
    }

    @Override
    public boolean interceptBack() {
        // Returns true to consume back. In selection mode, back only leaves selection mode and
        // redraws. Otherwise false lets the host handle the press.
        if (!isAdapterEditing())
            return false;

        siteAdapter.setSelectionMode(false);
        siteAdapter.notifyDataSetChanged();
        return true;
    }


    @Override
    public void onDestroyPage() {
        super.onDestroyPage();
        NotificationCenter.getInstance().unregister(SiteChangedEvent.class, this);
        searchTitleView.unbind();
    }


}
