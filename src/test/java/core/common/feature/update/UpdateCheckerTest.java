/*
 * Checks UpdateChecker.checkUpdate against a MockWebServer whose URL is passed in through the
 * update.url system property. checkUpdate returns a code at once, and the outcome arrives later as
 * an UpdateResultEvent whose result the listener gathers in results. check() pairs the two as
 * "code [results]". Mode 1 is expected to post every outcome, and mode 0 only the 3 that comes
 * with a newer versionCode, which is also stored under new_version.
 */
package core.common.feature.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wcc.framework.notification.NotificationCenter;
import com.wcc.framework.notification.NotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lib.common.utils.prefs.PrefsUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the listener as events are delivered, and cleared by check() before each call.
     */
    private final List<Integer> results = new ArrayList<>();
    private final NotificationListener<UpdateResultEvent> listener = new NotificationListener<UpdateResultEvent>() {
        @Override
        public void onEvent(UpdateResultEvent event) {
            results.add(event.result);
        }
    };
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        System.setProperty("update.url", server.url("/update").toString());
        NotificationCenter.getInstance().register(UpdateResultEvent.class, listener);
    }

    @After
    public void tearDown() throws Exception {
        NotificationCenter.getInstance().unregister(UpdateResultEvent.class, listener);
        System.clearProperty("update.url");
        server.shutdown();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s in all, and runs the main looper each
     * time so posted events reach the listener. It stops at the first result. On timeout it
     * returns quietly and the assertion then shows an empty list.
     */
    private void await() throws Exception {
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One check against the given reply: what checkUpdate returned, then the codes posted. */
    private String check(int mode, MockResponse reply) throws Exception {
        results.clear();
        server.enqueue(reply);
        int code = UpdateChecker.getInstance().checkUpdate(mode);
        // Waits up to 5 s for the request, so the check has reached the server before the results
        // are awaited.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Mode 0 is expected to post nothing in most cases, so there is no result to wait for.
        // Instead it sleeps 300 ms and runs the looper once.
        if (mode == 0) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            await();
        }
        // For example, a newer version in mode 1 gives "0 [3]": checkUpdate returned 0 and one
        // event with result 3 was posted.
        return code + " " + results;
    }

    private static MockResponse body(String s) {
        return new MockResponse().setBody(s);
    }

    @Test
    public void newerVersionIsStoredAndPosted() throws Exception {
        assertEquals("0 [3]", check(1, body("{\"versionCode\": 99}")));
        assertEquals(99, PrefsUtils.getInt(app, "new_version", 0));
    }

    @Test
    public void sameVersionHttpErrorBadAndEmptyReplyEndAsTheirCodes() throws Exception {
        assertEquals("0 [1]", check(1, body("{\"versionCode\": 1}")));
        assertEquals("0 [-1]", check(1, new MockResponse().setResponseCode(500)));
        assertEquals("0 [-1]", check(1, body("not json")));
        // An empty body ends as 2, the same code as a check with no endpoint. None of these
        // replies stores a new_version.
        assertEquals("0 [2]", check(1, body("")));
        assertEquals(0, PrefsUtils.getInt(app, "new_version", 0));
    }

    @Test
    public void silentCheckPostsOnlyAnUpdate() throws Exception {
        assertEquals("0 []", check(0, body("{\"versionCode\": 1}")));
        assertEquals("0 []", check(0, new MockResponse().setResponseCode(500)));
        assertEquals("0 [3]", check(0, body("{\"versionCode\": 7}")));
    }

    @Test
    public void busyOfflineAndNoEndpointReturnAtOnceWithoutACall() throws Exception {
        // The reply is delayed 300 ms, so the first check is still running when the second call
        // returns 6 without sending a request.
        server.enqueue(body("{\"versionCode\": 1}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        assertEquals(0, UpdateChecker.getInstance().checkUpdate(1));
        assertEquals(6, UpdateChecker.getInstance().checkUpdate(1));
        await();
        // With no active network the call returns -6, and with update.url cleared it returns 2.
        // Neither reaches the server, so only one request is counted in all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(-6, UpdateChecker.getInstance().checkUpdate(1));
        System.clearProperty("update.url");
        assertEquals(2, UpdateChecker.getInstance().checkUpdate(1));
        assertEquals(1, server.getRequestCount());
    }
}
