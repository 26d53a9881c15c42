/*
 * Holds one download's resource, id, state, file path and byte counts, and turns them to and from
 * JSON for the engine's record file. fromJson restores the resource by reflection from the saved
 * class name, so each Resource class needs a public static fromJson(JSONObject). The volatile
 * fields are written by transfer threads and read by other threads.
 */
package com.wcc.wink.request;

import com.wcc.wink.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One download task. States: 0 new, 1 waiting, 2 downloading, 3 paused, 4 failed, 5 finished.
 * Equality is identity: the engine hands out the same instance everywhere.
 */
public class DownloadInfo {

    public static class Tracer {
        /** Creation time in ms. */
        public long timestamp;
    }

    private final long id;
    private final Resource resource;
    private final Tracer tracer = new Tracer();
    private volatile int state;
    private String localFilePath;
    private volatile long totalSize = -1;
    private volatile long downloadedSize;

    public DownloadInfo(long id, Resource resource) {
        this.id = id;
        this.resource = resource;
    }

    public long getId() {
        return id;
    }

    public Resource getResource() {
        return resource;
    }

    public String getKey() {
        return resource.getKey();
    }

    public String getTitle() {
        return resource.getTitle();
    }

    public Tracer getTracer() {
        return tracer;
    }

    public int getDownloadState() {
        return state;
    }

    public void setDownloadState(int state) {
        this.state = state;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /** -1 while unknown. */
    public long getTotalSizeInBytes() {
        return totalSize;
    }

    public void setTotalSizeInBytes(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSizeInBytes() {
        return downloadedSize;
    }

    public void setDownloadedSizeInBytes(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    /** 0 to 100; 0 while the total size is unknown. */
    public int getProgress() {
        // Example: 2,500,000 of 10,000,000 bytes gives 25; integer division rounds down, so 100
        // appears only once every byte is counted.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    public boolean fromResource(Class<?> c) {
        // True when the resource is an instance of c or of a subclass of it.
        return c.isInstance(resource);
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put drops a null path, and fromJson's optString then gives null back.
        return new JSONObject().put("id", id).put("state", state).put("path", localFilePath)
                .put("total", totalSize).put("done", downloadedSize).put("time", tracer.timestamp)
                .put("class", resource.getClass().getName()).put("resource", resource.toJson());
    }

    /** Rebuilds a record, its resource through the static fromJson of the class it was saved with. */
    public static DownloadInfo fromJson(JSONObject o) throws Exception {
        // Throws when the class can't be loaded or has no such method; invoke with a null target
        // works only because fromJson is static.
        Resource resource = (Resource) Class.forName(o.getString("class"))
                .getMethod("fromJson", JSONObject.class).invoke(null, o.getJSONObject("resource"));
        DownloadInfo info = new DownloadInfo(o.getLong("id"), resource);
        // The saved state comes back as is; the engine turns 1 and 2 into 3.
        info.state = o.getInt("state");
        info.localFilePath = o.optString("path", null);
        info.totalSize = o.getLong("total");
        info.downloadedSize = o.getLong("done");
        info.tracer.timestamp = o.getLong("time");
        return info;
    }
}
