/*
 * Pairs an action with the trigger that fired it and tracks whether the task is pending or ready.
 * Tasks start pending. markReady stamps readyTime once and switches the task to ready, which makes
 * execute run the action rather than finish it as a success. Equality and hashing use only the
 * action and the trigger, so queue lookups ignore the callback, the timestamps and the state.
 */
package com.valtelin.sdk.task2

import android.app.Activity
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.listener4.TriggerListener
import com.valtelin.sdk.tca.TcaAction
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

data class ExecuteTask(val action: TcaAction<*>, val trigger: Trigger, val callback: TriggerListener? = null) {
    
    @Retention(AnnotationRetention.SOURCE)
    annotation class StateFlags {
        companion object {
            const val STATE_READY = 1
            const val STATE_PENDING = 2
        }
    }
    
    /**
     * Set at construction; TaskPriorityComparator falls back to it when neither task has a
     * readyTime.
     */
    val createdTime = System.currentTimeMillis()
    
    /**
     * -1 means the task was never marked ready; the comparator treats only positive values as set.
     */
    var readyTime: Long = -1
        private set
        
    @StateFlags
    var state = StateFlags.STATE_PENDING
        private set
        
    internal fun execute(activity: Activity?, callback: ActionFinishedListener?) {
        if (isReady()) {
            action.execute(activity, trigger, callback)
        } else {
            // A task that is still pending completes through finishWithSuccess without running the
            // action.
            action.finishWithSuccess(activity, trigger, callback)
        }
    }
    
    fun dispatch() {
        action.onTriggerStart(trigger)
    }
        
    internal fun isReady() = state == StateFlags.STATE_READY
    
    internal fun markReady() {
        // Keeps the first readyTime, so calling this again does not move the task later in
        // readyTime order.
        if (state != StateFlags.STATE_READY) {
            readyTime = System.currentTimeMillis()
            state = StateFlags.STATE_READY
        }
    }
    
    internal fun canExecute(): Boolean {
        return action.isRecordable() && trigger.isValid()
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExecuteTask) return false
        return action == other.action && trigger == other.trigger
    }
    
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + trigger.hashCode()
        return result
    }
    
    override fun toString(): String {
        return "TCAExecuteTask(action=${action.getActionType()}, trigger=$trigger, createdTime=$createdTime, readyTime=$readyTime)"
    }
}
