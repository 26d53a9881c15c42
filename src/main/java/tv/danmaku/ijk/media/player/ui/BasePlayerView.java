/*
 * Wraps one android.media.MediaPlayer behind a playlist. mUrls holds the items, mCurrentIndex and
 * mCurrentUrl hold the selected one, and mCurrentPlayState holds the STATE_ constants that the
 * player calls check. Selecting an item with setUrls or playByIndex leads to startPrepare, which
 * prepares asynchronously. The inner Listener routes player callbacks to onPrepared, onCompletion
 * and onError, and onPrepared seeks to any stored position before starting. State changes go
 * through setPlayState, so subclasses override it to mirror the state elsewhere. The player is
 * created lazily and is null again after release.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Player view on android.media.MediaPlayer: a playlist, the play states and the player listeners.
 * Subclasses call initView() from their constructors.
 */
public abstract class BasePlayerView extends AbstractPlayerControl {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    protected MediaPlayer mMediaPlayer;
    protected String mCurrentUrl;
    protected List<String> mUrls = new ArrayList<>();
    protected int mCurrentIndex;
    protected long mCurrentPosition;
    protected int mCurrentPlayState = STATE_IDLE;
    protected FrameLayout mPlayerContainer;
    /**
     * Buffering progress reported by the player, or the value preset in startPrepare; read through
     * getBufferedPercentage.
     */
    private int mBufferedPercentage;

    public BasePlayerView(Context context) {
        this(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView() {
        mPlayerContainer = new FrameLayout(getContext());
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the player once. Later calls keep the existing player, so the listeners are attached
     * only on creation.
     */
    protected void initPlayer() {
        if (mMediaPlayer != null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Listener listener = new Listener();
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(listener);
        mMediaPlayer.setOnInfoListener(listener);
        mMediaPlayer.setOnBufferingUpdateListener(listener);
    }

    protected void startPlay() {
        startPrepare(false);
    }

    /**
     * reset is needed when the player already holds a data source, because MediaPlayer accepts
     * setDataSource only while idle. Any exception from setting the source or preparing puts the
     * view into STATE_ERROR instead of propagating.
     */
    protected void startPrepare(boolean reset) {
        if (TextUtils.isEmpty(mCurrentUrl)) {
            return;
        }
        initPlayer();
        try {
            if (reset) {
                mMediaPlayer.reset();
            }
            // Paths without a scheme are local files and count as fully buffered. Streamed sources
            // start at 0 and rise through onBufferingUpdate.
            mBufferedPercentage = mCurrentUrl.contains("://") ? 0 : 100;
            mMediaPlayer.setDataSource(mCurrentUrl);
            mMediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
    }

    /**
     * Runs on the prepared callback. A position stored while nothing was prepared, for example by
     * seekTo or kept across replay(false), is applied before playback starts.
     */
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        if (mCurrentPosition > 0) {
            // The long position is narrowed to the int milliseconds that MediaPlayer.seekTo takes.
            mMediaPlayer.seekTo((int) mCurrentPosition);
        }
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
        // Cleared so that the next start or replay begins from the top.
        mCurrentPosition = 0;
    }

    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void start() {
        // With no player, an idle state or an error, the player is rebuilt and mCurrentUrl
        // prepared afresh. After completion the item replays from 0. Otherwise resume runs, which
        // does nothing while the item is still preparing.
        if (mMediaPlayer == null || mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR) {
            // a player left in the error state can't take a new data source
            releasePlayer();
            startPlay();
        } else if (mCurrentPlayState == STATE_PLAYBACK_COMPLETED) {
            replay(true);
        } else {
            resume();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            // The position is kept so that a later re-prepare can return to it.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            setPlayState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {
        // Acts only on a prepared, paused, completed or buffering player that is not already
        // running.
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public boolean playNext(boolean inArray) {
        if (mUrls.isEmpty()) {
            return false;
        }
        int index = mCurrentIndex + 1;
        if (index >= mUrls.size()) {
            if (inArray) {
                return false;
            }
            index = 0;
        }
        playByIndex(index);
        return true;
    }

    @Override
    public boolean playPre(boolean inArray) {
        if (mUrls.isEmpty()) {
            return false;
        }
        int index = mCurrentIndex - 1;
        if (index < 0) {
            if (inArray) {
                return false;
            }
            index = mUrls.size() - 1;
        }
        playByIndex(index);
        return true;
    }

    public void playByIndex(int index) {
        // An out-of-range index is ignored and leaves the current item unchanged.
        if (index < 0 || index >= mUrls.size()) {
            return;
        }
        mCurrentIndex = index;
        mCurrentUrl = mUrls.get(index);
        mCurrentPosition = 0;
        // A fresh player needs no reset, but an existing one must be reset before it takes the new
        // source.
        if (mMediaPlayer == null) {
            startPlay();
        } else {
            startPrepare(true);
        }
    }

    @Override
    public void replay(boolean resetPosition) {
        // With resetPosition false, onPrepared restores the stored position after the re-prepare.
        if (resetPosition) {
            mCurrentPosition = 0;
        }
        startPrepare(true);
    }

    public void release() {
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    /**
     * Frees the native player and nulls mMediaPlayer, so start and initPlayer build a new one.
     */
    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void seekTo(long position) {
        // Before the player can seek, the position is stored and applied in onPrepared.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) position);
        } else {
            mCurrentPosition = position;
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 while nothing is prepared.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    @Override
    public void setSpeed(float speed) {
        // PlaybackParams exists from API 23. On older devices, or before preparation, the speed is
        // ignored.
        if (Build.VERSION.SDK_INT >= 23 && isInPlaybackState()) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isInPlaybackState() {
        // True in PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, BUFFERING and BUFFERED, the
        // states in which the methods above talk to the player.
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE && mCurrentPlayState != STATE_PREPARING;
    }

    /**
     * The file name of the current item, without its extension.
     */
    @Override
    public String getTitle() {
        // Query and fragment are stripped first. The last path segment is then taken and, for
        // scheme URLs, percent-decoded. For example, …/My%20Song.mp3?x=1 gives My%20Song.mp3, then
        // My Song.mp3, then My Song. A name whose only dot comes first, such as .mp3, keeps that
        // dot.
        if (TextUtils.isEmpty(mCurrentUrl)) {
            return "";
        }
        String name = mCurrentUrl.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (mCurrentUrl.contains("://")) {
            name = Uri.decode(name);
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void setUrl(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        setUrls(urls, 0);
    }

    public void setUrls(List<String> urls, int startIndex) {
        // The list is copied, so later changes to the caller's list do not reach the playlist. An
        // out-of-range start index leaves mCurrentUrl null, and startPrepare then does nothing.
        mUrls = new ArrayList<>(urls);
        mCurrentIndex = startIndex;
        mCurrentUrl = startIndex >= 0 && startIndex < mUrls.size() ? mUrls.get(startIndex) : null;
        mCurrentPosition = 0;
    }

    @Override
    public long getTcpSpeed() {
        return 0;
    }

    /**
     * One listener object handles all five callbacks. initPlayer attaches it, and it forwards to
     * the view's overridable methods.
     */
    private class Listener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            BasePlayerView.this.onPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            BasePlayerView.this.onCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            BasePlayerView.this.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // BUFFERED is set for a moment before the state settles on PLAYING or PAUSED,
                // depending on whether the player runs, so a subclass that mirrors setPlayState
                // sees both.
                setPlayState(STATE_BUFFERED);
                setPlayState(mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferedPercentage = percent;
        }
    }
}
