/*
 * Represents one stream of a Video and acts as the download engine's Resource: the URL is its key,
 * and the title and duration come from the owning Video. toJson flattens the stream together with
 * its owner's fields into one object. fromJson rebuilds both and creates a new Video for each
 * stream, so two streams of one page read back get separate Video objects.
 */
package com.vd.vshining.video;

import android.text.TextUtils;

import com.wcc.wink.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/** One downloadable stream of a Video. */
public class MediaResource implements Resource {
    /** Bits: 1 audio, 2 video, 4 locked. */
    public int avType;
    public String url;
    public String localFilePath;
    /** E.g. "720p" or "MP4". */
    public String label;
    /** E.g. "mp4". */
    public String ext;
    /** Bytes, -1 when unknown. */
    public long size = -1;
    /**
     * Shared with the Video's other streams. It must not be null, because getDuration, getTitle
     * and toJson dereference it.
     */
    private final Video owner;

    public MediaResource(Video owner, String url, int avType) {
        this.owner = owner;
        this.url = url;
        this.avType = avType;
    }

    public String getUrl() {
        return url;
    }

    public Video getOwner() {
        return owner;
    }

    public CharSequence getDuration() {
        // Returns empty text rather than null when the owner has no duration.
        return owner.duration == null ? "" : owner.duration;
    }

    @Override
    public String getKey() {
        return url;
    }

    /** The video's title, or the file name in the URL. */
    @Override
    public String getTitle() {
        // Falls back to the URL's file name: the query and fragment are cut, then the last path
        // segment is taken, then the last extension is dropped. For example, a/clip.final.mp4?x=1
        // gives clip.final, and a URL ending in / gives an empty name.
        if (!TextUtils.isEmpty(owner.title)) return owner.title;
        String name = url.replaceAll("[?#].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so absent fields are simply missing.
        // source is stored by its enum name.
        return new JSONObject().put("avType", avType).put("url", url).put("localFilePath", localFilePath)
                .put("label", label).put("ext", ext).put("size", size).put("vid", owner.vid)
                .put("title", owner.title).put("duration", owner.duration).put("watchLink", owner.watchLink)
                .put("thumbnailUrl", owner.thumbnailUrl).put("thumbnailSpareUrl", owner.thumbnailSpareUrl)
                .put("source", owner.getSource().name());
    }

    public static MediaResource fromJson(JSONObject o) {
        // VideoSource.valueOf throws IllegalArgumentException when source is missing, because
        // optString then returns an empty string, or when it is not an enum name.
        Video video = new Video(o.optString("watchLink", null), VideoSource.valueOf(o.optString("source")));
        video.vid = o.optString("vid", null);
        video.title = o.optString("title", null);
        video.duration = o.optString("duration", null);
        video.thumbnailUrl = o.optString("thumbnailUrl", null);
        video.thumbnailSpareUrl = o.optString("thumbnailSpareUrl", null);
        // url defaults to an empty string and avType to 0 when they are missing.
        MediaResource media = new MediaResource(video, o.optString("url"), o.optInt("avType"));
        media.localFilePath = o.optString("localFilePath", null);
        media.label = o.optString("label", null);
        media.ext = o.optString("ext", null);
        // The -1 default restores the unknown size when the key is absent.
        media.size = o.optLong("size", -1);
        return media;
    }
}
