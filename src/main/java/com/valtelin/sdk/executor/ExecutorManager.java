/*
 * Runs Runnable tasks on one shared thread pool, held by a lazily created singleton. A caller may
 * supply its own ExecutorService through setExecutor; if none is set, the first submit or execute
 * creates a fixed pool of POOL_SIZE threads. Both entry points go through dispatch, which drops
 * null tasks, starts a plain Thread when no pool exists, and logs instead of running when the pool
 * is shut down. shutdown stops the pool and clears it, so the next dispatch builds a fresh one.
 */
package com.valtelin.sdk.executor;

import com.valtelin.sdk.router.RouterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorManager {
    public static final int POOL_SIZE = 2;  // the threadpool size
    public static final String TAG = "ThreadPoolExecutor";
    private ExecutorService executor = null;
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile ExecutorManager instance = null;

    private ExecutorManager() {
    }

    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void submit(Runnable r) {
        dispatch(r, false);
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            try {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return executor;
    }

    public void execute(Runnable r) {
        dispatch(r, true);
    }

    private void dispatch(Runnable r, boolean isExecute) {
        if (r == null) {
            RouterLog.error(TAG, "the runnable is null!");
            return;
        }

        ExecutorService es = getExecutor();
        if (es == null) {
            Thread t = new Thread(r);
            t.start();
        } else {
            // A shut-down executor would throw on new work, so the task is logged and dropped
            // instead.
            if (es.isTerminated() || es.isShutdown()) {
                RouterLog.error(TAG, "the executor is shutDown!");
            } else {
                if (isExecute) {
                    es.execute(r);
                } else {
                    es.submit(r);
                }
            }
        }
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }
}
