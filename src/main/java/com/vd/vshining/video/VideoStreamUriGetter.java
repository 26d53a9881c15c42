package com.vd.vshining.video;

/** Finds the streams of a Video. */
public interface VideoStreamUriGetter {
    /**
     * Blocks; fills video.resources (and an empty title, thumbnail). Returns 0 when streams were
     * found, -1 on an HTTP or IO error, -2 when the page names none, -3 after cancel(), -6 offline.
     * Never throws.
     */
    int fetchVideoStreams(Video video);

    /** May be called from any thread. */
    void cancel();
}
