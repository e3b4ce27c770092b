/*
 * Runs tasks on a fixed pool of five threads, dropping null tasks and any task that arrives once
 * the pool is shut down.
 */
package com.valtelin.sdk.cache2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    private static final String TAG = "ThreadPoolManager";

    private boolean poolStale = false;

    private ExecutorService executor = null;

    public static final int POOL_SIZE = 5;

    public TaskExecutor() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }


    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (poolStale) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            // submit wraps the task in a Future that is not kept, so an exception thrown by the
            // task is not seen here.
            executor.submit(runnable);
        }
    }
}
