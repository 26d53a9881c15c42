/*
 * Starts the audio or video player screen with a list of file paths and the position to begin at.
 * Both public methods pass through play, which checks the position and the starting file, then
 * builds the intent with the paths under EXTRA_PATHS and the position under EXTRA_INDEX.
 */
package app.core.media.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import lib.util.common.log.Logger;
import tv.danmaku.ijk.media.player.music.AudioPlayerActivity;
import tv.danmaku.ijk.media.player.ui.VideoPlayerActivity;

/**
 * Opens a list of local media files in the player screens, starting at one of them.
 */
public class MediaPlayHelper {

    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_INDEX = "index";

    public static void playAudio(Context context, ArrayList<String> paths, int index) throws IOException {
        play(context, AudioPlayerActivity.class, paths, index);
    }

    public static void playVideo(Context context, ArrayList<String> paths, int index) throws IOException {
        play(context, VideoPlayerActivity.class, paths, index);
    }

    private static void play(Context context, Class<?> screen, ArrayList<String> paths, int index)
            throws IOException {
        // An index outside the list, such as -1 from a failed indexOf, is only logged: nothing
        // starts and nothing is thrown.
        if (index < 0 || index >= paths.size()) {
            Logger.debug("MediaPlayHelper", "no item %d in %d", index, paths.size());
            return;
        }
        // Only the starting file is checked. If it is missing, the caller gets a
        // FileNotFoundException, which is an IOException.
        if (!new File(paths.get(index)).exists()) {
            throw new FileNotFoundException(paths.get(index));
        }
        Intent intent = new Intent(context, screen)
                .putStringArrayListExtra(EXTRA_PATHS, paths)
                .putExtra(EXTRA_INDEX, index);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
