/*
 * Consumes a single purchase and reports to a PurchaseListener<Purchase>, following the same steps
 * as AcknowledgeTask but with consume calls. run() checks the billing client, builds ConsumeParams
 * from the purchase token, checks the client again and calls consumeAsync; the callback goes
 * through onConsumeFinished to dispatchConsumeFinished. Failures before or while starting the call
 * invoke listener.onFailure with 20040 and a message made of a bracketed branch code followed by
 * the r1_gp_consume_exception string resource.
 */
package com.valtelin.sdk.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper

internal class ConsumeTask(
    private val manager: BillingManager,
    private val listener: PurchaseListener<Purchase>,
    private val purchase: Purchase
) : BillingTask("CONSUME_TASK") {
    override fun run() {
        val bc = manager.billingClient
        if (bc == null) {
            LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
            // For a missing client the message is "[10050]" followed by the resolved resource
            // text; 10061 and 10057 below mark a parameter build failure and a thrown exception.
            listener.onFailure(20040, "[10050]" + manager.getStringResource("r1_gp_consume_exception"))
            return
        }

        val paramsResult = runCatching {
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        }
        val throwable = paramsResult.exceptionOrNull()
        if (throwable != null) {
            LogHelper.exception("BillingManagerV9", throwable)
            LogHelper.e("BillingManagerV9", "consumeAsync build ConsumeParams failed: ${throwable.message}")
            listener.onFailure(20040, "[10061]" + manager.getStringResource("r1_gp_consume_exception"))
            return
        }
        val consumeParams = paramsResult.getOrThrow()

        try {
            // The client may have been released since the first check.
            val client = manager.billingClient
            if (client == null) {
                LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                listener.onFailure(20040, "[10050]" + manager.getStringResource("r1_gp_consume_exception"))
                return
            }
            // The callback's token is passed to onConsumeFinished as s, and this is the
            // ConsumeTask itself.
            client.consumeAsync(consumeParams) { result, token ->
                val outer = manager
                onConsumeFinished(purchase, outer, this, listener, result, token)
            }
        } catch (e: Exception) {
            LogHelper.exception("BillingManagerV9", e)
            LogHelper.e("BillingManagerV9", "consumeAsync threw exception: ${e.message}")
            listener.onFailure(20040, "[10057]" + manager.getStringResource("r1_gp_consume_exception"))
        }
    }

    companion object {
        /**
         * Logs the purchase JSON, the response code and the debug message, then calls
         * dispatchConsumeFinished; the token argument s is not used.
         */
        private fun onConsumeFinished(
            purchase: Purchase,
            manager: BillingManager,
            task: ConsumeTask,
            listener: PurchaseListener<Purchase>,
            result: BillingResult,
            s: String?
        ) {
            LogHelper.d("BillingManagerV9", "Consume Purchase：${purchase.originalJson}")
            LogHelper.d("BillingManagerV9", "Consume Purchase finished. Response code: ${result.responseCode}")
            LogHelper.d("BillingManagerV9", "Consume Purchase finished. Response msg: ${result.debugMessage ?: "null"}")
            dispatchConsumeFinished(manager, result, task, purchase, listener)
        }
    }
}
