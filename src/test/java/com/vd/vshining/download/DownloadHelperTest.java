/*
 * Tests the download confirmation flow and the format-picker popup. The start helper calls
 * DownloadHelper.startDownload on a bare activity, answers any alert it raised with yes or no, and
 * lets 200 ms of main-looper time pass; it returns the alert's message or null. The Wi-Fi test
 * walks one video through mobile data and then no network, relying on preference state that
 * carries from one call to the next. The popup tests fill the shared video with three resources,
 * show DownloadOptionsPopup, and record whatever its listener reports in results.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import lib.common.utils.prefs.PrefsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.vd.vshining.download.Screen.find;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * Both fields are built per test instance, so every test gets a fresh activity and video.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Video video = new Video(null, VideoSource.tiktok);

    private String start(boolean confirm) {
        DownloadHelper.startDownload(activity, video, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert may be an earlier, already dismissed one, so only a showing dialog
        // counts. Otherwise null is returned and no button is pressed.
        String message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
        if (message != null) dialog.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Time is advanced rather than just idled, so tasks posted with delays of up to 200 ms run
        // before the caller looks for windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return message;
    }

    @Test
    public void offWifiTheFirstDownloadIsConfirmedThenRemindedOnce() {
        video.resources = Collections.singletonList(new MediaResource(video, "http://127.0.0.1:9/v.mp4", 2));
        DownloadHelper.setRemindWifi(true);
        // Type 0 is mobile data in Screen.network, with the Wi-Fi reminder switched on just above.
        network(0);
        String confirm = activity.getString(R.string.tip_download_confirm);
        // Declining the first confirmation opens no options popup, so no btn_ok can be found.
        assertEquals(confirm, start(false));
        assertNull(find(R.id.btn_ok));
        assertEquals(confirm, start(true));
        // Accepting stores false under wifi_status and opens the options popup, which the next
        // line closes with its cancel button.
        assertFalse(PrefsUtils.getBoolean(activity, "wifi_status", true));
        find(R.id.btn_cancel).performClick();
        // The following start shows the remind text instead of the confirm text. The start after
        // that shows no dialog at all, so the reminder appears once.
        assertEquals(activity.getString(R.string.tip_download_remind), start(true));
        find(R.id.btn_cancel).performClick();
        assertNull(start(true));
        find(R.id.btn_cancel).performClick();
        // With no active network no dialog is raised; instead a no-network toast is shown and no
        // popup opens.
        network(-1);
        assertNull(start(true));
        assertEquals(activity.getString(R.string.toast_fail_none_network), ShadowToast.getTextOfLatestToast());
        assertNull(find(R.id.btn_ok));
    }

    /**
     * Filled in order by the listener: the chosen MediaResource, or the string "none" on cancel.
     */
    private final List<Object> results = new ArrayList<Object>();

    private void show(String watchLink) {
        video.watchLink = watchLink;
        video.title = "Harbour";
        video.duration = "03:21";
        // Three resources: an mp3 and two mp4s. The test below expects the mp3 to be listed under
        // the Audio header.
        video.resources = Arrays.asList(new MediaResource(video, "http://h/a.mp3", 1),
                new MediaResource(video, "http://h/v.mp4", 2), new MediaResource(video, "http://h/m.mp4", 3));
        DownloadOptionsPopup popup = new DownloadOptionsPopup(activity);
        popup.setListener(new DownloadOptionsPopup.OptionListener() {
            public void onResourceSelected(MediaResource optionInfo) {
                results.add(optionInfo);
            }

            public void onNoneSelected() {
                results.add("none");
            }
        });
        popup.show(video);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * A fixed 360 by 720 dp screen sets the height the RecyclerView lays out in, which decides how
     * many rows exist as children for the count checked below.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void showsTheVideoAndReportsTheChoice() {
        show("http://h/page");
        assertEquals("Harbour 03:21 tiktok", text(find(R.id.item_title)) + " " + text(find(R.id.item_duration))
                + " " + text(find(R.id.item_source)));
        assertEquals(View.VISIBLE, find(R.id.share_it).getVisibility());
        RecyclerView rows = (RecyclerView) find(R.id.recycle_view);
        // Five rows: a Video header, the two video resources, an Audio header and the audio
        // resource, which puts the headers at positions 0 and 3.
        assertEquals(5, rows.getChildCount());
        assertEquals("Video", text(rows.getChildAt(0)));
        assertEquals("Audio", text(rows.getChildAt(3)));
        assertFalse(find(R.id.btn_ok).isEnabled());
        // Selecting a row enables OK. Selecting row 4 afterwards replaces that choice, so only the
        // mp3, index 0 in resources, is reported.
        rows.getChildAt(2).performClick();
        assertTrue(find(R.id.btn_ok).isEnabled());
        rows.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup has closed, so no shown window contains btn_ok.
        assertNull(find(R.id.btn_ok));
        assertEquals(Arrays.<Object>asList(video.resources.get(0)), results);
    }

    @Test
    public void cancelReportsNoChoiceAndNoLinkHidesShare() {
        // The watch link is the four-letter text "null", not a null reference; with it the share
        // button is GONE.
        show("null");
        assertEquals(View.GONE, find(R.id.share_it).getVisibility());
        ((RecyclerView) find(R.id.recycle_view)).getChildAt(1).performClick();
        // A row was selected before cancelling, yet the listener reports only "none".
        find(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList("none"), results);
    }
}
