/*
 * Process-wide scheduler for download tasks, keyed by task name. enqueue records the name, then
 * starts the task when fewer than corePoolSize are running, queues it when fewer than
 * maximumPoolSize are running, and otherwise drops it with a log line. A started task's handler
 * gets a ListenerWrapper, which forwards each event to the task's own listener and, on finished,
 * error or stop, frees the name and the count and starts the next queued task. A name can't be
 * enqueued again until its task is freed this way.
 */
package com.valtelin.sdk.core.net.chunks;

import android.content.Context;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.download.chunk.MultiChunkDownloadHandler;
import com.valtelin.sdk.download.listener.DownloadErrorCodes;
import com.valtelin.sdk.download.listener.DownloadListener;
import com.valtelin.sdk.db.AppContextInitializer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskPoolExecutor {
    private static final String TAG = "NetTaskPoolExecutor";
    private volatile int corePoolSize;
    private volatile int maximumPoolSize;
    private final BlockingQueue<DownloadTask> waitingQueue;
    private final ConcurrentHashMap<String, DownloadTask> runningTasks;
    private final ExecutorService executorService;
    /**
     * Counts started tasks; it rises only after startTask and falls in the wrapper callbacks.
     */
    private AtomicInteger runningCount = new AtomicInteger(0);

    private static volatile TaskPoolExecutor instance;
    private TaskPoolExecutor() {
        // Defaults to 3 tasks run at once and a queueing limit of 6.
        this(3, 6);
    }
    private TaskPoolExecutor(int corePoolSize, int maximumPoolSize) {
        this(corePoolSize,maximumPoolSize, ExecutorManager.getInstance().getThreadPool());
    }

    /**
     * Only hands the application context to AppContextInitializer; the scheduler itself does not
     * need it.
     */
    public static void init(Context context) {
        AppContextInitializer.init(context.getApplicationContext());
    }


    public static TaskPoolExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskPoolExecutor.class) {
                if (instance == null) {
                    instance = new TaskPoolExecutor();
                }
            }
        }
        return instance;
    }

    private void logPoolFull() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }


    private TaskPoolExecutor(int corePoolSize, int maximumPoolSize, ExecutorService executorService) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.executorService = executorService;
        // Unbounded FIFO; tasks are started in the order they were queued.
        this.waitingQueue = new LinkedBlockingQueue<>();
        this.runningTasks = new ConcurrentHashMap<>();
    }

    public void enqueue(DownloadTask command) {
        if (null == command) {
            LogHelper.e(TAG, "Task is null!!");
            return ;
        }
        // A duplicate is reported to the task's own listener, not through the wrapper, so the
        // running entry under that name stays in place.
        if (runningTasks.containsKey(command.getName())) {
            String msg = "Task[" + command.getName() + "] is running!!";
            LogHelper.e(TAG, msg);
            if (null != command.getTaskHandlerListener()) {
                command.getTaskHandlerListener().onError(DownloadErrorCodes.ERROR_CODE_100001, command,
                        new Exception(msg));
            }
            return;
        }

        // The name is recorded before start, so callbacks fired during start find the entry.
        runningTasks.put(command.getName(), command);
        if (runningCount.get() < corePoolSize) {
            startTask(command);
            // The count rises after startTask, so a task whose handler runs inline and finishes
            // inside start takes the count from 0 to -1 and back to 0.
            runningCount.getAndIncrement();
        } else if (runningCount.get() < maximumPoolSize) {
            waitingQueue.offer(command);
        } else {
            // The name is freed here because the task is neither running nor queued.
            runningTasks.remove(command.getName());
            logPoolFull();
        }
    }

    private void startTask(DownloadTask task) {
        // A handler set on the task wins; otherwise type 2 gets a new MultiChunkDownloadHandler.
        if (null != task.getHandler()) {
            BaseTaskHandler handler = task.getHandler();
            handler.setListener(new ListenerWrapper(task.getTaskHandlerListener()));
            handler.start(task);
        } else if (task.getType() == 2) {
            BaseTaskHandler handler = new MultiChunkDownloadHandler();
            handler.setListener(new ListenerWrapper(task.getTaskHandlerListener()));
            handler.start(task);
        } else {
            LogHelper.e(TAG, "please set a handler in Task[" + task.getName() + "]");
        }
    }

    /**
     * Called from onFinished, onError and onStop when they free a slot.
     */
    private void startNextWaiting() {
        // Starts one queued task per freed slot.
        if (!waitingQueue.isEmpty()) {
            DownloadTask command = waitingQueue.poll();
            if (null != command) {
                startTask(command);
                runningCount.getAndIncrement();
            }
        }
    }

    /**
     * Wraps the task's listener so the scheduler learns when a slot frees up.
     */
    private class ListenerWrapper implements DownloadListener {

        private DownloadListener delegate;

        public ListenerWrapper(DownloadListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Frees the name and the slot, once per task: a later report for a task already freed (a
         * stopped task that still reports finished) frees nothing more.
         */
        @Override
        public void onError(int code, DownloadTask task, Exception e) {
            // The delegate is called before the name is freed, so re-enqueuing the same name from
            // inside this callback is rejected as running.
            if (null != delegate) {
                delegate.onError(code, task, e);
            }
            if (runningTasks.remove(task.getName(), task)) {
                runningCount.getAndDecrement();
                startNextWaiting();
            }
        }

        @Override
        public void onFinished(DownloadTask task) {
            if (null != delegate) {
                delegate.onFinished(task);
            }
            if (runningTasks.remove(task.getName(), task)) {
                runningCount.getAndDecrement();
                startNextWaiting();
            }
        }

        /**
         * Progress and the ready and start events only pass through; they do not change the
         * scheduler's state.
         */
        @Override
        public void onProgress(long progress, long total) {
            if (null != delegate) {
                delegate.onProgress(progress, total);
            }
        }

        @Override
        public void onReady(DownloadTask task) {
            if (null != delegate) {
                delegate.onReady(task);
            }
        }

        @Override
        public void onStart(DownloadTask task) {
            if (null != delegate) {
                delegate.onStart(task);
            }
        }

        @Override
        public void onStop(DownloadTask task) {
            if (null != delegate) {
                delegate.onStop(task);
            }
            if (runningTasks.remove(task.getName(), task)) {
                runningCount.getAndDecrement();
                startNextWaiting();
            }
        }
    }
}
