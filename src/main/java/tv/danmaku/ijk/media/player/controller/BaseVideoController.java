/*
 * A base for player controls that keeps the seek bar and time labels in step with an
 * AbstractPlayerControl. Subclasses set mSeekBar, mCurrTime and mTotalTime. The owner must call
 * setMediaPlayer before any state change, because every progress update reads the player.
 * setPlayState starts a self-reposting refresh on the main thread only for STATE_PLAYING, and
 * otherwise refreshes once.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.music.Song;
import tv.danmaku.ijk.media.player.ui.AbstractPlayerControl;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * Controls drawn over a player. While playing, the seek bar and the time labels are refreshed once
 * a second; moving the seek bar seeks.
 */
public abstract class BaseVideoController extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    protected AbstractPlayerControl mMediaPlayer;
    protected int mCurrentPlayState;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected SeekBar mSeekBar;
    protected TextView mCurrTime;
    protected TextView mTotalTime;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The runnable reposts itself, so the loop runs until setPlayState removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(AbstractPlayerControl mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setPlayState(int playState) {
        mCurrentPlayState = playState;
        // Removing the callback first keeps at most one refresh loop alive when PLAYING is set
        // twice.
        mHandler.removeCallbacks(mProgressRunnable);
        if (playState == BasePlayerView.STATE_PLAYING) {
            mHandler.post(mProgressRunnable);
        } else {
            updateProgress();
        }
    }

    protected void togglePlay() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void updateProgress() {
        int duration = (int) mMediaPlayer.getDuration();
        int position = (int) mMediaPlayer.getCurrentPosition();
        // The seek bar is taken as 0..1000; for example, 30000 ms of 120000 gives 250. The long
        // math is needed because 1000 × a position past about 35.8 minutes would exceed the int
        // range.
        mSeekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        // A buffered percentage of 45 becomes 450 on the same 0..1000 scale.
        mSeekBar.setSecondaryProgress(mMediaPlayer.getBufferedPercentage() * 10);
        mCurrTime.setText(Song.formatDuration(position));
        mTotalTime.setText(Song.formatDuration(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags seek, so the setProgress in updateProgress doesn't loop back into a
            // seek; for example, progress 250 of max 1000 on a 120000 ms track seeks to 30000.
            long position = mMediaPlayer.getDuration() * progress / seekBar.getMax();
            mMediaPlayer.seekTo(position);
            mCurrTime.setText(Song.formatDuration((int) position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
