/*
 * Tracks one in-flight purchase and recovers it when the game resumes but no normal result
 * arrives. startPurchase marks the purchase pending, and onGameResume then moves it from IDLE to
 * WAITING and posts a check on the main looper. endPurchase removes that check and resets the
 * state. If the check runs first, the state is cleared and the purchase is ended through the task
 * manager or the stored callback. All state changes happen under one lock.
 */
package com.valtelin.sdk.purchase3

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.purchase.presenter.BasePurchasePresenter

object PurchaseAppStatusManager {
    init {
        LogHelper.d("PurchaseAppStatusManager", "<clinit>")
    }

    private const val TAG = "PurchaseAppStatusMgr"
    /**
     * This is how long onGameResume waits for endPurchase before recovery runs.
     */
    private const val RECOVERY_DELAY_MS = 1500L

    /**
     * WAITING means a check is posted; RECOVERING is set just before the state is cleared.
     */
    private enum class RecoveryStage {
        IDLE, WAITING, RECOVERING
    }

    /**
     * This lock guards the fields below it and the posted check that reads them.
     */
    private val lock = Any()

    private var purchasePending = false
    private var pendingPurchaseInfo: PurchaseInfo? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var pendingRecovery: Runnable? = null

    private var recoveryStage: RecoveryStage = RecoveryStage.IDLE

    /**
     * The caller must hold the lock. Setting the stage back to IDLE lets a later onGameResume
     * schedule again.
     */
    private fun clearStateLocked() {
        LogHelper.d("PurchaseAppStatusManager", "clearStateLocked")
        purchasePending = false
        pendingPurchaseInfo = null
        recoveryStage = RecoveryStage.IDLE
    }

    /**
     * The work is handed to TaskExecutor, so the purchase is ended outside the caller's lock.
     */
    private fun disposePurchaseTask() {
        LogHelper.d("PurchaseAppStatusManager", "disposePurchaseTask")
        TaskExecutor.getInstance().execute {
            LogHelper.d("PurchaseAppStatusManager", "disposePurchaseTask\$lambda\$6")
            val task = TaskManager.getInstance().getRunningTask()
            // Only a running task named "purchase" is cancelled. Any other running task is left
            // alone and the error path is used.
            if (task != null && task.getName() == "purchase") {
                LogHelper.i(TAG, "disposePurchaseTask: ${task.getName()}")
                TaskManager.getInstance().cancelTask(task.getName())
            } else {
                LogHelper.w(TAG, "disposePurchaseTask: runningTask is null or not purchase task, trigger callback directly")
                // Removing the PURCHASE callback means it is notified at most once, with code
                // 10003.
                val callback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE)
                BasePurchasePresenter.notifyError(null, 10003, "app into background", null, callback)
            }
        }
    }

    /**
     * The caller must hold the lock.
     */
    private fun scheduleDelayedRecovery() {
        LogHelper.d("PurchaseAppStatusManager", "scheduleDelayedRecovery")
        // Removing any earlier check first leaves at most one check queued.
        cancelPendingRecovery()
        pendingRecovery = Runnable {
            LogHelper.d("PurchaseAppStatusManager", "scheduleDelayedRecovery\$lambda\$5")
            synchronized(lock) {
                // A check posted before endPurchase or startPurchase finds the state changed and
                // does nothing. For example, startPurchase resets the stage to IDLE, and the check
                // requires WAITING.
                if (!purchasePending || recoveryStage != RecoveryStage.WAITING) {
                    LogHelper.d(TAG, "delayedRecovery cancelled, state changed")
                    return@Runnable
                }
                LogHelper.i(TAG, "delayedRecovery executing, no normal callback received")
                recoveryStage = RecoveryStage.RECOVERING
                triggerCancelCallback("activity_stack_cleared")
            }
        }
        // The check runs on the main thread, 1500 ms after this call.
        mainHandler.postDelayed(pendingRecovery!!, RECOVERY_DELAY_MS)
        LogHelper.d(TAG, "scheduleDelayedRecovery: will trigger in ${RECOVERY_DELAY_MS}ms")
    }

    /**
     * Any posted check is not removed here, but the stage reset makes it exit on its own.
     */
    fun startPurchase(purchaseInfo: PurchaseInfo) {
        LogHelper.d("PurchaseAppStatusManager", "startPurchase purchaseInfo=$purchaseInfo")
        synchronized(lock) {
            purchasePending = true
            pendingPurchaseInfo = purchaseInfo
            recoveryStage = RecoveryStage.IDLE
            LogHelper.d(TAG, "startPurchase, purchaseInfo=$purchaseInfo")
        }
    }

    fun endPurchase() {
        LogHelper.d("PurchaseAppStatusManager", "endPurchase")
        synchronized(lock) {
            cancelPendingRecovery()
            purchasePending = false
            pendingPurchaseInfo = null
            recoveryStage = RecoveryStage.IDLE
            LogHelper.d(TAG, "endPurchase, pending=false")
        }
    }

    /**
     * The caller must hold the lock, because pendingRecovery is also written by
     * scheduleDelayedRecovery.
     */
    private fun cancelPendingRecovery() {
        LogHelper.d("PurchaseAppStatusManager", "cancelPendingRecovery")
        pendingRecovery?.let {
            mainHandler.removeCallbacks(it)
            pendingRecovery = null
            LogHelper.d(TAG, "cancelPendingRecovery: delayed recovery cancelled")
        }
    }

    /**
     * 若收到此回调时支付仍未结束，等待 1.5 秒看是否能收到正常回调：
     * - 若正常回调先到达，通过 endPurchase() 结束等待
     * - 若超时仍未收到，触发 activity_stack_cleared
     */
    fun onGameResume(activity: Activity) {
        LogHelper.d("PurchaseAppStatusManager", "onGameResume activity=$activity")
        synchronized(lock) {
            if (!purchasePending) {
                return
            }
            // This skips a second resume while a check is already WAITING, so the delay is not
            // restarted.
            if (recoveryStage != RecoveryStage.IDLE) {
                LogHelper.d(TAG, "onGameResume skip, recoveryStage=$recoveryStage")
                return
            }
            LogHelper.i(TAG, "onGameResume schedule delayed recovery, purchaseInfo=$pendingPurchaseInfo")
            recoveryStage = RecoveryStage.WAITING
            scheduleDelayedRecovery()
        }
    }

    /**
     * This runs inside the posted check while it holds the lock, so clearStateLocked's
     * precondition is met.
     */
    private fun triggerCancelCallback(reason: String) {
        LogHelper.d("PurchaseAppStatusManager", "triggerCancelCallbackLocked reason=$reason")
        LogHelper.w(TAG, "triggerCancelCallback reason=$reason")
        clearStateLocked()
        disposePurchaseTask()
    }
}
