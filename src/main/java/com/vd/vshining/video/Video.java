package com.vd.vshining.video;

import java.util.List;

/** One page or video and the streams found for it. */
public class Video {
    public String vid;
    public List<MediaResource> resources;
    public String title;
    /** Display text such as "03:21". */
    public String duration;
    /** The page's address; empty or "null" when there is none. */
    public String watchLink;
    public String thumbnailUrl;
    public String thumbnailSpareUrl;
    private VideoSource source;

    public Video() {
    }

    public Video(String watchLink, VideoSource source) {
        this.watchLink = watchLink;
        this.source = source;
    }

    public VideoSource getSource() {
        return source == null ? VideoSource.unknown : source;
    }

    public String getTitle() {
        return title;
    }
}
