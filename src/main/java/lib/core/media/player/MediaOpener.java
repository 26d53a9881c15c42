/*
 * Opens a list of media paths in either the audio player or the video player, chosen by the MIME
 * type of the item at the start index.
 */
package lib.core.media.player;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.core.media.player.MediaPlayHelper;
import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

public class MediaOpener {

    /**
     * Audio files open in the audio player, everything else in the video player.
     */
    public static void openMediaList(Context context, ArrayList<String> paths, int index) throws IOException {
        // An index outside the list gives no type, so it falls through to the video player; for
        // example, index 3 of a 3-item list.
        String type = index >= 0 && index < paths.size() ? MimeTypeUtil.getMimeType(paths.get(index)) : null;
        if (type != null && type.startsWith("audio/")) {
            MediaPlayHelper.playAudio(context, paths, index);
        } else {
            MediaPlayHelper.playVideo(context, paths, index);
        }
    }
}
