/*
 * Thin facade: pausing forwards to the engine, which DownloadEngine.init must have created first.
 */
package com.wcc.wink;

public class DownloadController {
    private static final DownloadController INSTANCE = new DownloadController();

    public static DownloadController getInstance() {
        return INSTANCE;
    }

    public void pauseDownload(String key) {
        DownloadEngine.getInstance().pause(key);
    }
}
