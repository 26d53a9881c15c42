package core.common.feature.update;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.base.NetworkHelper;
import com.vd.base.utils.AppUtils;
import com.wcc.common.app.AppRefresher;
import com.wcc.common.app.ThreadManager;
import com.wcc.framework.notification.NotificationCenter;

import lib.common.utils.prefs.PrefsUtils;
import lib.util.common.log.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Asks the update endpoint (system property "update.url") for the latest version. The reply is
 * JSON {"versionCode": int, ...}. checkUpdate returns at once: 6 a check is running, 2 no endpoint
 * set, -6 no network, 0 started. The outcome of a started check comes as an UpdateResultEvent:
 * 3 a newer version (stored as "new_version"), 1 already newest, 2 empty reply, -1 HTTP or parse
 * error. The silent check (mode 0) posts only 3.
 */
public class UpdateChecker {
    private static UpdateChecker instance;

    private volatile boolean checking;

    public static synchronized UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public int checkUpdate(final int mode) {
        if (checking) {
            return 6;
        }
        final String url = System.getProperty("update.url");
        if (TextUtils.isEmpty(url)) {
            return 2;
        }
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            return -6;
        }
        checking = true;
        ThreadManager.getInstance().runOn("io", new Runnable() {
            @Override
            public void run() {
                int result = fetch(url);
                checking = false;
                if (mode != 0 || result == 3) {
                    NotificationCenter.getInstance().post(new UpdateResultEvent(result));
                }
            }
        });
        return 0;
    }

    private int fetch(String url) {
        Context context = AppRefresher.getApplication();
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return -1;
                }
                String body = response.body().string().trim();
                if (body.isEmpty()) {
                    return 2;
                }
                int code = new JSONObject(body).getInt("versionCode");
                if (code <= AppUtils.getVersionCode(context)) {
                    return 1;
                }
                PrefsUtils.putInt(context, "new_version", code);
                return 3;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
            return -1;
        }
    }
}
