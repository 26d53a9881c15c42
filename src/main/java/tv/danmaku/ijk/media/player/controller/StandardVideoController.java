/*
 * A video controller view that maps each player state onto which of its views are shown.
 * setPlayState first lets the base class update the state and progress, so mCurrentPlayState is
 * current when showBars checks it, then sets the cover, spinner, replay, error, play icon and
 * bars. While playing, shown bars hide themselves after three seconds through mHideRunnable; while
 * paused, they stay. Taps on the controller itself toggle the bars, and the buttons send start,
 * pause or replay to the player set through setMediaPlayer.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;

import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * Video controls: cover image, title bar, centre play button, loading spinner, a bottom bar with
 * play/pause, times and seek bar, and the replay and error views. A tap shows or hides the bars.
 */
public class StandardVideoController extends BaseVideoController implements View.OnClickListener {

    private final ImageView mThumb;
    private final ImageView mPlayIcon;
    private final ImageView mPauseButton;
    private final TextView mTitle;
    private final View mTopBar;
    private final View mBottomBar;
    private final View mLoading;
    private final View mReplay;
    private final View mError;

    /**
     * Hides only the two bars; it is run directly on a tap or posted after 3 s by showBars.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mTopBar.setVisibility(GONE);
            mBottomBar.setVisibility(GONE);
        }
    };

    public StandardVideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_standard_controller, this, true);
        setId(R.id.player_controller);
        mThumb = (ImageView) findViewById(R.id.player_thumb);
        mPlayIcon = (ImageView) findViewById(R.id.player_start);
        mPauseButton = (ImageView) findViewById(R.id.player_pause);
        mTitle = (TextView) findViewById(R.id.player_title);
        mTopBar = findViewById(R.id.player_top_bar);
        mBottomBar = findViewById(R.id.player_bottom_bar);
        mLoading = findViewById(R.id.player_loading);
        mReplay = findViewById(R.id.player_replay);
        mError = findViewById(R.id.player_error);
        mSeekBar = findViewById(R.id.player_seek);
        mCurrTime = (TextView) findViewById(R.id.player_time);
        mTotalTime = (TextView) findViewById(R.id.player_total);
        mSeekBar.setOnSeekBarChangeListener(this);
        // The whole controller is clickable, so a tap anywhere that is not on a button reaches the
        // bar toggle in onClick.
        setOnClickListener(this);
        mPlayIcon.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        mError.setOnClickListener(this);
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public View getPlayIcon() {
        return mPlayIcon;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Any pending auto-hide is dropped on each state change; showBars posts a new one when
        // needed.
        mHandler.removeCallbacks(mHideRunnable);
        // Buffering only toggles the spinner and leaves every other view as it was; the base class
        // has already stopped the once-a-second refresh, since only PLAYING restarts it.
        if (playState == BasePlayerView.STATE_BUFFERING || playState == BasePlayerView.STATE_BUFFERED) {
            mLoading.setVisibility(playState == BasePlayerView.STATE_BUFFERING ? VISIBLE : GONE);
            return;
        }
        boolean idle = playState == BasePlayerView.STATE_IDLE;
        boolean preparing = playState == BasePlayerView.STATE_PREPARING;
        boolean completed = playState == BasePlayerView.STATE_PLAYBACK_COMPLETED;
        // The cover shows before playback starts and after it ends, that is in IDLE, PREPARING or
        // PLAYBACK_COMPLETED.
        mThumb.setVisibility(idle || preparing || completed ? VISIBLE : GONE);
        mLoading.setVisibility(preparing ? VISIBLE : GONE);
        mReplay.setVisibility(completed ? VISIBLE : GONE);
        mError.setVisibility(playState == BasePlayerView.STATE_ERROR ? VISIBLE : GONE);
        mPauseButton.setImageResource(playState == BasePlayerView.STATE_PLAYING
                ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        // the owner decides whether the play icon shows before anything plays
        if (playState == BasePlayerView.STATE_PAUSED) {
            mPlayIcon.setVisibility(VISIBLE);
        } else if (!idle) {
            mPlayIcon.setVisibility(GONE);
        }
        if (playState == BasePlayerView.STATE_PLAYING || playState == BasePlayerView.STATE_PAUSED) {
            showBars();
        } else {
            // Other states, such as ERROR or PLAYBACK_COMPLETED, keep the title bar visible but
            // hide the bottom controls bar.
            mTopBar.setVisibility(VISIBLE);
            mBottomBar.setVisibility(GONE);
        }
    }

    private void showBars() {
        mTopBar.setVisibility(VISIBLE);
        mBottomBar.setVisibility(VISIBLE);
        mHandler.removeCallbacks(mHideRunnable);
        // Reads the state saved by the base setPlayState, so bars shown while paused stay until
        // tapped.
        if (mCurrentPlayState == BasePlayerView.STATE_PLAYING) {
            mHandler.postDelayed(mHideRunnable, 3000);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayIcon || v == mError) {
            mMediaPlayer.start();
        } else if (v == mPauseButton) {
            togglePlay();
        } else if (v == mReplay) {
            mMediaPlayer.replay(true);
        } else if (mCurrentPlayState == BasePlayerView.STATE_PLAYING
                || mCurrentPlayState == BasePlayerView.STATE_PAUSED) {
            // The bottom bar's visibility decides the result: if it is visible, both bars hide
            // now; if hidden, both show and, when playing, the 3 s timer restarts. In other states
            // such taps do nothing.
            if (mBottomBar.getVisibility() == VISIBLE) {
                mHideRunnable.run();
            } else {
                showBars();
            }
        }
    }
}
