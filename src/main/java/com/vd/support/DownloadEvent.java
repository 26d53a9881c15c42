package com.vd.support;

import com.wcc.wink.request.DownloadInfo;

/** A download's progress (type 1) or state change (type 2). */
public class DownloadEvent {
    public int type;
    public DownloadInfo downloadInfo;

    /** A null progress makes a state-change event. */
    public static DownloadEvent create(DownloadInfo info, Integer progress) {
        DownloadEvent event = new DownloadEvent();
        event.type = progress == null ? 2 : 1;
        event.downloadInfo = info;
        return event;
    }
}
