/*
 * Defines the playback-control contract that a FrameLayout-based player view must fulfil. Core
 * actions such as start, pause, seek, next, previous, replay, position, duration, buffering,
 * speed, title and the TCP-speed value are abstract, so every concrete subclass has to supply
 * them. Optional features (mute, random play, full screen, tiny screen, rotation, mirroring,
 * screenshot, scale) have no-op defaults, and their queries report false or null until a subclass
 * overrides them. All constructors funnel into the three-argument one, so subclass setup only
 * needs to hook that path.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbstractPlayerControl extends FrameLayout {

    public AbstractPlayerControl(Context context) {
        // Passes null attributes, which the two-argument constructor forwards with a default style
        // attribute of 0.
        this(context, null);
    }

    public AbstractPlayerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始播放
     */
    public abstract void start();


    /**
     * 继续播放
     */
    public abstract void resume();

    /**
     * 下一个
     */
    public abstract boolean playNext(boolean inArray);

    /**
     * 上一个
     */
    public abstract boolean playPre(boolean inArray);

    /**
     * 随机播放
     */
    public void playRandom() {
    }

    /**
     * 重新开始播放
     */
    public abstract void replay(boolean resetPosition);


    /**
     * seek to 指定位置播放
     *
     * @param position 位置
     */
    public abstract void seekTo(long position);


    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 获取当前播放位置
     */
    public abstract long getCurrentPosition();

    /**
     * 获取视频总时长
     */
    public abstract long getDuration();

    /**
     * 获取缓冲百分比
     */
    public abstract int getBufferedPercentage();

    /**
     * 设置播放速度
     */
    public abstract void setSpeed(float speed);

    /**
     * MediaPlayer是否正在播放
     */
    public abstract boolean isPlaying();

    /**
     * 设置是否启用静音
     */
    public void setMute(boolean isMute) {
    }

    /**
     * 获取静音状态
     */
    public boolean isMute() {
        // Default reports not muted, consistent with setMute doing nothing.
        return false;
    }

    /**
     * 视频全屏需自行实现此方法
     */
    public void startFullScreen() {
    }

    /**
     * 退出全屏需自行实现此方法
     */
    public void stopFullScreen() {
    }

    /**
     * 是否全屏
     */
    public boolean isFullScreen() {
        // Stays false unless a subclass also overrides startFullScreen and stopFullScreen to track
        // the state.
        return false;
    }

    /**
     * 开启缩小窗口需自行实现此方法
     */
    public void startTinyScreen() {
    }

    /**
     * 退出缩小窗口需自行实现此方法
     */
    public void stopTinyScreen() {
    }

    /**
     * 是否是小窗口
     */
    public boolean isTinyScreen() {
        // Stays false unless the tiny-screen methods are overridden.
        return false;
    }

    /**
     * 设置旋转角度
     */
    public void setViewRotation(float rotation) {
    }

    /**
     * 获取视频宽高
     */
    public int[] getVideoSize() {
        // Callers must handle null, since no size is reported by default.
        return null;
    }

    /**
     * 设置镜像旋转
     */
    public void setMirrorRotation(boolean enable) {
    }

    /**
     * 截图
     */
    public Bitmap doScreenShot() {
        // Null by default, so callers must check before using the bitmap.
        return null;
    }

    /**
     * 设置屏幕缩放规则
     */
    public void setScreenScale(int screenScaleType) {
    }

    /**
     * 获取标题
     */
    public abstract String getTitle();

    /**
     * Abstract with no default; each subclass must return a value.
     */
    public abstract long getTcpSpeed();
}
