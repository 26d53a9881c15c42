/*
 * Checks VideoSearcher's pause, resume and cancel handling against a local MockWebServer. A result
 * that arrives while the searcher is paused is held until resume. A search cancelled before its
 * response is handled never reaches the callback. The callback writes either the first resource
 * URL of a found video or the failure code into one shared list, and the assertions count and read
 * that list in order.
 */
package com.vd.vshining.search;

import android.os.Looper;

import com.vd.vshining.video.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.vd.vshining.download.Screen.await;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSearcherTest {
    /**
     * Holds URL strings and Integer failure codes mixed together, in delivery order.
     */
    private final List<Object> results = new ArrayList<Object>();

    private final VideoSearcher.SearchCallback callback = new VideoSearcher.SearchCallback() {
        public void onSuccess(Video video) {
            results.add(video.resources.get(0).url);
        }

        public void onFailure(int retCode) {
            results.add(retCode);
        }
    };

    @Test
    public void pausedResultWaitsAndCancelledOneIsDropped() throws Exception {
        network(1);
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<p>no media</p>"));
        VideoSearcher searcher = new VideoSearcher();
        searcher.pause();
        searcher.search(server.url("/none").toString(), callback);
        // Waits until the request has reached the server, then sleeps so the background work can
        // finish and post its result before the main looper is drained.
        await(() -> server.getRequestCount() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.size());
        searcher.resume();
        // resume hands over the held failure at once, with no further idle. The body above has no
        // media, and -2 is the code the stream getter test also expects for a page without media.
        assertEquals(-2, results.get(0));
        server.enqueue(new MockResponse().setBody("<video src=\"/b.mp4\"></video>"));
        searcher.search(server.url("/late").toString(), callback);
        // Cancels right after starting, so the second response is never delivered even though it
        // holds a video. The size staying at 1 after sleeping and idling shows it was dropped.
        searcher.cancel();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        server.shutdown();
    }
}
