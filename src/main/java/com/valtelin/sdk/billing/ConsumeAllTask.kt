/*
 * Consumes one purchase as part of a batch, following the same steps as the acknowledge batch task
 * but with ConsumeParams, consumeAsync and code 20040. run() checks for a billing client, builds
 * parameters from the purchase token, checks the client again and starts the asynchronous consume
 * call. Every outcome goes to dispatchConsumeResult with the shared batch state: the failure map,
 * the success list, the result map, the AtomicInteger position and the batch listener. Early
 * failures pass a null BillingResult plus 20040 and a branch code: 10050 for a missing client,
 * 10061 for a parameter build failure and 10057 for an exception while starting the call.
 */
package com.valtelin.sdk.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import java.util.concurrent.atomic.AtomicInteger

/**
 * failAcknowledg, succConsume, consumList and startPos are only forwarded to
 * dispatchConsumeResult; this class never reads or changes them.
 */
internal class ConsumeAllTask(
    private val manager: BillingManager,
    private val purchase: Purchase,
    private val failAcknowledg: Map<Purchase, BillingStatus?>,
    private val succConsume: List<Purchase?>,
    private val consumList: Map<String, Any>,
    private val startPos: AtomicInteger,
    private val listener: PurchaseListener<Map<String, Any>>
) : BillingTask("CONSUME_TASK") {
    override fun run() {
        // The client is read here and again inside the try block, and a null client in either
        // place reports code 10050.
        val bc = manager.billingClient
        if (bc == null) {
            LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
            dispatchConsumeResult(
                manager, null, this, purchase, failAcknowledg, succConsume,
                consumList, startPos, listener, 20040, 10050
            )
            return
        }

        val paramsResult = runCatching {
            // Unlike the acknowledge batch task, the token is passed without a null fallback; a
            // builder exception is captured in paramsResult.
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        }
        val throwable = paramsResult.exceptionOrNull()
        if (throwable != null) {
            LogHelper.exception("BillingManagerV9", throwable)
            LogHelper.e("BillingManagerV9", "consumeAsync build ConsumeParams failed: ${throwable.message}")
            dispatchConsumeResult(
                manager, null, this, purchase, failAcknowledg, succConsume,
                consumList, startPos, listener, 20040, 10061
            )
            return
        }
        val consumeParams = paramsResult.getOrThrow()

        try {
            // The client may have been released since the first check.
            val client = manager.billingClient
            if (client == null) {
                LogHelper.e("BillingManagerV9", "consumeAsync billingClient is null!")
                dispatchConsumeResult(
                    manager, null, this, purchase, failAcknowledg, succConsume,
                    consumList, startPos, listener, 20040, 10050
                )
                return
            }
            // The consume callback supplies both the result and a token string; the token reaches
            // onConsumeAllFinished as s, and this is the ConsumeAllTask instance.
            client.consumeAsync(consumeParams) { result, token ->
                val outer = manager
                onConsumeAllFinished(
                    purchase, outer, this, failAcknowledg, succConsume,
                    consumList, startPos, listener, result, token
                )
            }
        } catch (e: Exception) {
            LogHelper.exception("BillingManagerV9", e)
            LogHelper.e("BillingManagerV9", "consumeAsync threw exception: ${e.message}")
            dispatchConsumeResult(
                manager, null, this, purchase, failAcknowledg, succConsume,
                consumList, startPos, listener, 20040, 10057
            )
        }
    }

    companion object {
        /**
         * Logs the purchase JSON, the response code and the debug message, then passes the result
         * to dispatchConsumeResult; the token argument s goes no further.
         */
        private fun onConsumeAllFinished(
            purchase: Purchase,
            manager: BillingManager,
            task: ConsumeAllTask,
            failAcknowledg: Map<Purchase, BillingStatus?>,
            succConsume: List<Purchase?>,
            consumList: Map<String, Any>,
            startPos: AtomicInteger,
            listener: PurchaseListener<Map<String, Any>>,
            result: BillingResult,
            s: String?
        ) {
            LogHelper.d("BillingManagerV9", "Consume Purchase：${purchase.originalJson}")
            LogHelper.d("BillingManagerV9", "Consume Purchase finished. Response code: ${result.responseCode}")
            LogHelper.d("BillingManagerV9", "Consume Purchase finished. Response msg: ${result.debugMessage ?: "null"}")
            dispatchConsumeResult(
                manager, result, task, purchase, failAcknowledg,
                succConsume, consumList, startPos, listener
            )
        }
    }
}
