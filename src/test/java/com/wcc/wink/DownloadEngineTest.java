/*
 * Runs downloads end to end through WinkManager and DownloadEngine against a MockWebServer that
 * serves one fixed 200000-byte array. Each test enqueues MediaResource items made by media(), then
 * polls DownloadEngine's list until the record for that key reaches a given state number. It then
 * compares the file on disk with the array. Covered are the codes enqueue returns, pause and
 * resume with a Range request, cancel, delete, record removal, and records read back by a new
 * DownloadEngine. A DownloadRecordsChangedEvent listener registered in setUp counts change
 * notifications in changes.
 */
package com.wcc.wink;

import android.app.Application;
import android.os.Looper;

import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.wink.request.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import lib.common.utils.prefs.PrefsUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import static com.vd.vshining.download.Screen.await;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private final MockWebServer server = new MockWebServer();
    private final byte[] data = new byte[200000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final WinkManager wink = WinkManager.getInstance();
    /**
     * Volatile because MockWebServer's dispatcher thread reads it while the test thread switches
     * it.
     */
    private volatile boolean slow;
    private int changes;

    @Before
    public void setUp() throws Exception {
        network(1);
        // Byte i holds i cast to byte, so the content changes with position (index 200 holds -56).
        // A file that skipped or repeated data therefore fails the array compare.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths under /err get a 500. Any other request must carry a Range header, and all
                // the digits in it form the start offset. For example, bytes=0- gives status 200
                // and all 200000 bytes, while bytes=24576- gives 206 and the last 175424.
                if (request.getPath().startsWith("/err")) return new MockResponse().setResponseCode(500);
                int from = Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
                MockResponse r = new MockResponse().setResponseCode(from > 0 ? 206 : 200)
                        .setBody(new Buffer().write(data, from, data.length - from));
                // When throttled, the body arrives at 4096 bytes per 50 ms, so the whole array
                // takes about 49 chunks, roughly 2.4 s. That is long enough to pause or cancel
                // mid-transfer.
                return slow ? r.throttleBody(4096, 50, TimeUnit.MILLISECONDS) : r;
            }
        });
        server.start();
        NotificationCenter.getInstance().register(DownloadRecordsChangedEvent.class, e -> changes++);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The title is "Clip " plus the path without its slash, so /a becomes "Clip a". The first test
     * expects that title to turn into the file name Clip_a.mp4.
     */
    private MediaResource media(String path) {
        Video video = new Video("http://site/page", VideoSource.likee);
        video.title = "Clip " + path.substring(1);
        MediaResource media = new MediaResource(video, server.url(path).toString(), 2);
        media.ext = "mp4";
        return media;
    }

    /**
     * Waits with Screen.await until the record for the media exists and is in the given state,
     * then looks it up once more to return it.
     */
    private DownloadInfo awaitState(MediaResource media, int state) throws Exception {
        await(() -> find(media) != null && find(media).getDownloadState() == state);
        return find(media);
    }

    /**
     * Matches records to the media by key and gives null while the engine has no record for it.
     */
    private DownloadInfo find(MediaResource media) {
        for (DownloadInfo info : DownloadEngine.getInstance().getDownloads()) {
            if (info.getKey().equals(media.getKey())) return info;
        }
        return null;
    }

    private byte[] read(DownloadInfo info) throws Exception {
        return Okio.buffer(Okio.source(new File(info.getLocalFilePath()))).readByteArray();
    }

    @Test
    public void enqueueCodesAndDownloadIntoTheChosenFolder() throws Exception {
        File folder = new File(app.getCacheDir(), "chosen");
        // Setting mode to 1 together with download_path makes the chosen folder the target, as the
        // path assertion below checks.
        PrefsUtils.putValue(app, "mode", 1);
        PrefsUtils.putValue(app, "download_path", folder.getAbsolutePath());
        MediaResource a = media("/a");
        // The first enqueue returns 0, and state 5 is reached with every byte of the array in the
        // chosen folder.
        assertEquals(0, wink.enqueue(a));
        DownloadInfo info = awaitState(a, 5);
        assertEquals(new File(folder, "Clip_a.mp4").getAbsolutePath(), info.getLocalFilePath());
        assertArrayEquals(data, read(info));
        // A second resource for the same URL returns 4096 while the finished file exists. Once the
        // file is deleted, the same resource returns 4097 and the file is downloaded again into
        // the same path.
        assertEquals(4096, wink.enqueue(media("/a")));
        new File(info.getLocalFilePath()).delete();
        assertEquals(4097, wink.enqueue(a));
        awaitState(a, 5);
        assertArrayEquals(data, read(info));
        MediaResource err = media("/err");
        // The /err download is still accepted with 0 and ends in state 4.
        assertEquals(0, wink.enqueue(err));
        awaitState(err, 4);
        // A resource with an empty URL and a bare Video is refused with -1.
        assertEquals(-1, wink.enqueue(new MediaResource(new Video(), "", 2)));
        // A download_path under /proc makes enqueue return 4099, and after network(-1) it returns
        // -6.
        PrefsUtils.putValue(app, "download_path", "/proc/none");
        assertEquals(4099, wink.enqueue(media("/b")));
        network(-1);
        assertEquals(-6, wink.enqueue(media("/c")));
        // Runs what was posted to the main looper before changes is read, so that events posted
        // there are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes >= 6);
        assertEquals(1, DownloadManager.getInstance().getTaskCount());
    }

    @Test
    public void pauseAndResumeContinueTheFile() throws Exception {
        slow = true;
        MediaResource a = media("/a");
        wink.enqueue(a);
        DownloadInfo info = awaitState(a, 2);
        // Waiting for more than 20000 bytes makes the partial file big enough that a resume
        // starting at 0 would show in the Range check.
        await(() -> info.getDownloadedSizeInBytes() > 20000);
        // Enqueueing a download that is still running returns 4096.
        assertEquals(4096, wink.enqueue(a));
        DownloadController.getInstance().pauseDownload(a.getKey());
        // The state is read right after pauseDownload, so it must already be 3 when that call
        // returns.
        assertEquals(3, info.getDownloadState());
        // The pause gets 300 ms so that the length read below is no longer growing.
        Thread.sleep(300);
        long partial = new File(info.getLocalFilePath()).length();
        slow = false;
        assertEquals(4097, wink.enqueue(a));
        awaitState(a, 5);
        // The first recorded request is the original download and the second is the resume. The
        // resume's Range must start at the partial length, for example bytes=24576- for 24576
        // bytes on disk.
        server.takeRequest();
        assertEquals("bytes=" + partial + "-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(data, read(info));
    }

    @Test
    public void cancelDeleteAndDropRecord() throws Exception {
        slow = true;
        MediaResource a = media("/a");
        wink.enqueue(a);
        DownloadInfo running = awaitState(a, 2);
        DownloadManager.getInstance().cancelDownload(a.getKey());
        Thread.sleep(300);
        // Cancelling a running download removes its partial file.
        assertFalse(new File(running.getLocalFilePath()).exists());
        slow = false;
        MediaResource b = media("/b");
        MediaResource c = media("/c");
        wink.enqueue(b);
        wink.enqueue(c);
        DownloadInfo done = awaitState(b, 5);
        DownloadInfo kept = awaitState(c, 5);
        // Resetting changes means exactly the two calls below are counted, one event each.
        changes = 0;
        DownloadManager.getInstance().deleteDownload(b.getKey());
        DownloadManager.getInstance().deleteRecord(kept);
        assertEquals(2, changes);
        // deleteDownload removes the file as well as the record, while deleteRecord keeps the
        // file. Afterwards no record is left, including the cancelled one.
        assertFalse(new File(done.getLocalFilePath()).exists());
        assertTrue(new File(kept.getLocalFilePath()).exists());
        assertTrue(DownloadEngine.getInstance().getDownloads().isEmpty());
    }

    @Test
    public void recordsSurviveARestart() throws Exception {
        MediaResource a = media("/a");
        wink.enqueue(a);
        DownloadInfo done = awaitState(a, 5);
        slow = true;
        MediaResource b = media("/b");
        wink.enqueue(b);
        awaitState(b, 2);
        // A new DownloadEngine on the same Application must read the records back. The finished
        // one comes first, with the same id, state 5, and its Video title and source. The one that
        // was at state 2 when reloaded comes back as 3.
        DownloadEngine restarted = new DownloadEngine(app);
        DownloadInfo again = restarted.getDownloads().get(0);
        assertEquals(done.getId(), again.getId());
        assertEquals(5, again.getDownloadState());
        MediaResource media = (MediaResource) again.getResource();
        assertEquals("Clip a", media.getOwner().title);
        assertEquals(VideoSource.likee, media.getOwner().getSource());
        assertEquals(3, restarted.getDownloads().get(1).getDownloadState());
    }
}
