/*
 * Checks the download manager's edge cases through its screens: the five-row limit and its "more"
 * row, resuming while offline, missing files, audio records with bit 4 set in their type,
 * long-press selection, deleting from search results, and edit mode after the activity is
 * recreated. Each test seeds records through ManagerTestBase, starts an activity, taps rows found
 * by view id, then checks the toast, the stored record or the next started activity.
 */
package com.vd.vshining.manager;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.all.videodownloader.videodownload.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tv.danmaku.ijk.media.player.music.AudioPlayerActivity;

import static com.vd.vshining.manager.DownloadManagerJobsTest.icon;
import static com.vd.vshining.manager.DownloadManagerJobsTest.list;
import static com.vd.vshining.manager.DownloadManagerJobsTest.path;
import static com.vd.vshining.download.Screen.find;
import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the manager's jobs rest on. */
public class ManagerRulesTest extends ManagerTestBase {

    @Test
    public void moreThanFiveDownloadingShowFiveUntilShowAll() throws Exception {
        // Seven records in state 3, with timestamps 1 to 7, so there are more than the five rows
        // the list shows at first.
        for (int i = 1; i <= 7; i++) {
            seed(i, "part" + i + ".mp4", 2, 3, i);
        }
        RecyclerView list = list(start(DownloadActivity.class, null));
        // Index 5 is the sixth row container, and it must not exist until the "more" row is
        // tapped.
        assertNull(view(list, R.id.item_downloading_container, 5));
        // The "more" row is the first and only view with item_more; tapping it expands the list to
        // all seven rows.
        tap(view(list, R.id.item_more, 0));
        assertNotNull(view(list, R.id.item_downloading_container, 6));
        // Once the list is expanded, the "more" row is no longer shown.
        assertNull(view(list, R.id.item_more, 0));
    }

    @Test
    public void resumeWithoutNetworkToastsAndStaysPaused() throws Exception {
        seed(1, "part.mp4", 2, 3, 1);
        RecyclerView list = list(start(DownloadActivity.class, null));
        // Switched off after the activity has started, so the list is already filled when the tap
        // tries to resume.
        network(-1);
        tap(view(list, R.id.item_downloading_container, 0));
        assertEquals(app.getString(R.string.toast_fail_none_network), ShadowToast.getTextOfLatestToast());
        // The record stays in state 3 and the row keeps its continue icon, so a failed resume
        // changes neither the store nor the row.
        assertEquals(3, record("part.mp4").getDownloadState());
        assertEquals(R.drawable.icon_list_download_continue, icon(list));
    }

    @Test
    public void missingFileToastsAndDropsTheRecordInEveryList() throws Exception {
        // Both records are in state 5, so seedAt creates their files; each file is deleted only
        // after the activity has listed it.
        seed(1, "clip.mp4", 2, 5, 1);
        seed(2, "tone.wav", 1, 5, 2);
        DownloadActivity activity = start(DownloadActivity.class, null);
        new File(path("clip.mp4")).delete();
        // Index 1 is clip.mp4, because the newer tone.wav (time 2) comes first in the downloaded
        // list.
        tap(view(list(activity), R.id.item_downloaded_container, 1));
        assertEquals(app.getString(R.string.toast_file_not_exists), ShadowToast.getTextOfLatestToast());
        // Opening a file that is gone removes the whole record from the engine, not just the row.
        assertNull(record("clip.mp4"));

        new File(path("tone.wav")).delete();
        // After the switch to the second tab, tone.wav is that list's only row, so it sits at
        // index 0.
        tap(DownloadManagerJobsTest.tab(activity, 2));
        tap(view(list(activity), R.id.item_downloaded_container, 0));
        assertNull(record("tone.wav"));
        // No player is started for either missing file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockedAudioStaysAudio() throws Exception {
        // Type 1 | 4 = 5: the audio type with bit 4 also set.
        seed(1, "tone.wav", 1 | 4, 5, 1);
        DownloadActivity activity = start(DownloadActivity.class, null);
        tap(view(list(activity), R.id.item_downloaded_container, 0));
        // The extra bit still routes the record to the audio player.
        assertEquals(AudioPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(view(list(activity), R.id.item_right_container, 0));
        tap(find(R.id.more_share));
        // The share action starts a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
    }

    @Test
    public void longPressSelectsWithoutOpeningAndDeleteNeedsASelection() throws Exception {
        seed(1, "clip.mp4", 2, 5, 1);
        DownloadActivity activity = start(DownloadActivity.class, null);
        View row = view(list(activity), R.id.item_downloaded_container, 0);
        // performLongClick returns true only when a listener consumed the long press.
        assertTrue(row.performLongClick());
        idle();
        // A long press selects the row; unlike a tap, it opens no player.
        assertNull(shadowOf(activity).getNextStartedActivity());
        View deleteButton = activity.findViewById(R.id.delete_btn);
        // The long press selected the row, so delete is enabled; unchecking the only selection
        // disables it again.
        assertTrue(deleteButton.isEnabled());
        tap(view(list(activity), R.id.item_delete_check, 0));
        assertFalse(deleteButton.isEnabled());
        // Tapping the delete area with nothing selected must leave the record in the store.
        tap(activity.findViewById(R.id.delete_layout));
        assertNotNull(record("clip.mp4"));
    }

    @Test
    public void searchListStaysRightAfterADeleteFromItsMenu() throws Exception {
        // Both names contain "clip", so the search shows two rows; clipb.mp4 (time 2) is row 0.
        seed(1, "clipa.mp4", 2, 5, 1);
        seed(2, "clipb.mp4", 2, 5, 2);
        FilesSearchActivity activity = start(FilesSearchActivity.class,
                new Intent(app, FilesSearchActivity.class).putExtra("search_key", "clip"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        tap(view(list, R.id.item_right_container, 0));
        tap(find(R.id.more_delete));
        // Deleting from the row menu goes through the confirmation dialog; confirm presses its
        // positive button.
        confirm();
        assertNull(record("clipb.mp4"));
        // Only clipa.mp4 remains, and it is the sole row, so the adapter dropped the deleted row
        // and did not show stale data.
        assertTrue(texts(list).startsWith("clipa|"));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void recreatedManagerStillEntersEditMode() throws Exception {
        seed(1, "clip.mp4", 2, 5, 1);
        // setup runs the full start of the activity before recreate, so the fragment is restored
        // and not freshly built.
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        controller.recreate();
        DownloadActivity activity = controller.get();
        idle();
        view(list(activity), R.id.item_downloaded_container, 0).performLongClick();
        idle();
        // The long press after recreation still reaches the fragment, which enters edit mode and
        // shows the row checkboxes.
        assertTrue(((BaseManagerFragment) activity.getCurrentFragment()).isEditMode());
        assertEquals(View.VISIBLE, view(list(activity), R.id.item_delete_check, 0).getVisibility());
    }
}
