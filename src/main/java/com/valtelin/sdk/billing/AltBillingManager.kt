/*
 * Drives a Play Billing client built in alternative-billing-only mode through three asynchronous
 * operations: checking availability, showing the information dialog, and creating an external
 * transaction reporting token. Each public call checks and wraps its listener, resets that
 * operation's resolved flag, then hands a BillingTask to the BillingConnector; the task's run
 * checks the task result and the client before calling the billing API. One AtomicBoolean per
 * operation lets success, error, timeout and retry paths report at most once, and dispose sets all
 * three so late callbacks and queued retries are dropped. Availability and token requests retry
 * once after 500 ms when ErrorNotifier classes the code as a network error.
 */
package com.valtelin.sdk.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.json.TaskExecutor
import java.util.concurrent.atomic.AtomicBoolean

class AltBillingManager : PurchasesUpdatedListener {
    /**
     * Only one pending availability timeout exists per manager: each new check removes the
     * previous one before scheduling its own, and dispose removes it.
     */
    private var timeoutRunnable: Runnable? = null
    private var tokenRetryRunnable: Runnable? = null
    private var availableRetryRunnable: Runnable? = null
    /**
     * The connector receives a factory lambda, so the client is built from whatever context is
     * passed to connection.execute rather than at construction.
     */
    private val connection = BillingConnector(TAG) { ctx -> buildBillingClient(ctx) }
    private val dispatcher = ErrorNotifier.INSTANCE

    /**
     * Each flag is shared by every call of one operation and reset at the start of a new call, so
     * a second overlapping call of the same operation uses the same flag as the first.
     */
    private val availableResolved = AtomicBoolean(false)
    private val dialogResolved = AtomicBoolean(false)
    private val tokenResolved = AtomicBoolean(false)

    /**
     * Registers this manager as the PurchasesUpdatedListener; its onPurchasesUpdated below does
     * nothing, so purchase updates from this client are ignored.
     */
    private fun buildBillingClient(context: Context): BillingClient {
        return BillingClient.newBuilder(context)
            .enableAlternativeBillingOnly()
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .enableAutoServiceReconnection()
            .setListener(this)
            .build()
    }

    /**
     * Responds via [PurchaseListener.onSuccess] with 0 when alternative billing only is available.
     * @param timeoutMs >0 fails with "timeout" after that many ms; 0 means no timeout.
     */
    fun checkAltBillingAvailable(
        context: Context,
        listener: PurchaseListener<Int>?,
        timeoutMs: Long = 0L
    ) {
        // A null listener is only logged and the call returns at once, since there would be
        // nothing to report to.
        val l = requireListener("checkAltBillingAvailable", listener) ?: return
        val L = wrapListener(l)
        LogHelper.d(TAG, "Start checkAltBillingAvailable.............")

        // The flag is cleared before the timeout is armed so that neither the timeout nor the
        // request sees a stale true from an earlier call or from dispose.
        availableResolved.set(false)
        timeoutRunnable?.let { connection.mainHandler.removeCallbacks(it) }
        // With timeoutMs = 3000 the runnable fires after 3000 ms; if no answer has claimed the
        // flag it reports "timeout" with 10066, and a later billing answer finds the flag set and
        // is dropped. With 0 no runnable is created.
        timeoutRunnable = if (timeoutMs > 0L) Runnable {
            if (availableResolved.compareAndSet(false, true)) {
                LogHelper.w(TAG, "checkAltBillingAvailable timeout after ${timeoutMs}ms")
                dispatcher.notifyError(
                    L, 20120,
                    "timeout", 10066, false
                )
            }
        } else null
        if (timeoutMs > 0L) timeoutRunnable?.let { connection.mainHandler.postDelayed(it, timeoutMs) }

        // The cancel lambda reads timeoutRunnable when it runs rather than when it is created, so
        // it removes whichever timeout is current at that moment.
        startAvailableRequest(
            context, L, { timeoutRunnable?.let { connection.mainHandler.removeCallbacks(it) } }, 0
        )
    }

    private fun startAvailableRequest(
        context: Context, listener: PurchaseListener<Int>,
        cancelTimeout: () -> Unit, retryCount: Int
    ) {
        val task = object : BillingTask(AVAILABLE_TAG) {
            override fun run() {
                // When the task's result is set and connection.isResponseOk rejects it, that
                // result's own message and code are reported and the billing API is not called.
                result?.let { if (!connection.isResponseOk(it)) {
                    if (availableResolved.compareAndSet(false, true)) { cancelTimeout()
                        dispatcher.notifyError(listener, 20120,
                            it.debugMessage, it.responseCode, false) }; return } }
                val client = connection.getBillingClient()
                if (client == null) {
                    LogHelper.e(TAG, "checkAltBillingAvailable client is null!")
                    if (availableResolved.compareAndSet(false, true)) { cancelTimeout()
                        dispatcher.notifyError(listener, 20120,
                            resolveErrorText(context, ""), 10050, false) }
                    return
                }
                try {
                    client.isAlternativeBillingOnlyAvailableAsync { billingResult ->
                        LogHelper.w(TAG, "onAlternativeBillingOnlyAvailabilityResponse code=${billingResult.responseCode} " +
                            "msg=${billingResult.debugMessage}")
                        // Order matters: OK wins, then a single retry for network errors, and
                        // every other code, including a network error on the retry, ends in an
                        // error.
                        when {
                            billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                                if (availableResolved.compareAndSet(false, true)) { cancelTimeout()
                                    listener.onSuccess(billingResult.responseCode) } }
                            // Example: the first attempt (retryCount 0) gets a network error and
                            // schedules attempt 1 after 500 ms; if attempt 1 also gets a network
                            // error, retryCount < 1 fails and the else branch reports it. The
                            // timeout keeps running across the retry.
                            dispatcher.isNetworkError(billingResult.responseCode) && retryCount < 1 -> {
                                LogHelper.w(TAG, "(备选结算) available transient code=${billingResult.responseCode}, " +
                                    "retry in 500ms")
                                availableRetryRunnable?.let { connection.mainHandler.removeCallbacks(it) }
                                availableRetryRunnable = Runnable {
                                    // Rechecked when the retry fires, because the timeout or
                                    // dispose may have resolved the operation during the 500 ms
                                    // wait.
                                    if (availableResolved.get()) {
                                        LogHelper.w(TAG, "AltBilling available retry dropped: disposed")
                                    } else startAvailableRequest(context, listener, cancelTimeout, retryCount + 1)
                                }
                                connection.mainHandler.postDelayed(availableRetryRunnable!!, 500L)
                            }
                            else -> if (availableResolved.compareAndSet(false, true)) { cancelTimeout()
                                dispatcher.notifyError(listener, 20120,
                                    billingResult.debugMessage, billingResult.responseCode,
                                    billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) }
                        }
                    }
                } catch (e: Exception) {
                    // Covers exceptions thrown synchronously by the call itself; failures
                    // delivered later arrive through the callback instead.
                    LogHelper.exception(TAG, e)
                    LogHelper.e(TAG, "isAlternativeBillingOnlyAvailableAsync threw: ${e.message}")
                    if (availableResolved.compareAndSet(false, true)) { cancelTimeout()
                        dispatcher.notifyError(listener, 20120,
                            "isAlternativeBillingOnlyAvailableAsync exception: ${e.message}",
                            10062, false) }
                }
            }
        }
        connection.execute(context, task)
    }

    /** @param activity when null, fails with 10008. */
    fun showAltBillingDialog(activity: Activity?, listener: PurchaseListener<Int>?) {
        val l = requireListener("showAltBillingDialog", listener) ?: return
        val L = wrapListener(l)
        LogHelper.d(TAG, "Start showAltBillingDialog.............")

        // The dialog has no timeout; it resolves only through the launch result, the dialog
        // callback, an exception, a failed task result or dispose.
        dialogResolved.set(false)
        val task = object : BillingTask(DIALOG_TAG) {
            override fun run() {
                result?.let { if (!connection.isResponseOk(it)) {
                    if (dialogResolved.compareAndSet(false, true))
                        dispatcher.notifyError(L, 20121,
                            it.debugMessage, it.responseCode, false); return } }
                val client = connection.getBillingClient()
                if (client == null) {
                    LogHelper.e(TAG, "showAltBillingDialog client is null!")
                    if (dialogResolved.compareAndSet(false, true)) {
                        dispatcher.notifyError(L, 20121,
                            resolveErrorText(activity, ""), 10050, false)
                    }
                    return
                }
                // The activity is checked after the task result and the client, so those failures
                // are reported first even when activity is also null.
                if (activity == null) {
                    LogHelper.e(TAG, "showAltBillingDialog activity is null!")
                    if (dialogResolved.compareAndSet(false, true)) {
                        dispatcher.notifyError(L, 20121,
                            resolveErrorText(activity, ""), 10008, false)
                    }
                    return
                }
                try {
                    // Two paths can report: the synchronous launch result below and this
                    // asynchronous callback. dialogResolved lets whichever claims it first report
                    // and silences the other.
                    val result = client.showAlternativeBillingOnlyInformationDialog(activity) { dialogResult ->
                        LogHelper.w(TAG, "onAlternativeBillingOnlyInformationDialogResponse " +
                            "code=${dialogResult.responseCode} msg=${dialogResult.debugMessage}")
                        if (!dialogResolved.compareAndSet(false, true)) return@showAlternativeBillingOnlyInformationDialog
                        when (dialogResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> L.onSuccess(dialogResult.responseCode)
                            BillingClient.BillingResponseCode.USER_CANCELED -> dispatcher.notifyError(L,
                                20121, dialogResult.debugMessage,
                                dialogResult.responseCode, true)
                            else -> dispatcher.notifyError(L, 20121,
                                dialogResult.debugMessage, dialogResult.responseCode, false)
                        }
                    }
                    LogHelper.w(TAG, "showAltBillingDialog launch code=${result.responseCode} msg=${result.debugMessage}")
                    // An OK launch reports nothing here and waits for the callback; a non-OK
                    // launch is reported immediately, USER_CANCELED passing true to notifyError
                    // and any other code passing false.
                    if (result.responseCode != BillingClient.BillingResponseCode.OK &&
                        dialogResolved.compareAndSet(false, true)) {
                        if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
                            dispatcher.notifyError(L, 20121,
                                result.debugMessage, result.responseCode, true)
                        else dispatcher.notifyError(L, 20121,
                            result.debugMessage, result.responseCode, false)
                    }
                } catch (e: Exception) {
                    LogHelper.exception(TAG, e)
                    LogHelper.e(TAG, "showAltBillingDialog threw: ${e.message}")
                    if (dialogResolved.compareAndSet(false, true))
                        dispatcher.notifyError(L, 20121,
                            "showAltBillingDialog exception: ${e.message}",
                            10063, false)
                }
            }
        }
        // The nullable activity is passed as the context, so the null-activity error above is
        // produced inside the task after the connector has run it.
        connection.execute(activity, task)
    }

    /** Fails with 10065 when the returned token is null or empty. */
    fun createAltBillingToken(context: Context, listener: PurchaseListener<String>?) {
        val l = requireListener("createAltBillingToken", listener) ?: return
        val L = wrapListener(l)
        LogHelper.d(TAG, "Start createAltBillingToken.............")

        // Unlike the availability check, token creation has no timeout; only the retry, the
        // callback, an exception or dispose resolve it.
        tokenResolved.set(false)
        startTokenRequest(context, L, 0)
    }

    private fun startTokenRequest(context: Context, listener: PurchaseListener<String>, retryCount: Int) {
        val task = object : BillingTask(TOKEN_TAG) {
            override fun run() {
                result?.let { if (!connection.isResponseOk(it)) {
                    if (tokenResolved.compareAndSet(false, true))
                        dispatcher.notifyError(listener, 20122,
                            it.debugMessage, it.responseCode, false); return } }
                val client = connection.getBillingClient()
                if (client == null) {
                    LogHelper.e(TAG, "createAltBillingToken client is null!")
                    if (tokenResolved.compareAndSet(false, true)) {
                        dispatcher.notifyError(listener, 20122,
                            resolveErrorText(context, ""), 10050, false)
                    }
                    return
                }
                try {
                    client.createAlternativeBillingOnlyReportingDetailsAsync { billingResult, details ->
                        LogHelper.w(TAG, "onAlternativeBillingOnlyTokenResponse code=${billingResult.responseCode} " +
                            "msg=${billingResult.debugMessage} details=$details")
                        when {
                            billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                                // An OK response is still a failure (10065) when details is null
                                // or its token is null or empty, so onSuccess always receives a
                                // non-empty string.
                                val token = details?.externalTransactionToken
                                if (token.isNullOrEmpty()) {
                                    LogHelper.e(TAG, "createAltBillingToken token is null/empty!")
                                    if (tokenResolved.compareAndSet(false, true))
                                        dispatcher.notifyError(listener, 20122,
                                            "externalTransactionToken is null/empty", 10065, false)
                                } else if (tokenResolved.compareAndSet(false, true)) {
                                    listener.onSuccess(token)
                                }
                            }
                            // Same single-retry rule as the availability check: a network error at
                            // retryCount 0 reruns the whole task after 500 ms with retryCount 1,
                            // and a second one falls to the else branch.
                            dispatcher.isNetworkError(billingResult.responseCode) && retryCount < 1 -> {
                                LogHelper.w(TAG, "(备选结算) token transient code=${billingResult.responseCode}, " +
                                    "retry in 500ms")
                                tokenRetryRunnable?.let { connection.mainHandler.removeCallbacks(it) }
                                tokenRetryRunnable = Runnable {
                                    // The flag is checked when the delayed runnable fires, so a
                                    // dispose during the wait stops the second attempt.
                                    if (tokenResolved.get()) {
                                        LogHelper.w(TAG, "AltBilling token retry dropped: disposed")
                                    } else startTokenRequest(context, listener, retryCount + 1)
                                }
                                connection.mainHandler.postDelayed(tokenRetryRunnable!!, 500L)
                            }
                            else -> if (tokenResolved.compareAndSet(false, true))
                                dispatcher.notifyError(listener, 20122,
                                    billingResult.debugMessage, billingResult.responseCode, false)
                        }
                    }
                } catch (e: Exception) {
                    LogHelper.exception(TAG, e)
                    LogHelper.e(TAG, "createAlternativeBillingOnlyReportingDetailsAsync threw: ${e.message}")
                    if (tokenResolved.compareAndSet(false, true))
                        dispatcher.notifyError(listener, 20122,
                            "createAlternativeBillingOnlyReportingDetailsAsync exception: ${e.message}",
                            10064, false)
                }
            }
        }
        connection.execute(context, task)
    }

    /**
     * Purchase updates reaching this listener are discarded.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {}

    /** Ends the alternative billing client only; IAP/ECL untouched. */
    fun dispose() {
        LogHelper.d(TAG, "disposeAltBilling: ending 备选结算 client only, IAP/ECL untouched.")
        // The setup listener is invalidated before any cleanup, then every pending runnable is
        // removed and every flag forced true, and the client is ended last.
        connection.invalidateSetupListener()
        timeoutRunnable?.let { connection.mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
        // Setting the flag to true makes any later callback or timeout lose its compareAndSet, so
        // nothing reaches the caller after dispose.
        availableResolved.set(true)
        availableRetryRunnable?.let { connection.mainHandler.removeCallbacks(it) }
        availableRetryRunnable = null
        tokenRetryRunnable?.let { connection.mainHandler.removeCallbacks(it) }
        tokenRetryRunnable = null
        tokenResolved.set(true)
        dialogResolved.set(true)
        connection.endConnection()
    }

    /**
     * Returns the listener unchanged, or null after logging with the method name so the caller can
     * return without doing any work.
     */
    private fun <T> requireListener(methodName: String, listener: T?): T? {
        if (listener == null) {
            LogHelper.e(TAG, "$methodName listener is null! caller must pass a valid listener.")
            return null
        }
        return listener
    }

    /**
     * Each callback is handed to TaskExecutor instead of being called on the thread that delivered
     * the billing response; the order in which separate callbacks then run depends on that
     * executor.
     */
    private fun <T> wrapListener(listener: PurchaseListener<T>): PurchaseListener<T> =
        object : PurchaseListener<T> {
            override fun onSuccess(params: T) { runOnWorker { listener.onSuccess(params) } }
            override fun onFailure(errorCode: Int, message: String?) {
                runOnWorker { listener.onFailure(errorCode, message) }
            }
            override fun onCancel() { runOnWorker { listener.onCancel() } }
            override fun onError(errorCode: Int, msg: String?, params: Map<String, Any>?) {
                runOnWorker { listener.onError(errorCode, msg, params) }
            }
        }

    private fun runOnWorker(block: () -> Unit) {
        TaskExecutor.getInstance().execute { block.invoke() }
    }

    /**
     * Returns "Error during purchase" when the context is null, when resName is null or empty, or
     * when the resource lookup throws; every call here passes "", so it always returns that
     * fallback.
     */
    private fun resolveErrorText(context: Context?, resName: String?): String {
        val app = context?.applicationContext ?: return "Error during purchase"
        if (resName.isNullOrEmpty()) return "Error during purchase"
        return try { ResourceUtils.getString(app, resName) } catch (e: Exception) {
            LogHelper.exception(TAG, e); "Error during purchase"
        }
    }

    /**
     * The three task tags label the BillingTask for each operation; TAG is used only for logging.
     */
    companion object {
        private const val TAG = "AltBillingManager"
        private const val AVAILABLE_TAG = "ALT_BILLING_AVAILABLE_TAG"
        private const val DIALOG_TAG = "ALT_BILLING_DIALOG_TAG"
        private const val TOKEN_TAG = "ALT_BILLING_TOKEN_TAG"
    }
}
