package lib.core.media.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vd.base.utils.AppUtils;

import java.io.File;

/**
 * Sends a file to another app through Android's share chooser.
 */
public class FileSharer {

    public static void shareFile(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, AppUtils.getUriForFile(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /** Shows Android's share chooser for the intent, from an activity or any other context. */
    public static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
