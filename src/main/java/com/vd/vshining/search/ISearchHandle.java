package com.vd.vshining.search;

/**
 * Implemented by the activity that hosts the search screens.
 */
public interface ISearchHandle {
    ISearchListener getSearchListener();
}
