/*
 * Runs PriorityTasks in dependency order. Tasks are added one at a time, and dependsOn or
 * dependsOnTask makes the most recently added task wait for others; tasks left without a
 * dependency are collected as roots. start moves the roots to runQueue and dispatches one task.
 * Each finished task calls onTaskFinished, which notifies listeners, forgets the task, queues the
 * after-tasks it was the last prerequisite of (highest priority first) and dispatches the next.
 */
package com.valtelin.sdk.task;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskManager implements TaskListener {

    private static final String TAG = "IgniterManager";

    private List<TaskListener> listeners = new ArrayList<>();
    private PriorityTask lastTask;
    private List<PriorityTask> pendingTasks;
    private ConcurrentLinkedQueue<PriorityTask> runQueue;
    /**
     * True once the current lastTask has a dependency. Such a task is not pended as a root,
     * because it is queued when its prerequisite finishes.
     */
    private AtomicBoolean dependencyAdded;
    /**
     * Keyed by task name, so if two tasks share a name only the later one stays in the map.
     */
    private ConcurrentHashMap<String, PriorityTask> taskMap;

    public TaskManager() {
        dependencyAdded = new AtomicBoolean(false);
        runQueue = new ConcurrentLinkedQueue();
        pendingTasks = new ArrayList<>();
        taskMap = new ConcurrentHashMap<>();
    }

    private void runNextTask() {
        // Dispatches at most one task per call; the next dispatch comes when a finished task calls
        // back into onTaskFinished.
        if (runQueue.isEmpty()) {
            LogHelper.i(TAG, "dispatchTask runQueue isEmpty!");
            return;
        }
        LogHelper.i(TAG, "dispatchTask remain tasks:" + remainingTaskNames());
        PriorityTask nextTask = runQueue.poll();
        if (nextTask != null) {
            LogHelper.i(TAG, "dispatchTask run task=" + nextTask.getTaskName());
            // UI tasks are posted to the main thread. Other tasks met on the main thread go to
            // ExecutorManager.executeTask, and on any other thread the task runs inline.
            if (nextTask.runOnUiThread()) {
                ExecutorManager.getInstance().runOnMainThread(nextTask);
            } else if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ExecutorManager.getInstance().executeTask(nextTask);
            } else {
                // 直接执行
                nextTask.run();
            }
        }
    }

    private String remainingTaskNames() {
        StringBuilder stringBuffer = new StringBuilder();
        if (runQueue == null || runQueue.isEmpty()) {
            stringBuffer.append("null");
        } else {
            Object[] objects = runQueue.toArray();
            for (Object object : objects) {
                if (object instanceof PriorityTask) {
                    stringBuffer.append(((PriorityTask) object).getTaskName()).append(",");
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 指定依赖，使得上一个task需要在目标task之后执行
     *
     * @param dependsOnTargetTasks 被依赖运行的依赖
     * @return TaskManager
     */
    @NonNull
    public TaskManager dependsOn(@Nullable PriorityTask... dependsOnTargetTasks) {
        if (lastTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }
        if (dependsOnTargetTasks == null || dependsOnTargetTasks.length == 0) {
            LogHelper.e(TAG, "target tasks is empty!!!");
            return this;
        }
        for (PriorityTask dependsOnTargetTask : dependsOnTargetTasks) {
            // ConcurrentHashMap.contains checks values, so this skips tasks never added here or
            // already removed after finishing. Finished targets still in the map are skipped just
            // below.
            if (dependsOnTargetTask == null || !taskMap.contains(dependsOnTargetTask)) {
                LogHelper.e(TAG, "the dependsOn task[" + StringUtils.safeToString(dependsOnTargetTask) + "] is null or finished!!!");
                continue;
            }
            if (!dependsOnTargetTask.isFinished()) {
                dependsOnTargetTask.addAfterTask(lastTask);
                dependencyAdded.set(true);
            }
        }
        return this;
    }

    /**
     * 添加一个任务
     *
     * @param task 需要执行的任务
     * @return TaskManager
     */
    @NonNull
    public TaskManager addTask(@Nullable PriorityTask task) {
        if (task == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }
        // The previous lastTask is pended as a root only if no dependency was added to it, and
        // this happens before the new task takes its place.
        pendCurrentTask();
        task.registerTaskExecuteListener(this);
        // Each task gets its own monitor, so its timing is logged separately.
        task.setMonitor(new TaskExecuteMonitor());
        dependencyAdded.set(false);
        lastTask = task;
        taskMap.put(task.getTaskName(), task);
        return this;
    }

    /**
     * 表示上一个Task在目标Task执行之后才能执行
     *
     * @param dependsOnTargetTask 被依赖运行的依赖
     * @return TaskManager
     */
    @NonNull
    public TaskManager dependsOnTask(@Nullable PriorityTask dependsOnTargetTask) {
        if (lastTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }
        if (dependsOnTargetTask == null) {
            LogHelper.e(TAG, "target task is null!!!");
            return this;
        }
        if (!taskMap.contains(dependsOnTargetTask)) {
            LogHelper.e(TAG, "the dependsOn task[" + dependsOnTargetTask.getTaskName() + "] is finished!!!");
            return this;
        }
        if (!dependsOnTargetTask.isFinished()) {
            dependsOnTargetTask.addAfterTask(lastTask);
            dependencyAdded.set(true);
        }
        return this;
    }

    public void start() {
        pendCurrentTask();
        // Roots enter runQueue in the order they were added. lastTask is cleared, so dependsOn
        // calls are refused until another addTask.
        runQueue.addAll(pendingTasks);
        pendingTasks.clear();
        lastTask = null;
        runNextTask();
    }

    /**
     * 清空所有的数据
     */
    protected void clearAll() {
        listeners.clear();
        taskMap.clear();
        runQueue.clear();
    }

    /**
     * 开始执行所有的Task
     **/
    public void startAll() {
        pendCurrentTask();
        runQueue.addAll(pendingTasks);
        pendingTasks.clear();
        lastTask = null;
        runNextTask();
    }

    /**
     * 获取相应的执行者，如果任务已经完成了，移除列表，一般不存在
     *
     * @param taskName 任务的名字
     * @return 对应的任务
     */
    @Nullable
    public PriorityTask getTask(String taskName) {
        // A task is found only until it finishes, because onTaskFinished removes it from taskMap.
        if (!TextUtils.isEmpty(taskName) && taskMap.containsKey(taskName)) {
            return taskMap.get(taskName);
        }
        return null;
    }

    public void removeListener(TaskListener listener) {
        if (listener == null || !listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    private void pendCurrentTask() {
        if (!dependencyAdded.get() && lastTask != null) {
            pendingTasks.add(lastTask);
        }
    }

    /**
     * 表示当前的任务在目标任务完成之后执行
     *
     * @param dependsOnTargetTaskName 被依赖运行的任务名称
     * @return TaskManager
     */
    @NonNull
    public TaskManager dependsOn(String dependsOnTargetTaskName) {
        if (lastTask == null) {
            LogHelper.e(TAG, "please add a task first!!!");
            return this;
        }
        // An empty, unknown or finished name leaves lastTask without a dependency, so it is still
        // pended as a root on the next addTask or start.
        if (TextUtils.isEmpty(dependsOnTargetTaskName) || !taskMap.containsKey(dependsOnTargetTaskName)) {
            LogHelper.w(TAG, "taskName[" + dependsOnTargetTaskName + "] target task finished!!!");
            return this;
        }
        PriorityTask task = taskMap.get(dependsOnTargetTaskName);
        if (task != null && !task.isFinished()) {
            task.addAfterTask(lastTask);
            dependencyAdded.set(true);
        }
        return this;
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onTaskFinished(PriorityTask task) {
        LogHelper.i(TAG, "onTaskFinished task=" + task.getTaskName() + " remain tasks=" + remainingTaskNames());
        if (!listeners.isEmpty()) {
            for (TaskListener listener : listeners) {
                listener.onTaskFinished(task);
            }
        }
        if (taskMap.containsKey(task.getTaskName())) {
            taskMap.remove(task.getTaskName());
        }
        if (task.hasNext()) {
            // Sorted highest priority first, so tasks that become ready together enter runQueue in
            // priority order.
            TaskSorter.sortByPriority(task.getAfterTasks());
            for (PriorityTask nextTask : task.getAfterTasks()) {
                enqueueIfReady(task, nextTask);
            }
        }
        // Dispatches even when nothing new was queued, so the remaining roots keep running one
        // after another.
        runNextTask();
    }

    public void enqueueIfReady(PriorityTask finishedTask, PriorityTask task) {
        // A task with no prerequisites left is not queued again. Otherwise the finished task is
        // removed, and the task is queued once the list empties; for example, c waiting on a and b
        // is queued when the second of them finishes.
        if (task.getPreTasks().isEmpty()) {
            return;
        }
        task.getPreTasks().remove(finishedTask);
        if (task.getPreTasks().isEmpty()) {
            runQueue.offer(task);
        }
    }
}
