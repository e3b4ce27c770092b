/*
 * Runs a resupply task that retries an empty server result once and wraps the caller's callback.
 * On failure, a tips dialog is shown on the current activity before the caller hears of it.
 * Success and cancel are passed straight through. A flag in the companion object is shared by
 * every instance, so only one tips dialog is open at a time. The flag is set when the dialog is
 * shown and cleared by whichever outcome the dialog listener reports.
 */
package com.valtelin.sdk.resupply3

import android.app.Activity
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.purchase.PurchaseServer
import com.valtelin.sdk.resupply.ResupplyTask
import com.valtelin.sdk.resupply.callback.ResupplyCallback
import com.valtelin.sdk.resupply.callback.ResupplyErrorCallback
import com.valtelin.sdk.resupply.model.ResupplyInfo
import com.valtelin.sdk.resupply.model.ResupplyResult
import com.valtelin.sdk.resupply5.ResupplyDialogs
import org.json.JSONObject

class ResupplyController(name: String?, resupplyInfo: ResupplyInfo, callback: ResupplyCallback<JSONObject>) : ResupplyTask(name, resupplyInfo) {
    /**
     * The caller's callback, set in init, to which the wrapper forwards every outcome.
     */
    val callback: ResupplyCallback<JSONObject>

    companion object {
        /**
         * true: mean [Dialog] is showing, false : mean not showing
         */
        @Volatile
        private var resupplyDialogShowing = false

        @JvmStatic
        private fun initialize() {}
    }

    private val maxRetryCount = 2
    private var retryCount = 1
    override fun execute(serverAction: PurchaseServer): ResupplyResult {
        val deliveryResult = super.execute(serverAction)
        // Example: retryCount starts at 1. An empty result raises it to 2 and retries, and a
        // second empty result is returned because 2 equals maxRetryCount. A fresh instance
        // therefore makes at most two server attempts.
        if (deliveryResult.hasResult()) {
            return deliveryResult
        }
        // Retry until maxRetryCount attempts have been made
        if (retryCount == maxRetryCount) {
            return deliveryResult
        }
        retryCount++
        return execute(serverAction)
    }

    init {
        initialize()
        this.callback = callback
        // The wrapper is what gets registered on the task, so failures go through the dialog step
        // before reaching the caller.
        setResupplyCallback(object : ResupplyCallback<JSONObject> {
            override fun onResupplyFailure(error: String, resupplyInfo: ResupplyInfo) {
                // The dialog is requested before the failure is forwarded, using whatever activity
                // is current at that moment.
                showResupplyDialog(LAASGlobalApplicationProxy.getCurrentActivity())
                this@ResupplyController.callback.onResupplyFailure(error, resupplyInfo)
            }

            override fun onResupplySuccess(serverResult: JSONObject, resupplyInfo: ResupplyInfo) {
                this@ResupplyController.callback.onResupplySuccess(serverResult, resupplyInfo)
            }

            override fun onResupplyCancel() {
                this@ResupplyController.callback.onResupplyCancel()
            }
        })
    }

    fun showResupplyDialog(activity: Activity) {
        // While a dialog is open, further failures still reach the caller but do not open another
        // dialog.
        if (resupplyDialogShowing) {
            return
        }
        resupplyDialogShowing = true
        ResupplyDialogs.showResupplyTipsAsync(activity, ResupplyDialogListener())
    }

    /**
     * All three outcomes clear the shared flag, so a later failure can show the dialog again.
     */
    class ResupplyDialogListener : ResupplyErrorCallback() {
        override fun onConfirm() {
            resupplyDialogShowing = false
        }

        override fun onCancel() {
            resupplyDialogShowing = false
        }

        override fun onError(e: Exception) {
            resupplyDialogShowing = false
        }
    }
}
