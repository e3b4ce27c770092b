package com.valtelin.sdk.json;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide task runner: io work on a cached thread pool, other background work on a fixed
 * pool, and main-thread work through the main looper.
 */
public final class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    private final ExecutorService workExecutor =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /** Runs blocking work (disk, network) off the main thread. */
    public void io(Runnable runnable) {
        if (runnable != null) {
            ioExecutor.execute(runnable);
        }
    }

    /** Runs background work off the main thread. */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            workExecutor.execute(runnable);
        }
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
    /** Same as runOnMainThread. */
    public void runOnMain(Runnable runnable) {
        runOnMainThread(runnable);
    }

    /** Always posts to the main thread, even when called on it. */
    public void post(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    /** Posts to the main thread after delayMillis. */
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Runs the work on the given executor, or on the background pool when it is null, and returns
     * its future result.
     */
    public <T> Future<T> submit(Callable<T> callable, ExecutorService executor) {
        return (executor != null ? executor : workExecutor).submit(callable);
    }
}
