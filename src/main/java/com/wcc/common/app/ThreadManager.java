/*
 * Runs background work on named single-thread executors. runOn looks up the executor for a name,
 * or creates it, while holding a lock on the shared map. It then hands over the task wrapped so
 * that any Throwable is logged instead of escaping. Tasks given the same name run one after
 * another in submission order, while different names run in parallel.
 */
package com.wcc.common.app;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import lib.util.common.log.Logger;

/**
 * Background threads by name ("io"): one single-thread daemon executor per name, made on first use.
 */
public final class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    /**
     * Shared by all callers and guarded by synchronizing on the map itself; executors stay here
     * once made and are never shut down.
     */
    private final Map<String, ExecutorService> executors = new HashMap<String, ExecutorService>();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void runOn(final String thread, final Runnable task) {
        ExecutorService executor;
        synchronized (executors) {
            executor = executors.get(thread);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "thread-" + thread);
                        // Daemon threads do not hold the JVM open when the rest of the app ends.
                        t.setDaemon(true);
                        return t;
                    }
                });
                executors.put(thread, executor);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    // A failing task is only logged, so later tasks queued under the same name
                    // still run.
                    Logger.logException(t);
                }
            }
        });
    }

    /** A Runnable that carries one value for its task. */
    public static abstract class ParamRunnable<T> implements Runnable {
        /**
         * Set once at construction; subclasses read it in run().
         */
        protected final T param;

        protected ParamRunnable(T param) {
            this.param = param;
        }
    }
}
