/*
 * Wraps one Play Billing client behind a connector that runs each request as a tagged task once
 * the connection is up, and routes purchase results, acknowledges and consumes back to caller
 * listeners. Every request goes through execute, which remembers the application context, so later
 * calls without a context (batch steps, getBillingConfig) can still reach the connector. A
 * purchase is answered asynchronously: launchPurchaseFlow stores the listener and product id, and
 * onPurchasesUpdated takes that pair and answers it once. Batch acknowledge and consume walk a
 * purchase list one entry at a time. They chain each step through the pending-task maps, keyed by
 * the batch's own counter.
 */
package com.valtelin.sdk.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "BillingManagerV9"

/**
 * Play Billing client of the in-app purchase flow: connects, queries purchases and products,
 * launches the purchase flow, acknowledges and consumes. Alternative billing and external content
 * links run on their own clients ([AltBillingManager], [ExternalContentLinkManager]).
 */
class BillingManager : PurchasesUpdatedListener {

    /**
     * The connector builds clients through newBillingClient, so every client it creates reports
     * purchase updates to this manager.
     */
    private val connection = BillingConnector(TAG) { ctx -> newBillingClient(ctx) }
    private val altBilling = AltBillingManager()
    private val externalContentLink = ExternalContentLinkManager()

    private var appContext: Context? = null
    /**
     * Empty by default, which leaves the signature check in onPurchasesUpdated off until init
     * supplies a non-empty key.
     */
    private var publicKey: String? = ""

    /** Listener and product of the purchase flow in progress, answered by onPurchasesUpdated. */
    private var purchaseListener: PurchaseListener<Purchase>? = null
    /**
     * Picks the matching purchase out of an update list. It is not cleared after an answer, only
     * overwritten by the next launch.
     */
    private var purchasingProductId: String? = null

    /** The next step of each batch acknowledge / consume in progress, keyed by its position counter. */
    internal val pendingAckTasks = ConcurrentHashMap<AtomicInteger, () -> Unit>()
    /**
     * Keys are the AtomicInteger objects themselves, which compare by identity. Incrementing a
     * batch's counter therefore never moves its entry, and two batches running at once never share
     * a key.
     */
    internal val pendingConsumeTasks = ConcurrentHashMap<AtomicInteger, () -> Unit>()

    /**
     * Read from the connector on every access, so tasks re-read it rather than holding one client
     * across calls.
     */
    val billingClient: BillingClient?
        get() = connection.getBillingClient()

    /**
     * Pending purchases are enabled for one-time products only, and the listener is this manager,
     * so every flow's outcome arrives in onPurchasesUpdated.
     */
    private fun newBillingClient(context: Context): BillingClient {
        return BillingClient.newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener(this)
            .build()
    }

    fun getStringResource(name: String): String {
        // Falls back to a fixed text when no context has been seen yet or the resource lookup
        // throws, so error paths always have a message.
        val context = appContext ?: return "Error during purchase"
        return try {
            ResourceUtils.getString(context, name)
        } catch (e: Exception) {
            LogHelper.exception(TAG, e)
            "Error during purchase"
        }
    }

    internal fun execute(context: Context?, task: BillingTask) {
        if (context != null) {
            // applicationContext can be null for some contexts, so the given context is kept
            // instead. A null argument leaves the stored context untouched and uses it for this
            // call.
            appContext = context.applicationContext ?: context
        }
        connection.execute(context ?: appContext, task)
    }

    /** Starts the connection ahead of the first request, once a context is known. */
    fun buildBillingClient() {
        val context = appContext
        // Needs a context from an earlier execute. Called first, it does nothing, and the
        // connection is opened by the first real request instead.
        if (context == null) {
            LogHelper.w(TAG, "buildBillingClient: no context yet, the client is built on the first request")
            return
        }
        execute(context, object : BillingTask("SETUP_TASK") {
            override fun run() {
                LogHelper.d(TAG, "setup finished: ${result?.responseCode}")
            }
        })
    }

    fun init(context: Context?, googleApiKey: String?, listener: PurchaseListener<Int>) {
        if (context == null) {
            // A null context fails at once with 10003, and no setup is attempted.
            LogHelper.e(TAG, "init failed!!! context is null")
            listener.onFailure(10003, getStringResource("r1_gp_billing_exception"))
            return
        }
        val client = billingClient
        // A ready client with a live connection answers ALREADY_SETUP_CODE (1) rather than OK, so
        // the caller can tell a reused connection from a fresh setup. The API key is not replaced
        // on this path.
        if (client != null && client.isReady && connection.isConnected()) {
            LogHelper.d(TAG, "Already setup.")
            listener.onSuccess(ALREADY_SETUP_CODE)
            return
        }
        // The key is stored only on this path, before the connection work, so later purchase
        // updates are checked against it.
        publicKey = googleApiKey
        execute(context, object : BillingTask(INIT_TASK_TAG) {
            override fun run() {
                val setup = result
                // Inside a task, a missing client fails with 20000. A non-OK result carried by the
                // task fails with that result's own code. The requests below repeat this check,
                // each with its own code.
                if (billingClient == null) {
                    listener.onFailure(20000, "[10050]" + getStringResource("r1_gp_billing_exception"))
                } else if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(setup.responseCode, failureMessage(setup))
                } else {
                    listener.onSuccess(BillingClient.BillingResponseCode.OK)
                }
            }
        })
    }

    fun isSubscriptionsSupported(context: Context?, listener: PurchaseListener<Int>) {
        execute(context, object : BillingTask(SUBS_SUPPORT_TAG) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(20000, "[10050]" + getStringResource("r1_gp_billing_exception"))
                    return
                }
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(setup.responseCode, failureMessage(setup))
                    return
                }
                // The feature check runs synchronously on the connected client, and only an OK
                // answer counts as supported.
                val supported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                if (connection.isResponseOk(supported)) {
                    listener.onSuccess(supported.responseCode)
                } else {
                    listener.onFailure(supported.responseCode, failureMessage(supported))
                }
            }
        })
    }

    fun queryInAppPurchases(context: Context?, listener: PurchaseListener<List<Purchase>>) {
        queryPurchases(context, BillingClient.ProductType.INAPP, listener)
    }

    fun queryUserSubscriptions(context: Context?, listener: PurchaseListener<List<Purchase>>) {
        queryPurchases(context, BillingClient.ProductType.SUBS, listener)
    }

    private fun queryPurchases(context: Context?, productType: String, listener: PurchaseListener<List<Purchase>>) {
        execute(context, object : BillingTask(QUERY_PURCHASE_TASK) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(10004, "[10050]" + getStringResource("r1_gp_query_exception"))
                    return
                }
                // Every failure of a purchase query, whether setup or the query itself, is
                // reported as 10004. The Play code survives only as the "[code]" prefix of the
                // message.
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(10004, failureMessage(setup))
                    return
                }
                val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
                client.queryPurchasesAsync(params) { billingResult, purchases ->
                    LogHelper.d(TAG, "Query Purchases Finished Response code:${billingResult.responseCode}")
                    if (connection.isResponseOk(billingResult)) {
                        // The library's list is copied into a new ArrayList before it is handed to
                        // the caller.
                        listener.onSuccess(ArrayList(purchases))
                    } else {
                        listener.onFailure(10004, failureMessage(billingResult))
                    }
                }
            }
        })
    }

    fun requestGoogleProductDetails(
        context: Context?,
        productIds: List<String>,
        productType: String,
        listener: PurchaseListener<List<ProductDetails>>
    ) {
        execute(context, object : BillingTask(QUERY_PRODUCT_TASK) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(10004, "[10050]" + getStringResource("r1_gp_query_exception"))
                    return
                }
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(10004, failureMessage(setup))
                    return
                }
                // Every id is queried with the same product type, so in-app and subscription ids
                // need separate calls. An empty id list is passed to the library as is.
                val products = productIds.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(productType)
                        .build()
                }
                val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
                client.queryProductDetailsAsync(params) { billingResult, detailsResult ->
                    LogHelper.d(TAG, "Query product details finished. Response code:${billingResult.responseCode}")
                    if (connection.isResponseOk(billingResult)) {
                        listener.onSuccess(ArrayList(detailsResult.productDetailsList))
                    } else {
                        listener.onFailure(10004, failureMessage(billingResult))
                    }
                }
            }
        })
    }

    /**
     * @param orderId the game order, carried as the obfuscated profile id
     * @param accountId the user, carried as the obfuscated account id
     */
    fun launchPurchaseFlow(
        activity: Activity?,
        productDetails: ProductDetails,
        oldSku: String?,
        orderId: String?,
        accountId: String?,
        listener: PurchaseListener<Purchase>
    ) {
        LogHelper.d(TAG, "Start launch purchase flow. product=${productDetails.productId} oldSku=$oldSku")
        // Without an activity the flow cannot be shown, so it fails with 10008 before any
        // connection work.
        if (activity == null) {
            listener.onFailure(10008, getStringResource("r1_gp_purchase_error"))
            return
        }
        execute(activity, object : BillingTask(LAUNCH_FLOW_TAG) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(10005, "[10050]" + getStringResource("r1_gp_billing_exception"))
                    return
                }
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(10005, failureMessage(setup))
                    return
                }
                val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                val offers = productDetails.subscriptionOfferDetails
                // Only subscriptions carry offer details, and the first offer's token is used.
                // One-time products, with a null or empty list, get no token.
                if (!offers.isNullOrEmpty()) {
                    productParams.setOfferToken(offers[0].offerToken)
                }
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productParams.build()))
                // Empty ids are skipped rather than sent, so the purchase then carries no account
                // or profile id.
                if (!accountId.isNullOrEmpty()) flowParams.setObfuscatedAccountId(accountId)
                if (!orderId.isNullOrEmpty()) flowParams.setObfuscatedProfileId(orderId)
                // Stored before launching because the outcome comes later through
                // onPurchasesUpdated. A newer launch replaces an older listener that has not been
                // answered yet.
                purchaseListener = listener
                purchasingProductId = productDetails.productId
                val launchResult = client.launchBillingFlow(activity, flowParams.build())
                LogHelper.d(TAG, "launchBillingFlow code=${launchResult.responseCode} msg=${launchResult.debugMessage}")
                // A launch that fails at once is answered here, so the stored listener is cleared
                // first. A user cancel maps to onCancel, and any other code to 10005.
                if (!connection.isResponseOk(launchResult)) {
                    purchaseListener = null
                    if (launchResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        listener.onCancel()
                    } else {
                        listener.onFailure(10005, failureMessage(launchResult))
                    }
                }
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogHelper.d(TAG, "Purchase Updated. Response code: ${billingResult.responseCode}")
        // Updates with no flow waiting are dropped. Taking and clearing the listener first means
        // each launch is answered at most once.
        val listener = purchaseListener ?: return
        purchaseListener = null
        if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onCancel()
            return
        }
        if (!connection.isResponseOk(billingResult)) {
            listener.onFailure(10005, failureMessage(billingResult))
            return
        }
        // Picks the first updated purchase whose product list contains the launched id. An update
        // without one fails with 10005.
        val purchase = purchases?.firstOrNull { it.products.contains(purchasingProductId) }
        if (purchase == null) {
            LogHelper.w(TAG, "Purchase Updated. no purchase of $purchasingProductId in $purchases")
            listener.onFailure(10005, getStringResource("r1_gp_billing_exception"))
            return
        }
        val key = publicKey
        // The signature is checked only when init was given a non-empty key. With the default
        // empty key, every matching purchase is accepted.
        if (!key.isNullOrEmpty() && !SignatureVerifier.verifyPurchase(key, purchase.originalJson, purchase.signature)) {
            LogHelper.w(TAG, "Got a purchase: $purchase; but signature is bad")
            listener.onFailure(10005, "Got a purchase, but signature is bad")
            return
        }
        listener.onSuccess(purchase)
    }

    fun consumePurchase(context: Context?, purchase: Purchase?, listener: PurchaseListener<Purchase>) {
        // A null purchase is answered at once with 20040 and never reaches the connector.
        // acknowledgePurchase does the same with 20045.
        if (purchase == null) {
            listener.onFailure(20040, "[10006]" + getStringResource("r1_gp_consume_exception"))
            return
        }
        execute(context, ConsumeTask(this, listener, purchase))
    }

    fun acknowledgePurchase(context: Context?, purchase: Purchase?, listener: PurchaseListener<Purchase>) {
        if (purchase == null) {
            listener.onFailure(20045, "[10006]" + getStringResource("r1_gp_acknowledge_exception"))
            return
        }
        execute(context, AcknowledgeTask(this, listener, purchase))
    }

    /** Consumes each purchase in turn; answers one map with "consume_fail_map" and "consume_succ_list". */
    @JvmSuppressWildcards
    fun consumeAsync(context: Context?, purchases: List<Purchase?>, listener: PurchaseListener<Map<String, Any>>) {
        // Stores the context here because every batch step executes with a null context and relies
        // on the stored one.
        if (context != null) appContext = context.applicationContext ?: context
        // Starts at position 0 with fresh objects, in order: the answered success list, a copy of
        // the queue, an empty failure map, the list that gathers successes, and the result map.
        // The new counter gives the batch its own pending-task key.
        runConsumeTasks(
            ArrayList(), ArrayList(purchases), this, HashMap(), ArrayList(), HashMap(), AtomicInteger(0), listener
        )
    }

    /** Acknowledges each purchase in turn; answers the same map form as [consumeAsync]. */
    @JvmSuppressWildcards
    fun acknowledgeAsync(context: Context?, purchases: List<Purchase?>, listener: PurchaseListener<Map<String, Any>>) {
        if (context != null) appContext = context.applicationContext ?: context
        // Same start as consumeAsync, but it runs the acknowledge chain and pendingAckTasks.
        runAckTasks(
            ArrayList(), ArrayList(purchases), this, HashMap(), ArrayList(), HashMap(), AtomicInteger(0), listener
        )
    }

    fun showInAppMessages(activity: Activity?, listener: PurchaseListener<InAppMessageResult>) {
        if (activity == null) {
            listener.onFailure(20090, "[10008]" + getStringResource("r1_gp_billing_exception"))
            return
        }
        execute(activity, object : BillingTask(SHOW_IN_APP_MESSAGES_TAG) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(20090, "[10050]" + getStringResource("r1_gp_billing_exception"))
                    return
                }
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(20090, failureMessage(setup))
                    return
                }
                val params = InAppMessageParams.newBuilder()
                    .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                    .build()
                // The message outcome arrives through the callback. A non-OK immediate result
                // fails with 20090.
                val shown = client.showInAppMessages(activity, params) { messageResult ->
                    listener.onSuccess(messageResult)
                }
                if (!connection.isResponseOk(shown)) {
                    listener.onFailure(20090, failureMessage(shown))
                }
            }
        })
    }

    fun getBillingConfig(listener: PurchaseListener<BillingConfig>) {
        // Uses only the stored context, so it relies on an earlier request having passed one.
        execute(appContext, object : BillingTask(GET_BILLING_CONFIG_TAG) {
            override fun run() {
                val client = billingClient
                val setup = result
                if (client == null) {
                    listener.onFailure(20080, "[10050]" + getStringResource("r1_gp_billing_exception"))
                    return
                }
                if (setup != null && !connection.isResponseOk(setup)) {
                    listener.onFailure(20080, failureMessage(setup))
                    return
                }
                client.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { billingResult, config ->
                    if (connection.isResponseOk(billingResult) && config != null) {
                        listener.onSuccess(config)
                    } else {
                        listener.onFailure(20080, failureMessage(billingResult))
                    }
                }
            }
        })
    }

    fun awaitConnectionReady(context: Context, listener: PurchaseListener<Int>?, timeoutMs: Long) {
        // Delegates to the alternative billing client. This manager's own connection is not
        // involved.
        altBilling.checkAltBillingAvailable(context, listener, timeoutMs)
    }

    fun fetchGateMessage(context: Context, listener: PurchaseListener<String>?) {
        altBilling.createAltBillingToken(context, listener)
    }

    fun awaitActivityReady(activity: Activity?, listener: PurchaseListener<Int>?) {
        altBilling.showAltBillingDialog(activity, listener)
    }

    fun awaitServiceReady(context: Context?, listener: PurchaseListener<Int>?, timeoutMs: Long) {
        // Delegates to the external content link client, not to this manager's connection.
        externalContentLink.checkAvailability(context, listener, timeoutMs)
    }

    fun fetchServiceString(context: Context?, listener: PurchaseListener<String>?) {
        externalContentLink.createToken(context, listener)
    }

    fun openDeepLink(
        activity: Activity?, finalUri: Uri?, linkType: Int, launchMode: Int, token: String?,
        listener: PurchaseListener<Int>?
    ) {
        // A null token is passed on as an empty string.
        externalContentLink.launchLink(activity, finalUri, linkType, launchMode, token ?: "", listener)
    }

    /** Drops a connection setup still in progress, so its queued task does not run. */
    fun resetConnectionGate() {
        // Leaves the client, the stored purchase listener and any batch chains as they are.
        connection.invalidateSetupListener()
    }

    /** Ends every billing client of this manager. */
    fun clearServiceHelper() {
        // Clearing the pending maps stops any batch in progress. Its current step still records a
        // result but finds no next step, so its listener is never answered. A flow still open
        // loses its answer, because its update finds no listener.
        purchaseListener = null
        pendingAckTasks.clear()
        pendingConsumeTasks.clear()
        connection.invalidateSetupListener()
        // The setup listener is invalidated before the connection ends, so a setup finishing
        // during shutdown cannot run its queued task.
        connection.endConnection()
        altBilling.dispose()
        externalContentLink.dispose()
    }

    internal fun failureMessage(result: BillingResult): String {
        val msg = result.debugMessage
        // Every failure path uses this "[code]" prefix. Example: code 3 with debug text "x" gives
        // "[3]x". With an empty debug text, the text comes from BillingStatus for that code.
        return "[" + result.responseCode + "]" +
            if (msg.isNullOrEmpty()) BillingStatus.getMessageForCode(result.responseCode) else msg
    }

    companion object {
        private const val INIT_TASK_TAG = "INIT_TASK"
        private const val SUBS_SUPPORT_TAG = "SUBS_SUPPORT_TAG"
        private const val QUERY_PRODUCT_TASK = "QUERY_PRODUCT_TASK"
        private const val QUERY_PURCHASE_TASK = "QUERY_PURCHASE_TASK"
        private const val LAUNCH_FLOW_TAG = "LAUNCH_FLOW_TASK"
        private const val SHOW_IN_APP_MESSAGES_TAG = "SHOW_IN_APP_MESSAGES_TAG"
        private const val GET_BILLING_CONFIG_TAG = "GET_BILLING_CONFIG_TAG"
        private const val ALREADY_SETUP_CODE = 1

        /**
         * A shared, prebuilt ITEM_UNAVAILABLE result, exposed to Java as a static field.
         */
        @JvmField
        val PRODUCT_NOT_AVAILABLE_RESULT: BillingResult = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Requested product is not available for purchase.")
            .build()
    }
}

/** Ends a single acknowledge: OK answers the purchase, anything else fails with 20045. */
internal fun dispatchAckFinished(
    manager: BillingManager,
    result: BillingResult,
    task: AcknowledgeTask,
    purchase: Purchase,
    listener: PurchaseListener<Purchase>
) {
    task.setResult(result)
    // Only OK succeeds. Every other code fails with 20045, and the Play code stays in the message.
    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
        listener.onSuccess(purchase)
    } else {
        listener.onFailure(20045, manager.failureMessage(result))
    }
}

/** Ends a single consume: OK answers the purchase, anything else fails with 20040. */
internal fun dispatchConsumeFinished(
    manager: BillingManager,
    result: BillingResult,
    task: ConsumeTask,
    purchase: Purchase,
    listener: PurchaseListener<Purchase>
) {
    task.setResult(result)
    // Same rule as acknowledge: only OK succeeds, and any other code fails with 20040.
    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
        listener.onSuccess(purchase)
    } else {
        listener.onFailure(20040, manager.failureMessage(result))
    }
}

/**
 * Records one acknowledge of a batch (a null result is a failure of step [otherCode]) and moves the
 * batch on to its next purchase.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun dispatchAckResult(
    manager: BillingManager,
    result: BillingResult?,
    task: AcknowledgeAllTask,
    purchase: Purchase,
    failAcknowledg: Map<Purchase, BillingStatus?>,
    succAcknowledg: List<Purchase?>,
    ackList: Map<String, Any>,
    startPos: AtomicInteger,
    listener: PurchaseListener<Map<String, Any>>,
    stageCode: Int = 20045,
    otherCode: Int = 0
) {
    // The result is recorded before the counter is bumped. The next step stored under this batch's
    // counter by runAckTasks is then invoked, so the chain moves on only after the purchase is
    // counted.
    recordBatchResult(manager, result, purchase, failAcknowledg, succAcknowledg, otherCode, "r1_gp_acknowledge_exception")
    startPos.incrementAndGet()
    manager.pendingAckTasks[startPos]?.invoke()
}

@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun dispatchConsumeResult(
    manager: BillingManager,
    result: BillingResult?,
    task: ConsumeAllTask,
    purchase: Purchase,
    failConsume: Map<Purchase, BillingStatus?>,
    succConsume: List<Purchase?>,
    consumList: Map<String, Any>,
    startPos: AtomicInteger,
    listener: PurchaseListener<Map<String, Any>>,
    stageCode: Int = 20040,
    otherCode: Int = 0
) {
    // Consume counterpart: records into the consume collections, bumps the counter, then runs the
    // step stored in pendingConsumeTasks.
    recordBatchResult(manager, result, purchase, failConsume, succConsume, otherCode, "r1_gp_consume_exception")
    startPos.incrementAndGet()
    manager.pendingConsumeTasks[startPos]?.invoke()
}

/**
 * Writes into the batch's collections through casts, so callers must pass the mutable lists and
 * maps the batch created. A read-only view would throw here.
 */
@Suppress("UNCHECKED_CAST")
private fun recordBatchResult(
    manager: BillingManager,
    result: BillingResult?,
    purchase: Purchase,
    failMap: Map<Purchase, BillingStatus?>,
    succList: List<Purchase?>,
    otherCode: Int,
    errorRes: String
) {
    // A null result fails with otherCode, 0 by default, which gives "[0]" plus the resource text.
    // A non-OK result keeps its own code. A purchase already in the failure map is overwritten,
    // not added twice.
    if (result != null && result.responseCode == BillingClient.BillingResponseCode.OK) {
        (succList as MutableList<Purchase?>).add(purchase)
    } else {
        val status = if (result == null) {
            BillingStatus.create(otherCode, "[" + otherCode + "]" + manager.getStringResource(errorRes))
        } else {
            BillingStatus.create(result.responseCode, manager.failureMessage(result))
        }
        (failMap as MutableMap<Purchase, BillingStatus?>)[purchase] = status
    }
}

/**
 * Acknowledges purchaseTaskQueue from startPos on, one at a time; when all are done answers
 * consumList with "consume_fail_map" and "consume_succ_list".
 */
internal fun runAckTasks(
    succAcknowledg: ArrayList<Purchase>,
    purchaseTaskQueue: List<Purchase?>,
    manager: BillingManager,
    failAcknowledg: HashMap<Purchase, BillingStatus?>,
    succConsume: ArrayList<Purchase?>,
    consumList: HashMap<String, Any>,
    startPos: AtomicInteger,
    listener: PurchaseListener<Map<String, Any>>
) {
    // Null entries are skipped without a task, so they appear in neither result collection.
    // Example: for [A, null, B] the first call runs A at 0. After A the counter is 1, and the next
    // call skips to 2 and runs B. After B it is 3, equal to the size, so the batch answers.
    while (startPos.get() < purchaseTaskQueue.size && purchaseTaskQueue[startPos.get()] == null) {
        startPos.incrementAndGet()
    }
    // An empty or all-null queue reaches here at once and answers with an empty failure map and an
    // empty success list. Removing the counter's entry ends the chain.
    if (startPos.get() >= purchaseTaskQueue.size) {
        manager.pendingAckTasks.remove(startPos)
        // Successes gathered in succConsume are copied, nulls dropped, into succAcknowledg, which
        // becomes the answered list. Both keys use the consume names for acknowledge too.
        succConsume.filterNotNullTo(succAcknowledg)
        consumList["consume_fail_map"] = failAcknowledg
        consumList["consume_succ_list"] = succAcknowledg
        listener.onSuccess(consumList)
        return
    }
    // The next step is stored before the task starts, so it is already in place however soon the
    // task's result is dispatched.
    manager.pendingAckTasks[startPos] = RunAckTasksAction(
        succAcknowledg, purchaseTaskQueue, manager, failAcknowledg, succConsume, consumList, startPos, listener
    )
    // Cannot be null, because the loop above stopped on a non-null entry.
    val purchase = purchaseTaskQueue[startPos.get()]!!
    // A null context makes execute reuse the context stored by acknowledgeAsync.
    manager.execute(
        null,
        AcknowledgeAllTask(manager, purchase, failAcknowledg, succConsume, consumList, startPos, listener)
    )
}

/**
 * Consume counterpart of runAckTasks, with the same skipping, answering and chaining. It works
 * through pendingConsumeTasks and ConsumeAllTask, gathers successes in succList and copies them
 * into succConsume at the end.
 */
internal fun runConsumeTasks(
    succConsume: ArrayList<Purchase>,
    purchaseTaskQueue: List<Purchase?>,
    manager: BillingManager,
    failConsume: HashMap<Purchase, BillingStatus>,
    succList: ArrayList<Purchase?>,
    consumList: HashMap<String, Any>,
    startPos: AtomicInteger,
    listener: PurchaseListener<Map<String, Any>>
) {
    while (startPos.get() < purchaseTaskQueue.size && purchaseTaskQueue[startPos.get()] == null) {
        startPos.incrementAndGet()
    }
    if (startPos.get() >= purchaseTaskQueue.size) {
        manager.pendingConsumeTasks.remove(startPos)
        succList.filterNotNullTo(succConsume)
        consumList["consume_fail_map"] = failConsume
        consumList["consume_succ_list"] = succConsume
        listener.onSuccess(consumList)
        return
    }
    manager.pendingConsumeTasks[startPos] = RunConsumeTasksAction(
        succConsume, purchaseTaskQueue, manager, failConsume, succList, consumList, startPos, listener
    )
    val purchase = purchaseTaskQueue[startPos.get()]!!
    manager.execute(
        null,
        ConsumeAllTask(manager, purchase, failConsume, succList, consumList, startPos, listener)
    )
}
