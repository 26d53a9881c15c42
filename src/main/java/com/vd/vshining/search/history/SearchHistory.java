/*
 * Keeps up to ten recent search terms in memory, loaded once from a JSON array string in
 * preferences and written back after each add. One process-wide instance is created lazily with
 * the application context. Entries are stored oldest first, and getEntries returns a reversed copy
 * so callers see the newest first.
 */
package com.vd.vshining.search.history;

import android.content.Context;
import android.text.TextUtils;

import lib.util.common.log.Logger;
import lib.common.utils.prefs.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {
    /**
     * Set by the first getInstance call and reused by every later one.
     */
    private static SearchHistory instance = null;
    private ArrayList<String> entries;
    private Context context;

    /**
     * Reads the string saved under "key" as an array of objects with a "name" field and skips
     * empty names. Malformed JSON is logged, and any entries read before the error are kept.
     */
    private SearchHistory(Context context) {
        this.entries = new ArrayList<>();
        this.context = context;
        String serializedContent = PrefsUtils.getString(this.context, "key");
        if (TextUtils.isEmpty(serializedContent)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(serializedContent);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String entry = object.optString("name");
                if (!TextUtils.isEmpty(entry)) {
                    entries.add(entry);
                }
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static SearchHistory getInstance(Context context) {
        if (instance == null) {
            // Holding the application context lets the instance outlive the activity that first
            // asked for it.
            instance = new SearchHistory(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Resets both the in-memory list and the stored string, which the constructor reads as empty
     * on the next load.
     */
    public void clear() {
        entries.clear();
        PrefsUtils.putString(context, "key", "");
    }

    /**
     * Ignored in privacy mode or for empty text. A repeated term is moved to the newest end
     * instead of being added twice, and at ten entries the oldest is dropped: with a..j stored,
     * adding k removes a, while adding c only moves c to the end. The whole list is then rewritten
     * to preferences.
     */
    public void add(String entry) {
        boolean privacy = PrefsUtils.getBoolean(context, "privacy_mode", false);
        if (privacy) {
            return;
        }
        if (TextUtils.isEmpty(entry)) {
            return;
        }
        entries.remove(entry);
        if (entries.size() >= 10) {
            entries.remove(0);
        }
        entries.add(entry);

        try {
            JSONArray array = new JSONArray();
            for (String item : entries) {
                JSONObject object = new JSONObject();
                object.put("name", item);
                array.put(object);
            }
            PrefsUtils.putString(context, "key", array.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored list, and reverses it: stored [a, b, c]
     * comes back as [c, b, a].
     */
    public List<String> getEntries() {
        List<String> result = new ArrayList<>(entries);
        Collections.reverse(result);
        return result;
    }
}
