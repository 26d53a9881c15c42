/*
 * Thin facade that passes enqueue requests to the engine singleton, which DownloadEngine.init must
 * already have created.
 */
package com.wcc.wink;

public class WinkManager {
    private static final WinkManager INSTANCE = new WinkManager();

    public static WinkManager getInstance() {
        return INSTANCE;
    }

    /** See DownloadEngine.enqueue for the result codes. */
    public int enqueue(Resource resource) {
        return DownloadEngine.getInstance().enqueue(resource);
    }
}
