/*
 * Shared background execution for the SDK: one bounded thread pool, one single-thread executor for
 * ordered work, and a main-looper Handler. All three are created once in a static initializer and
 * reached through a lazily created singleton. dispatch routes Runnables to an executor with
 * execute or submit. submitWithTimeout submits Callables and schedules a main-thread watchdog that
 * cancels them when they run too long. NamedThreadFactory gives every worker a "RiverSDK #" name,
 * normal priority, non-daemon status and an uncaught-exception handler that logs.
 */
package com.valtelin.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sdk 在公共场景下提供线程池 这里会同时提供主线程 方便使用
 */
public class ExecutorManager {
    public static final String SDK_TAG = "SDKExecutorService";

    private static volatile ExecutorManager instance;

    /**
     * The core and maximum pool sizes below are derived from this count.
     */
    private static final int CPU_COUNT = DeviceInfoUtil.getCpuCount();

    /**
     * Clamped to the range 2..4: 8 CPUs give min(7,4)=4, while 2 CPUs give min(1,4)=1, which is
     * raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4)); //CPU 大于4 就4个线程，其它就小于4的情况
    /**
     * Example: 8 CPUs give 17. ThreadPoolExecutor only starts threads beyond the core size once
     * the 128-slot queue is full.
     */
    private static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1; // 虽然核心线程数不大了，但是最大线程数还是根据cpu数量确定
    /**
     * 线程存活时间，秒
     */
    private static final int KEEP_ALIVE_SECONDS = 120;

    private static final ExecutorService singleExecutor;
    private static final Handler mainHandler;
    public static final ThreadFactory THREAD_FACTORY = new NamedThreadFactory();
    /**
     * Holds at most 128 waiting tasks. When it is full and all MAX_POOL_SIZE threads are busy, the
     * pool's default handler rejects new tasks with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(128);

    private static final ExecutorService threadPool;

    public static final long DEFAULT_TIMEOUT_MS = 3000;

    private ExecutorManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads. The instance holds no state of its own, since all executors are static.
     */
    public static ExecutorManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorManager.class) {
                if (instance == null) {
                    instance = new ExecutorManager();
                }
            }
        }
        return instance;
    }

    //进行创建线程池
    static {
        // Must stay after the declarations of THREAD_FACTORY and taskQueue: static initializers
        // run in textual order, and moving this block above them would pass null for both.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, taskQueue,
                THREAD_FACTORY);
        // Core threads also exit after 120 idle seconds, so an idle pool holds no threads.
        pool.allowCoreThreadTimeOut(true); // 允许核心线程自动回收
        threadPool = pool;
        singleExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SingleWorkThread"));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public ExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void submitTask(Runnable runnable) {
        // Uses submit, so an exception from the task is captured in a Future that is discarded
        // here. It never reaches the thread's uncaught-exception handler.
        dispatch(runnable, false, threadPool);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final String THREAD_NAME_PREFIX = "RiverSDK #";
        private final ThreadGroup group;
        /**
         * Starts at 1 and is used only by unnamed factories, which number their threads #1, #2,
         * and so on.
         */
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private final String threadName;


        public NamedThreadFactory() {
            this("");
        }

        public NamedThreadFactory(String name) {
            SecurityManager securityManager = System.getSecurityManager();
            threadName = name;
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup(); // 得到当前线程所在的线程组
        }

        @Override
        public Thread newThread(Runnable runnable) {

            final String name;
            if (StringUtils.isBlank(threadName)) {
                name = THREAD_NAME_PREFIX + threadCount.getAndIncrement();
            } else {
                // A named factory gives every thread it creates the same name, for example
                // "RiverSDK #SingleWorkThread".
                name = THREAD_NAME_PREFIX + threadName;
            }
            LogHelper.i(SDK_TAG, "Thread production, name is [" + name + "]");

            // A stack size of 0 lets the VM choose its default.
            final Thread thread = new Thread(group, runnable, name, 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here to keep workers uniform.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Only logs. Exceptions arrive here from tasks started with execute, not from
                    // those started with submit.
                    LogHelper.w(SDK_TAG, "Running task appeared exception! Thread [" + t.getName()
                            + "], because [" + e.getMessage() + "]");
                }
            });
            return thread;
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        // On the main thread the task runs synchronously before this method returns; on any other
        // thread it is queued and runs later.
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void executeOnSingleThread(Runnable runnable) {
        dispatch(runnable, true, singleExecutor);
    }

    public void executeTask(Runnable runnable) {
        dispatch(runnable, true, threadPool);
    }

    /** Same as executeTask: runs the task on the shared thread pool. */
    public void execute(Runnable runnable) {
        executeTask(runnable);
    }

    private void dispatch(Runnable runnable, boolean isExecute, ExecutorService executorService) {
        if (runnable == null) {
            LogHelper.e(SDK_TAG, "the runnable is null!");
            return;
        }
        if (executorService == null) {
            // If the executor is null, the task runs on a new thread outside any pool.
            Thread thread = new Thread(runnable, "RiverSDKExecutor Thread");
            thread.start();
            return;
        }
        // Tasks sent to a shut-down executor are dropped, with only a log entry.
        if (executorService.isTerminated() || executorService.isShutdown()) {
            LogHelper.e(SDK_TAG, "the executor is shutDown!");
            return;
        }
        if (isExecute) {
            // With execute, a task's exception reaches the thread's uncaught-exception handler;
            // with submit, it is stored in the Future instead. In both branches, a rejection by a
            // full pool propagates to the caller.
            executorService.execute(runnable);
        } else {
            executorService.submit(runnable);
        }
    }

    public void runDelayedOnMainThread(Runnable runnable, long delayTime) {
        // The delay is in milliseconds, measured from this call.
        mainHandler.postDelayed(runnable, delayTime);
    }

    public <T> Future<T> submitWithTimeout(final Callable<T> callable) {
        return submitWithTimeout(callable, DEFAULT_TIMEOUT_MS);
    }

    public <T> Future<T> submitWithTimeout(final Callable<T> callable, long maxExecuteTimeout) {
        return submitWithTimeout(callable, maxExecuteTimeout, null);
    }

    public <T> Future<T> submitWithTimeout(final Callable<T> callable, final Runnable cancelCallback) {
        return submitWithTimeout(callable, DEFAULT_TIMEOUT_MS, cancelCallback);
    }

    public <T> Future<T> submitWithTimeout(final Callable<T> callable, long maxExecuteTimeout,
                                           final Runnable cancelCallback) {
        final ExecutorService executeService = threadPool;
        final Future<T> future;
        try {
            // A rejected submission, for example when the pool is saturated, is logged and
            // returned as a null Future, so callers must check for null.
            future = executeService.submit(callable);
        } catch (Exception e) {
            LogHelper.e(SDK_TAG, "Async task throws exception " + e);
            LogHelper.exception(SDK_TAG, e);
            return null;
        }
        // The watchdog fires at 90% of the budget: the default 3000 ms gives 2700 ms. The clock
        // starts at submission, so time spent waiting in the queue counts.
        long maxWaitTimeout = (long) (maxExecuteTimeout * 0.9);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the task has already finished. Otherwise cancel(true) interrupts the
                // running thread, and the callback runs on the main thread.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    final String errorInfo = "Async task is taking too long, cancel it!";
                    LogHelper.w(SDK_TAG, errorInfo);
                    if (cancelCallback != null) {
                        cancelCallback.run();
                    }
                }
            }
        }, maxWaitTimeout);
        return future;
    }
}
