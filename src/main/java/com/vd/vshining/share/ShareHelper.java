/*
 * Builds the text to share and sends it to FileSharer's chooser as a plain-text ACTION_SEND
 * intent. Both showShareMenu and ShareManager end up in share().
 */
package com.vd.vshining.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.all.videodownloader.videodownload.R;

import lib.core.media.share.FileSharer;

/**
 * Shares the app or a video's link as text through Android's share chooser.
 */
public class ShareHelper {

    public static void prepare() {
    }

    public static void share(Context context, View anchor, ShareParams params) {
        String text;
        // A video share that has no video falls back to the app link, so a null video never
        // reaches getTitle.
        if (params.type == ShareType.app || params.video == null) {
            text = context.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id="
                    + context.getPackageName();
        } else {
            // Puts the title and the watch link on separate lines; a null title appears as the
            // text null through string concatenation.
            text = params.video.getTitle() + "\n" + params.video.watchLink;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        FileSharer.startChooser(context, intent);
    }

    /**
     * Only the share type is copied from info and no video is set, so the check in share() always
     * picks the app link here.
     */
    public static void showShareMenu(Context context, View anchor, ShareInfo info) {
        ShareParams params = new ShareParams();
        params.type = info.shareType;
        share(context, anchor, params);
    }
}
