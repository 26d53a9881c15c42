package lib.util.common.tools;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its activity weakly and runs only while that activity is alive.
 */
public abstract class ActivityRunnable<T extends Activity> implements Runnable {

    private final WeakReference<T> ref;

    public ActivityRunnable(T activity) {
        ref = new WeakReference<T>(activity);
    }

    @Override
    public void run() {
        T activity = ref.get();
        if (activity != null && !activity.isFinishing()) {
            onRun(activity);
        }
    }

    protected abstract void onRun(T activity);
}
