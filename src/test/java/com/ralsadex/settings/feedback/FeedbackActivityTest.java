/*
 * Drives the feedback screen under Robolectric against a local MockWebServer, whose upload URL is
 * set as the feedback.url system property before any activity is built. Each test builds the
 * activity with open, fills both fields and clicks submit. It then reads what the server recorded
 * and, through awaitResult, advances the main looper until the background send has reported back.
 * The tests cover the signed headers and remembered contact on success, re-enabling the fields on
 * a refused reply, local validation that sends nothing, and the input filter on the question
 * field.
 */
package com.ralsadex.settings.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.all.videodownloader.videodownload.R;

import app.lib.settings.FeedbackPrefs;
import app.lib.settings.util.SignUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * JUnit creates a new test instance for every test, so each test gets its own server with an
     * empty queue and a request count of zero.
     */
    private final MockWebServer server = new MockWebServer();
    private FeedbackActivity activity;
    private EditText question;
    private EditText contact;

    @Before
    public void setUp() throws Exception {
        // The server has to be started before url() can report its port. The property is set here,
        // ahead of any open call, so the activity built there can see it.
        server.start();
        System.setProperty("feedback.url", server.url("/api/v1/feedback/upload").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the value does not carry over into other test classes running in the same
        // JVM.
        System.clearProperty("feedback.url");
        server.shutdown();
    }

    private void open() {
        // setup() runs create, start and resume, so the views are inflated before the lookups
        // below.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        question = activity.findViewById(R.id.et_question_descript);
        contact = activity.findViewById(R.id.et_contact_way);
    }

    private void submit(String q, String c) {
        question.setText(q);
        contact.setText(c);
        activity.findViewById(R.id.feedback_title_submit).performClick();
    }

    /** Runs the main looper until the worker thread's result has been shown. */
    private void awaitResult() throws InterruptedException {
        // The loop stops at whichever comes first: the activity finishing (success), the question
        // field being enabled again (failure), or 250 rounds of 20 ms, about five seconds. The
        // sleep lets the worker thread make progress, and idle then runs whatever it posted to the
        // main thread.
        for (int i = 0; i < 250 && !activity.isFinishing() && !question.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String header(RecordedRequest r, String name) {
        // Decodes the named header with Uri.decode, so assertions can compare it with the plain
        // text typed into the field.
        return Uri.decode(r.getHeader(name));
    }

    @Test
    public void signedUploadThanksClosesAndRemembersContact() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        open();
        assertEquals("Feedback", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Leading and trailing spaces, a newline and accented letters; the description header is
        // expected to equal this exact string, untrimmed.
        String text = " Video won't play\nsur l'été ";
        submit(text, "me@example.com");
        // Both fields are disabled by the click itself, before the request has been taken from the
        // server.
        assertFalse(question.isEnabled());
        assertFalse(contact.isEnabled());
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/v1/feedback/upload", r.getPath());
        assertEquals(text, header(r, "description"));
        assertEquals("me@example.com", header(r, "contact"));
        assertEquals("1", header(r, "apkVC"));
        String pkg = activity.getPackageName();
        // The sign header is compared undecoded against SignUtils.sign over, in this order:
        // description, contact, package name, the literal "0" and the literal "1". The final "1"
        // is the same value as the apkVC header checked above.
        assertEquals(SignUtils.sign(Arrays.asList(text, "me@example.com", pkg, "0", "1")), r.getHeader("sign"));
        awaitResult();
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("me@example.com", FeedbackPrefs.getContact());

        // A freshly built activity must show the saved contact already filled into the contact
        // field.
        open();
        assertEquals("me@example.com", contact.getText().toString());
    }

    @Test
    public void refusedUploadToastsAndUnlocks() throws Exception {
        // The HTTP status is the default 200, yet a body code other than "0" still counts as a
        // refusal.
        server.enqueue(new MockResponse().setBody("{\"code\":\"1\",\"msg\":\"bad sign\"}"));
        open();
        submit("It crashes", "");
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        // An empty contact is left out of the request entirely, not sent as an empty header.
        assertEquals(null, r.getHeader("contact"));
        awaitResult();
        assertEquals("Sending failed, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(question.isEnabled());
        assertTrue(contact.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void invalidInputIsNotSent() {
        open();
        // A whitespace-only question counts as empty. Both failing submits are rejected before any
        // network call, as the final request count of 0 shows.
        submit("   ", "me@example.com");
        assertEquals("Please describe your question", ShadowToast.getTextOfLatestToast());
        submit("It crashes", "not-an-address");
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertTrue(question.isEnabled());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void questionDropsEmojiAndWarnsAtLimit() {
        open();
        question.setText("Hi");
        // Appending this surrogate pair, an emoji, leaves the text unchanged, so the filter drops
        // it.
        question.getText().append("\uD83D\uDE00");
        assertEquals("Hi", question.getText().toString());
        // Replacing "Hi" with an emoji, a space and "Hi" still yields "Hi", so the space next to
        // the emoji does not survive either.
        question.getText().replace(0, 2, "\uD83D\uDE00 Hi");
        assertEquals("Hi", question.getText().toString());
        // 248 'a' characters plus the two of "Hi" make 250, the limit named in the toast, which
        // appears once that length is reached.
        question.getText().append(new String(new char[248]).replace('\0', 'a'));
        assertEquals("At most 250 characters", ShadowToast.getTextOfLatestToast());
    }
}
