/*
 * Opens a VideoView on the intent's path list and start index and starts it. Playback pauses and
 * resumes with the activity, and the player is released on destroy. The controller also gets the
 * current file's name through setTitle each time an item begins preparing, which covers items
 * reached by autoplay.
 */
package tv.danmaku.ijk.media.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.all.videodownloader.videodownload.R;

import app.core.media.player.MediaPlayHelper;
import tv.danmaku.ijk.media.player.controller.StandardVideoController;

/**
 * Plays a list of video files from the given one, moving on to the next at the end.
 */
public class VideoPlayerActivity extends Activity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setVideoController(new StandardVideoController(this) {
            @Override
            public void setPlayState(int playState) {
                super.setPlayState(playState);
                // PREPARING is entered for every new item, so the title follows playNext as well
                // as the first start.
                if (playState == BasePlayerView.STATE_PREPARING) {
                    setTitle(mVideoView.getTitle());
                }
            }
        });
        Intent intent = getIntent();
        mVideoView.setUrls(intent.getStringArrayListExtra(MediaPlayHelper.EXTRA_PATHS),
                intent.getIntExtra(MediaPlayHelper.EXTRA_INDEX, 0));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate this does nothing while the first item is still preparing.
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }
}
