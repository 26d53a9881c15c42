/*
 * Holds one track's title, duration, path, artist and image, with helpers that turn a millisecond
 * count into mm:ss text and reduce a track number. Equality is based on content rather than
 * identity.
 */
package tv.danmaku.ijk.media.player.music;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Song {

    /**
     * Placeholder with empty strings and duration -1.
     */
    static final Song EMPTY_SONG = new Song("", -1, "", "", "");
    public final String title;
    public final int duration;
    public final String path;
    public final String artistName;
    public String id;
    public String image;

    public Song(String title, int duration, String path, String artistName, String image) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    public Song(String id, String title, int duration, String path, String artistName, String image) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    /**
     * Minutes come from the whole millis, seconds are what is left after those minutes; e.g.
     * 125000 gives 2 minutes and 125 - 120 = 5 seconds, so "02:05".
     */
    public static String formatDuration(int millis) {
        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Numbers of 1000 or more keep only their last three digits: 2005 gives 5 and 1003 gives 3,
     * while 999 comes back unchanged.
     */
    public static int formatTrack(int track) {
        if (track >= 1000) {
            return track % 1000;
        }
        return track;
    }

    @Override
    public boolean equals(Object obj) {
        // Also false for null, since instanceof fails on null.
        if (!(obj instanceof Song)) return false;
        Song song = (Song) obj;
        // Compares title, path, artist and duration only; id and image are ignored. A null title,
        // path or artist on the argument always makes the result false, even against an equal null
        // here.
        return song.title != null && song.title.equals(this.title) &&
                song.path != null && song.path.equals(this.path) &&
                song.artistName != null && song.artistName.equals(this.artistName) &&
                song.duration == this.duration;
    }
}
