/*
 * Holds one video search result as plain fields set by callers: title, link, duration and posting
 * texts, thumbnail bitmap and source name, with no checks or defaults.
 */
package com.vd.vshining.search.video;

import android.graphics.Bitmap;

/**
 * One entry of a video search result page.
 */
public class SearchResultItem {
    /**
     * Every field stays null until its setter runs.
     */
    private String title;
    private String url;
    private String durText;
    private String durTime;
    private String postText;
    private String postTime;
    /**
     * Holds the decoded Bitmap itself, so each item keeps its image in memory for as long as the
     * item is kept.
     */
    private Bitmap thumbnail;
    private String sourceName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDurText() {
        return durText;
    }

    public void setDurText(String durText) {
        this.durText = durText;
    }

    public void setDurTime(String durTime) {
        this.durTime = durTime;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
}
