/*
 * Static helpers shared by the UI tests. They fake the active network, poll a condition while the
 * main looper advances, and find a view across all attached windows. The last one reaches dialogs
 * and popups, which an activity's own findViewById cannot see.
 */
package com.vd.vshining.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class Screen {
    /** 1 Wi-Fi, 0 mobile, -1 none. */
    public static void network(int type) {
        // A negative type clears the active network. Any other value installs a connected
        // NetworkInfo of that ConnectivityManager type; for example, 1 is Wi-Fi.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition; if it is still false, the helper fails once 10 seconds
        // have passed, otherwise advances the main looper by 50 ms and sleeps 10 ms of real time.
        // This lets both posted tasks and background threads make progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The view with this id in the newest shown window that has one. */
    public static View find(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Walking from the last root down prefers the most recently added window, so a popup wins
        // over the same id in the activity beneath it. Windows that are not shown are skipped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown() && roots.get(i).findViewById(id) != null) return roots.get(i).findViewById(id);
        }
        return null;
    }
}
