package app.lib.settings.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.ralsadex.settings.feedback.ContactValidator;
import com.vd.base.utils.AppUtils;

public class DeviceUtils {

    /**
     * The first e-mail address among the device accounts, or null when none can be read.
     */
    public static String getContact(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (ContactValidator.isValid(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            // no permission to read the accounts
        }
        return null;
    }

    /**
     * package_versionName_versionCode_sdk_model, the values a feedback upload carries.
     */
    public static String getDebugInfo(Context context) {
        return context.getPackageName() + "_" + AppUtils.getVersionName(context) + "_" + AppUtils.getVersionCode(context)
                + "_" + Build.VERSION.SDK_INT + "_" + Build.MODEL;
    }
}
