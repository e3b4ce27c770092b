/*
 * Acknowledges a single purchase and reports straight to a PurchaseListener<Purchase> instead of
 * to batch state. run() checks the billing client, builds acknowledge parameters from the purchase
 * token, checks the client again, then calls acknowledgePurchase; the library's callback goes
 * through onAcknowledgeFinished to dispatchAckFinished. Each failure before or while starting the
 * call invokes listener.onFailure with 20045 and a message made of a bracketed branch code
 * followed by the r1_gp_acknowledge_exception string resource.
 */
package com.valtelin.sdk.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper

internal class AcknowledgeTask(
    private val manager: BillingManager,
    private val listener: PurchaseListener<Purchase>,
    private val purchase: Purchase
) : BillingTask("ACKNOWLEDGE_TAG") {
    override fun run() {
        val bc = manager.billingClient
        if (bc == null) {
            LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
            // For example, the missing-client branch builds "[10050]" followed by the resolved
            // resource text; 10061 and 10058 below mark a parameter build failure and a thrown
            // exception.
            listener.onFailure(20045, "[10050]" + manager.getStringResource("r1_gp_acknowledge_exception"))
            return
        }

        // purchaseToken goes to the builder as it is; any builder exception is held in
        // paramsResult instead of being thrown.
        val paramsResult = runCatching {
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        }
        val throwable = paramsResult.exceptionOrNull()
        if (throwable != null) {
            LogHelper.exception("BillingManagerV9", throwable)
            LogHelper.e("BillingManagerV9", "acknowledgeAsync build AcknowledgePurchaseParams failed: ${throwable.message}")
            listener.onFailure(20045, "[10061]" + manager.getStringResource("r1_gp_acknowledge_exception"))
            return
        }
        val acknowledgeParams = paramsResult.getOrThrow()

        try {
            // The client may have been released since the first check.
            val client = manager.billingClient
            if (client == null) {
                LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                listener.onFailure(20045, "[10050]" + manager.getStringResource("r1_gp_acknowledge_exception"))
                return
            }
            // this inside the lambda is the AcknowledgeTask itself, which is passed with the
            // result to onAcknowledgeFinished.
            client.acknowledgePurchase(acknowledgeParams) { result ->
                val outer = manager
                onAcknowledgeFinished(purchase, outer, this, listener, result)
            }
        } catch (e: Exception) {
            LogHelper.exception("BillingManagerV9", e)
            LogHelper.e("BillingManagerV9", "acknowledgeAsync threw exception: ${e.message}")
            listener.onFailure(20045, "[10058]" + manager.getStringResource("r1_gp_acknowledge_exception"))
        }
    }

    companion object {
        /**
         * Logs the purchase JSON, the response code and the debug message ("null" when absent),
         * then hands the result to dispatchAckFinished.
         */
        private fun onAcknowledgeFinished(
            purchase: Purchase,
            manager: BillingManager,
            task: AcknowledgeTask,
            listener: PurchaseListener<Purchase>,
            result: BillingResult
        ) {
            LogHelper.d("BillingManagerV9", "acknowledge Purchase：${purchase.originalJson}")
            LogHelper.d("BillingManagerV9", "acknowledge Purchase finished. Response code: ${result.responseCode}")
            LogHelper.d("BillingManagerV9", "acknowledge Purchase finished. Response msg: ${result.debugMessage ?: "null"}")
            dispatchAckFinished(manager, result, task, purchase, listener)
        }
    }
}
