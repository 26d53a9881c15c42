/*
 * Keeps the list of video sites shown to the user, persisted in preferences as a JSON array with a
 * format version. On construction, stored data written at version 7 or later is parsed; otherwise
 * default sites are built from RequestSiteResolver and saved. Each entry's icon comes from
 * RequestSiteResolver.ICON_RES by its index, and Integer.MAX_VALUE stands for the default icon.
 * addSite and removeSite change the in-memory list and rewrite it in full, and each successful
 * save posts a SiteChangedEvent.
 */
package com.vd.vshining.main;

import android.content.Context;
import android.text.TextUtils;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.site.SiteChangedEvent;
import com.vd.vshining.video.RequestSiteResolver;
import com.vd.vshining.video.VideoSource;
import com.wcc.framework.notification.NotificationCenter;

import app.lib.util.collection.CollectionUtils;
import lib.common.utils.prefs.PrefsUtils;
import lib.util.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理历史站点信息
 */

public class SitesManager {
    /**
     * The application context, so the long-lived singleton does not hold on to an activity.
     */
    private Context appContext;
    /**
     * The in-memory list. getSites hands out copies of it, and addSite and removeSite persist the
     * whole list after each change.
     */
    private List<SiteInfo> sites;

    public SitesManager(Context context) {
        appContext = context.getApplicationContext();
        sites = new ArrayList<>();
        // A missing version (default -1), a version below 7 or empty JSON all fall through to the
        // defaults, which are re-saved under version 7. Stored JSON that fails to parse leaves the
        // list empty, because loadSites logs the error and the return skips the defaults.
        if (PrefsUtils.getInt(appContext, "video_sites_version", -1) >= 7) {
            String sitesJson = PrefsUtils.getString(appContext, "video_sites_key");
            if (!TextUtils.isEmpty(sitesJson)) {
                loadSites(sitesJson);
                return;
            }
        }
        loadDefaultSites();
    }

    private static SitesManager instance;

    /**
     * Created lazily on the first call and not synchronized. Later calls ignore their context
     * argument.
     */
    public static SitesManager getInstance(Context context) {
        if (instance == null) {
            instance = new SitesManager(context);
        }
        return instance;
    }

    /**
     * Writes url, title and icon_index for each entry, plus source as its enum name when it is set
     * and not unknown. The version is stamped 7 on every save. An exception is logged and also
     * skips the event post.
     */
    private static void saveSites(Context context, List<SiteInfo> sites) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (SiteInfo siteInfo : sites) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", siteInfo.getUrl());
                jsonObject.put("title", siteInfo.getTitle());
                jsonObject.put("icon_index", siteInfo.getIndex());
                if (!VideoSource.unknown.equals(siteInfo.getSource())
                        && siteInfo.getSource() != null) {
                    jsonObject.put("source", siteInfo.getSource().toString());
                }
                jsonArray.put(jsonObject);
            }
            PrefsUtils.putString(context, "video_sites_key", jsonArray.toString());
            PrefsUtils.putInt(context, "video_sites_version", 7);
            NotificationCenter.getInstance().post(new SiteChangedEvent());
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * An exact, case-sensitive match; addSite uses it to reject duplicate URLs.
     */
    private boolean hasSiteUrl(String url) {
        for (SiteInfo info : sites) {
            if (TextUtils.equals(url, info.getUrl())) {
                return true;
            }
        }
        return false;
    }

    private void resolveSource(SiteInfo siteInfo) {
        String onlineUrl = siteInfo.getUrl();
        for (int i = 0, len = RequestSiteResolver.SITES.length; i < len; i++) {
            VideoSource siteValue = RequestSiteResolver.SITES[i];
            String siteKey = siteValue.getTitle();
            if (containsIgnoreCase(onlineUrl, siteKey)) {
                String url = siteValue.getDomainAuthority();
                if (i < RequestSiteResolver.ICON_RES.length) {
                    siteInfo.setIconRes(RequestSiteResolver.ICON_RES[i]);
                    siteInfo.setIndex(i);
                } else {
                    siteInfo.setIconRes(R.drawable.ic_default);
                    siteInfo.setIndex(Integer.MAX_VALUE);
                }
                siteInfo.setSource(siteValue);
                siteInfo.setUrl(url);
                siteInfo.setTitle(siteKey);
                return;
            }
        }
        siteInfo.setSource(VideoSource.unknown);
        siteInfo.setIconRes(R.drawable.ic_default);
        siteInfo.setIndex(Integer.MAX_VALUE);
    }

    /**
     * Entries with an empty url are skipped. Parsed entries are collected in dbSites and appended
     * only after the whole array has parsed, so one malformed element leaves sites unchanged.
     */
    private void loadSites(String siteJson) {
        try {
            JSONArray jsonArray = new JSONArray(siteJson);
            List<SiteInfo> dbSites = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url = jsonObject.optString("url");
                int index = jsonObject.optInt("icon_index", -1);
                VideoSource source = null;
                String site = jsonObject.optString("source");
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // A stored source name is looked up first, and it supplies the index when
                // icon_index was absent. An unrecognised name gives unknown with index MAX_VALUE.
                // When icon_index was stored but no source was, source stays null.
                if (!TextUtils.isEmpty(site)) {
                    try {
                        source = VideoSource.valueOf(site);
                        if (index == -1) {
                            index = RequestSiteResolver.iconIndexOf(source);
                        }
                    } catch (Exception ignore) {
                        index = Integer.MAX_VALUE;
                        source = VideoSource.unknown;
                    }
                }
                // Reached with index still -1 only when neither icon_index nor the stored source
                // gave one. The URL guess then replaces source, even a source parsed just above.
                if (index == -1) {
                    try {
                        source = VideoSource.guessSourceFromURLByAuthority(url);
                        if (index == -1) {
                            index = RequestSiteResolver.iconIndexOf(source);
                        }
                    } catch (Exception ignore) {
                        index = Integer.MAX_VALUE;
                        source = VideoSource.unknown;
                    }
                }
                SiteInfo info = new SiteInfo();
                info.setTitle(jsonObject.optString("title"));
                info.setUrl(url);
                info.setSource(source);
                // Any -1 left here becomes MAX_VALUE, so the check below picks the default icon.
                // For example, index 3 with ten icons uses ICON_RES[3], while MAX_VALUE always
                // gets ic_default.
                if (index == -1) {
                    index = Integer.MAX_VALUE;
                }
                info.setIndex(index);
                if (index < RequestSiteResolver.ICON_RES.length) {
                    info.setIconRes(RequestSiteResolver.ICON_RES[index]);
                } else {
                    info.setIconRes(R.drawable.ic_default);
                }
                dbSites.add(info);
            }
            sites.addAll(dbSites);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Both strings are lowercased with the default locale, and a null on either side throws.
     */
    private static boolean containsIgnoreCase(String source, String sub) {
        return source.toLowerCase().contains(sub.toLowerCase());
    }

    /**
     * The defaults are added and saved together, so later launches read them back from
     * preferences. With no defaults, nothing is saved and the list stays empty.
     */
    private void loadDefaultSites() {
        final List<SiteInfo> defaultSites = getDefaultSites();
        if (!CollectionUtils.isEmpty(defaultSites)) {
            sites.addAll(defaultSites);
            saveSites(appContext, defaultSites);
        }
    }

    private List<SiteInfo> getDefaultSites() {
        return buildDefaultSites();
    }

    /**
     * Builds one entry per DEFAULT_SITES source, with title and URL taken from the source itself.
     * A negative icon index gives the default icon and index MAX_VALUE. Returns null rather than
     * an empty list when there are no default sources.
     */
    private List<SiteInfo> buildDefaultSites() {
        int defaultLen = RequestSiteResolver.DEFAULT_SITES.length;
        if (defaultLen == 0) {
            return null;
        }
        List<SiteInfo> sites = new ArrayList<>(defaultLen);
        for (int i = 0; i < defaultLen; i++) {
            VideoSource videoSource = RequestSiteResolver.DEFAULT_SITES[i];
            SiteInfo siteInfo = new SiteInfo();
            int resIndex = RequestSiteResolver.iconIndexOf(videoSource);
            if (resIndex >= 0) {
                siteInfo.setIconRes(RequestSiteResolver.ICON_RES[resIndex]);
            } else {
                siteInfo.setIconRes(R.drawable.ic_default);
                resIndex = Integer.MAX_VALUE;
            }
            siteInfo.setIndex(resIndex);
            siteInfo.setSource(videoSource);
            siteInfo.setUrl(videoSource.getDomainAuthority());
            siteInfo.setTitle(videoSource.getTitle());
            sites.add(siteInfo);
        }
        return sites;
    }

    public List<SiteInfo> getSites() {
        return new ArrayList<>(sites);
    }

    /**
     * Matches by SiteInfo.equals, that is by url. Nothing is saved or posted when no entry
     * matched.
     */
    public void removeSite(SiteInfo site) {
        if (sites.remove(site)) {
            saveSites(appContext, sites);
        }
    }

    public void addSite(String url, String title) {
        try {
            SiteInfo siteInfo = new SiteInfo(title, url);
            resolveSource(siteInfo);
            String resolveUrl = siteInfo.getUrl();
            if (!resolveUrl.toLowerCase().startsWith("http")) {
                siteInfo.setUrl("http://" + resolveUrl);
            }
            if (hasSiteUrl(siteInfo.getUrl())) {
                return;
            }
            sites.add(siteInfo);
            saveSites(appContext, sites);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Builds entries the same way as buildDefaultSites but from EXTRA_SITES, and does not add or
     * save them. Returns null when there are no extra sources or when ICON_RES is empty.
     */
    public List<SiteInfo> buildExtraSites() {
        int extraLen = RequestSiteResolver.EXTRA_SITES.length;
        if (extraLen == 0) {
            return null;
        }
        if (RequestSiteResolver.ICON_RES.length == 0) {
            return null;
        }
        List<SiteInfo> sites = new ArrayList<>(extraLen);
        for (int i = 0; i < extraLen; i++) {
            VideoSource videoSource = RequestSiteResolver.EXTRA_SITES[i];
            SiteInfo siteInfo = new SiteInfo();
            int resIndex = RequestSiteResolver.iconIndexOf(videoSource);
            if (resIndex >= 0) {
                siteInfo.setIconRes(RequestSiteResolver.ICON_RES[resIndex]);
            } else {
                siteInfo.setIconRes(R.drawable.ic_default);
                resIndex = Integer.MAX_VALUE;
            }
            siteInfo.setIndex(resIndex);
            siteInfo.setSource(videoSource);
            siteInfo.setUrl(videoSource.getDomainAuthority());
            siteInfo.setTitle(videoSource.getTitle());
            sites.add(siteInfo);
        }
        return sites;
    }
}
