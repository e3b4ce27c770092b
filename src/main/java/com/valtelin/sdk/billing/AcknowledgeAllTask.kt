/*
 * Acknowledges one purchase as part of a batch: run() checks for a billing client, builds
 * acknowledge parameters from the purchase token, checks the client again and starts the
 * asynchronous acknowledgePurchase call. Every outcome, whether an early failure or the library
 * callback, is handed to dispatchAckResult together with the shared batch state: the failure map,
 * the success list, the result map, the AtomicInteger position and the batch listener. Early
 * failures pass a null BillingResult plus 20045 and a branch code: 10050 for a missing client,
 * 10061 when building the parameters fails, and 10058 when an exception is thrown while starting
 * the call. The callback path passes the library's real result without codes.
 */
package com.valtelin.sdk.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import java.util.concurrent.atomic.AtomicInteger

/**
 * failAcknowledg, succAcknowledg, ackList and startPos come from the caller and are only forwarded
 * to dispatchAckResult; this class never reads or changes them itself.
 */
internal class AcknowledgeAllTask(
    private val manager: BillingManager,
    private val purchase: Purchase,
    private val failAcknowledg: Map<Purchase, BillingStatus?>,
    private val succAcknowledg: List<Purchase?>,
    private val ackList: Map<String, Any>,
    private val startPos: AtomicInteger,
    private val listener: PurchaseListener<Map<String, Any>>
) : BillingTask("ACKNOWLEDGE_TAG") {
    override fun run() {
        val bc = manager.billingClient
        // With no client nothing can be sent, so the task reports code 10050 and stops; the same
        // code is used when the client is found null inside the try block below.
        if (bc == null) {
            LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
            dispatchAckResult(
                manager, null, this, purchase, failAcknowledg, succAcknowledg,
                ackList, startPos, listener, 20045, 10050
            )
            return
        }

        val paramsResult = runCatching {
            // A null purchaseToken is replaced with an empty string before it reaches the builder,
            // unlike the single-purchase and consume tasks, which pass the token unchanged.
            val token = purchase.purchaseToken ?: ""
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build()
        }
        val throwable = paramsResult.exceptionOrNull()
        // Any exception from building the parameters is captured by runCatching and ends the task
        // here with code 10061, instead of propagating out of run().
        if (throwable != null) {
            LogHelper.exception("BillingManagerV9", throwable)
            LogHelper.e("BillingManagerV9", "acknowledgeAsync build AcknowledgePurchaseParams failed: ${throwable.message}")
            dispatchAckResult(
                manager, null, this, purchase, failAcknowledg, succAcknowledg,
                ackList, startPos, listener, 20045, 10061
            )
            return
        }
        val acknowledgeParams = paramsResult.getOrThrow()

        try {
            // The client may have been released since the first check.
            val client = manager.billingClient
            if (client == null) {
                LogHelper.e("BillingManagerV9", "acknowledgeAsync billingClient is null!")
                dispatchAckResult(
                    manager, null, this, purchase, failAcknowledg, succAcknowledg,
                    ackList, startPos, listener, 20045, 10050
                )
                return
            }
            // The billing library calls this lambda later with the acknowledge result; this inside
            // it is the AcknowledgeAllTask instance, which is forwarded along with the shared
            // batch state.
            client.acknowledgePurchase(acknowledgeParams) { result ->
                val outer = manager
                onAcknowledgeAllFinished(
                    purchase, outer, this, failAcknowledg, succAcknowledg,
                    ackList, startPos, listener, result
                )
            }
        } catch (e: Exception) {
            // Exceptions thrown while starting the acknowledge call are logged and reported with
            // code 10058.
            LogHelper.exception("BillingManagerV9", e)
            LogHelper.e("BillingManagerV9", "acknowledgeAsync threw exception: ${e.message}")
            dispatchAckResult(
                manager, null, this, purchase, failAcknowledg, succAcknowledg,
                ackList, startPos, listener, 20045, 10058
            )
        }
    }

    companion object {
        /**
         * Logs the purchase JSON, the response code and the debug message ("null" when absent),
         * then passes the library's result to dispatchAckResult without the error-code arguments
         * used by the early-failure paths.
         */
        private fun onAcknowledgeAllFinished(
            purchase: Purchase,
            manager: BillingManager,
            task: AcknowledgeAllTask,
            failAcknowledg: Map<Purchase, BillingStatus?>,
            succAcknowledg: List<Purchase?>,
            ackList: Map<String, Any>,
            startPos: AtomicInteger,
            listener: PurchaseListener<Map<String, Any>>,
            result: BillingResult
        ) {
            LogHelper.d("BillingManagerV9", "Acknowledge Purchase：${purchase.originalJson}")
            LogHelper.d("BillingManagerV9", "Acknowledge Purchase finished. Response code: ${result.responseCode}")
            LogHelper.d("BillingManagerV9", "Acknowledge Purchase finished. Response msg: ${result.debugMessage ?: "null"}")
            dispatchAckResult(
                manager, result, task, purchase, failAcknowledg,
                succAcknowledg, ackList, startPos, listener
            )
        }
    }
}
