/*
 * Wraps the batch consume state in a no-argument function object whose invoke() calls
 * runConsumeTasks with the eight captured values, in constructor order. Unlike the acknowledge
 * action, its failure map is typed to hold non-null BillingStatus values.
 */
package com.valtelin.sdk.billing

import com.android.billingclient.api.Purchase
import com.valtelin.sdk.callback2.PurchaseListener
import java.util.concurrent.atomic.AtomicInteger

internal class RunConsumeTasksAction(
    private val succConsume: ArrayList<Purchase>,
    private val purchaseTaskQueue: List<Purchase?>,
    private val manager: BillingManager,
    private val failAcknowledg: HashMap<Purchase, BillingStatus>,
    private val succList: ArrayList<Purchase?>,
    private val consumList: HashMap<String, Any>,
    private val startPos: AtomicInteger,
    private val listener: PurchaseListener<Map<String, Any>>
) : () -> Unit {
    override fun invoke(): Unit = runConsumeTasks(
        succConsume,
        purchaseTaskQueue,
        manager,
        failAcknowledg,
        succList,
        consumList,
        startPos,
        listener
    )
}
