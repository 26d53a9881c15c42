/*
 * Derives every download list from the engine's single record list, read afresh on each call:
 * finished and unfinished views, then type and title filters, counts and total size built on the
 * finished one. Removals pass straight to the engine. Locking moves a media file into a hidden
 * folder beside it, and unlocking moves it to the engine's download folder.
 */
package com.vd.vshining.manager;

import com.vd.vshining.video.MediaResource;
import com.wcc.wink.DownloadEngine;
import com.wcc.wink.request.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** What the manager screens ask of the download engine. */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Read on every query, so results reflect the engine at call time.
     */
    private List<DownloadInfo> all() {
        return DownloadEngine.getInstance().getDownloads();
    }

    /** Not finished, oldest first. */
    public List<DownloadInfo> getUnfinishedDownloads() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : all()) {
            // State 5 is what this class treats as finished; all other states count as unfinished.
            if (info.getDownloadState() != 5) list.add(info);
        }
        return list;
    }

    /** Finished, newest first. */
    public List<DownloadInfo> getFinishedDownloads() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : all()) {
            if (info.getDownloadState() == 5) list.add(info);
        }
        // Reversing the engine's order gives newest first, and the filters below inherit that
        // order.
        Collections.reverse(list);
        return list;
    }

    public List<DownloadInfo> getAllDownloads() {
        return getFinishedDownloads();
    }

    /** Finished media of one type: 1 audio, 2 video, 3 both (the lock bit aside). */
    public List<DownloadInfo> getDownloadsByType(int type) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : getFinishedDownloads()) {
            if (info.getResource() instanceof MediaResource
                    && (((MediaResource) info.getResource()).avType & 3) == type) list.add(info);
        }
        return list;
    }

    /** Records whose title holds the keyword, ignoring case; all of them for none. */
    public List<DownloadInfo> search(String keyword) {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        // A null keyword becomes empty, which every title contains, so all finished records are
        // returned.
        String kw = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        for (DownloadInfo info : getFinishedDownloads()) {
            if (String.valueOf(info.getTitle()).toLowerCase(Locale.getDefault()).contains(kw)) list.add(info);
        }
        return list;
    }

    public int getTaskCount() {
        return getUnfinishedDownloads().size();
    }

    public int getBadgeCount() {
        return getTaskCount();
    }

    /** Bytes of all finished downloads. */
    public long getTotalSize() {
        long total = 0;
        for (DownloadInfo info : getFinishedDownloads()) {
            // Negative sizes count as zero.
            total += Math.max(info.getTotalSizeInBytes(), 0);
        }
        return total;
    }

    public void cancelDownload(String key) {
        DownloadEngine.getInstance().remove(key, true);
    }

    public void deleteDownload(String key) {
        DownloadEngine.getInstance().remove(key, true);
    }

    public void deleteDownload(DownloadInfo info) {
        deleteDownload(info.getKey());
    }

    /** Drops the record of a file that is already gone. */
    public void deleteRecord(DownloadInfo info) {
        DownloadEngine.getInstance().remove(info.getKey(), false);
    }

    /** Moves the file into a hidden folder next to it. */
    public void setLocked(MediaResource media) {
        File file = new File(media.localFilePath);
        File dir = new File(file.getParentFile(), ".private");
        dir.mkdirs();
        try {
            // A .nomedia file makes Android's media scanner skip the folder; failing to create it
            // does not stop the move.
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException ignored) {
        }
        move(media, file, new File(dir, file.getName()));
    }

    /** Moves the file back into the download folder. */
    public void setUnlocked(MediaResource media) {
        File file = new File(media.localFilePath);
        move(media, file, new File(DownloadEngine.getInstance().getDownloadDir(), file.getName()));
    }

    private void move(MediaResource media, File from, File to) {
        // A failed rename returns false rather than throwing, and then the file and its stored
        // path both stay unchanged.
        if (from.renameTo(to)) media.localFilePath = to.getAbsolutePath();
    }
}
