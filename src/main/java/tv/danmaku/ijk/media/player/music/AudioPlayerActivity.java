/*
 * Plays the audio paths and start index carried by an intent in an AudioView, both when the screen
 * is created and when a new intent reaches the running screen. The activity starts and binds
 * MusicService. Once connected, the service and the view are linked both ways and the view begins
 * listening for notification actions. On destroy the view is released and unlinked from the
 * service, then the service is unbound and stopped.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.all.videodownloader.videodownload.R;

import java.util.ArrayList;

import app.core.media.player.MediaPlayHelper;
import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.ui.AudioView;

/**
 * Plays a list of audio files bound to MusicService, which keeps playing with its notification
 * while this screen is in the background.
 */
public class AudioPlayerActivity extends Activity implements ServiceConnection {

    private AudioView mAudioView;
    private MusicService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        mAudioView = (AudioView) findViewById(R.id.audio_view);
        mAudioView.setAudioController(new AudioController(this));
        // Playback begins before the service is bound, so the service is linked in later, in
        // onServiceConnected.
        play(getIntent());
        Intent service = new Intent(this, MusicService.class);
        // The service is started as well as bound, so its life does not depend only on this
        // binding.
        startService(service);
        bindService(service, this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        play(intent);
    }

    private void play(Intent intent) {
        // An intent without the paths extra changes nothing, and a missing index defaults to the
        // first item.
        ArrayList<String> paths = intent.getStringArrayListExtra(MediaPlayHelper.EXTRA_PATHS);
        if (paths != null) {
            int index = intent.getIntExtra(MediaPlayHelper.EXTRA_INDEX, 0);
            mAudioView.setUrls(paths, index);
            mAudioView.playByIndex(index);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any binder that is not a MusicService.LocalBinder is ignored, and mService stays null.
        if (binder instanceof MusicService.LocalBinder) {
            mService = ((MusicService.LocalBinder) binder).getInstance();
            mService.setAudioView(mAudioView);
            mAudioView.bindService(mService);
            mAudioView.registerNotificationActionsReceiver(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAudioView.release();
        if (mService != null) {
            // Cleared before unbinding, so the service no longer hands the released view to its
            // notification.
            mService.setAudioView(null);
        }
        unbindService(this);
        stopService(new Intent(this, MusicService.class));
    }
}
