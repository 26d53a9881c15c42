package com.vd.vshining.video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The videos downloads were started from, by vid. */
public class VideoManager {
    private static final VideoManager INSTANCE = new VideoManager();
    private final Map<String, Video> videos = new HashMap<String, Video>();

    public static VideoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordDownload(Video video) {
        videos.put(video.vid, video);
    }

    /** Replaces the stored copy of a stream (same url), e.g. after a lock. */
    public synchronized void updateResource(MediaResource media) {
        Video video = videos.get(media.getOwner().vid);
        List<MediaResource> list = video == null ? null : video.resources;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).url.equals(media.url)) list.set(i, media);
        }
    }
}
