/*
 * Tests SearchSource, which loads a search page into its own WebView and receives results from the
 * page's script through a JavaScript interface named local_search. The test takes the private
 * WebView and that bridge object by reflection, then calls bridge methods the way the script
 * would. Everything the listener receives goes into one list: a page index followed by the items
 * for a result, or a code for an error. Bridge calls must not reach the listener directly, so each
 * call is followed by draining the main looper.
 */
package com.vd.vshining.search.video;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSourceTest {
    /**
     * Mixed list: Integer page indexes and error codes alongside SearchResultItem objects.
     */
    private final List<Object> events = new ArrayList<Object>();
    private SearchSource source;
    private WebView web;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        source = new SearchSource(RuntimeEnvironment.getApplication());
        source.setSearchSourceListener(new SearchResultListener() {
            public void onResult(int pageIndex, List<SearchResultItem> items) {
                events.add(pageIndex);
                events.addAll(items);
            }

            public void onError(int code, String url) {
                events.add(code);
            }
        });
        Field field = SearchSource.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        web = (WebView) field.get(source);
        bridge = shadowOf(web).getJavascriptInterface("local_search");
        source.load("tom & jerry");
    }

    /** Calls the bridge as the page script would, then lets the main thread run. */
    private void call(String name, Object... args) throws Exception {
        // Invokes every public method with the given name using these arguments.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Checks that nothing has arrived before the looper runs, which shows delivery is posted
        // to the main thread.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String icon(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank square PNG of the given side as a base64 data URL, the form in which the
        // page sends icons.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void postedResultsReachTheListenerOnTheMainThread() throws Exception {
        // The query is percent-encoded and the first page starts at offset 0.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&q=tom%20%26%20jerry&start=0"));
        JSONArray results = new JSONArray()
                .put(new JSONObject().put("title", "Cat").put("url", "https://www.tiktok.com/@a/video/1")
                        .put("durText", "3:45").put("durTime", "225").put("icon", icon(16)))
                .put(new JSONObject().put("title", "Dot").put("url", "https://x.example/2").put("icon", icon(4)));
        // Results go in as the second argument, a JSON array string. The other arguments are an
        // empty array, an empty string and rso.
        call("post", "[]", results.toString(), "", "rso");
        // Three events: the page index 0 followed by the two items.
        assertEquals(3, events.size());
        assertEquals(0, events.get(0));
        SearchResultItem cat = (SearchResultItem) events.get(1);
        assertEquals("Cat", cat.getTitle());
        assertEquals("3:45", cat.getDurText());
        // The source name is taken from the item URL's host, here tiktok.
        assertEquals("tiktok", cat.getSourceName());
        assertNotNull(cat.getThumbnail());
        SearchResultItem dot = (SearchResultItem) events.get(2);
        assertEquals("", dot.getPostText());
        // The 4-pixel icon gives no thumbnail while the 16-pixel one does. A missing post text
        // reads as an empty string.
        assertNull(dot.getThumbnail());
        events.clear();
        call("post", "[]", results.toString(), "", "rso");
        // Posting the same results a second time delivers nothing.
        assertTrue(events.isEmpty());
    }

    @Test
    public void scriptErrorsBadJsonAndPageErrorsReachOnError() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // A load error reported between page start and finish reaches onError as -4.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(-4, events.remove(0));
        web.loadUrl("about:blank");
        // After the failed load, loadMore loads the same URL again instead of moving on to a next
        // page.
        source.loadMore();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A script error passes its own code through, while unparsable result JSON is reported as
        // -2.
        call("error", -1);
        assertEquals(-1, events.remove(0));
        call("post", "[]", "{not json", "", "rso");
        assertEquals(-2, events.remove(0));
    }
}
