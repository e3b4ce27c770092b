/*
 * Holds the executor service used by the async and timeout helpers. It defaults to the
 * ExecutorManager thread pool and can be replaced through setExecutor.
 */
package com.valtelin.sdk.executor;

import com.valtelin.sdk.util.ExecutorManager;

import java.util.concurrent.ExecutorService;

public final class WorkerExecutor {
    private static ExecutorService executor ;
    static {
        executor = createDefaultExecutor();
    }

    public static final void setExecutor(ExecutorService exec) {
        executor = exec;
    }

    
    public static final ExecutorService getExecutor() {
        return executor;
    }

    public static final ExecutorService createDefaultExecutor() {
        return ExecutorManager.getInstance().getThreadPool();
    }
}
