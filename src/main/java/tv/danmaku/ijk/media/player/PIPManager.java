package tv.danmaku.ijk.media.player;

/**
 * Holder of the small-window playback; the small window itself lives in VideoView.
 */
public class PIPManager {

    private static final PIPManager INSTANCE = new PIPManager();

    private PIPManager() {
    }

    public static PIPManager getInstance() {
        return INSTANCE;
    }
}
