/*
 * A singleton that says whether the device has a connected network, and whether that network is
 * Wi-Fi. It reads the active network on each call and caches nothing.
 */
package com.ralsadex.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wcc.common.app.AppRefresher;

/**
 * Network state of the device, read through the application context.
 */
public final class NetworkHelper {

    private static final NetworkHelper INSTANCE = new NetworkHelper();

    private NetworkHelper() {
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) AppRefresher.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
