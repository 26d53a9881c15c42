/*
 * Runs a service that other components bind to in-process through LocalBinder, which hands back
 * the service object itself. It builds a MusicNotificationManager in onCreate and on each start
 * command, and from API 26 puts itself in the foreground with that manager's notification. An
 * AudioView is attached through setAudioView, and isPlaying asks that view, which decides whether
 * removing the app task also stops the service.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.ui.AudioView;

public class MusicService extends Service {
    private final IBinder mIBinder = new LocalBinder();
    private MusicNotificationManager mMusicNotificationManager;
    private AudioView mAudioView;

    /**
     * Binder for in-process clients; getInstance returns the running service so callers can call
     * its methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getInstance() {
            return MusicService.this;
        }
    }

    public final AudioView getAudioView() {
        return mAudioView;
    }

    public MusicNotificationManager getMusicNotificationManager() {
        return mMusicNotificationManager;
    }

    public boolean isPlaying() {
        // Copied to a local so the null check and the call read the same reference.
        AudioView audioView = mAudioView;
        return audioView != null && audioView.isPlaying();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMusicNotificationManager = new MusicNotificationManager(this);
    }

    @Override
    public void onDestroy() {
        mMusicNotificationManager = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The manager is rebuilt on every start command.
        mMusicNotificationManager = new MusicNotificationManager(this);
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification id 1001001 is the same id AudioView posts updates under, so those
            // updates replace this foreground notification.
            startForeground(1001001, mMusicNotificationManager.createNotification());
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Playback keeps the service alive after the task is swiped away; an idle one stops
        // itself.
        if (!isPlaying()) {
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    public void setAudioView(AudioView audioView) {
        mAudioView = audioView;
    }
}
