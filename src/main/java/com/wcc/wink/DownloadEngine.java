/*
 * Every public change runs under the engine's lock on the shared records list and calls map. start
 * marks a record waiting and queues transfer on a two-thread pool, so at most two files move at
 * once. transfer rechecks state under the lock and runs the HTTP call outside it. At the end it
 * writes a final state only if no pause or removal changed it. State changes made here go through
 * changed, which rewrites the JSON file and posts events.
 */
package com.wcc.wink;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.base.NetworkHelper;
import com.vd.base.utils.DirType;
import com.vd.base.utils.StorageUtils;
import com.vd.support.DownloadEvent;
import com.vd.vshining.manager.DownloadChangedEvent;
import com.vd.vshining.manager.DownloadRecordsChangedEvent;
import com.wcc.framework.notification.NotificationCenter;
import com.wcc.wink.request.DownloadInfo;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lib.common.utils.prefs.PrefsUtils;
import lib.util.common.log.Logger;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * The download engine: the records (kept in files/wink_downloads.json), the HTTP transfers and the
 * events. WinkManager, DownloadController and DownloadManager are facades over it.
 */
public class DownloadEngine {
    /**
     * Null until init runs; a second init replaces it with a fresh engine read again from the
     * file.
     */
    private static DownloadEngine instance;

    private final Context context;
    private final File store;
    /**
     * The live records; the same objects go to screens through getDownloads and to the worker
     * threads.
     */
    private final List<DownloadInfo> records = new ArrayList<DownloadInfo>();
    /**
     * Running calls by resource key, so pause and remove can cancel a transfer from another
     * thread.
     */
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private long lastId;

    /** Called once, from the Application. */
    public static synchronized void init(Context context) {
        instance = new DownloadEngine(context.getApplicationContext());
    }

    public static DownloadEngine getInstance() {
        return instance;
    }

    DownloadEngine(Context context) {
        this.context = context;
        store = new File(context.getFilesDir(), "wink_downloads.json");
        try {
            // A missing file throws here and leaves the list empty; one loop covers all entries,
            // so an entry that fails to parse ends loading and only the entries before it are
            // kept.
            JSONArray array = new JSONArray(readText(store));
            for (int i = 0; i < array.length(); i++) {
                DownloadInfo info = DownloadInfo.fromJson(array.getJSONObject(i));
                // Tasks cut off by the end of the process wait for the user to resume them.
                if (info.getDownloadState() == 1 || info.getDownloadState() == 2) {
                    info.setDownloadState(3);
                }
                records.add(info);
                lastId = Math.max(lastId, info.getId());
            }
        } catch (Exception e) {
            if (store.exists()) Logger.logException(e);
        }
    }

    /**
     * 0 queued; 4096 the same key is running, waiting, or finished with its file present; 4097 the
     * same key was restarted; 4099 the folder is not writable or has under 10 MB free; -6 no
     * network; -1 no URL.
     */
    public synchronized int enqueue(Resource resource) {
        if (!NetworkHelper.getInstance().isNetworkAvailable()) return -6;
        if (resource == null || TextUtils.isEmpty(resource.getUrl())) return -1;
        DownloadInfo info = find(resource.getKey());
        if (info != null) {
            int state = info.getDownloadState();
            // A finished task whose file was deleted falls through and is downloaded again.
            if (state == 1 || state == 2 || (state == 5 && new File(info.getLocalFilePath()).exists())) {
                return 4096;
            }
            // Paused, failed and new records, and finished ones without a file, restart on the
            // same path and resume from its current length.
            start(info);
            return 4097;
        }
        File dir = getDownloadDir();
        // 10L << 20 is 10,485,760 bytes; dir is null when neither folder in getDownloadDir is
        // available.
        if (dir == null || !dir.canWrite() || dir.getUsableSpace() < (10L << 20)) return 4099;
        info = new DownloadInfo(++lastId, resource);
        info.getTracer().timestamp = System.currentTimeMillis();
        // The path is fixed and recorded before any bytes arrive, so newFile avoids it for later
        // tasks.
        info.setLocalFilePath(newFile(dir, resource).getAbsolutePath());
        records.add(info);
        start(info);
        return 0;
    }

    public synchronized void pause(String key) {
        DownloadInfo info = find(key);
        if (info == null || (info.getDownloadState() != 1 && info.getDownloadState() != 2)) return;
        info.setDownloadState(3);
        // The state is set before cancelling, so transfer's final check sees 3 and leaves it.
        stop(key);
        changed(info);
    }

    /** Stops the task and drops its record; with deleteFile its file too. */
    public synchronized void remove(String key, boolean deleteFile) {
        DownloadInfo info = find(key);
        if (info == null) return;
        records.remove(info);
        // State 0 plus removal from records makes a waiting or running transfer stop without
        // writing a final state.
        info.setDownloadState(0);
        stop(key);
        if (deleteFile && info.getLocalFilePath() != null) {
            new File(info.getLocalFilePath()).delete();
        }
        changed(info);
    }

    /** Saves a record changed by the caller. */
    public synchronized void update(DownloadInfo info) {
        // The argument is not read; the whole list is written and no events are posted.
        save();
    }

    public synchronized List<DownloadInfo> getDownloads() {
        // A copy, so callers can iterate while records are added or removed; the DownloadInfo
        // objects themselves are shared.
        return new ArrayList<DownloadInfo>(records);
    }

    /** "mode" 1: the "download_path" setting; otherwise the app's video folder. */
    public File getDownloadDir() {
        String path = PrefsUtils.getString(context, "download_path");
        // The custom path counts only in mode 1 with a non-empty path; a failed mkdirs is caught
        // later by enqueue's canWrite test.
        if (PrefsUtils.getValue(context, "mode", 0) == 1 && !TextUtils.isEmpty(path)) {
            File dir = new File(path);
            dir.mkdirs();
            return dir;
        }
        File dir = StorageUtils.getDir(DirType.video);
        // Without the storage permission the shared folder can't be written: the app's own then.
        return dir != null && dir.canWrite() ? dir : context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    /** The lower-case extension of a URL's last path segment, or "". */
    public static String extOf(String url) {
        String path = url.replaceAll("[?#].*", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private DownloadInfo find(String key) {
        for (DownloadInfo info : records) {
            if (info.getKey().equals(key)) return info;
        }
        return null;
    }

    private File newFile(File dir, Resource resource) {
        // Each run of characters not allowed in file names, or of whitespace, becomes one
        // underscore: "My: Clip?" gives "My_Clip_"; a null title becomes "null".
        String name = String.valueOf(resource.getTitle()).replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        if (name.length() > 60) name = name.substring(0, 60);
        String ext = TextUtils.isEmpty(resource.getExt()) ? "" : "." + resource.getExt();
        File file = new File(dir, name + ext);
        // Numbering starts at 1: "My_Clip_.mp4", then "My_Clip_(1).mp4", skipping names on disk
        // and names recorded by other records.
        for (int i = 1; file.exists() || taken(file); i++) {
            file = new File(dir, name + "(" + i + ")" + ext);
        }
        return file;
    }

    private boolean taken(File file) {
        for (DownloadInfo info : records) {
            if (file.getAbsolutePath().equals(info.getLocalFilePath())) return true;
        }
        return false;
    }

    private void start(final DownloadInfo info) {
        // State 1 means waiting in the pool queue; it is saved and posted before the task is
        // queued.
        info.setDownloadState(1);
        changed(info);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(info);
            }
        });
    }

    private void stop(String key) {
        // Removing first means the worker's cleanup finds another call or none and leaves the map
        // alone.
        Call call = calls.remove(key);
        if (call != null) call.cancel();
    }

    private void transfer(DownloadInfo info) {
        File file = new File(info.getLocalFilePath());
        Call call;
        synchronized (this) {
            // A task paused or removed while it waited in the queue exits here without a request.
            if (info.getDownloadState() != 1 || !records.contains(info)) return;
            info.setDownloadState(2);
            // Asks for the rest of the file: 3,000,000 bytes on disk gives "bytes=3000000-", an
            // empty file "bytes=0-".
            call = client.newCall(new Request.Builder().url(info.getResource().getUrl())
                    .header("Range", "bytes=" + file.length() + "-").build());
            calls.put(info.getKey(), call);
            changed(info);
        }
        // 4 (failed) unless the copy loop finishes; a call cancelled by pause or remove also ends
        // in the catch.
        int end = 4;
        try {
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // 206 continues the partial file; 200 sends the whole file again.
                boolean append = response.code() == 206;
                ResponseBody body = response.body();
                long done = append ? file.length() : 0;
                // For 206 the bytes on disk are added: 3,000,000 kept plus 7,000,000 sent gives
                // 10,000,000; an unknown length gives -1.
                info.setTotalSizeInBytes(body.contentLength() < 0 ? -1 : done + body.contentLength());
                info.setDownloadedSizeInBytes(done);
                file.getParentFile().mkdirs();
                InputStream in = body.byteStream();
                // append false truncates the old partial file when the server sends everything
                // again.
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[16384];
                    long last = System.currentTimeMillis();
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        info.setDownloadedSizeInBytes(done += n);
                        // Progress events go out at most once per 500 ms; NotificationCenter moves
                        // them to the main thread.
                        if (System.currentTimeMillis() - last >= 500) {
                            last = System.currentTimeMillis();
                            NotificationCenter.getInstance().post(DownloadEvent.create(info, info.getProgress()));
                        }
                    }
                } finally {
                    out.close();
                }
                info.setTotalSizeInBytes(file.length());
                end = 5;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        synchronized (this) {
            // Removes the entry only if it is still this call; a restart may already have stored a
            // newer one under the same key.
            if (calls.get(info.getKey()) == call) calls.remove(info.getKey());
            // A pause or removal meanwhile has already set the state.
            if (info.getDownloadState() != 2 || !records.contains(info)) return;
            info.setDownloadState(end);
            changed(info);
        }
    }

    /** Saves the records and tells the screens: the row's state, then the lists and badges. */
    private synchronized void changed(DownloadInfo info) {
        save();
        NotificationCenter.getInstance().post(DownloadEvent.create(info, null));
        NotificationCenter.getInstance().post(new DownloadRecordsChangedEvent());
        NotificationCenter.getInstance().post(new DownloadChangedEvent());
    }

    /**
     * Rewrites the whole file from the list each time; both callers hold the engine lock, so
     * writes do not interleave.
     */
    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (DownloadInfo info : records) {
                array.put(info.toJson());
            }
            OutputStream out = new FileOutputStream(store);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static String readText(File file) throws IOException {
        BufferedSource in = Okio.buffer(Okio.source(file));
        try {
            return in.readUtf8();
        } finally {
            in.close();
        }
    }
}
