package com.valtelin.sdk.task;

/**
 * Called when a task finishes. TaskManager and Project both implement it.
 */
public interface TaskListener {
    /**
     * 处理任务完成后的逻辑
     *
     * @param task 当前的任务类
     */
    void onTaskFinished(PriorityTask task);
}
