/*
 * A music controller view that inflates its own layout, binds the seek bar and time labels that
 * BaseVideoController updates, and sends button taps to the player set through setMediaPlayer.
 * setPlayState runs the base progress handling first, then swaps the play/pause icon and shows or
 * hides the loading or error text. The album art spins through one lazily created animator, which
 * the owner starts, pauses, resumes and stops. The play mode only cycles here; getCurrentPlayMode
 * lets other code read it.
 */
package tv.danmaku.ijk.media.player.controller;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.all.videodownloader.videodownload.R;
import com.bumptech.glide.Glide;

import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * Music controls: turning album art, title and artist, seek bar and times, previous / play-pause /
 * next, and the play mode (list, single loop, random).
 */
public class AudioController extends BaseVideoController implements View.OnClickListener {

    /** Names of the play modes 1 (list), 2 (single loop) and 3 (random). */
    private static final int[] MODE_NAMES = {R.string.player_mode_list, R.string.player_mode_single,
            R.string.player_mode_random};

    private final ImageView mAlbum;
    private final TextView mTitle;
    private final TextView mArtist;
    private final TextView mStatus;
    private final TextView mModeButton;
    private final ImageView mPlayButton;
    private ObjectAnimator mAnimator;
    /**
     * 1 is list, 2 is single loop and 3 is random; the value always stays in 1..3 because onClick
     * cycles it with modulo.
     */
    private int mPlayMode = 1;

    public AudioController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_audio_controller, this, true);
        mAlbum = (ImageView) findViewById(R.id.audio_album);
        mTitle = (TextView) findViewById(R.id.audio_title);
        mArtist = (TextView) findViewById(R.id.audio_artist);
        mStatus = (TextView) findViewById(R.id.audio_status);
        mModeButton = (TextView) findViewById(R.id.audio_mode);
        mPlayButton = (ImageView) findViewById(R.id.audio_play);
        mSeekBar = findViewById(R.id.audio_seek);
        mCurrTime = (TextView) findViewById(R.id.audio_time);
        mTotalTime = (TextView) findViewById(R.id.audio_total);
        // The base class is the seek listener, so dragging the bar seeks through its
        // onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        mModeButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        findViewById(R.id.audio_prev).setOnClickListener(this);
        findViewById(R.id.audio_next).setOnClickListener(this);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        mPlayButton.setImageResource(playState == BasePlayerView.STATE_PLAYING
                ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        // Preparing shows the loading text and error shows the error text; PREPARED leaves the
        // status as it was, and every other state hides it.
        if (playState == BasePlayerView.STATE_PREPARING || playState == BasePlayerView.STATE_ERROR) {
            mStatus.setText(playState == BasePlayerView.STATE_ERROR ? R.string.player_error : R.string.player_loading);
            mStatus.setVisibility(VISIBLE);
        } else if (playState != BasePlayerView.STATE_PREPARED) {
            mStatus.setVisibility(GONE);
        }
    }

    public void setPlayMessage(String title, String artist, String image) {
        mTitle.setText(title);
        mArtist.setText(artist);
        // A null or empty image falls back to the default art; otherwise Glide loads the image
        // into the view asynchronously.
        if (TextUtils.isEmpty(image)) {
            mAlbum.setImageResource(R.drawable.ic_album_default);
        } else {
            Glide.with(getContext()).load(image).into(mAlbum);
        }
    }

    public int getCurrentPlayMode() {
        return mPlayMode;
    }

    public void rotateAlbum() {
        // The animator is created once and reused; one turn takes 20 s at constant speed and
        // repeats without end.
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(mAlbum, "rotation", 0f, 360f);
            mAnimator.setDuration(20000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // start() begins again from 0°, unlike resumeAnimation, which continues from where
        // pauseAnimation stopped.
        mAnimator.start();
    }

    public void pauseAnimation() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    public void resumeAnimation() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // cancel leaves the art at its current angle, so the rotation is set back to 0 by hand.
        mAlbum.setRotation(0);
    }

    @Override
    public void onClick(View v) {
        if (v == mModeButton) {
            // Cycles 1 → 2 → 3 → 1 (for example, 3 % 3 + 1 = 1); the label is then read from
            // MODE_NAMES at index mode − 1.
            mPlayMode = mPlayMode % 3 + 1;
            mModeButton.setText(MODE_NAMES[mPlayMode - 1]);
        } else if (v == mPlayButton) {
            togglePlay();
        } else if (v.getId() == R.id.audio_prev) {
            // Needs setMediaPlayer to have been called first; otherwise mMediaPlayer is null here.
            mMediaPlayer.playPre(false);
        } else if (v.getId() == R.id.audio_next) {
            mMediaPlayer.playNext(false);
        }
    }
}
