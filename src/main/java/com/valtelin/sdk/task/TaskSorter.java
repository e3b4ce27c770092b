/*
 * Orders after-tasks in place from highest to lowest task priority.
 */
package com.valtelin.sdk.task;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskSorter {

    /**
     * 根据优先级从高到低
     *
     * @param afterTasks 目标列表
     */
    public static synchronized void sortByPriority(List<PriorityTask> afterTasks) {
        if (afterTasks.size() <= 1) {
            return;
        }
        Collections.sort(afterTasks, new Comparator<PriorityTask>() {
            @Override
            public int compare(PriorityTask task1, PriorityTask task2) {
                // Reversed subtraction sorts descending: for priorities 1 and 3 it yields 2, which
                // puts 3 first. Collections.sort keeps ties in their original order.
                return task2.getTaskPriority() - task1.getTaskPriority();
            }
        });
    }
}
