package tv.danmaku.ijk.media.player;

/**
 * Holder of the small-window playback; the small window itself lives in VideoView.
 */
public class PIPManager {

    private static volatile PIPManager sInstance;

    private PIPManager() {
    }

    public static PIPManager getInstance() {
        if (sInstance == null) {
            synchronized (PIPManager.class) {
                if (sInstance == null) {
                    sInstance = new PIPManager();
                }
            }
        }
        return sInstance;
    }
}
