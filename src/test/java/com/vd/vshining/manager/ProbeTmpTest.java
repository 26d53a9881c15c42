package com.vd.vshining.manager;

import android.content.Context;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTmpTest {
    @Test
    public void probe() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        System.out.println("PROBE state=" + Environment.getExternalStorageState());
        System.out.println("PROBE ext=" + Environment.getExternalStorageDirectory() + " canon=" + Environment.getExternalStorageDirectory().getCanonicalPath());
        System.out.println("PROBE extfiles=" + c.getExternalFilesDir(null));
        System.out.println("PROBE movies=" + c.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
        System.out.println("PROBE engine=" + com.wcc.wink.DownloadEngine.getInstance().getDownloadDir());
    }
}
