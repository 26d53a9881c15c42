package com.vd.vshining.share;

import com.vd.vshining.video.Video;

/**
 * What to share: the app, or a video's link.
 */
public class ShareParams {
    public ShareType type;
    public Video video;
}
