/*
 * Plays audio through the base player view and mirrors its state outward: play state and track
 * text go to an AudioController, while pause, resume and prepare repost the MusicService
 * notification. After bindService, the view can also expose a MediaSession and register a receiver
 * for notification actions, Bluetooth links, headset plugs and noisy-audio events, all of which
 * drive pause, resume and track changes. A controller must be set before playback, since play,
 * pause, completion and release call it without a null check. When playback completes, the
 * controller's play mode picks whether the track replays, a random track starts, or the next one
 * plays.
 */
package tv.danmaku.ijk.media.player.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Random;

import lib.util.common.log.Logger;
import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.music.MusicNotificationManager;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.music.Song;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

public class AudioView extends BasePlayerView {

    protected AudioController mAudioController;
    private MediaSessionCompat mMediaSession;
    /**
     * Gates notification updates, the media session and receiver registration; nothing of these
     * happens before bindService sets it.
     */
    private boolean mBindService = false;
    private MusicService mMusicService;
    private MusicNotificationManager mMusicNotificationManager;
    private NotificationReceiver mNotificationActionsReceiver;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        // The state is stored even with no controller, so a controller set later does not see
        // earlier states.
        if (mAudioController != null) mAudioController.setPlayState(playState);
    }

    public Song getCurrentSong() {
        if (!TextUtils.isEmpty(mCurrentUrl)) {
            // A fresh Song each call, with duration -1, the unknown-singer string as artist and no
            // image; two calls for the same URL compare equal.
            return new Song(getTitle(), -1, mCurrentUrl, getContext().getResources().getString(R.string.ijkplayer_singer_unknown), "");
        }
        return null;
    }

    private boolean checkIsPlayer() {
        boolean isPlayer = mMediaPlayer != null;
        if (!isPlayer) {
            // Shows a toast and returns false when no media player exists, so remote commands do
            // nothing before the first play.
            Toast.makeText(getContext(), "Play a song first, please.", Toast.LENGTH_SHORT).show();
        }
        return isPlayer;
    }

    public void bindService(MusicService service) {
        mMusicService = service;
        // Captures whatever the service holds now; the service creates the manager in onCreate.
        mMusicNotificationManager = mMusicService.getMusicNotificationManager();
        mBindService = true;
        // Posts the notification right away so it reflects the current track.
        updateNotification();
    }

    public MediaSessionCompat getMediaSession(Context context) {
        if (!mBindService) {
            return null;
        }
        // The first call creates the session and fills its metadata; later calls only refresh
        // metadata for the current song.
        if (mMediaSession == null) initMediaSession(context);
        else updateMetaData(getCurrentSong(), context);
        return mMediaSession;
    }

    /**
     * 播放音频
     */
    @Override
    protected void startPlay() {
        initPlayer();
        startPrepare(false);
        // Album rotation starts once preparation has been started.
        mAudioController.rotateAlbum();
    }

    @Override
    protected void startPrepare(boolean reset) {
        super.startPrepare(reset);
        // Read after super so the controller gets the song for the URL now being prepared.
        Song song = getCurrentSong();
        if (song != null)
            mAudioController.setPlayMessage(song.title, song.artistName, song.image);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The notification is refreshed once the track is ready rather than at start.
        updateNotification();
    }

    public void setAudioController(AudioController controller) {
        // The old controller view is taken out before the new one is attached, so only one sits in
        // the container.
        mPlayerContainer.removeView(mAudioController);
        mAudioController = controller;
        if (mAudioController != null) {
            mAudioController.setMediaPlayer(this);
            mPlayerContainer.addView(mAudioController, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
        // Position is cleared so the next start does not begin at the end of the finished track.
        mCurrentPosition = 0;
        switch (mAudioController.getCurrentPlayMode()) {
            case 2://单曲循环
                replay(true);
                break;
            case 3://随机播放
                playRandom();
                break;
            default:
                playNext(false);
                break;
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        super.pause();
        mAudioController.pauseAnimation();
        updateNotification();
    }

    /**
     * 继续播放
     */
    @Override
    public void resume() {
        super.resume();
        mAudioController.resumeAnimation();
        updateNotification();
    }

    @Override
    public boolean playNext(boolean inArray) {
        int currentMode = mAudioController.getCurrentPlayMode();
        // Mode 3 picks a random track in both directions and always reports success.
        if (currentMode == 3) {
            playRandom();
            return true;
        } else {
            return super.playNext(inArray);
        }
    }

    @Override
    public boolean playPre(boolean inArray) {
        int currentMode = mAudioController.getCurrentPlayMode();
        if (currentMode == 3) {
            playRandom();
            return true;
        } else {
            return super.playPre(inArray);
        }
    }

    @Override
    public void playRandom() {
        Random random = new Random();
        // Index is uniform over the URL list, e.g. 0 to 4 for five URLs, and may repeat the
        // current track; an empty list makes nextInt throw IllegalArgumentException.
        int index = random.nextInt(mUrls.size());
        playByIndex(index);
    }

    public void registerNotificationActionsReceiver(boolean isRegister) {
        if (isRegister) {
            registerActionsReceiver();
        } else {
            unregisterActionsReceiver();
        }
    }

    @Override
    public void release() {
        super.release();
        // The session is dropped so a later getMediaSession builds a new one.
        if (mMediaSession != null) mMediaSession.release();
        mMediaSession = null;
        mAudioController.stopAnimation();
        unregisterActionsReceiver();
    }

    @Override
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            // With false, mCurrentPosition is left as it is when preparation restarts.
            mCurrentPosition = 0;
        }
        startPrepare(true);
    }

    private void playOrPauseAudio() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    private void registerActionsReceiver() {
        if (!mBindService) {
            return;
        }
        // A new receiver object is made on each call.
        mNotificationActionsReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicNotificationManager.ACTION_PREV);
        filter.addAction(MusicNotificationManager.ACTION_PLAYPAUSE);
        filter.addAction(MusicNotificationManager.ACTION_NEXT);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // From API 33 the receiver is registered as not exported, so other apps cannot send it
        // these actions.
        if (Build.VERSION.SDK_INT >= 33) getContext().registerReceiver(mNotificationActionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else getContext().registerReceiver(mNotificationActionsReceiver, filter);
    }

    private void unregisterActionsReceiver() {
        if (!mBindService) {
            return;
        }
        if (mMusicService != null && mNotificationActionsReceiver != null) {
            // Unregister failures, such as a receiver that was never registered, are logged
            // instead of thrown.
            try {
                getContext().unregisterReceiver(mNotificationActionsReceiver);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void updateNotification() {
        if (mBindService) {
            // Same id 1001001 the service used in startForeground, so this replaces that
            // notification in place.
            mMusicNotificationManager.getNotificationManager().notify(1001001,
                    mMusicNotificationManager.createNotification());
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The headset state held from before registering is no plug event.
            if (action != null && !isInitialStickyBroadcast()) {
                switch (action) {
                    case MusicNotificationManager.ACTION_PREV:
                        // Notification buttons need an existing player; checkIsPlayer shows a
                        // toast otherwise.
                        if (checkIsPlayer()) playPre(false);
                        break;
                    case MusicNotificationManager.ACTION_PLAYPAUSE:
                        if (checkIsPlayer()) playOrPauseAudio();
                        break;
                    case MusicNotificationManager.ACTION_NEXT:
                        if (checkIsPlayer()) playNext(false);
                        break;
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        if (getCurrentSong() != null && !isPlaying()) {
                            resume();
                        }
                        break;
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        if (getCurrentSong() != null && isPlaying()) {
                            pause();
                        }
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
                        if (getCurrentSong() != null) {
                            // State 0 means unplugged and pauses, 1 means plugged and resumes if
                            // stopped; a missing extra gives -1, which changes nothing.
                            int state = intent.getIntExtra("state", -1);
                            switch (state) {
                                case 0:
                                    pause();
                                    break;
                                case 1:
                                    if (!isPlaying()) {
                                        resume();
                                    }
                                    break;
                                default:
                            }
                        }
                        break;
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        // Pauses when audio output is about to switch to the speaker, such as a
                        // headset being pulled.
                        if (isPlaying()) {
                            pause();
                        }
                        break;
                }
            }
        }
    }

    private void initMediaSession(Context context) {

        // create a MediaSessionCompat
        mMediaSession = new MediaSessionCompat(getContext(), "AudioPlayer");

        // enable callbacks from MediaButtons and TransportControls
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // Play, pause and stop all need a player and a current URL, and only act when the
                // playing state would actually change.
                if (checkIsPlayer() && getCurrentSong() != null && !isPlaying()) {
                    resume();
                }
            }

            @Override
            public void onPause() {
                if (checkIsPlayer() && getCurrentSong() != null && isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onSkipToNext() {
                if (checkIsPlayer()) {
                    playNext(false);
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (checkIsPlayer()) {
                    playPre(false);
                }
            }

            @Override
            public void onStop() {
                if (checkIsPlayer() && getCurrentSong() != null && isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onSeekTo(long position) {
            }
        });

        // The session is activated before its flags and metadata are set.
        mMediaSession.setActive(true);

        // indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        updateMetaData(getCurrentSong(), context);
    }

    private void updateMetaData(final Song song, final Context context) {

        // Update the current metadata

        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
        // Album art is always the bitmap from PlayerUtils.songArt, not the song's own image.
        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                PlayerUtils.songArt(context));
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                song == null ? "" : song.artistName);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                song == null ? "" : song.title);

        mMediaSession.setMetadata(metaData.build());
    }

}
