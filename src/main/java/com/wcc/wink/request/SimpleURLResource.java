/*
 * A resource made only of a URL and a title; the URL is also the key, so enqueuing the same URL
 * again finds the existing record.
 */
package com.wcc.wink.request;

import com.wcc.wink.DownloadEngine;
import com.wcc.wink.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/** A plain file behind a URL, such as an app update. */
public class SimpleURLResource implements Resource {
    private final String url;
    private final String title;

    public SimpleURLResource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public String getKey() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getExt() {
        return DownloadEngine.extOf(url);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("title", title);
    }

    public static SimpleURLResource fromJson(JSONObject o) {
        // optString turns a missing field into an empty string, not null.
        return new SimpleURLResource(o.optString("url"), o.optString("title"));
    }
}
