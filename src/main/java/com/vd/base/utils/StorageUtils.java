package com.vd.base.utils;

import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** The app's own folder for the given kind on external storage, made if missing; null when unmounted. */
    public static File getDir(DirType type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "AI downloader/" + type.name());
        dir.mkdirs();
        return dir;
    }
}
