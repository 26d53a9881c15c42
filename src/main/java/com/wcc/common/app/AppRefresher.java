package com.wcc.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application and its live activities: which one is in front, how many there are, and
 * closing them all.
 */
public final class AppRefresher {

    private static Application application;
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static Activity resumed;

    private AppRefresher() {
    }

    public static void init(Application app) {
        application = app;
        activities.clear();
        resumed = null;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (resumed == activity) {
                    resumed = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    /** The activity resumed last, or null when it is finishing or gone. */
    public static Activity getCurrentActivity() {
        Activity a = resumed;
        return a == null || a.isFinishing() ? null : a;
    }

    public static int getActivityCount() {
        return activities.size();
    }

    /** Finishes every live activity, newest first. */
    public static void exitApp() {
        List<Activity> live = new ArrayList<Activity>(activities);
        for (int i = live.size() - 1; i >= 0; i--) {
            live.get(i).finish();
        }
    }

    /** Finishes every live activity, the given one included, so that the next one started stands alone. */
    public static void refresh(Activity activity) {
        exitApp();
        if (activity != null) {
            activity.finish();
        }
    }
}
