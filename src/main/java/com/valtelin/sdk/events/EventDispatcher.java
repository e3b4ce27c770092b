/*
 * Singleton that lets at most six analytics log tasks run at once on the ExecutorManager pool,
 * with later tasks waiting in a FIFO queue. When a task finishes, even by throwing, it lowers the
 * running count and starts at most one queued task, so the queue drains one for one as slots free
 * up.
 */
package com.valtelin.sdk.events;

import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.analytics.AnalyticsLogTask;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class EventDispatcher {

    /**
     * Counts tasks handed to the executor and not yet finished; it is compared against
     * MAX_CONCURRENT.
     */
    private AtomicInteger runningCount = new AtomicInteger(0);
    public static final String TAG = "EventDispatcher";
    private Queue<AnalyticsLogTask> pendingTasks = new LinkedBlockingDeque<>();
    public static final int MAX_CONCURRENT = 6;

    private static volatile EventDispatcher INSTANCE;

    private EventDispatcher() {
    }

    /**
     * Double-checked locking on the volatile field creates the one instance lazily.
     */
    public static EventDispatcher getInstance() {
        if (INSTANCE == null) {
            synchronized (EventDispatcher.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EventDispatcher();
                }
            }
        }
        return INSTANCE;
    }


    public void dispatch(AnalyticsLogTask task) {
        if (task == null) {
            LogHelper.w(TAG, "the task is null!");
            return;
        }

        if (runningCount.get() < MAX_CONCURRENT) {
            executeTask(task);
            runningCount.getAndIncrement();
        } else {
            // With six running, a seventh task waits here until one of them finishes.
            pendingTasks.offer(task);
        }
    }

    private void executeTask(AnalyticsLogTask task) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // A task that throws (a channel failing) also frees its slot, or the
                    // dispatcher would stall once six tasks had failed.
                    runningCount.getAndDecrement();
                    drainPending();
                }
            }
        };
        ExecutorManager.getInstance().submitTask(runnable);
    }

    private void drainPending() {
        if (pendingTasks.isEmpty() == false) {
            AnalyticsLogTask nextTask = pendingTasks.poll();
            if (nextTask != null) {
                // The count is raised before submitting, so each started task is balanced by the
                // decrement in its own finally; e.g. with 6 running, one ends (5) and the next
                // queued task brings it back to 6.
                runningCount.getAndIncrement();
                executeTask(nextTask);
            }
        }
    }
}
