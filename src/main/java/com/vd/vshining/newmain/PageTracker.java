/*
 * Receives pages on resume and flushes on hide, but both bodies are empty.
 */
package com.vd.vshining.newmain;

public final class PageTracker {

    public void register(TabPage page) {
    }

    public void flush() {
    }
}
