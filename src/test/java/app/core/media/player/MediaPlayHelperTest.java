/*
 * Robolectric tests that drive the media-opening flow end to end. A video list plays item after
 * item and ends by offering replay. An audio list plays through the bound music service, where
 * notification buttons, the next track and the headphone-unplug broadcast control it. A missing
 * file or a negative index is rejected. Media files are empty files given a fake 3 s duration
 * through ShadowMediaPlayer. Time is moved forward by hand with pass, so the prepare and
 * completion callbacks fire at set points.
 */
package app.core.media.player;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lib.core.media.player.MediaOpener;
import tv.danmaku.ijk.media.player.music.AudioPlayerActivity;
import tv.danmaku.ijk.media.player.ui.AudioView;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.VideoPlayerActivity;
import tv.danmaku.ijk.media.player.ui.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity caller;

    @Before
    public void setUp() {
        // EMULATE makes a call in a wrong player state behave as the real player does, reporting
        // an error, rather than being ignored or failing the test.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The music test turns on real service binding; clearing it here keeps that setting from
        // reaching other tests.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Files of 3 s each that the player can open. */
    private ArrayList<String> files(String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(app.getFilesDir(), name);
            f.createNewFile();
            // A 3000 ms duration with no prepare delay means one pass(3100) runs an item to its
            // end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            paths.add(f.getPath());
        }
        return paths;
    }

    /** Lets time pass in steps, so that what one event starts runs on time. */
    public static void pass(long ms) {
        // Time moves in 50 ms steps, rounded up: pass(10) is one step and pass(3100) is 62 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the asynchronous prepare finish, so the screen is already playing when it is
        // returned.
        pass(100);
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedVideoPlaysThroughTheListThenOffersReplay() throws Exception {
        MediaPlayHelper.playVideo(caller, files("v1.mp4", "v2.mp4"), 0);
        VideoPlayerActivity screen = open(VideoPlayerActivity.class);
        VideoView video = screen.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        assertEquals("v1", text(screen, R.id.player_title));
        screen.findViewById(R.id.player_pause).performClick();
        assertFalse(video.isPlaying());
        screen.findViewById(R.id.player_start).performClick();
        assertTrue(video.isPlaying());
        // v1 lasts 3000 ms, so its completion moves on to v2 and the controller shows the new
        // title.
        pass(3100);
        assertEquals("v2", text(screen, R.id.player_title));
        // At the end of the list there is no next item, so the view stays completed and the replay
        // button shows.
        pass(3100);
        assertEquals(BasePlayerView.STATE_PLAYBACK_COMPLETED, stateOf(video));
        assertTrue(screen.findViewById(R.id.player_replay).isShown());
    }

    @Test
    public void downloadedMusicPlaysBoundToTheServiceAndItsNotification() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // Audio goes through MediaOpener and must land on the audio screen.
        MediaOpener.openMediaList(caller, files("a.mp3", "b.mp3"), 0);
        AudioPlayerActivity screen = open(AudioPlayerActivity.class);
        AudioView audio = screen.findViewById(R.id.audio_view);
        assertTrue(audio.isPlaying());
        assertEquals("a", text(screen, R.id.audio_title));
        assertEquals("Unknown artist", text(screen, R.id.audio_artist));
        Notification n = notification();
        assertEquals("a", n.extras.getString(Notification.EXTRA_TITLE));
        // Action index 1 is play-pause and index 2 is next, in the order the notification adds
        // them.
        n.actions[1].actionIntent.send();
        pass(10);
        assertFalse(audio.isPlaying());
        notification().actions[2].actionIntent.send();
        pass(10);
        assertTrue(audio.isPlaying());
        assertEquals("b", text(screen, R.id.audio_title));
        assertEquals("b", notification().extras.getString(Notification.EXTRA_TITLE));
        // Headphone-unplug broadcast; playback is expected to pause on it.
        app.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        pass(10);
        assertFalse(audio.isPlaying());
        assertTrue(notification().extras.containsKey(Notification.EXTRA_MEDIA_SESSION));
        // The same session instance is returned each time, and it is active and attached to the
        // notification.
        assertSame(audio.getMediaSession(app), audio.getMediaSession(app));
        assertTrue(audio.getMediaSession(app).isActive());
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under this id.
        return shadowOf(nm).getNotification(1001001);
    }

    @Test
    public void missingFileThrowsAndNoIndexOpensNothing() throws Exception {
        // The file is never created, so playVideo must throw before starting anything.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(new File(app.getFilesDir(), "gone.mp4").getPath()));
        try {
            MediaPlayHelper.playVideo(caller, paths, 0);
            fail();
        } catch (FileNotFoundException expected) {
        }
        // An index of -1 starts no activity at all.
        MediaPlayHelper.playAudio(caller, files("a.mp3"), -1);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    static int stateOf(BasePlayerView view) throws Exception {
        // The field is protected and this test lives in another package, so it is read by
        // reflection.
        java.lang.reflect.Field f = BasePlayerView.class.getDeclaredField("mCurrentPlayState");
        f.setAccessible(true);
        return f.getInt(view);
    }
}
