package com.vd.vshining.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import lib.common.utils.prefs.PrefsUtils;

import static com.vd.vshining.download.Screen.find;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private Activity activity;
    private Video video;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = new Video("http://127.0.0.1:9/page", null);
        video.resources = Collections.singletonList(new MediaResource(video, "http://127.0.0.1:9/v.mp4", 2));
        DownloadHelper.setRemindWifi(true);
    }

    /** Starts a download and answers the dialog it shows, if any; returns that dialog's message. */
    private CharSequence start(boolean confirm) {
        DownloadHelper.startDownload(activity, video, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        if (message != null) {
            dialog.getButton(confirm ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return message;
    }

    @Test
    public void offWifiTheFirstDownloadIsConfirmedThenRemindedOnce() {
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(activity.getString(R.string.tip_download_confirm), start(false));
        assertNull(find(R.id.btn_ok));
        assertEquals(activity.getString(R.string.tip_download_confirm), start(true));
        assertFalse(PrefsUtils.getBoolean(activity, "wifi_status", true));
        find(R.id.btn_cancel).performClick();
        assertEquals(activity.getString(R.string.tip_download_remind), start(true));
        assertNotNull(find(R.id.btn_ok));
        find(R.id.btn_cancel).performClick();
        assertNull(start(true));
        assertNotNull(find(R.id.btn_ok));
    }

    @Test
    public void withoutNetworkNothingIsEnqueued() {
        network(-1);
        assertNull(start(true));
        assertEquals(activity.getString(R.string.toast_fail_none_network), ShadowToast.getTextOfLatestToast());
        assertNull(find(R.id.btn_ok));
        assertEquals(0, DownloadManager.getInstance().getTaskCount());
    }
}
