/*
 * Adds video output and a controller overlay to BasePlayerView. A SurfaceView sits at the bottom
 * of the player container with the controller above it, and every state change is forwarded to the
 * controller. The surface holder is remembered from the surface callbacks, so a player gets its
 * display whether it is created before or after the surface. At the end of an item playback moves
 * to the next one, and only the end of the list reports completion. The player container can move
 * into the activity content as a small bottom-end window and back.
 */
package tv.danmaku.ijk.media.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.controller.BaseVideoController;

/**
 * Video player view: a SurfaceView and a controller in the player container, which can move into
 * a small window in the corner of the activity.
 */
public class VideoView extends BasePlayerView implements SurfaceHolder.Callback {

    protected BaseVideoController mVideoController;
    private SurfaceHolder mSurfaceHolder;
    private boolean mIsTinyScreen;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run here, so that mPlayerContainer exists before setVideoController adds
        // to it.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        // Index 0 keeps the surface beneath any controller added later.
        mPlayerContainer.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void initPlayer() {
        super.initPlayer();
        // If the surface already exists the new player draws on it; otherwise surfaceCreated
        // attaches it.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    public void setVideoController(BaseVideoController controller) {
        // The old controller leaves the container before the new one is added; passing null only
        // removes it.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = controller;
        if (controller != null) {
            mPlayerContainer.addView(controller, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
            // The new controller starts from the current state instead of waiting for the next
            // change.
            controller.setPlayState(mCurrentPlayState);
        }
    }

    @Override
    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    @Override
    public void onCompletion() {
        // playNext(true) does not wrap, so at the last item it returns false and the base
        // completion marks the view completed.
        if (!playNext(true)) {
            super.onCompletion();
        }
    }

    @Override
    public void startTinyScreen() {
        Activity activity = scanForActivity(getContext());
        if (mIsTinyScreen || activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        removeView(mPlayerContainer);
        // The window is half the screen width at 16:9. A 1080 px wide screen gives 540 by 303,
        // since 4860 / 16 is truncated.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        content.addView(mPlayerContainer, new FrameLayout.LayoutParams(width, width * 9 / 16,
                Gravity.BOTTOM | Gravity.END));
        mIsTinyScreen = true;
    }

    @Override
    public void stopTinyScreen() {
        // The container is taken from whichever parent holds it and restored into this view at
        // full size.
        if (!mIsTinyScreen) {
            return;
        }
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIsTinyScreen = false;
    }

    @Override
    public boolean isTinyScreen() {
        return mIsTinyScreen;
    }

    private static Activity scanForActivity(Context context) {
        // Walks the ContextWrapper chain, because a view's context may wrap the activity. Returns
        // null when none of them is an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached when the surface goes away, and surfaceCreated sets it again.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
