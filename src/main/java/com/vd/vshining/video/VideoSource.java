package com.vd.vshining.video;

import android.net.Uri;

import java.util.Locale;

/**
 * Video sites. The order is part of the contract: screens pass the ordinal, and unknown, first,
 * stands for a missing one.
 */
public enum VideoSource {
    unknown("", "", ""),
    twitter("Twitter", "https://mobile.twitter.com/", "twitter.com"),
    tiktok("TikTok", "https://www.tiktok.com/", "tiktok.com"),
    likee("Likee", "https://likee.video/", "likee.video"),
    facebook("Facebook", "https://m.facebook.com/", "facebook.com"),
    instagram("Instagram", "https://www.instagram.com/", "instagram.com"),
    vimeo("Vimeo", "https://vimeo.com/", "vimeo.com"),
    dailymotion("Dailymotion", "https://www.dailymotion.com/", "dailymotion.com");

    private final String title;
    private final String domainAuthority;
    private final String hostSuffix;

    VideoSource(String title, String domainAuthority, String hostSuffix) {
        this.title = title;
        this.domainAuthority = domainAuthority;
        this.hostSuffix = hostSuffix;
    }

    /** The site's name; it also appears, ignoring case, in the site's addresses. */
    public String getTitle() {
        return title;
    }

    /** The site's home page, with scheme. */
    public String getDomainAuthority() {
        return domainAuthority;
    }

    /** The registrable host, e.g. "tiktok.com". */
    public String getHostSuffix() {
        return hostSuffix;
    }

    /** The site whose host the URL's host is or ends in; unknown otherwise. Throws for a URL without host. */
    public static VideoSource guessSourceFromURLByAuthority(String url) {
        String host = Uri.parse(url).getHost().toLowerCase(Locale.US);
        for (VideoSource source : values()) {
            if (source != unknown && (host.equals(source.hostSuffix) || host.endsWith("." + source.hostSuffix))) {
                return source;
            }
        }
        return unknown;
    }

    /** Like guessSourceFromURLByAuthority, for text without scheme too: the host suffix anywhere in it. */
    public static VideoSource guessSourceFromURLBySuffix(String url) {
        try {
            VideoSource source = guessSourceFromURLByAuthority(url);
            if (source != unknown) return source;
        } catch (Exception ignored) {
        }
        String text = url.toLowerCase(Locale.US);
        for (VideoSource source : values()) {
            if (source != unknown && text.contains(source.hostSuffix)) return source;
        }
        return unknown;
    }
}
