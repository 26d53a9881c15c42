/*
 * Decodes the default album art from the player's resources, producing a new Bitmap on every call.
 */
package tv.danmaku.ijk.media.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import tv.danmaku.ijk.media.player.R;

public final class PlayerUtils {

    private PlayerUtils() {
    }

    /**
     * The default album art.
     */
    public static Bitmap songArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_default);
    }
}
