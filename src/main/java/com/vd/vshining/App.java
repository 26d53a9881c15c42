package com.vd.vshining;

import android.app.Application;

import com.wcc.common.app.AppRefresher;

/**
 * The application: gives the app-wide helpers their context and starts what runs from launch.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppRefresher.init(this);
        // The download engine restores its tasks and posts their events from launch.
        com.wcc.wink.DownloadEngine.init(this);
    }
}
