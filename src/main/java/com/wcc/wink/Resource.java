package com.wcc.wink;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file the engine can download. Each implementation also has a static fromJson(JSONObject), which
 * restores it from toJson() after a restart.
 */
public interface Resource {
    String getKey();

    String getUrl();

    String getTitle();

    /** The file extension without the dot, e.g. "mp4". */
    String getExt();

    JSONObject toJson() throws JSONException;
}
