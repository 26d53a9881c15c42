package com.vd.vshining.download;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vd.vshining.download.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class DownloadOptionsPopupTest {
    private final List<Object> results = new ArrayList<Object>();

    private Video video(String watchLink) {
        Video video = new Video(watchLink, VideoSource.tiktok);
        video.title = "Harbour";
        video.duration = "03:21";
        video.resources = Arrays.asList(new MediaResource(video, "http://h/a.mp3", 1),
                new MediaResource(video, "http://h/v.mp4", 2), new MediaResource(video, "http://h/m.mp4", 3));
        return video;
    }

    private void show(Video video) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void showsTheVideoAndReportsTheChoice() {
        Video video = video("http://h/page");
        show(video);
        assertEquals("Harbour", text(R.id.item_title));
        assertEquals("03:21", text(R.id.item_duration));
        assertEquals("tiktok", text(R.id.item_source));
        assertEquals(View.VISIBLE, find(R.id.share_it).getVisibility());
        RecyclerView rows = (RecyclerView) find(R.id.recycle_view);
        assertEquals(5, rows.getChildCount());
        assertEquals("Video", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Audio", ((TextView) rows.getChildAt(3)).getText().toString());
        assertFalse(find(R.id.btn_ok).isEnabled());
        rows.getChildAt(2).performClick();
        assertTrue(find(R.id.btn_ok).isEnabled());
        rows.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(R.id.btn_ok));
        assertEquals(Arrays.<Object>asList(video.resources.get(0)), results);
    }

    @Test
    public void cancelReportsNoChoiceAndNoLinkHidesShare() {
        show(video("null"));
        assertEquals(View.GONE, find(R.id.share_it).getVisibility());
        ((RecyclerView) find(R.id.recycle_view)).getChildAt(1).performClick();
        find(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList("none"), results);
    }
}
