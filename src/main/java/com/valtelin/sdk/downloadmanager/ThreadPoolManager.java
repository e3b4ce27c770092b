/*
 * Runs download tasks on a fixed pool of THREAD_COUNT (3) threads, so at most three downloads run
 * at once and later submissions wait in the pool's own queue.
 */
package com.valtelin.sdk.downloadmanager;

import com.valtelin.sdk.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    public static final String TAG = "ThreadPoolManager";

    public static final int THREAD_COUNT = 3;

    /**
     * <br>功能描述：是否需要重新创建线程池
     */
    private boolean needsRecreate = false;

    /**
     * <br>功能简述：定义线程池
     */
    private ExecutorService executor = null;


    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(THREAD_COUNT);
    }

    /**
     * 执行未开始的下载任务
     *
     * @param task 下载任务
     */
    public void execute(DownloadTask task) {
        // A task whose runnable is still null has not been through schedule and is skipped.
        if (task == null || task.getRunnable() == null) {
            return;
        }
        //是否需要重新创建线程池
        if (needsRecreate) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        if (executor == null || executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        executor.submit(task.getRunnable());
    }


    /**
     * <br>功能简述：销毁线程池<br>
     */
    public void shutdown() {
        needsRecreate = false;
        if (executor != null) {
            // shutdownNow interrupts running downloads; with executor set to null afterwards,
            // execute returns without submitting anything.
            executor.shutdownNow();
        }
        executor = null;
    }

}
