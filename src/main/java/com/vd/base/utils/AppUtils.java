/*
 * Static helpers over the app's own package and the framework: version info, shareable file URIs,
 * opening a file in another app, media scanning, a main-thread check and the display size.
 * openFile and installApk both go through view, which builds an ACTION_VIEW intent on the URI from
 * getUriForFile.
 */
package com.vd.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.all.videodownloader.videodownload.R;
import com.wcc.common.util.ToastUtils;

import java.io.File;
import java.util.Locale;

import lib.util.common.log.Logger;

public final class AppUtils {

    private AppUtils() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and returned as null. The getters then fall back to
            // version code 0 and an empty name.
            Logger.logException(e);
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** A URI other apps may read: a FileProvider URI from API 24 on, a file URI before. */
    public static Uri getUriForFile(Context context, File file) {
        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // content URI is used instead. Its authority is the package name plus .fileprovider, which
        // must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void openFile(Context context, String path) {
        // The path goes through a file URI so getFileExtensionFromUrl sees URL form. For example,
        // /sdcard/a/Clip.MP4 gives MP4, which is lowercased to mp4 and maps to video/mp4.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        view(context, path, mime == null ? "*/*" : mime);
    }

    public static void installApk(Context context, String path) {
        view(context, path, "application/vnd.android.package-archive");
    }

    private static void view(Context context, String path, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(context, new File(path)), mime);
        // NEW_TASK is needed because the context may not be an Activity. READ_URI_PERMISSION lets
        // the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the user sees a toast instead of a crash.
            ToastUtils.show(context, R.string.helpers_no_app_to_open, false);
        }
    }

    public static void scanMedia(Context context, String path) {
        // With no MIME types and no callback, the scanner infers the type and reports no result.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The real size of the display, system bars included. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }
}
