package com.vd.vshining.download;

import com.wcc.wink.request.DownloadInfo;

public interface DownloadCallback {
    /** result: the enqueue code, 4096 and 4097 folded to 0. */
    void onResult(DownloadInfo info, int result);
}
