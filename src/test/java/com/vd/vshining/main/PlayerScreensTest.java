/*
 * Exercises the two places where video plays inline. The first test puts a MockWebServer mp4 link
 * on the clipboard, waits for the main activity to copy it into the link field, and dismisses the
 * popup the download button opens. It then plays the preview and follows it through pause, resume
 * and destroy. The second test writes six finished records into wink_downloads.json before
 * DownloadEngine.init, opens the demo list from the main screen, and checks that playback moves to
 * a small window when its row scrolls away and back into the row on return.
 */
package com.vd.vshining.main;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.newmain.MainActivity;
import com.wcc.wink.DownloadEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tv.danmaku.ijk.media.player.ui.VideoView;

import static app.core.media.player.MediaPlayHelperTest.pass;
import static com.vd.vshining.download.Screen.await;
import static com.vd.vshining.download.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void resolvedLinkPreviewsAndStreamsInlineWithThePage() throws Exception {
        // Type 1, Wi-Fi, is the active network for this test.
        com.vd.vshining.download.Screen.network(ConnectivityManager.TYPE_WIFI);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, whatever its path, gets a ten-byte body typed video/mp4.
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody("0123456789");
            }
        });
        final String url = server.url("/clip.mp4").toString();
        // Registers the URL with the shadow player so it can be prepared: 5000 ms duration, 0 ms
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before the activity is built, so the link is already there when
        // the screen starts.
        cm.setPrimaryClip(ClipData.newPlainText("", url));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final Activity activity = controller.get();
        // The link appears in the field asynchronously, so the test polls for it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(((TextView) activity.findViewById(R.id.url_edit)).getText().toString());
            }
        });
        activity.findViewById(R.id.copy_download).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return find(R.id.btn_cancel) != null;
            }
        });
        // Cancelling the popup leaves the preview player on the page, titled from the file name
        // without its extension: clip.mp4 gives "clip".
        find(R.id.btn_cancel).performClick();
        VideoView video = activity.findViewById(R.id.player);
        assertEquals("clip", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        View play = activity.findViewById(R.id.player_start);
        assertTrue(play.isShown());
        play.performClick();
        // pass(100) is called after each player step so the player can settle before its state is
        // read.
        pass(100);
        assertTrue(video.isPlaying());
        // Pausing the activity pauses the video and resuming restarts it; after destroy the player
        // has left its playback state.
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
        controller.pause().stop().destroy();
        assertFalse(video.isInPlaybackState());
    }

    @Test
    public void demoListPlaysInTheRowAndInACornerWindowWhenScrolledAway() throws Exception {
        JSONArray records = new JSONArray();
        // Creates six empty files, v1 to v6, each backed by a record in state 5 whose time equals
        // its index and whose resource is a MediaResource with avType 2.
        for (int i = 1; i <= 6; i++) {
            File file = new File(app.getFilesDir(), "v" + i + ".mp4");
            new FileOutputStream(file).close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            JSONObject media = new JSONObject().put("avType", 2).put("url", "http://h/v" + i + ".mp4").put("source", "unknown");
            records.put(new JSONObject().put("id", i).put("state", 5).put("path", file.getPath()).put("total", 0)
                    .put("done", 0).put("time", i).put("class", "com.vd.vshining.video.MediaResource").put("resource", media));
        }
        // Written before DownloadEngine.init is called, so the engine starts with these six
        // records in place.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "wink_downloads.json"));
        out.write(records.toString().getBytes("UTF-8"));
        out.close();
        DownloadEngine.init(app);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.demo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started activities, so the demo button's intent is passed into
        // a real TinyScreenListActivity by hand.
        Activity list = Robolectric.buildActivity(TinyScreenListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.tiny_list);
        View first = rows.getChildAt(0);
        // The first row is v6, the record with the highest time.
        assertEquals("v6", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.findViewById(R.id.thumb).performClick();
        pass(100);
        ViewGroup container = first.findViewById(R.id.player_container);
        // The player is taken as the last child of the row's container.
        VideoView video = (VideoView) container.getChildAt(container.getChildCount() - 1);
        assertTrue(video.isPlaying());
        // Scrolling the first row out of view moves playback into the small window without
        // stopping it. Scrolling back puts the same VideoView into the first row's container
        // again.
        rows.scrollToPosition(5);
        pass(100);
        assertTrue(video.isTinyScreen());
        assertTrue(video.isPlaying());
        rows.scrollToPosition(0);
        pass(100);
        assertFalse(video.isTinyScreen());
        assertSame(rows.getChildAt(0).findViewById(R.id.player_container), video.getParent());
    }
}
