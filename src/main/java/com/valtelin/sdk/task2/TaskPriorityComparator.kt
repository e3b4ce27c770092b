package com.valtelin.sdk.task2

import java.util.Comparator

/**
 * Head of the queue first: fewer retries, then lower weight, then earlier readyTime, then earlier
 * createdTime. Nulls sort last.
 */
internal class TaskPriorityComparator : Comparator<ExecuteTask> {
    override fun compare(o1: ExecuteTask?, o2: ExecuteTask?): Int {
        if (o1 == null && o2 == null) return 0
        if (o1 == null) return 1
        if (o2 == null) return -1
        
        // 1. Retry count: the smaller the retry count, the earlier the task comes out of the queue
        if (o1.action.retryCount != o2.action.retryCount) {
            return o1.action.retryCount - o2.action.retryCount
        }
        
        // 2. Path weight: the smaller the weight, the earlier the task comes out of the queue
        if (o1.trigger.weight != o2.trigger.weight) {
            return o1.trigger.weight - o2.trigger.weight
        }
        
        // 3. ReadyTime takes precedence over createTime
        if (o1.readyTime > 0 && o2.readyTime > 0) {
            return o1.readyTime.compareTo(o2.readyTime)
        } else if (o1.readyTime > 0) {
            return -1 // o1 has ready time, will be executed first
        } else if (o2.readyTime > 0) {
            return 1 // o2 has ready time, will be executed first
        }
        
        // 4. Fall back to createTime
        return o1.createdTime.compareTo(o2.createdTime)
    }
}
