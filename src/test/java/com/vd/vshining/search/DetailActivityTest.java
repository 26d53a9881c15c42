/*
 * Tests the in-app browser screen and its presenter. Every test starts offline; only the two tests
 * that load a page from the local MockWebServer switch to Wi-Fi, and that server answers requests
 * in the order its responses were queued. start grants the storage permission before the activity
 * is created. The denial test skips that grant and hands a denied result for request code 1000 to
 * the activity itself. The download tests read the "download_count" preference: from a stored 7,
 * one more download shows a rating dialog and leaves 7 stored, while from no stored value one
 * download stores 1 and shows no dialog. The last test drives DetailPresenter on a plain Activity
 * to check how typed text becomes a URL.
 */
package com.vd.vshining.search;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.search.gp.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import lib.common.utils.prefs.PrefsUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.vd.vshining.download.Screen.await;
import static com.vd.vshining.download.Screen.find;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * The server only starts when server.url() is first called, so tests that never call it leave
     * it stopped.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // Tests that need the page served switch to Wi-Fi themselves.
        network(-1);
    }

    private DetailActivity start(String url) {
        // Granted before creation, so the activity starts with the storage permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("url", url)).setup().get();
    }

    @Test
    public void titleBarShowsTheUrlAndItsButtonsWork() {
        DetailActivity activity = start("http://127.0.0.1:8000/page/nomedia.html");
        View search = activity.findViewById(R.id.detail_search);
        assertEquals("http://127.0.0.1:8000/page/nomedia.html", ((android.widget.TextView) search).getText().toString());
        search.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000/page/nomedia.html", next.getStringExtra("keyword"));
        // The default here is true, so this passes only if the extra was set to false.
        assertFalse(next.getBooleanExtra("intent_auto_search", true));
        activity.findViewById(R.id.detail_download).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.detail_home).performClick();
        // The home button finishes the activity and starts nothing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStorageDenialCloses() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:8000/")).setup().get();
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageVideoIsOfferedAndTheEighthDownloadAsksForARating() throws Exception {
        // The first response is the page, whose video points at /clip.mp4; the second response
        // answers the request that follows it with a 10-byte body typed video/mp4.
        server.enqueue(new MockResponse().setBody("<title>Clip</title><video src=\"/clip.mp4\"></video>"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "video/mp4").setBody("0123456789"));
        // Seven earlier downloads, so the one started below is the eighth.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "download_count", 7);
        network(ConnectivityManager.TYPE_WIFI);
        final DetailActivity activity = start(server.url("/page").toString());
        // The download button becomes visible only after the page has been read and a video found
        // in it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.browser_download).getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(R.id.browser_download).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RecyclerView) find(R.id.recycle_view)).getChildAt(1).performClick();
        find(R.id.btn_ok).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The eighth download shows the rating dialog, and the stored count still reads 7
        // afterwards.
        assertEquals(7, PrefsUtils.getInt(activity, "download_count", 0));
    }

    @Test
    public void aPageWithoutMediaOffersNothingAndDownloadsBelowEightAreCounted() throws Exception {
        server.enqueue(new MockResponse().setBody("<p>nothing here</p>"));
        network(ConnectivityManager.TYPE_WIFI);
        DetailActivity activity = start(server.url("/none").toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The page is served only once, so the wait ends when that single request has
                // arrived.
                return server.getRequestCount() == 1;
            }
        });
        // Real time is given for the page to be read, then the tasks it posted are run on the main
        // looper.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.browser_download).getVisibility());
        // onDownload is called directly with null to count a download without starting one.
        activity.presenterCallback.onDownload(null);
        // No count was stored, so one download stores 1 and, being below eight, shows no dialog.
        assertEquals(1, PrefsUtils.getInt(activity, "download_count", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fullscreenVideoHidesTheTitleBarUntilBack() {
        DetailActivity activity = start("http://127.0.0.1:8000/page/video.html");
        WebView web = (WebView) activity.findViewById(R.id.browser_web_view);
        // Calling the chrome client directly puts the screen into the full-screen video state.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.detailTitleLayout).getVisibility());
        // The first back press leaves full screen and shows the title bar again; only the second
        // press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailTitleLayout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wordsAreSearchedAndDomainsGetAScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The presenter inflates video_browser into the given container, which is where the web
        // view is found.
        DetailPresenter presenter = new DetailPresenter(activity, R.layout.video_browser, container);
        WebView web = (WebView) container.findViewById(R.id.browser_web_view);
        presenter.loadUrl("cute cats");
        // Text that is not a domain becomes a Google search, with the space encoded as %20.
        assertEquals("https://www.google.com/search?q=cute%20cats", shadowOf(web).getLastLoadedUrl());
        presenter.loadUrl("example.com");
        assertEquals("http://example.com", shadowOf(web).getLastLoadedUrl());
        presenter.destroy();
        // A second destroy must not throw, and afterwards the web view is detached from its
        // parent.
        presenter.destroy();
        assertNull(web.getParent());
    }
}
