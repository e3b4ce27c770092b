/*
 * Runs tasks one at a time and manages tasks that must do preparatory work before they can run.
 * Ready tasks wait in readyQueue, and dispatch moves them one by one into currentTask with state
 * RUNNING until each finish callback sets the executor idle and dispatches the next. Tasks that
 * are not ready go into pendingQueue and are executed straight away; a success there calls
 * makeTaskReady, which moves the task to readyQueue, or parks it in waitingReadyTasks while
 * pendingQueue still blocks it. Each public entry point re-posts itself to the main looper when
 * called from another thread, so the queues and state are changed there. Every outcome is reported
 * through executedCallback.
 */
package com.valtelin.sdk.task2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.tca.TcaAction
import com.valtelin.sdk.util.ExecutorManager

/**
 * TCA任务执行器
 */
internal object TcaTaskExecutor {
    private val TAG = "TCATaskExecutor"

    // 任务状态常量
    @Retention(AnnotationRetention.SOURCE)
    annotation class TaskState {
        /**
         * Plain Int codes stored in state; isActivated treats CLOSED and STOPPED as inactive, and
         * dispatch only tests for RUNNING.
         */
        companion object {
            const val IDLE = 0
            const val RUNNING = 1
            const val CLOSED = 2
            const val STOPPED = 3
        }
    }

    /**
     * Used by each public entry point to re-post itself onto the main thread when called from
     * elsewhere.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 任务队列
    private val readyQueue = TaskQueue()
    /**
     * Holds tasks whose preparatory execution is still in flight; hasBlockingTask against this
     * queue decides whether a newly ready task may enter readyQueue.
     */
    private val pendingQueue = TaskQueue()
    /**
     * Tasks already marked ready but held back because pendingQueue still blocks them;
     * checkPendingReadyTasks drains it in trigger weight order.
     */
    private val waitingReadyTasks = mutableListOf<ExecuteTask>()

    // 当前状态
    private var executedCallback: ActionResultListener? = null
    /**
     * IDLE allows dispatch to start the next ready task; RUNNING means currentTask is in progress
     * and dispatch returns at once.
     */
    private var state = TaskState.IDLE
    /**
     * The task being run from the ready side; enqueueTask compares against it to reject the same
     * task twice, and setIdleState clears it.
     */
    private var currentTask: ExecuteTask? = null

    init {
        LogHelper.d(TAG, "<clinit>")
    }
    /**
     * Runs the preparatory execution of a not-yet-ready task; its outcome comes back through
     * handlePendingExecuteFinished, or through handlePendingExecuteException if execute throws.
     */
    private fun executePendingTask(pendingTask: ExecuteTask?) {
        LogHelper.d(TAG, "executePendingTask pendingTask=" + pendingTask)
        // 检查任务是否已经准备好了，避免重复执行
        if (pendingTask == null) {
            LogHelper.w(TAG, "executePendingTask: pendingTask is null")
            return
        }
        // A task that is already ready has nothing left to prepare, so it is not executed a second
        // time here.
        if (pendingTask.isReady()) {
            LogHelper.d(TAG, "executePendingTask: task is already ready, skip: " + pendingTask)
            return
        }
        try {
            LogHelper.d(TAG, "executePendingTask: start executing: " + pendingTask)
            pendingTask.execute(activity, object : ActionFinishedListener {
                override fun onFinished(
                    code: Int,
                    msg: String,
                    action: TcaAction<*>,
                    trigger: Trigger
                ) {
                    handlePendingExecuteFinished(pendingTask, code, msg, action, trigger)
                }
            })
        } catch (e: Exception) {
            handlePendingExecuteException(e, pendingTask)
        }
    }

    /**
     * Becomes false only while state is CLOSED or STOPPED; stop ends by resetting to IDLE, so
     * after stop returns this is true again.
     */
    private fun isActivated(): Boolean {
        LogHelper.d(TAG, "isActivated")
        // 既不是已关闭也不是已停止就是激活状态
        return state != TaskState.CLOSED && state != TaskState.STOPPED
    }

    /**
     * Starts the task at once only when nothing is running and readyQueue is empty; otherwise it
     * queues the task behind the others, reporting a duplicate if the same task is already queued.
     */
    private fun handleReadyTask(task: ExecuteTask) {
        LogHelper.d(TAG, "handleReadyTask task=" + task)
        if (isRunning() || !readyQueue.isEmpty()) {
            if (readyQueue.contains(task)) {
                if (executedCallback != null) {
                    executedCallback!!.onResultMessage(task, "task is already in queue!")
                }
            } else {
                // dispatch then polls whatever is at the head of readyQueue, which is not
                // necessarily this task, and does nothing if a task is already running.
                readyQueue.enqueue(task)
                LogHelper.d(TAG, "Task added to ready queue: " + task)
                // 尝试调度执行
                dispatch()
            }
        } else {
            LogHelper.d(
                TAG,
                "handleReadyTask: task[" + task + "] will be executed immediately"
            )
            // This immediate path calls executeTask directly and so skips the canExecute check
            // that dispatch applies.
            state = TaskState.RUNNING
            currentTask = task
            executeTask(task)
        }
    }

    private fun isRunning(): Boolean {
        LogHelper.d(TAG, "isRunning")
        return state == TaskState.RUNNING
    }

    /**
     * 停止任务执行器并清空所有任务
     */
    fun stop() {
        // Collects the current task and all queued and waiting tasks, clears the queues, and calls
        // dispatch on each collected task, which the log reports as a cancellation.
        LogHelper.d(TAG, "stop")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post({
                LogHelper.d(TAG, "stop\$lambda\$18")
                stop()
            })
            return
        }
        var stoppedTasks: List<ExecuteTask?> = mutableListOf()
        // The finally block resets to IDLE even if clearing throws, so the STOPPED value set below
        // only lasts while this method runs.
        try {
            state = TaskState.STOPPED

            // 1. 获取并清空当前任务
            if (currentTask != null) {
                stoppedTasks = stoppedTasks + currentTask
                currentTask = null
            }

            // 2. 获取并清空待执行队列
            while (!readyQueue.isEmpty()) {
                val task = readyQueue.poll()
                if (task != null) {
                    stoppedTasks = stoppedTasks + task
                }
            }

            // 3. 获取并清空等待队列
            while (!pendingQueue.isEmpty()) {
                val task = pendingQueue.poll()
                if (task != null) {
                    stoppedTasks = stoppedTasks + task
                }
            }
            // waitingReadyTasks is a plain list rather than a TaskQueue, so it is copied into the
            // stopped list and cleared here instead of being polled.
            waitingReadyTasks.let {
                stoppedTasks = stoppedTasks + it
                it.clear()
            }

            // 4. 清空所有队列
            readyQueue.clear()
            pendingQueue.clear()

            // 5. 取消所有被停止的任务
            for (task in stoppedTasks) {
                LogHelper.d(
                    TAG, "stop task[${task?.action}-${task?.trigger?.tcaActionId}] " +
                            "will be cancel!"
                )
                // Entries are nullable only because of the list's declared type; currentTask is
                // added only after its null check.
                task?.dispatch()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "stop error: " + e.message + "!")
        } finally {
            // 6. 重置为空闲状态
            setIdleState()
        }
    }

    /**
     * Stores the listener that receives every result and message, then resets to IDLE, which also
     * reactivates an executor that was left in another state.
     */
    fun init(executedCallback: ActionResultListener?) {
        LogHelper.d(TAG, "init executedCallback=" + executedCallback)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post({
                LogHelper.d(TAG, "init\$lambda\$0 \$executedCallback=" + executedCallback)
                init(executedCallback)
            })
            return
        }
        this.executedCallback = executedCallback
        setIdleState()
    }

    /**
     * Runs a ready task; its completion arrives later through handleTaskExecuteFinished, which
     * frees the executor and dispatches the next task.
     */
    private fun executeTask(task: ExecuteTask?) {
        LogHelper.d(TAG, "executeTask task=" + task)
        try {
            if (task != null && task.isReady()) {
                task.execute(activity, object : ActionFinishedListener {
                    override fun onFinished(
                        code: Int,
                        msg: String,
                        action: TcaAction<*>,
                        trigger: Trigger
                    ) {
                        handleTaskExecuteFinished(task, code, msg, action, trigger)
                    }
                })
                // Called right after execute returns, whether or not onFinished has already fired.
                task.callback?.onTriggerEnd(task.trigger)
            } else {
                // A task that is null or not ready cannot be run, so the executor frees itself,
                // reports it and moves straight on to the next queued task.
                LogHelper.w(TAG, "executeTask: task is not ready: " + task)
                setIdleState()
                if (executedCallback != null) {
                    executedCallback!!.onResultMessage(task, "Task is not ready")
                }
                dispatch()
            }
        } catch (e: Exception) {
            handleTaskExecuteException(e, task)
        }
    }

    /**
     * Single-task counterpart of the pending step in enqueueTasks: it rejects a task that is
     * already pending, or else queues it and starts its preparation.
     */
    private fun handlePendingTask(task: ExecuteTask) {
        LogHelper.d(TAG, "handlePendingTask task=" + task)
        if (pendingQueue.contains(task)) {
            LogHelper.d(
                TAG,
                "enqueueTask pending task[" + task + "] is already in queue!"
            )
            if (executedCallback != null) {
                executedCallback!!.onResultMessage(
                    task,
                    "pending task[" + task + "] is already in queue!"
                )
            }
        } else {
            // Queued before executing, so hasBlockingTask checks and the later lookups in
            // makeTaskReady or removeFailedPendingTask can find it.
            pendingQueue.enqueue(task)
            executePendingTask(task)
        }
    }

    /**
     * Takes the next ready task and runs it, unless one is already running. Tasks that fail
     * canExecute are reported and skipped by recursing, so a queue holding [invalid, valid]
     * reports the first and runs the second in one call.
     */
    private fun dispatch() {
        LogHelper.d(TAG, "dispatch")
        if (state == TaskState.RUNNING) {
            LogHelper.d(TAG, "dispatch isRunning already!")
            return
        }
        if (readyQueue.isEmpty()) {
            LogHelper.d(TAG, "dispatch readyExecuteTaskQueue is empty")
            setIdleState()
            return
        }
        // 设置为执行状态
        state = TaskState.RUNNING
        // Poll can still return null after the empty check, and then the executor returns to IDLE
        // instead of staying RUNNING with no task.
        val task: ExecuteTask = readyQueue.poll() ?: run {
            setIdleState()
            return
        }
        currentTask = task

        // 检查任务是否可执行
        if (!task.canExecute()) {
            // The invalid task was already taken out of the queue by poll, so it is dropped rather
            // than retried.
            LogHelper.d(TAG, "Invalid task, continuing to next task")
            setIdleState()

            if (executedCallback != null) {
                executedCallback!!.onResultMessage(task, "task is invalid!")
            }
            // 继续调度下一个任务
            dispatch()
            return
        }
        executeTask(task)
    }


    /**
     * 批量入队任务
     * 记录重复任务但继续处理其他任务
     *
     * @param taskList 待入队的任务列表
     */
    fun enqueueTasks(taskList: List<ExecuteTask?>?) {
        // Batch form of enqueueTask: empty or null input is ignored, and every task is rejected
        // with a message while the executor is inactive.
        LogHelper.d(TAG, "enqueueTasks taskList=" + taskList)
        if (taskList == null || taskList.isEmpty()) {
            return
        }
        // Returns before re-posting when the list is null or empty, so no empty work is posted to
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post({
                LogHelper.d(TAG, "enqueueTasks\$lambda\$1 \$taskList=" + taskList)
                enqueueTasks(taskList)
            })
            return
        }
        if (!isActivated()) {
            LogHelper.d(
                TAG,
                "enqueueTasks TCATaskExecutor is stop!"
            )
            // 执行器停止状态下拒绝所有任务
            for (task in taskList) {
                if (executedCallback != null) {
                    executedCallback!!.onResultMessage(task, "TCATaskExecutor is stop!")
                }
            }
            return
        }

        // 1. 过滤出可执行的任务，并按是否就绪分类
        val validTasks = taskList.filterNotNull().filter { it.canExecute() }
        // Null tasks and tasks failing canExecute are dropped without any callback. For [null, A
        // ready, B not ready, C invalid], readyTasks is [A] and pendingTasks is [B]. Unlike
        // enqueueTask, nothing here is compared with currentTask.
        val readyTasks = validTasks.filter { it.isReady() }
        val pendingTasks = validTasks.filter { !it.isReady() }

        // 2. 批量处理ready任务并记录重复任务
        if (!readyTasks.isEmpty()) {
            // The list returned by enqueueAll is reported one by one as tasks already in the
            // queue.
            val duplicateReadyTasks = readyQueue.enqueueAll(readyTasks)
            // 记录ready任务重复情况
            for (dupTask in duplicateReadyTasks) {
                LogHelper.d(
                    TAG,
                    "enqueueReadyTasks task[$dupTask] is already in queue!"
                )
                if (executedCallback != null) {
                    executedCallback!!.onResultMessage(
                        dupTask,
                        "task[$dupTask] is already in queue!"
                    )
                }
            }
        }

        // 3. 处理pending任务（先入队再执行）
        val duplicatePendingTasks: List<ExecuteTask> = if (!pendingTasks.isEmpty()) {
            // The duplicates found here are kept so that step 5 does not start a second
            // preparation for them.
            val dups = pendingQueue.enqueueAll(pendingTasks)
            // 记录pending任务重复情况
            for (dupTask in dups) {
                LogHelper.d(
                    TAG,
                    "enqueuePendingTasks pending task[$dupTask] is already in queue!"
                )
                if (executedCallback != null) {
                    executedCallback!!.onResultMessage(
                        dupTask,
                        "pending task[$dupTask] is already in queue!"
                    )
                }
            }
            dups
        } else {
            emptyList()
        }

        // 4. 就绪队列非空且当前空闲时尝试调度执行
        if (!readyQueue.isEmpty() && state == TaskState.IDLE) {
            // Dispatch starts only when IDLE; a running task will dispatch the newly queued ones
            // when it finishes.
            dispatch()
        }

        // 5. 执行pending任务
        for (task in pendingTasks) {
            // 只执行实际成功入队的pending任务
            if (!duplicatePendingTasks.contains(task)) {
                // Pending tasks are started after dispatch, so a ready task can begin before any
                // preparation in the same batch.
                executePendingTask(task)
            }
        }
    }

    /**
     * Clears currentTask together with the state; every finish, failure and skip path calls this
     * before dispatch so that dispatch does not see RUNNING and bail out.
     */
    private fun setIdleState() {
        LogHelper.d(TAG, "setIdleState")
        state = TaskState.IDLE
        currentTask = null
    }

    /**
     * Read fresh on each execute call, so each task receives the activity current at the moment it
     * starts, which may be null.
     */
    private val activity: Activity?
        get() {
            LogHelper.d(TAG, "getActivity")
            return LAASGlobalApplicationProxy.getCurrentActivity()
        }

    /**
     * The finish listener can be invoked from any thread, so the bookkeeping is handed to
     * ExecutorManager.runOnMainThread rather than done here.
     */
    private fun handleTaskExecuteFinished(
        task: ExecuteTask?,
        code: Int,
        msg: String,
        action: TcaAction<*>,
        trigger: Trigger
    ) {
        LogHelper.d(
            TAG,
            "handleTaskExecuteFinished task=" + task + " code=" + code + " msg=" + msg + " action=" + action + " trigger=" + trigger
        )
        ExecutorManager.getInstance().runOnMainThread(Runnable {
            handleTaskExecuteFinishedOnMainThread(
                code,
                task,
                msg
            )
        })
    }

    /**
     * Handles execute throwing: it calls the task's dispatch, frees the executor, reports the
     * exception message and moves on, so one failing task does not stall the queue.
     */
    private fun handleTaskExecuteException(e: Exception, task: ExecuteTask?) {
        LogHelper.d(TAG, "handleTaskExecuteException e=" + e + " task=" + task)
        e.printStackTrace()
        if (task != null) {
            try {
                // Guarded on its own so that an exception here cannot prevent the state reset and
                // the next dispatch.
                task.dispatch()
            } catch (cancelException: Exception) {
                LogHelper.e(
                    TAG,
                    "Failed to cancel task: " + cancelException.message
                )
            }
        }
        setIdleState()
        if (executedCallback != null) {
            executedCallback!!.onResultMessage(task, "executeTask error: " + e.message)
        }
        dispatch()
    }


    /**
     * Target of the post made by makeTaskReady when it is called off the main thread.
     */
    private fun makeTaskReadyOnMainThread(tcaActionId: String, action: TcaAction<*>) {
        LogHelper.d(
            TAG,
            "makeTaskReady\$lambda\$13 \$tcaActionId=" + tcaActionId + " \$action=" + action
        )
        makeTaskReady(tcaActionId, action)
    }

    /**
     * 将任务添加到相应的执行队列中
     *
     * @param task 待入队的任务
     */
    fun enqueueTask(task: ExecuteTask?) {
        // Rejects null, tasks sent while the executor is inactive, and the task that is currently
        // running, then routes the task by isReady into the pending or ready path.
        LogHelper.d(TAG, "enqueueTask task=" + task)
        if (task == null) {
            return
        }
        // Re-posting keeps every queue and state change on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post({
                LogHelper.d(TAG, "enqueueTask\$lambda\$10 \$task=" + task)
                enqueueTask(task)
            })
            return
        }
        if (!isActivated()) {
            if (executedCallback != null) {
                executedCallback!!.onResultMessage(task, "TCATaskExecutor is stop!")
            }
            return
        }
        // 检查任务是否已在执行中
        if (currentTask != null && task == currentTask) {
            if (executedCallback != null) {
                executedCallback!!.onResultMessage(task, "task is already running!")
            }
            return
        }
        if (!task.isReady()) {
            // Not-ready tasks are prepared first and reach readyQueue only later, through
            // makeTaskReady.
            handlePendingTask(task)
        } else {
            handleReadyTask(task)
        }
    }

    /**
     * Clears the running state before reporting so that the dispatch at the end can start the next
     * task.
     */
    private fun handleTaskExecuteFinishedOnMainThread(
        code: Int,
        task: ExecuteTask?,
        msg: String
    ) {
        LogHelper.d(
            TAG,
            "handleTaskExecuteFinished\$lambda\$11 \$code=" + code + " \$task=" + task + " \$msg=" + msg
        )

        // 执行完成后设置为空闲状态
        setIdleState()
        // A code of 1 is reported through onResult; any other code goes to onResultMessage along
        // with msg.
        if (code == 1) {
            if (executedCallback != null) {
                executedCallback!!.onResult(task)
            }
        } else {
            if (executedCallback != null) {
                executedCallback!!.onResultMessage(task, msg)
            }
        }
        // Continues with the next ready task whatever the outcome was.
        dispatch()
    }

    /**
     * Like handleTaskExecuteFinished, this sends the result to the main thread before touching
     * pendingQueue or waitingReadyTasks.
     */
    private fun handlePendingExecuteFinished(
        pendingTask: ExecuteTask,
        code: Int,
        msg: String,
        action: TcaAction<*>,
        trigger: Trigger
    ) {
        LogHelper.d(
            TAG,
            "handlePendingExecuteFinished pendingTask=" + pendingTask + " code=" + code + " msg=" + msg + " action=" + action + " trigger=" + trigger
        )
        ExecutorManager.getInstance().runOnMainThread(Runnable {
            handlePendingExecuteFinishedOnMainThread(
                code,
                msg,
                action,
                trigger,
                pendingTask
            )
        })
    }

    /**
     * Success promotes the task through makeTaskReady. Failure drops it from pendingQueue and then
     * rechecks waitingReadyTasks, since that removal may unblock tasks parked there.
     */
    private fun handlePendingExecuteFinishedOnMainThread(
        code: Int,
        msg: String,
        action: TcaAction<*>,
        trigger: Trigger,
        pendingTask: ExecuteTask
    ) {
        LogHelper.d(
            TAG,
            "handlePendingExecuteFinished\$lambda\$12 \$code=" + code + " \$msg=" + msg + " \$action=" + action + " \$trigger=" + trigger + " \$pendingTask=" + pendingTask
        )
        LogHelper.d(
            TAG,
            "executePendingTask onFinished: code=" + code + ", msg=" + msg + ", action=" + action.actionType + ", trigger=" + trigger
        )
        if (1 == code) {
            if (executedCallback != null) {
                executedCallback!!.onResult(pendingTask)
            }
            // The lookup in makeTaskReady uses the action and trigger passed to this callback, so
            // the task is promoted only if they match its own tcaActionId string and action.
            makeTaskReady(trigger.tcaActionId.toString(), action)
        } else {
            if (executedCallback != null) {
                executedCallback!!.onResultMessage(pendingTask, msg)
            }

            // 执行失败，直接从队列中移除任务，不重新添加到pending队列
            val failedTask: ExecuteTask? = removeFailedPendingTask(trigger, action)

            // The task is cancelled through dispatch only if it was still in pendingQueue;
            // removeFailedPendingTask matches it by trigger equality, not by tcaActionId.
            if (failedTask != null) {
                try {
                    failedTask.dispatch()
                } catch (e: Exception) {
                    LogHelper.e(
                        TAG,
                        "handlePendingExecuteFinished Failed to cancel pending task: " + e.message
                    )
                }
            }

            // 检查是否可以将其他等待任务移入就绪队列
            checkPendingReadyTasks()
        }
    }

    /**
     * Mirrors the failure path of the finish handler for an exception thrown by execute: it
     * cancels the task, reports it, removes it from pendingQueue and rechecks the waiting tasks.
     */
    private fun handlePendingExecuteException(e: Exception, pendingTask: ExecuteTask?) {
        LogHelper.d(
            TAG,
            "handlePendingExecuteException e=" + e + " pendingTask=" + pendingTask
        )
        e.printStackTrace()
        LogHelper.e(
            TAG,
            "executePendingTask error: " + e.message + ", task: " + pendingTask
        )
        if (pendingTask != null) {
            try {
                pendingTask.dispatch()
            } catch (cancelException: Exception) {
                LogHelper.e(
                    TAG,
                    "executePendingTask Failed to cancel pending task: " + cancelException.message
                )
            }
        }
        if (executedCallback != null) {
            executedCallback!!.onResultMessage(
                pendingTask,
                "executePendingTask meet exception: " + e.message
            )
        }

        // 异常情况下也要进行任务清理
        if (pendingTask != null) {
            // The returned task is ignored because dispatch was already called on pendingTask
            // above.
            removeFailedPendingTask(pendingTask.trigger, pendingTask.action)
        }

        // 检查是否可以将其他等待任务移入就绪队列
        checkPendingReadyTasks()
    }

    /**
     * Moves a prepared task from pendingQueue toward execution. If tcaActionId and action match no
     * pending task, the call does nothing.
     */
    fun makeTaskReady(tcaActionId: String, action: TcaAction<*>) {
        LogHelper.d(
            TAG,
            "makeTaskReady tcaActionId=" + tcaActionId + " action=" + action
        )
        // Calls from other threads go through makeTaskReadyOnMainThread, which re-enters this
        // method on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post({ makeTaskReadyOnMainThread(tcaActionId, action) })
            return
        }
        val task = pendingQueue.find { task ->
            LogHelper.d(
                TAG,
                "makeTaskReady\$lambda\$14 \$tcaActionId=" + tcaActionId + " \$action=" + action + " it=" + task
            )
            // Matches on the string form of the trigger's tcaActionId together with equality of
            // the action.
            task.trigger.tcaActionId.toString() == tcaActionId && task.action == action
        }

        task?.let {
            pendingQueue.remove(it)

            // Removed from pendingQueue before the hasBlockingTask check below, so the task cannot
            // count as blocking itself.
            it.markReady()

            // 检查是否有更高优先级的待执行任务
            if (pendingQueue.hasBlockingTask(it)) {
                // 如果有阻塞任务，将当前任务添加到等待集合
                waitingReadyTasks.add(it)
                LogHelper.d(
                    TAG,
                    "makeTaskReady: task[" + it + "] waiting for higher priority tasks"
                )
            } else {
                // 否则直接添加到就绪队列
                readyQueue.enqueue(it)
                // In this branch the task is queued behind readyQueue without a duplicate check,
                // unlike the enqueueAll paths.
                LogHelper.d(
                    TAG,
                    "makeTaskReady: task[" + it + "] added to ready queue"
                )

                // 如果当前为空闲状态，尝试调度执行
                if (state == TaskState.IDLE) {
                    // Starts work only when IDLE; a running task will dispatch this one when it
                    // finishes.
                    dispatch()
                }

                // 检查等待集合中是否有可以移到就绪队列的任务
                checkPendingReadyTasks()
            }
        }
    }

    /**
     * 检查等待集合中的任务，将没有阻塞的任务移到就绪队列
     *
     * @return 是否有任务移入就绪队列
     */
    private fun checkPendingReadyTasks(): Boolean {
        // Sorts the waiting tasks by trigger weight, ascending, and promotes the leading run that
        // pendingQueue no longer blocks, stopping at the first blocked one. With weights 5, 2 and
        // 9 sorted to 2, 5, 9, if 2 is free and 5 is blocked, only 2 moves and 9 waits even if it
        // is free.
        LogHelper.d(TAG, "checkPendingReadyTasks")
        // 如果等待集合为空，直接返回
        if (waitingReadyTasks.isEmpty()) {
            return false
        }

        try {
            // 按trigger的weight升序排序
            if (waitingReadyTasks.size > 1) {
                // The sort happens in place, so the order of waitingReadyTasks persists between
                // calls.
                waitingReadyTasks.sortWith(Comparator { t1, t2 ->
                    compareValues(t1.trigger.weight, t2.trigger.weight)
                })
            }

            // 保存需要移到就绪队列的任务
            val tasksToReady: MutableList<ExecuteTask> = ArrayList()

            // 使用迭代器安全地遍历和修改集合
            val iterator = waitingReadyTasks.iterator()
            // Removal goes through the iterator because the list is changed while it is being
            // walked.
            while (iterator.hasNext()) {
                val task = iterator.next()

                // 检查是否被pendingQueue阻塞
                if (!pendingQueue.hasBlockingTask(task)) {
                    tasksToReady.add(task)
                    iterator.remove()

                    LogHelper.d(
                        TAG,
                        "checkPendingReadyTasks: task[" + task + "] is ready to enqueue"
                    )
                } else {
                    // 如果当前任务被阻塞，后续任务也可能被阻塞，直接退出循环
                    LogHelper.d(
                        TAG,
                        "checkPendingReadyTasks: task[" + task + "] waiting for higher priority tasks"
                    )
                    // Stopping here keeps lower-weight tasks ahead of higher-weight ones that
                    // might otherwise pass them.
                    break
                }
            }

            // 批量将可执行的任务添加到就绪队列
            if (!tasksToReady.isEmpty()) {
                // Any task listed back by enqueueAll is reported as already queued; it has been
                // removed from waitingReadyTasks all the same.
                val readyTaskDups = readyQueue.enqueueAll(tasksToReady)
                // 处理重复任务
                for (task in readyTaskDups) {
                    LogHelper.d(
                        TAG,
                        "checkPendingReadyTasks task[" + task + "] is already in queue!"
                    )
                    if (executedCallback != null) {
                        executedCallback!!.onResultMessage(
                            task,
                            "task[" + task + "] is already in queue!"
                        )
                    }
                }

                // 如果当前为空闲状态，尝试调度执行
                if (state == TaskState.IDLE) {
                    // The return value reports whether any task was moved, even when dispatch does
                    // not run because a task is in progress.
                    dispatch()
                }
                return true
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "checkPendingReadyTasks error:" + e.message)
        }

        return false
    }

    /**
     * 从等待队列中移除执行失败的任务
     *
     * @param trigger 触发器
     * @param action  请求动作
     * @return 被移除的任务，如果没有找到则返回null
     */
    private fun removeFailedPendingTask(trigger: Trigger, action: TcaAction<*>): ExecuteTask? {
        // Matches by trigger equality and action, then removes the match from pendingQueue so it
        // stops blocking waiting tasks; returns null when nothing matches.
        LogHelper.d(
            TAG,
            "removeFailedPendingTask trigger=" + trigger + " action=" + action
        )
        val task: ExecuteTask? = pendingQueue.find { it ->
            LogHelper.d(
                TAG,
                "removeFailedPendingTask\$lambda\$17 \$trigger=" + trigger + " \$action=" + action + " it=" + it
            )
            // The first match found by find is the only one removed, even if several pending tasks
            // share this trigger and action.
            it.trigger == trigger && it.action == action
        }

        // 如果找到任务，从等待队列中移除
        task?.let { pendingQueue.remove(it) }
        return task
    }
}
