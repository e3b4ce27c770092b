/*
 * Hands out builders tied to the shared application task graph, or new graphs that stand alone.
 * The singleton holds no state of its own; every builder call goes straight to its TaskManager.
 */
package com.valtelin.sdk.scheduler

import android.util.Log
import com.valtelin.sdk.holder.ServiceHolder
import com.valtelin.sdk.task.PriorityTask
import com.valtelin.sdk.task.TaskManager

/**
 * Entry to the SDK's task graph. [newBuilder] adds to the graph the application started (the one
 * [ServiceHolder] keeps, which holds the "RiverRouterInit" task), so new tasks can wait on tasks
 * already there; [createExecutor] gives a fresh graph of its own.
 */
class TaskScheduler private constructor() {

    /**
     * Each call makes a new Builder, but all share the one manager from ServiceHolder, so tasks
     * from different builders land in one graph.
     */
    fun newBuilder(): Builder = Builder(ServiceHolder.getInstance().service)

    fun createExecutor(): TaskManager = TaskManager()

    /**
     * add puts a task in the graph; after/afterAll make the task added last wait for the given
     * ones; start queues everything added and runs what is ready.
     */
    class Builder internal constructor(private val manager: TaskManager) {
        // Read only by the log line in start.
        private var name: String? = null

        fun add(task: PriorityTask): Builder = apply { manager.addTask(task) }

        fun after(task: PriorityTask?): Builder = apply { manager.dependsOnTask(task) }

        fun afterAll(vararg tasks: PriorityTask?): Builder = apply { manager.dependsOn(*tasks) }

        fun setName(name: String): Builder = apply { this.name = name }

        // Looks up in the shared manager, so tasks added by other builders or the application can
        // be found.
        fun getTask(taskName: String): PriorityTask? = manager.getTask(taskName)

        fun start() {
            Log.d(TAG, "start ${name ?: ""}")
            manager.start()
        }
    }

    companion object {
        private const val TAG = "TaskScheduler"

        @JvmField
        val instance = TaskScheduler()

        @JvmStatic
        fun getInstance(): TaskScheduler = instance
    }
}
