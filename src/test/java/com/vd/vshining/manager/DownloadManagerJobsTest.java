/*
 * UI tests for the download manager, the locked-files screen and the file search. Records and
 * files are prepared with the seed helpers of ManagerTestBase, and screens are started and driven
 * with its tap, view, texts and confirm helpers. The static helpers here find a tab by index, the
 * list of the current page, the icon resource of the first downloading row, and the local path of
 * a record by file name.
 */
package com.vd.vshining.manager;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.lock.ComboViewActivity;
import com.vd.vshining.search.DetailActivity;
import com.vd.vshining.video.MediaResource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import tv.danmaku.ijk.media.player.music.AudioPlayerActivity;
import tv.danmaku.ijk.media.player.ui.VideoPlayerActivity;

import static com.vd.vshining.download.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the download manager screens. */
public class DownloadManagerJobsTest extends ManagerTestBase {

    /**
     * The strip holds one container whose children are the tabs, so i maps 0 to Downloads, 1 to
     * Video and 2 to Music.
     */
    static View tab(DownloadActivity activity, int i) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollingTabs)).getChildAt(0)).getChildAt(i);
    }

    static RecyclerView list(DownloadActivity activity) {
        // Reads the list from whichever page is current, so it must be called again after
        // switching tabs.
        return (RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.recycle_view);
    }

    static int icon(RecyclerView list) {
        ImageView icon = (ImageView) view(list, R.id.item_downloading_container, 0).findViewById(R.id.item_icon);
        // Returns the resource id the icon drawable was created from, which is how the pause icon
        // is told apart from the continue icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static String path(String name) {
        // Needs an existing record: after a delete, record returns null.
        return record(name).getLocalFilePath();
    }

    @Test
    public void managerShowsTitleTabsAndEmptyLists() {
        DownloadActivity activity = start(DownloadActivity.class, null);
        assertEquals("Download manager", activity.getTitle().toString());
        assertEquals("Downloads|Video|Music|", texts(activity.findViewById(R.id.scrollingTabs)));
        // Tabs are tapped from last to first so every tap changes the page, including the final
        // one back to 0.
        for (int i = 2; i >= 0; i--) {
            tap(tab(activity, i));
            assertEquals(i, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
            assertEquals(View.VISIBLE, activity.getCurrentFragment().getView().findViewById(R.id.item_no_content).getVisibility());
        }
    }

    @Test
    public void downloadsTabGroupsPausesResumesCancelsAndOpens() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server never answers, so part.mp4 cannot finish while the test is looking at it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.start();
        seedAt(server.url("/media/").toString(), 1, "part.mp4", 2, 3, 100);
        seed(2, "clip.mp4", 2, 5, 200);
        seed(3, "tone.wav", 1, 5, 300);
        // State 2 places the record among running downloads. Tapping the row moves it to 3 with
        // the continue icon; tapping again leaves 3 and shows the pause icon.
        record("part.mp4").setDownloadState(2);
        DownloadActivity activity = start(DownloadActivity.class, null);
        RecyclerView list = list(activity);
        // The texts are joined by |: a group header with its count, the title without extension,
        // progress in bytes and a Delete label, followed by the finished group with tone ahead of
        // clip.
        assertTrue(texts(list), texts(list).startsWith("Downloading (1)|part|0 B / 1000 B|Delete|Downloaded (2)|tone|"));

        tap(view(list, R.id.item_downloading_container, 0));
        assertEquals(3, record("part.mp4").getDownloadState());
        assertEquals(R.drawable.icon_list_download_continue, icon(list));
        tap(view(list, R.id.item_downloading_container, 0));
        assertNotEquals(3, record("part.mp4").getDownloadState());
        assertEquals(R.drawable.ic_list_pause, icon(list));

        tap(view(list, R.id.item_downloading_delete, 0));
        confirm();
        // The confirmed delete removes the record and, with it, the whole downloading group.
        assertNull(record("part.mp4"));
        assertTrue(texts(list).startsWith("Downloaded (2)|tone|"));
        server.shutdown();

        // The video row plays the list of videos from itself, though audio is listed before it.
        tap(view(list, R.id.item_downloaded_container, 1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(path("clip.mp4")), next.getStringArrayListExtra("paths"));
        assertEquals(0, next.getIntExtra("index", -1));
    }

    @Test
    public void videoTabListsAllAndMusicTabPlaysAudio() throws Exception {
        seed(1, "clip.mp4", 2, 5, 100);
        seed(2, "tone.wav", 1, 5, 200);
        seed(3, "notes.txt", -1, 5, 50);
        DownloadActivity activity = start(DownloadActivity.class, null);
        tap(tab(activity, 1));
        // The Video tab lists both tone and clip, tone first, while the Music tab leaves clip out.
        assertTrue(texts(list(activity)).matches(".*tone\\|.*clip\\|.*"));
        tap(tab(activity, 2));
        assertFalse(texts(list(activity)).contains("clip"));
        // The only finished row on the Music tab opens the audio player with just its own path.
        tap(view(list(activity), R.id.item_downloaded_container, 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(path("tone.wav")), next.getStringArrayListExtra("paths"));
    }

    @Test
    public void rowMenuLocksSharesOpensWebsiteAndDeletes() throws Exception {
        seed(1, "clip.mp4", 2, 5, 100);
        DownloadActivity activity = start(DownloadActivity.class, null);
        // Opens the row's menu, where more_hi_share reads Lock for a file that is not locked.
        tap(view(list(activity), R.id.item_right_container, 0));
        assertEquals("Lock", ((TextView) find(R.id.more_hi_share)).getText().toString());
        tap(find(R.id.more_hi_share));
        // Locking changes avType from 2 to 6, that is 2 | 4, and moves the file into a .private
        // folder, where it still exists.
        assertEquals(6, ((MediaResource) record("clip.mp4").getResource()).avType);
        assertTrue(path("clip.mp4").contains("/.private/") && new File(path("clip.mp4")).exists());
        tap(view(list(activity), R.id.item_right_container, 0));
        assertEquals("Unlock", ((TextView) find(R.id.more_hi_share)).getText().toString());

        tap(find(R.id.more_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        tap(view(list(activity), R.id.item_right_container, 0));
        tap(find(R.id.more_go_web));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), web.getComponent().getClassName());
        // The website item opens DetailActivity with the page URL stored for the record.
        assertEquals("http://127.0.0.1:1/page/clip.mp4", web.getStringExtra("url"));

        // The path is read before deleting, because path() needs the record and the record is gone
        // afterwards.
        String file = path("clip.mp4");
        tap(view(list(activity), R.id.item_right_container, 0));
        tap(find(R.id.more_delete));
        confirm();
        assertNull(record("clip.mp4"));
        assertFalse(new File(file).exists());
    }

    @Test
    public void editModeSelectsDeletesAndLocksTabs() throws Exception {
        seed(1, "clip.mp4", 2, 5, 100);
        seed(2, "tone.wav", 1, 5, 200);
        seed(3, "song.wav", 1, 5, 300);
        DownloadActivity activity = start(DownloadActivity.class, null);
        tap(tab(activity, 1));
        // A long press enters edit mode with that row selected and retitles the screen Edit.
        view(list(activity), R.id.item_downloaded_container, 0).performLongClick();
        idle();
        assertEquals("Edit", activity.getTitle().toString());
        TextView deleteButton = (TextView) activity.findViewById(R.id.delete_btn);
        assertEquals("Delete (1)", deleteButton.getText().toString());
        // Tabs are locked while editing, so tapping Downloads leaves the pager on page 1.
        tap(tab(activity, 0));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // In edit mode, select-all selects all three rows of the Video tab.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        assertEquals("Delete (3)", deleteButton.getText().toString());
        // Row 2 is clip, so unchecking it leaves song and tone to delete: 3 selected minus 1 gives
        // "Delete (2)".
        tap(view(list(activity), R.id.item_delete_check, 2));
        assertEquals("Delete (2)", deleteButton.getText().toString());

        tap(activity.findViewById(R.id.delete_layout));
        confirm();
        assertNull(record("song.wav"));
        assertNull(record("tone.wav"));
        assertTrue(texts(list(activity)).startsWith("clip|"));
        // After the delete, edit mode ends: the title is restored and the delete bar is hidden.
        assertEquals("Download manager", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_layout).getVisibility());

        view(list(activity), R.id.item_downloaded_container, 0).performLongClick();
        // Back leaves edit mode and empties the static DownloadSelection.selectedItems.
        activity.onBackPressed();
        assertEquals("Download manager", activity.getTitle().toString());
        assertTrue(DownloadSelection.selectedItems.isEmpty());
    }

    @Test
    public void privateFilesListTheLockedDownloads() throws Exception {
        // 2 | 4 gives avType 6, the same value Lock produces in the test above.
        seed(1, "clip.mp4", 2 | 4, 5, 100);
        seed(2, "tone.wav", 1, 5, 200);
        DownloadActivity manager = start(DownloadActivity.class, null);
        // Outside edit mode, the action_select_all menu item starts ComboViewActivity instead of
        // selecting anything.
        shadowOf(manager).clickMenuItem(R.id.action_select_all);
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(ComboViewActivity.class.getName(), next.getComponent().getClassName());

        ComboViewActivity activity = start(ComboViewActivity.class, next);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Only the locked clip is listed; tone is not locked.
        assertEquals("clip|", texts(list).substring(0, 5));
        assertFalse(texts(list).contains("tone"));
        tap(view(list, R.id.item_downloaded_container, 0));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(path("clip.mp4")), play.getStringArrayListExtra("paths"));
    }

    @Test
    public void searchSortsNewestThenIdAndChecksItsInput() throws Exception {
        // clipnew, seeded with 200, comes first. clipa (id 2) and clipb (id 1) share 100 and are
        // expected in that order, the higher id first.
        seed(1, "clipb.mp4", 2, 5, 100);
        seed(2, "clipa.mp4", 2, 5, 100);
        seed(3, "clipnew.mp4", 2, 5, 200);
        seed(4, "tone.wav", 1, 5, 300);
        FilesSearchActivity activity = start(FilesSearchActivity.class,
                new Intent(app, FilesSearchActivity.class).putExtra("search_key", "CLIP"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        String shown = texts(list);
        assertTrue(shown, shown.matches("clipnew\\|.*clipa\\|.*clipb\\|.*"));
        assertFalse(shown.contains("tone"));

        ((EditText) activity.findViewById(R.id.search_text)).setText("");
        // An empty query shows the empty-search tip instead of searching.
        tap(activity.findViewById(R.id.search_btn));
        assertEquals(activity.getString(R.string.search_empty_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.search_text)).setText("x");
        // With text in the field, the clear button finishes the screen.
        tap(activity.findViewById(R.id.search_clear));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningFromAShareShowsTheRatingPromptOnce() throws Exception {
        seed(1, "clip.mp4", 2, 5, 100);
        // A controller is kept so the test can pause and resume the activity, as if leaving for
        // the share chooser and returning.
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = controller.get();
        idle();
        tap(tab(activity, 1));
        tap(view(list(activity), R.id.item_right_container, 0));
        tap(find(R.id.more_share));
        // The chooser is only recorded, not shown.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        idle();
        // The first return shows the rating dialog; after it is dismissed, a second return shows
        // none.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        controller.pause().resume();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
