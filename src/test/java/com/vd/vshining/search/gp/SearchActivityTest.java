/*
 * Drives SearchActivity through Robolectric. Each test starts the activity with a given intent,
 * types into whichever screen is showing, and reads back what the browser WebView loaded and what
 * SearchHistory stored. The activity holds two fragment screens, search and browser, and both have
 * a search_text field. For that reason the helpers look for views only in the fragment that is not
 * hidden. Before each test the SearchHistory singleton is reset by reflection and storage
 * permission is granted.
 */
package com.vd.vshining.search.gp;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.search.history.SearchHistory;
import com.vd.vshining.video.VideoSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton so getInstance creates a new history for this test.
        Field instance = SearchHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(-1);
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Drains the main looper so posted fragment changes and page loads have run before any
        // view is looked up.
        idle();
    }

    private void idle() {
        // Advances the main looper clock by 100 ms, so delayed posts due within that time also
        // run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The view of the screen shown now (both screens hold a search_text). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(int id) {
        // Returns the first match from a fragment that is visible and has a view. It returns null
        // when no such fragment holds the id, which the tests use to show a screen is absent.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) {
                return (T) f.getView().findViewById(id);
            }
        }
        return null;
    }

    private void submit(String text) {
        EditText input = shown(R.id.search_text);
        input.setText(text);
        // Submits through the editor action that the keyboard's search key sends, not through a
        // button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Taps the browser's address field, which brings back the search screen. */
    private void tapAddress() {
        shown(R.id.search_text).performClick();
        idle();
    }

    private String loaded() {
        WebView web = shown(R.id.browser_web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void wordsDomainsUrlsAndSiteTitlesOpenTheBrowser() {
        start(new Intent());
        submit("tom & jerry");
        // Plain words become a Google video search with the query percent-encoded: the space as
        // %20 and & as %26.
        assertEquals("https://www.google.com/search?tbm=vid&safe=off&q=tom%20%26%20jerry", loaded());
        tapAddress();
        // Back on the search screen, the field shows the loaded page's URL rather than the words
        // that were typed.
        assertEquals("https://www.google.com/search?tbm=vid&safe=off&q=tom%20%26%20jerry",
                ((EditText) shown(R.id.search_text)).getText().toString());
        submit("127.0.0.1:8000");
        assertEquals("http://127.0.0.1:8000/", loaded());
        tapAddress();
        submit("TikTok");
        // A site title typed on its own opens that site's domain as returned by VideoSource.
        assertEquals(VideoSource.tiktok.getDomainAuthority(), loaded());
        tapAddress();
        submit("http://127.0.0.1:8000/page/video.html");
        assertEquals("http://127.0.0.1:8000/page/video.html", loaded());
        // History holds every submission newest first, as typed, not as the URL it resolved to.
        assertEquals(Arrays.asList("http://127.0.0.1:8000/page/video.html", "TikTok", "127.0.0.1:8000", "tom & jerry"),
                SearchHistory.getInstance(activity).getEntries());
    }

    @Test
    public void anEmptyKeywordToastsAndStays() {
        start(new Intent());
        submit("   ");
        // Whitespace-only input counts as empty: a toast appears and no browser screen is shown.
        assertEquals(activity.getString(R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shown(R.id.browser_web_view));
    }

    @Test
    public void historyEntriesSearchAgainAndClearingAsksFirst() {
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).add("cats");
        SearchHistory.getInstance(RuntimeEnvironment.getApplication()).add("dogs");
        start(new Intent());
        RecyclerView list = shown(R.id.search_history_recycle_view);
        // Two saved entries give three rows. The extra row, at index 2, is the one that asks
        // before clearing the history.
        assertEquals(3, list.getChildCount());
        // Row 0 holds the newest entry, dogs, because it was added last.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("https://www.google.com/search?tbm=vid&safe=off&q=dogs", loaded());
        tapAddress();
        list.getChildAt(2).performClick();
        // The negative button cancels the dialog, so both entries remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, SearchHistory.getInstance(activity).getEntries().size());
        list.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SearchHistory.getInstance(activity).getEntries().isEmpty());
        // Once the history is cleared, the search screen shows its empty-history view.
        assertEquals(View.VISIBLE, shown(R.id.history_empty).getVisibility());
    }

    @Test
    public void backWalksPagesThenScreensThenLeaves() {
        start(new Intent());
        submit("cats");
        shown(R.id.search_download_manager).performClick();
        // The download manager button starts DownloadActivity while the browser stays in place;
        // its WebView is read afterwards.
        assertEquals(DownloadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WebView web = shown(R.id.browser_web_view);
        tapAddress();
        // With the search screen shown over an open browser, back returns to that same WebView
        // instead of leaving.
        activity.onBackPressed();
        idle();
        assertEquals(web, shown(R.id.browser_web_view));
        // Gives the WebView two history entries so it has a page to go back to.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8000/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8000/b");
        activity.onBackPressed();
        // The first back on the browser steps the page back once and keeps the activity open. The
        // next back has no earlier entry left, so it finishes the activity.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageClosingItsWindowStepsBackBeforeLeaving() {
        start(new Intent());
        submit("cats");
        WebView web = shown(R.id.browser_web_view);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8000/a");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8000/b");
        // A page closing its window acts as one back step: the WebView returns to the previous
        // entry and the browser screen stays shown.
        shadowOf(web).getWebChromeClient().onCloseWindow(web);
        assertEquals("http://127.0.0.1:8000/a", web.getUrl());
        assertEquals(web, shown(R.id.browser_web_view));
    }

    @Test
    public void sharedAndViewedLinksOpenAndBackGoesHome() {
        start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look https://127.0.0.1:8000/page/video.html"));
        // From shared text, the URL is pulled out of the surrounding words and loaded unchanged.
        assertEquals("https://127.0.0.1:8000/page/video.html", loaded());
        activity.onBackPressed();
        // Leaving a screen that was opened by a share starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8000/page/og.html")));
        assertEquals("http://127.0.0.1:8000/page/og.html", loaded());
        // With the word-only flag, a keyword that looks like a file name is still searched as
        // words instead of opened as an address.
        start(new Intent().putExtra("keyword", "clip.mp4 & more").putExtra("intent_search_word_only", true));
        assertEquals("https://www.google.com/search?tbm=vid&safe=off&q=clip.mp4%20%26%20more", loaded());
    }
}
