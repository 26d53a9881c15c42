/*
 * Checks that MimeTypeUtil.getMimeType takes the type only from an extension at the end of the URL
 * path, ignoring case, query and fragment. It gives null for an extension in the query, a host
 * ending in .mp4, a non-media extension, and an empty string.
 */
package tv.danmaku.ijk.media.player.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MimeTypeUtilTest {
    @Test
    public void onlyAMediaExtensionOfThePathNamesAType() {
        assertEquals("video/mp4", MimeTypeUtil.getMimeType("http://h/a/Clip.MP4?t=1#x"));
        assertEquals("audio/mpeg", MimeTypeUtil.getMimeType("/sdcard/my song.mp3"));
        assertEquals("application/x-mpegURL", MimeTypeUtil.getMimeType("https://h/live.m3u8"));
        assertNull(MimeTypeUtil.getMimeType("http://h/watch?v=a.mp4"));
        assertNull(MimeTypeUtil.getMimeType("http://h/page.html"));
        assertNull(MimeTypeUtil.getMimeType("http://h.mp4/"));
        assertNull(MimeTypeUtil.getMimeType(""));
    }
}
