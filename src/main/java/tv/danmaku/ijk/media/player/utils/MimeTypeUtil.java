/*
 * Maps a media file extension to its MIME type using a fixed table built once in the static block
 * from parallel extension and subtype arrays.
 */
package tv.danmaku.ijk.media.player.utils;

import android.text.TextUtils;

import com.wcc.wink.DownloadEngine;

import java.util.HashMap;
import java.util.Map;

public final class MimeTypeUtil {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Each pair of arrays must keep the same length and order, because extension i gets
        // subtype i. So mkv gives video/x-matroska and m4a gives audio/mp4.
        String[] video = {"mp4", "m4v", "3gp", "webm", "mkv", "mov", "avi", "flv", "ts"};
        String[] videoTypes = {"mp4", "mp4", "3gpp", "webm", "x-matroska", "quicktime", "x-msvideo", "x-flv", "mp2t"};
        for (int i = 0; i < video.length; i++) {
            TYPES.put(video[i], "video/" + videoTypes[i]);
        }
        String[] audio = {"mp3", "m4a", "aac", "wav", "ogg", "opus", "flac", "amr"};
        String[] audioTypes = {"mpeg", "mp4", "aac", "x-wav", "ogg", "opus", "flac", "amr"};
        for (int i = 0; i < audio.length; i++) {
            TYPES.put(audio[i], "audio/" + audioTypes[i]);
        }
        TYPES.put("m3u8", "application/x-mpegURL");
    }

    private MimeTypeUtil() {
    }

    /**
     * The media type named by the extension of the URL's path, or null when it names no media.
     */
    public static String getMimeType(String url) {
        // The lookup is an exact key match on what DownloadEngine.extOf returns. An empty url or
        // an unlisted extension gives null.
        return TextUtils.isEmpty(url) ? null : TYPES.get(DownloadEngine.extOf(url));
    }
}
