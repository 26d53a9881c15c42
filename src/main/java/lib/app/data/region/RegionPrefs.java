package lib.app.data.region;

import android.content.Context;

import lib.common.utils.prefs.PrefsUtils;

/**
 * The content region as a mobile country code; before one is chosen, the device's own MCC.
 */
public class RegionPrefs {
    private static final String KEY_REGION = "region_mcc";

    public static void saveRegion(int mcc, Context context) {
        PrefsUtils.putInt(context, KEY_REGION, mcc);
    }

    public static int loadRegion(Context context) {
        return PrefsUtils.getInt(context, KEY_REGION, context.getResources().getConfiguration().mcc);
    }
}
