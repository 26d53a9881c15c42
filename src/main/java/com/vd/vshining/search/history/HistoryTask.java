package com.vd.vshining.search.history;

/**
 * Background work of the history screen.
 */
public class HistoryTask {

    public interface Callback {
    }

    public void release() {
    }
}
