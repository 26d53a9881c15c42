/*
 * Builds intents for the search activity: a plain one, one with a keyword, a url and a word-only
 * flag, or one with a keyword and an auto-search flag. Each method starts the activity from the
 * given context at once.
 */
package com.vd.vshining.search;

import android.content.Context;
import android.content.Intent;

import com.vd.vshining.search.gp.SearchActivity;

public class SearchLauncher {
    private static final Class<?> searchActivityClass = SearchActivity.class;

    public static void startSearch(Context context) {
        Intent intent = new Intent(context, searchActivityClass);
        context.startActivity(intent);
    }

    public static void startSearchWithUrl(Context context, String searchWord, String url, boolean wordOnly) {
        Intent intent = new Intent(context, searchActivityClass);
        intent.putExtra("keyword", searchWord);
        intent.putExtra("url", url);
        intent.putExtra("intent_search_word_only", wordOnly);
        context.startActivity(intent);
    }

    public static void startAutoSearch(Context context, String searchWord, boolean autoSearch) {
        Intent intent = new Intent(context, searchActivityClass);
        intent.putExtra("keyword", searchWord);
        intent.putExtra("intent_auto_search", autoSearch);
        context.startActivity(intent);
    }
}
