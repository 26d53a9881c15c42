package lib.core.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.wcc.common.app.ThreadManager;

/**
 * An activity that hands background tasks to the "io" thread.
 */
public class TaskActivity extends AppCompatActivity {

    public void postTask(Runnable task) {
        ThreadManager.getInstance().runOn("io", task);
    }
}
