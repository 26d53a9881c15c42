/*
 * Receives one page of search result items by page index, or an error code together with the URL
 * that failed.
 */
package com.vd.vshining.search.video;

import java.util.List;

public interface SearchResultListener {
    void onResult(int pageIndex, List<SearchResultItem> items);

    void onError(int code, String url);
}
