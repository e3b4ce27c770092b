/*
 * Logs a task's start time, end time and elapsed milliseconds.
 */
package com.valtelin.sdk.task;

import com.valtelin.sdk.common.log.LogHelper;

public class TaskExecuteMonitor {

    private static final String TAG = "TaskExecuteMonitor";
    private long startTime;

    public synchronized void onTaskEnd(String name) {
        long endTime = System.currentTimeMillis();
        LogHelper.i(TAG, name + " end time: " + endTime);
        // Cost counts from the latest onTaskStart on this monitor; with no earlier start,
        // startTime is 0 and the cost equals the epoch time.
        LogHelper.i(TAG, name + " cost time: " + (endTime - startTime) + " ms.");
    }

    public void onTaskStart(String name) {
        startTime = System.currentTimeMillis();
        LogHelper.i(TAG, name + " start time:" + startTime);
    }
}
