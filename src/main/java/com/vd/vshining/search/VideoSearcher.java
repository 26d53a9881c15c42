/*
 * Resolves a link's video streams on a new background thread for each search and delivers the
 * outcome on the main thread through a pending Runnable, which waits while paused and runs on
 * resume. Only the latest search can report: a new search or cancel replaces the getter, and a
 * result whose getter is no longer current is dropped.
 */
package com.vd.vshining.search;

import android.os.Handler;
import android.os.Looper;

import com.vd.vshining.video.UriGetterFactory;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoStreamUriGetter;
import com.wcc.common.app.AppRefresher;

/**
 * Turns a link into a Video with its streams, off the main thread; the callback runs on the main
 * thread. While paused, a result waits for resume().
 */
public class VideoSearcher {
    private static VideoSearcher instance;

    /**
     * Bound to the main looper, so results and the pending Runnable run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoStreamUriGetter getter;
    private boolean paused;
    private Runnable pending;

    public interface SearchCallback {
        void onSuccess(Video video);

        void onFailure(int retCode);
    }

    public static synchronized VideoSearcher getInstance() {
        if (instance == null) {
            instance = new VideoSearcher();
        }
        return instance;
    }

    /** Replaces any search still running. */
    public void search(final String url, final SearchCallback callback) {
        cancel();
        VideoSource source;
        try {
            // A URL that the source guess rejects is still searched, with the unknown source.
            source = VideoSource.guessSourceFromURLByAuthority(url);
        } catch (Exception e) {
            source = VideoSource.unknown;
        }
        final Video video = new Video(url, source);
        final VideoStreamUriGetter uriGetter = UriGetterFactory.getInstance().createGetter(AppRefresher.getApplication(), source);
        getter = uriGetter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = uriGetter.fetchVideoStreams(video);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result of a search that was cancelled or replaced while
                        // fetching.
                        if (getter != uriGetter) return;
                        getter = null;
                        pending = new Runnable() {
                            @Override
                            public void run() {
                                // Success needs code 0 and at least one resource. Code 0 with no
                                // resources reports -2, and any other code passes through
                                // unchanged.
                                if (code == 0 && video.resources != null && !video.resources.isEmpty()) {
                                    callback.onSuccess(video);
                                } else {
                                    callback.onFailure(code == 0 ? -2 : code);
                                }
                            }
                        };
                        // While paused, the Runnable stays in pending until resume or cancel.
                        if (!paused) resume();
                    }
                });
            }
        }, "video-searcher").start();
    }

    /** Stops the running search; its callback is not called. */
    public void cancel() {
        if (getter != null) getter.cancel();
        getter = null;
        pending = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Runnable r = pending;
        // Cleared before it runs, so each result is delivered at most once even if the callback
        // calls resume.
        pending = null;
        if (r != null) r.run();
    }
}
