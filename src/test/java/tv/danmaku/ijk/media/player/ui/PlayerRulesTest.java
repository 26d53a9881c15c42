/*
 * Plays files through AudioPlayerActivity and VideoPlayerActivity under Robolectric, with
 * ShadowMediaPlayer throwing on calls its state forbids. It checks headset plug handling,
 * repeat-one looping, release of the notification receiver on destroy, and retry after a playback
 * error. play() registers media info for each file path, starts the screen with the paths as
 * extras, and advances time with pass() from MediaPlayHelperTest. The robolectric.bindRealServices
 * property is set before each test and cleared after it.
 */
package tv.danmaku.ijk.media.player.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import app.core.media.player.MediaPlayHelper;
import tv.danmaku.ijk.media.player.music.AudioPlayerActivity;
import tv.danmaku.ijk.media.player.music.MusicNotificationManager;

import static app.core.media.player.MediaPlayHelperTest.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Frame callbacks then wait for the clock to move instead of running at once, so views
        // update only as pass() advances time.
        ShadowChoreographer.setPaused(true);
        // as on a phone, a call the player's state forbids throws
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * Builds each path under the app's files folder and, when known is true, registers it as media
     * 3000 ms long with no preparation delay. The error test passes false because it has already
     * registered its own info for the file and needs it kept. The paths reach the screen as the
     * MediaPlayHelper.EXTRA_PATHS list, and pass(100) lets playback start before the controller is
     * returned.
     */
    private <T extends Activity> ActivityController<T> play(Class<T> screen, boolean known, String... names) {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            String path = new File(app.getFilesDir(), name).getPath();
            if (known) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
            paths.add(path);
        }
        Intent intent = new Intent(app, screen).putStringArrayListExtra(MediaPlayHelper.EXTRA_PATHS, paths);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        pass(100);
        return controller;
    }

    @Test
    public void headsetStateFromBeforeIsNoEventButUnplugPausesAndPlugResumes() {
        // A sticky unplugged state sent before the screen opens is delivered when its receiver
        // registers, and it must not pause the song that then starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AudioView audio = play(AudioPlayerActivity.class, true, "a.mp3").get().findViewById(R.id.audio_view);
        assertTrue(audio.isPlaying());
        // A live unplug pauses and a live plug resumes, each checked after 50 ms of passed time.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        pass(50);
        assertFalse(audio.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        pass(50);
        assertTrue(audio.isPlaying());
    }

    @Test
    public void singleLoopReplaysTheSongAndClosingStopsAnsweringTheNotification() throws Exception {
        ActivityController<AudioPlayerActivity> controller = play(AudioPlayerActivity.class, true, "a.mp3", "b.mp3");
        Activity screen = controller.get();
        AudioView audio = screen.findViewById(R.id.audio_view);
        TextView mode = screen.findViewById(R.id.audio_mode);
        // One click on the mode label selects repeat one. Passing 3200 ms goes beyond the 3000 ms
        // length of a.mp3, and the same song a must still be playing.
        mode.performClick();
        assertEquals("Repeat one", mode.getText().toString());
        pass(3200);
        assertTrue(audio.isPlaying());
        assertEquals("a", ((TextView) screen.findViewById(R.id.audio_title)).getText().toString());
        // Previous from the first of the two songs is expected to show b, the last one.
        screen.findViewById(R.id.audio_prev).performClick();
        assertEquals("b", ((TextView) screen.findViewById(R.id.audio_title)).getText().toString());
        // After the screen is destroyed, no receiver may remain for the notification's next
        // action.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MusicNotificationManager.ACTION_NEXT)).isEmpty());
    }

    @Test
    public void playbackErrorShowsTheErrorAndRetryPlaysTheFileAgain() {
        String path = new File(app.getFilesDir(), "bad.mp4").getPath();
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The file reports an error with what 1 and extra 0 at 500 ms of playback, and pass(600)
        // goes past that point.
        broken.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), broken);
        Activity screen = play(VideoPlayerActivity.class, false, "bad.mp4").get();
        VideoView video = screen.findViewById(R.id.video_view);
        pass(600);
        assertFalse(video.isInPlaybackState());
        assertTrue(screen.findViewById(R.id.player_error).isShown());
        // Before the retry click, the file is registered again without the error, so the second
        // attempt plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        screen.findViewById(R.id.player_error).performClick();
        pass(100);
        assertTrue(video.isPlaying());
    }
}
