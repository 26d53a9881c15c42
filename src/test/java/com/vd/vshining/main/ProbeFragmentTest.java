/*
 * Checks the path from a pasted link to a downloaded file on the main screen. open fakes Wi-Fi,
 * puts a link on the clipboard and builds MainActivity. download waits for the link to reach the
 * field, clicks Download, waits for the format popup, picks its second row and confirms, then
 * returns the first entry in DownloadEngine's list. Other tests cover the rating prompt after the
 * eighth counted download, a failed resolve, and an unsupported page link.
 */
package com.vd.vshining.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;
import com.wcc.wink.DownloadEngine;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.search.gp.SearchActivity;
import com.wcc.wink.request.DownloadInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lib.common.utils.prefs.PrefsUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.vd.vshining.download.Screen.await;
import static com.vd.vshining.download.Screen.find;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeFragmentTest {
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private EditText urlEdit;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void open(String clip) {
        network(1);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", clip));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        urlEdit = activity.findViewById(R.id.url_edit);
    }

    private DownloadInfo download() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two identical clip responses are queued, each served to one request.
            server.enqueue(new MockResponse().setHeader("Content-Type", "video/mp4").setBody("0123456789"));
        }
        String url = server.url("/clip.mp4").toString();
        open(url);
        await(() -> url.equals(urlEdit.getText().toString()));
        Button button = activity.findViewById(R.id.copy_download);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // A dialog is showing right after the click and has closed by the time the popup with
        // btn_ok appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> find(R.id.btn_ok) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((RecyclerView) find(R.id.recycle_view)).getChildAt(1).performClick();
        // Row 1 is the first resource row below the Video header.
        find(R.id.btn_ok).performClick();
        await(() -> "Download started".equals(ShadowToast.getTextOfLatestToast()));
        return DownloadEngine.getInstance().getDownloads().get(0);
    }

    @Test
    public void pastedMediaLinkIsDownloaded() throws Exception {
        DownloadInfo info = download();
        // Once the state reaches 5, the local file holds the full 10-byte body.
        await(() -> info.getDownloadState() == 5);
        assertEquals(10, new File(info.getLocalFilePath()).length());
    }

    @Test
    public void eighthCountedDownloadAsksForARating() throws Exception {
        // Starting the count at 7 makes this download the eighth, which brings up a dialog with
        // five rating stars.
        PrefsUtils.putInt(RuntimeEnvironment.getApplication(), "download_count", 7);
        download();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rating_star_5));
    }

    @Test
    public void failedResolveToastsAndUnsupportedLinkOffersASearch() throws Exception {
        // A 404 makes resolving the typed link fail with a toast.
        server.enqueue(new MockResponse().setResponseCode(404));
        // An empty clip leaves the field free for the links typed next.
        open("");
        urlEdit.setText(server.url("/gone.mp4").toString());
        activity.findViewById(R.id.copy_download).performClick();
        await(() -> "Could not get the video".equals(ShadowToast.getTextOfLatestToast()));
        // A plain page link is not downloaded. Confirming the dialog it raises starts
        // SearchActivity with the link as its keyword.
        urlEdit.setText("http://example.com/page.html");
        activity.findViewById(R.id.copy_download).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/page.html", next.getStringExtra("keyword"));
    }
}
