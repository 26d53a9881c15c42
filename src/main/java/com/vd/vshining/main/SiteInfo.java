/*
 * Holds one site entry: title, URL, icon resource, icon index and VideoSource. The icon and index
 * both start at -1 to mean unset.
 */
package com.vd.vshining.main;

import com.vd.vshining.video.VideoSource;

public class SiteInfo {
    private int iconRes = -1;
    private String title, url;
    private int index = -1;
    private VideoSource source;

    public SiteInfo() {

    }

    public SiteInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }


    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VideoSource getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }


    /**
     * Equality and hash use only url, so two entries with the same URL but different titles are
     * equal; SitesManager.removeSite relies on this match. url must be non-null and the argument
     * must be a SiteInfo, or these methods throw.
     */
    @Override
    public boolean equals(Object obj) {
        return url.equals(((SiteInfo) obj).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
