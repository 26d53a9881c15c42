/*
 * Builds the playback notification from whatever AudioView the music service currently holds. With
 * no view it falls back to an empty song and a paused look. Each of the three buttons is a
 * broadcast PendingIntent limited to this package and carrying one of the public action strings.
 * Tapping the body reopens AudioPlayerActivity. The channel is created once in the constructor, so
 * createNotification can be called for every rebuild and the result posted through
 * getNotificationManager.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.all.videodownloader.videodownload.R;

import tv.danmaku.ijk.media.player.ui.AudioView;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

/**
 * Builds the music notification: song, art, previous / play-pause / next actions that AudioView's
 * receiver answers, and the media session when one exists.
 */
public class MusicNotificationManager {

    public static final String ACTION_PREV = "com.all.videodownloader.videodownload.action.PREV";
    public static final String ACTION_PLAYPAUSE = "com.all.videodownloader.videodownload.action.PLAYPAUSE";
    public static final String ACTION_NEXT = "com.all.videodownloader.videodownload.action.NEXT";
    private static final String CHANNEL_ID = "music_playback";

    private final MusicService mService;
    private final NotificationManager mNotificationManager;

    public MusicNotificationManager(MusicService service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26, and low importance keeps this channel silent.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.player_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public Notification createNotification() {
        AudioView audioView = mService.getAudioView();
        // With no view, or no current song, the notification shows Song.EMPTY_SONG.
        Song song = audioView == null ? null : audioView.getCurrentSong();
        if (song == null) {
            song = Song.EMPTY_SONG;
        }
        // playing picks the pause or play icon and label. It also makes the notification ongoing
        // only while sound plays, so a paused notification can be swiped away.
        boolean playing = audioView != null && audioView.isPlaying();
        // The same request code and FLAG_UPDATE_CURRENT make every rebuild reuse one immutable
        // activity PendingIntent.
        PendingIntent content = PendingIntent.getActivity(mService, 0,
                new Intent(mService, AudioPlayerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_player_music)
                .setLargeIcon(PlayerUtils.songArt(mService))
                .setContentTitle(TextUtils.isEmpty(song.title) ? mService.getString(R.string.app_name) : song.title)
                .setContentText(song.artistName)
                .setContentIntent(content)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_player_prev, mService.getString(R.string.player_prev), action(ACTION_PREV, 1))
                .addAction(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play,
                        mService.getString(playing ? R.string.player_pause : R.string.player_play),
                        action(ACTION_PLAYPAUSE, 2))
                .addAction(R.drawable.ic_player_next, mService.getString(R.string.player_next), action(ACTION_NEXT, 3));
        android.support.v4.media.app.NotificationCompat.MediaStyle style =
                new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2);
        // The session token is attached only when the view returns a session, so system media
        // controls can follow it.
        MediaSessionCompat session = audioView == null ? null : audioView.getMediaSession(mService);
        if (session != null) {
            style.setMediaSession(session.getSessionToken());
        }
        return builder.setStyle(style).build();
    }

    private PendingIntent action(String action, int requestCode) {
        // setPackage limits the broadcast to this app's package. The request codes 1 to 3 keep the
        // three PendingIntents apart.
        Intent intent = new Intent(action).setPackage(mService.getPackageName());
        return PendingIntent.getBroadcast(mService, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
