/*
 * Tests the stream getter used for unknown sources against a local MockWebServer. A Video built
 * from a server URL is passed to fetchVideoStreams, which returns a code and fills in the video's
 * resources, title and thumbnail. A response with a media content type becomes a single stream. An
 * HTML page is scanned for Open Graph tags, video, source and audio elements, and links to media
 * files, with relative addresses resolved against the page. The last test checks VideoSource's
 * host matching and RequestSiteResolver's site list.
 */
package com.vd.vshining.video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.vd.vshining.download.Screen.network;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GenericStreamGetterTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        network(1);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Video video(String path) {
        // Every video here is given the unknown source, and the getter is chosen from the video's
        // source.
        return new Video(server.url(path).toString(), VideoSource.unknown);
    }

    private int fetch(Video video) {
        // Passes null as the factory's first argument; the getter's return value is the result
        // code.
        return UriGetterFactory.getInstance().createGetter(null, video.getSource()).fetchVideoStreams(video);
    }

    @Test
    public void directMediaLinkIsItsOwnStream() {
        server.enqueue(new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody("12345"));
        Video video = video("/get?id=7");
        assertEquals(0, fetch(video));
        MediaResource media = video.resources.get(0);
        assertEquals(1, video.resources.size());
        // The stream URL is the watch link itself. avType 1 is given for this audio type, size is
        // the 5-byte body length, and ext is the content type's subtype.
        assertEquals(video.watchLink, media.url);
        assertEquals(1, media.avType);
        assertEquals(5, media.size);
        assertEquals("mpeg", media.ext);
    }

    @Test
    public void pageNamesItsStreams() {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head>"
                + "<title>Page &amp; more</title><meta property=\"og:title\" content=\"Harbour\">"
                + "<meta property=\"og:image\" content=\"/t.png\">"
                + "<meta property='og:video' content='v.webm?a=1&amp;b=2'><meta property=\"og:video:type\" content=\"x\">"
                + "</head><body><video poster=\"p.png\"><source src=\"/m/a.mp4\" type=\"video/mp4\" label=\"720p\">"
                + "<source src=\"/m/a.mp4\"></video><audio src=song.m4a></audio>"
                + "<a href=\"tune.mp3\">x</a><a href=\"next.html\">y</a><a href=\"data:video/mp4,x\">z</a></body></html>"));
        Video video = video("/dir/page.html");
        assertEquals(0, fetch(video));
        // og:title wins over the title element, and the root-relative og:image resolves against
        // the server.
        assertEquals("Harbour", video.title);
        assertEquals(server.url("/t.png").toString(), video.thumbnailUrl);
        // Expected order: og:video first, then the source labelled 720p. The duplicate unlabelled
        // source, the data: link and next.html are dropped, and &amp; in og:video is unescaped.
        String[] urls = {"/dir/v.webm?a=1&b=2", "/m/a.mp4", "/dir/song.m4a", "/dir/tune.mp3"};
        int[] types = {2, 2, 1, 1};
        // Labels come from the label attribute when present, otherwise from the file extension in
        // upper case.
        String[] labels = {"WEBM", "720p", "M4A", "MP3"};
        assertEquals(urls.length, video.resources.size());
        for (int i = 0; i < urls.length; i++) {
            MediaResource media = video.resources.get(i);
            assertEquals(server.url(urls[i]).toString(), media.url);
            assertEquals(types[i], media.avType);
            assertEquals(labels[i], media.label);
            assertTrue(media.getOwner() == video);
        }
    }

    @Test
    public void failuresHaveTheirCodes() {
        server.enqueue(new MockResponse().setBody("<html><title>Text</title><p>nothing</p></html>"));
        Video page = video("/text.html");
        // A page without media returns -2 but still sets the title. A 404 returns -1, and after
        // network(-1) a fetch returns -6.
        assertEquals(-2, fetch(page));
        assertEquals("Text", page.title);
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(-1, fetch(video("/gone.mp4")));
        network(-1);
        assertEquals(-6, fetch(video("/a.mp4")));
    }

    @Test
    public void sourcesAreGuessedFromTheHost() {
        // Host matching ignores case and accepts subdomains, but a host that only ends in the
        // name, such as nottiktok.com, stays unknown.
        assertEquals(VideoSource.tiktok, VideoSource.guessSourceFromURLByAuthority("https://m.TikTok.com/@a/video/1"));
        assertEquals(VideoSource.unknown, VideoSource.guessSourceFromURLByAuthority("https://nottiktok.com/x"));
        assertEquals(VideoSource.vimeo, VideoSource.guessSourceFromURLBySuffix("vimeo.com/123"));
        for (VideoSource site : RequestSiteResolver.SITES) {
            // Each listed site's domain contains its lower-cased title and maps back to that same
            // site.
            assertTrue(site.getDomainAuthority().contains(site.getTitle().toLowerCase()));
            assertEquals(site, VideoSource.guessSourceFromURLByAuthority(site.getDomainAuthority()));
        }
        assertEquals(-1, RequestSiteResolver.iconIndexOf(VideoSource.unknown));
        // The resolver returns a URL-encoded site: filter, with the colon as %3A and a trailing +.
        assertEquals("site%3Atiktok.com+", RequestSiteResolver.resolve(VideoSource.tiktok));
    }
}
