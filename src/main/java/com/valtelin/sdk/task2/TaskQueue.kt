/*
 * Wraps a PriorityQueue of ExecuteTask, ordered by TaskPriorityComparator, behind one
 * ReentrantLock that every operation takes. Duplicate checks, contains and remove rely on
 * ExecuteTask equality, which compares only the action and the trigger. hasBlockingTask lets a
 * caller ask whether a queued task for the same event would sort ahead of the one it holds.
 */
package com.valtelin.sdk.task2

import java.util.PriorityQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TaskQueue {
    private val lock = ReentrantLock()
    
    /**
     * The comparator orders by retry count, then trigger weight, then readyTime, then createdTime,
     * smallest first.
     */
    private val queue = PriorityQueue<ExecuteTask>(11, TaskPriorityComparator())
    
    fun enqueue(task: ExecuteTask?): Boolean {
        if (task == null) {
            return false
        }
        lock.withLock {
            // Skip tasks that are already queued
            val exist = queue.any { in_queue -> in_queue == task }
            if (!exist) {
                queue.offer(task)
                return true
            }
        }
        return false
    }
    
    fun contains(task: ExecuteTask?): Boolean {
        if (task == null) {
            return false
        }
        lock.withLock {
            return !queue.isEmpty() && queue.any { it == task }
        }
    }
    
    fun peek(): ExecuteTask? {
        lock.withLock {
            return queue.peek()
        }
    }
    
    fun poll(): ExecuteTask? {
        lock.withLock {
            return queue.poll()
        }
    }
    
    fun size() = run {
        lock.withLock {
            queue.size
        }
    }
    
    /**
     * True when a queued task's trigger matches the current task's event type, name and value and
     * that task has a lower retry count, or the same retry count and a lower weight. For a current
     * task with retry 1 and weight 5, a matching queued task with retry 1 and weight 3 blocks it,
     * while one with retry 2 does not.
     */
    fun hasBlockingTask(currentTask: ExecuteTask?) = run {
        lock.withLock {
            if (currentTask == null || queue.isEmpty()) {
                return@run false
            }
            return@run queue.any {
                it.trigger.match(currentTask.trigger.eventType, currentTask.trigger.eventName, currentTask.trigger.eventValue) &&
                        if (it.action.retryCount != currentTask.action.retryCount) {
                            it.action.retryCount < currentTask.action.retryCount
                        } else {
                            it.trigger.weight != currentTask.trigger.weight && it.trigger.weight < currentTask.trigger.weight
                        }
            }
        }
    }
    
    fun remove(task: ExecuteTask?): Boolean {
        if (task == null) {
            return false
        }
        lock.withLock {
            // Removes one queued task equal by action and trigger, not necessarily the same
            // instance.
            return queue.remove(task)
        }
    }
    
    fun isEmpty(): Boolean {
        lock.withLock {
            return queue.isEmpty()
        }
    }
    
    /**
     * batch enqueue the input tasks
     *
     * @param tasks the to enqueue tasks list.
     * @return list of failure to enqueue tasks.
     */
    fun enqueueAll(tasks: List<ExecuteTask?>?) = run {
        if (tasks.isNullOrEmpty()) {
            return@run emptyList<ExecuteTask>()
        }
        lock.withLock {
            // enqueue takes the same lock again, which ReentrantLock allows, so the batch goes in
            // without other threads interleaving; the result lists rejected duplicates, and null
            // entries are dropped without being reported.
            return@run tasks.filterNotNull().mapNotNull { task ->
                val enqueue = enqueue(task)
                if (!enqueue) {
                    task
                } else {
                    null
                }
            }
        }
    }
    
    fun find(predicate: (ExecuteTask) -> Boolean): ExecuteTask? {
        lock.withLock {
            if (queue.isEmpty()) {
                return null
            }
            // PriorityQueue iteration follows heap order rather than priority order, so when
            // several tasks match, the one returned is not necessarily the highest-priority match.
            return queue.find {
                predicate.invoke(it)
            }
        }
    }
    
    fun clear() {
        lock.withLock {
            queue.clear()
        }
    }
}
