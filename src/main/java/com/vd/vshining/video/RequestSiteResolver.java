package com.vd.vshining.video;

import com.all.videodownloader.videodownload.R;

/** The sites the home grid and search know, with their icons. */
public class RequestSiteResolver {
    /** Every known site; ICON_RES[i] is the icon of SITES[i]. */
    public static final VideoSource[] SITES = {VideoSource.twitter, VideoSource.tiktok, VideoSource.likee,
            VideoSource.facebook, VideoSource.instagram, VideoSource.vimeo, VideoSource.dailymotion};
    public static final int[] ICON_RES = {R.drawable.ic_site_twitter, R.drawable.ic_site_tiktok,
            R.drawable.ic_site_likee, R.drawable.ic_site_facebook, R.drawable.ic_site_instagram,
            R.drawable.ic_site_vimeo, R.drawable.ic_site_dailymotion};
    /** The grid of a first run. */
    public static final VideoSource[] DEFAULT_SITES = {VideoSource.tiktok, VideoSource.likee,
            VideoSource.facebook, VideoSource.instagram, VideoSource.twitter};
    /** Offered when editing the grid. */
    public static final VideoSource[] EXTRA_SITES = {VideoSource.vimeo, VideoSource.dailymotion};
    public static final VideoSource[] videoSources = SITES;

    /** The index of the site's icon in ICON_RES, or -1. */
    public static int iconIndexOf(VideoSource source) {
        for (int i = 0; i < SITES.length; i++) {
            if (SITES[i] == source) return i;
        }
        return -1;
    }

    /** The site restriction of a web search query, already URL-encoded; "" for the whole web. */
    public static String resolve(VideoSource source) {
        return source == null || source == VideoSource.unknown ? "" : "site%3A" + source.getHostSuffix() + "+";
    }
}
