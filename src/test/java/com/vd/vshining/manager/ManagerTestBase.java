/*
 * Fakes the download engine's saved state and drives the manager screens for tests. Each seed call
 * adds one record's JSON to an array and rewrites the whole array to wink_downloads.json in the
 * files folder before calling DownloadEngine.init. The other helpers start activities, advance the
 * main looper, tap views, confirm dialogs, find row views inside a laid-out RecyclerView and
 * gather visible text. Static state that survives between tests is reset around each test: the
 * FileProvider path cache and the network setting before, and the download selection and the popup
 * after.
 */
package com.vd.vshining.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vd.vshining.download.Screen;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.wcc.wink.DownloadEngine;
import com.wcc.wink.request.DownloadInfo;
import com.wcc.wink.request.SimpleURLResource;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Seeds download records into the engine's store and drives the manager screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ManagerTestBase {
    /**
     * The test application context, set before each test.
     */
    Context app;
    /**
     * Records seeded so far in this test; JUnit makes a new instance per test, so each test starts
     * with an empty store.
     */
    private final JSONArray store = new JSONArray();

    @Before
    public void setUpBase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the paths of the first test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Every test starts online; tests that need no network switch it off themselves.
        Screen.network(1);
    }

    @After
    public void tearDownBase() {
        // Selection and popup are static, so without this they would carry over into the next
        // test.
        DownloadSelection.clearSelection();
        MorePopup.dismiss();
    }

    /** A record of a file in the app's files folder; finished ones get the file. avType -1 is a plain URL. */
    void seed(long id, String name, int avType, int state, long time) throws Exception {
        // Every record's address is the fixed base plus the file name, which lets record() find it
        // by its "/name" ending.
        seedAt("http://127.0.0.1:1/media/", id, name, avType, state, time);
    }

    void seedAt(String base, long id, String name, int avType, int state, long time) throws Exception {
        Video video = new Video("http://127.0.0.1:1/page/" + name, VideoSource.unknown);
        // A negative avType makes a plain URL resource; any other value makes a media resource
        // with that type.
        DownloadInfo info = new DownloadInfo(id, avType < 0 ? new SimpleURLResource(base + name, name)
                : new MediaResource(video, base + name, avType));
        // The file path is stored even when no file is created.
        File file = new File(app.getFilesDir(), name);
        // Only state 5 gets a real file, and that file is empty; records in other states point at
        // a file that does not exist.
        if (state == 5) {
            new FileOutputStream(file).close();
        }
        info.setLocalFilePath(file.getPath());
        info.setDownloadState(state);
        // The size is always 1000 bytes, whatever the file holds.
        info.setTotalSizeInBytes(1000);
        // The timestamp passed in is what orders the rows in the tests.
        info.getTracer().timestamp = time;
        store.put(info.toJson());
        // The file is overwritten with the whole array, so it holds every record seeded in this
        // test, not just the newest.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "wink_downloads.json"));
        out.write(store.toString().getBytes("UTF-8"));
        out.close();
        // init is called only after the file is written, so the file already holds the new record
        // when init runs.
        DownloadEngine.init(app);
    }

    static DownloadInfo record(String name) {
        for (DownloadInfo info : DownloadEngine.getInstance().getDownloads()) {
            // Matching on "/" + name keeps "clip.mp4" from matching a key that ends in
            // "aclip.mp4"; the first match wins, and null is returned if none matches.
            if (info.getKey().endsWith("/" + name)) return info;
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume before the looper is advanced.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the main looper tasks that come due within the next 200 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The rows' views with this id, in list order. */
    static View view(RecyclerView list, int id, int n) {
        // Measuring and laying out at a fixed 1080 x 4000 makes the RecyclerView create its rows
        // before the children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // n counts only the rows that contain the id, from zero; rows without it are skipped.
            // If only the second and third rows have the id, n = 1 gives the third row's view.
            // found is compared before it is incremented.
            if (v != null && found++ == n) return v;
        }
        return null;
    }

    /**
     * Walks the tree depth-first and appends each visible TextView's text followed by '|', for
     * example "clipa|...".
     */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view ends the walk for its whole subtree, so the text of its children is never
        // read.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
