/*
 * Finds downloadable streams for a Video by fetching its watchLink once with OkHttp and filling
 * video.resources with MediaResource entries. fetchVideoStreams wraps fetch so that no exception
 * escapes, mapping failures to -1, or to -3 after cancel. If the content type or the URL's
 * extension marks the response as media, it becomes the single stream. Otherwise roughly the first
 * 2 MiB of the body is scanned as HTML by parse, which passes every candidate URL through add for
 * deduplication and typing. cancel may run on another thread and aborts the in-flight call through
 * the volatile fields.
 */
package com.vd.vshining.video;

import android.text.TextUtils;

import com.ralsadex.base.NetworkHelper;
import com.wcc.wink.DownloadEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * Reads the streams of any page over HTTP: a media URL (by extension or content type) is its own
 * stream; an HTML page names its streams in video, audio and source tags, og:video / og:audio and
 * links to media files.
 */
class GenericStreamGetter implements VideoStreamUriGetter {
    /**
     * Extensions are padded with spaces so kind() matches whole words only: " mp4 " is found, but
     * " mp " is not.
     */
    private static final String VIDEO_EXT = " mp4 m4v webm mkv 3gp mov ";
    private static final String AUDIO_EXT = " mp3 m4a aac ogg wav flac ";
    /**
     * Captures the tag name, its attribute text up to the first >, and the text after it up to the
     * next <, which for a title tag is the page title. Matching ignores case, so VIDEO counts too.
     */
    private static final Pattern TAG = Pattern.compile("<(video|audio|source|meta|a|title)\\b([^>]*)>([^<]*)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches one name=value pair: group 2 is a double-quoted value, group 3 a single-quoted one,
     * and group 4 an unquoted value up to whitespace or >. Names may contain colons and hyphens,
     * as in data-src.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    /**
     * One client is shared by all getters, with 15-second connect and read timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Every request carries this mobile browser User-Agent header.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/74.0.3729.136 Mobile Safari/537.36";

    /**
     * Volatile because cancel() may run on a different thread from the blocking fetch.
     */
    private volatile boolean cancelled;
    /**
     * Holds the current request so that cancel() can abort it; it stays set after fetch returns.
     */
    private volatile Call call;

    /**
     * Any exception is turned into a code, including the IOException that OkHttp raises when
     * cancel() aborts the call: -3 when cancelled, otherwise -1.
     */
    @Override
    public int fetchVideoStreams(Video video) {
        try {
            return fetch(video);
        } catch (Exception e) {
            return cancelled ? -3 : -1;
        }
    }

    @Override
    public void cancel() {
        // The flag is written before call is read. If this read sees no call yet, fetch stores its
        // call later and then sees cancelled=true at its check before execute.
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    private int fetch(Video video) throws Exception {
        String url = video.watchLink;
        // An empty watchLink fails with -1 before the network is checked.
        if (TextUtils.isEmpty(url)) return -1;
        // Returns -6 when NetworkHelper reports no network, before any request is made.
        if (!NetworkHelper.getInstance().isNetworkAvailable()) return -6;
        // A missing vid is derived from the URL's hash in hex, so the same link always gets the
        // same vid. For example, a hash of 255 gives ff, and a hash of -1 gives ffffffff.
        if (TextUtils.isEmpty(video.vid)) video.vid = Integer.toHexString(url.hashCode());
        // The call is stored in the field before the cancelled check so that cancel() can reach
        // it.
        call = CLIENT.newCall(new Request.Builder().url(url).header("User-Agent", USER_AGENT).build());
        if (cancelled) return -3;
        // Blocks until the headers arrive. OkHttp follows redirects by default, so the response's
        // request URL may differ from watchLink.
        Response response = call.execute();
        try {
            // Any status of 400 or above returns -1; the finally block still closes the response.
            if (response.code() >= 400) return -1;
            HttpUrl base = response.request().url();
            // String.valueOf turns a missing header into the text null, so the startsWith checks
            // below never see a null.
            String type = String.valueOf(response.header("Content-Type"));
            List<MediaResource> list = new ArrayList<MediaResource>();
            // The response counts as media if it has a video/ or audio/ content type, or a media
            // extension on the final URL, e.g. a .mp4 link served as application/octet-stream.
            boolean typed = type.startsWith("video/") || type.startsWith("audio/");
            if (typed || kind(base.toString()) != 0) {
                // Stores the original watchLink, not the redirected URL. The content type is
                // passed only when it names media, so for a URL without a media extension,
                // video/webm gives the ext webm.
                MediaResource media = add(video, list, url, typed ? type : null, null);
                // contentLength is -1 when the server sends no length, which matches
                // MediaResource's marker for an unknown size.
                media.size = response.body().contentLength();
                // Only an empty title is filled in, here with the URL's file name through
                // getTitle.
                if (TextUtils.isEmpty(video.title)) video.title = media.getTitle();
            } else {
                BufferedSource source = response.body().source();
                // Buffers 2L << 20 = 2,097,152 bytes, or the whole body if it is shorter. Only
                // what is buffered is read, so markup beyond about 2 MiB is not scanned.
                source.request(2L << 20);
                parse(video, list, base, source.buffer().readUtf8());
            }
            // resources is replaced even when the list is empty, so an earlier list does not
            // survive a successful refetch.
            video.resources = list;
            // A cancel during parsing wins over any result with -3; otherwise the result is -2 for
            // no streams or 0 for success.
            return cancelled ? -3 : list.isEmpty() ? -2 : 0;
        } finally {
            response.close();
        }
    }

    /**
     * Scans tags in document order. A URL seen again keeps its first position, type and label,
     * because add ignores repeated URLs.
     */
    private void parse(Video video, List<MediaResource> list, HttpUrl base, String html) {
        String pageTitle = null;
        String ogTitle = null;
        String thumbnail = null;
        Matcher m = TAG.matcher(html);
        while (m.find()) {
            String tag = m.group(1).toLowerCase(Locale.US);
            Map<String, String> attributes = attrs(m.group(2));
            if (tag.equals("title")) {
                // A later title tag overwrites an earlier one; the text is only what comes before
                // the next tag.
                pageTitle = unescape(m.group(3).trim());
            } else if (tag.equals("meta")) {
                // property is preferred over name, which covers both the meta property=og: and the
                // meta name= styles.
                String name = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
                String content = attributes.get("content");
                if (name == null || content == null) continue;
                // Must match one of og:video, og:video:url, og:video:secure_url or og:audio in
                // full. og:audio gets the type audio/ so add marks it as audio; video properties
                // leave the decision to the extension.
                if (name.matches("og:(video|video:url|video:secure_url|audio)")) {
                    // resolve returns null for a link it cannot resolve, and add then skips it.
                    add(video, list, resolve(base, content), name.startsWith("og:audio") ? "audio/" : null, null);
                } else if (name.equals("og:title")) {
                    ogTitle = content;
                } else if (name.equals("og:image") && thumbnail == null) {
                    thumbnail = resolve(base, content);
                }
            } else if (tag.equals("a")) {
                String href = resolve(base, attributes.get("href"));
                // Only anchors whose href has a media extension become streams; ordinary page
                // links are ignored.
                if (href != null && kind(href) != 0) add(video, list, href, null, null);
            } else {
                if (tag.equals("video") && thumbnail == null) thumbnail = resolve(base, attributes.get("poster"));
                // audio tags force the type audio/. For video and source tags, the type attribute
                // (e.g. video/mp4) sets the audio flag and the ext. A source without a type falls
                // back to its extension.
                String type = tag.equals("audio") ? "audio/" : attributes.get("type");
                // label is preferred over res, so res=720 alone gives the label 720.
                String label = attributes.containsKey("label") ? attributes.get("label") : attributes.get("res");
                // A tag without src, such as a video that holds source children, resolves to null
                // and is skipped by add.
                add(video, list, resolve(base, attributes.get("src")), type, label);
            }
        }
        // Title order: an existing title first, then og:title (unescaped here), then the title
        // tag's text, which was unescaped when it was read.
        if (TextUtils.isEmpty(video.title)) video.title = ogTitle != null ? unescape(ogTitle) : pageTitle;
        if (TextUtils.isEmpty(video.thumbnailUrl)) video.thumbnailUrl = thumbnail;
    }

    /** Adds a stream unless its URL is null or already listed; the type (a mime type) or the extension tells audio from video. */
    private static MediaResource add(Video video, List<MediaResource> list, String url, String type, String label) {
        // Null URLs come from a missing attribute or a link that resolve could not turn into a
        // URL.
        if (url == null) return null;
        // Compares exact URL strings in a linear scan. A duplicate returns the existing entry
        // unchanged.
        for (MediaResource r : list) {
            if (r.url.equals(url)) return r;
        }
        String ext = DownloadEngine.extOf(url);
        // An explicit type decides between audio and video. Without one the extension decides, so
        // an unknown extension is treated as video.
        boolean audio = type != null ? type.startsWith("audio") : kind(url) == 1;
        MediaResource media = new MediaResource(video, url, audio ? 1 : 2);
        // Without a media extension, ext comes from the mime subtype: "video/webm; codecs=vp9"
        // gives webm. A bare "audio/" has no subtype and falls back to mp3; with no type at all, a
        // video falls back to mp4.
        if (kind(url) == 0) {
            ext = type != null && type.matches("\\w+/\\w+.*") ? type.replaceAll("^\\w+/(\\w+).*", "$1") : audio ? "mp3" : "mp4";
        }
        media.ext = ext;
        // Without a label, the upper-cased ext is shown, e.g. MP4.
        media.label = label != null ? label : ext.toUpperCase(Locale.US);
        list.add(media);
        return media;
    }

    /** 1 for an audio file extension, 2 for a video one, else 0. */
    private static int kind(String url) {
        // An empty extension becomes two spaces, which fails the length check, so it gives 0.
        // Otherwise " ogg " is found in AUDIO_EXT and gives 1.
        String ext = " " + DownloadEngine.extOf(url) + " ";
        return ext.length() > 2 && AUDIO_EXT.contains(ext) ? 1 : ext.length() > 2 && VIDEO_EXT.contains(ext) ? 2 : 0;
    }

    private static Map<String, String> attrs(String text) {
        // Names are lower-cased and a repeated attribute keeps its last value. An empty quoted
        // value gives an empty string, not null.
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = ATTR.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            map.put(m.group(1).toLowerCase(Locale.US), value);
        }
        return map;
    }

    /** The absolute http(s) URL of a link, or null (also for data: and blob: links). */
    private static String resolve(HttpUrl base, String link) {
        if (link == null) return null;
        // The link is unescaped first, so &amp; in a query string becomes &. HttpUrl.resolve
        // returns null when the result is not a well-formed http or https URL.
        HttpUrl url = base.resolve(unescape(link.trim()));
        return url == null ? null : url.toString();
    }

    private static String unescape(String text) {
        // &amp; is replaced last, so &amp;lt; becomes &lt; rather than <.
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }
}
