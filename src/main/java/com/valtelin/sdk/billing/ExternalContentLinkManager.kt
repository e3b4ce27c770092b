/*
 * Runs the three Play Billing steps of billing program 1 (availability check, external transaction
 * token retrieval and external link launch), each as a task queued on one BillingConnector that
 * owns a dedicated BillingClient. Each public method wraps the caller's listener so callbacks go
 * through TaskExecutor, resets that flow's AtomicBoolean, then hands a BillingTask to the
 * connector, where the connection result, the client and the inputs are checked before the async
 * Play call. Every outcome must win compareAndSet on the flow's flag, so each call reports at most
 * once, and a network-type failure is retried once after 500 ms on the connector's main handler.
 * The token from createToken must be passed by the caller into launchLink. dispose sets all flags,
 * removes pending runnables and ends the connection.
 */
package com.valtelin.sdk.billing

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingProgramReportingDetailsParams
import com.android.billingclient.api.EnableBillingProgramParams
import com.android.billingclient.api.LaunchExternalLinkParams
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.json.TaskExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 管理 External Content Link (ECL, billing program = 1) 流程：
 *   1. isBillingProgramAvailableAsync  → 查询 ECL 是否可用
 *   2. createBillingProgramReportingDetailsAsync → 取回 external transaction token
 *   3. launchExternalLink              → 启动 ECL 跳转
 *      本管理器不建单、不调后台 verify。
 *
 * 隔离：本管理器拥有独立的 [BillingClient]（由 [BillingConnector] 管理），
 *       dispose 只结束 ECL 自己的 client。
 *
 * 错误码定位：
 *   - [checkAvailability] 失败 errorCode = 20100
 *   - [createToken]       失败 errorCode = 20101
 *   - [launchLink]        失败 errorCode = 20102
 */
internal class ExternalContentLinkManager {
    /**
     * Holds the per-flow task tags and the factory that builds this manager's own client.
     */
    companion object {
        private const val LOG_TAG = "ExternalContentLinkManager"

        // 三个方法各自独立的 BillingTask tag。
        private const val AVAILABLE_TAG = "EXTERNAL_CONTENT_LINK_AVAILABLE_TAG"
        private const val TOKEN_TAG = "EXTERNAL_CONTENT_LINK_TOKEN_TAG"
        private const val LAUNCH_TAG = "EXTERNAL_CONTENT_LINK_LAUNCH_TAG"

        // 本管理器独占的 client：启用 billing program 1，并开启自动重连。
        private fun buildBillingClient(context: Context): BillingClient {
            // Billing program 1 enabled here matches the program number passed to every
            // availability, reporting-details and launch call below; enableAutoServiceReconnection
            // lets the client reconnect by itself after a dropped service connection.
            return BillingClient.newBuilder(context)
                .enableBillingProgram(
                    EnableBillingProgramParams
                        .newBuilder()
                        .setBillingProgram(1)
                        .build(),
                ).enableAutoServiceReconnection()
                .build()
        }
    }

    /**
     * The connector gets this class's tag and buildBillingClient as a function reference; its
     * mainHandler carries the timeout and retry runnables, and its billingClient is read inside
     * each task.
     */
    private val scheduler = BillingConnector(LOG_TAG, ::buildBillingClient)
    /**
     * Every failure path goes through this shared notifier, with the flow code (20100, 20101 or
     * 20102) first and the specific result or sub code after the message.
     */
    private val dispatcher = ErrorNotifier.INSTANCE

    // 各自独立的 retry runnable，由 dispose() 统一清理。
    private var availabilityRetry: Runnable? = null
    private var tokenRetry: Runnable? = null
    private var launchRetry: Runnable? = null

    // 三个方法各自独立的完成 / disposed 标志。
    private val availableDone = AtomicBoolean(false)
    private val tokenDone = AtomicBoolean(false)
    private val launchDone = AtomicBoolean(false)

    // per-call timeout。每次 checkAvailability 重置该槽位。
    private var timeoutRunnable: Runnable? = null

    /**
     * 检查 ECL 是否可用。
     *
     * @param listener 成功时 `onSuccess(BillingResponseCode.OK)`
     * @param timeoutMs <= 0 不设超时；> 0 超时毫秒数
     */
    fun checkAvailability(
        context: Context?,
        listener: PurchaseListener<Int>?,
        timeoutMs: Long = 0L,
    ) {
        // A null listener is only logged by requireListener, and the call returns here with
        // nothing queued and no callback of any kind.
        val safeListener = requireListener("checkExternalContentLinkAvailable", listener) ?: return
        val safe = wrapListener(safeListener)
        LogHelper.d(LOG_TAG, "Start checkExternalContentLinkAvailable.............")
        // Resetting the flag opens the flow for a new result; a second checkAvailability before
        // the first finishes shares this flag, so whichever outcome claims it first is the only
        // one delivered.
        this.availableDone.set(false)
        // Removes a timeout from an earlier call that is still pending, so it cannot fire against
        // this new call.
        timeoutRunnable?.let { scheduler.mainHandler.removeCallbacks(it) }
        val timeoutTask =
            if (timeoutMs > 0) {
                Runnable {
                    // The timeout and the Play result race for one delivery: if the result claimed
                    // the flag first this block does nothing, and if the timeout wins the later
                    // result is dropped.
                    if (availableDone.compareAndSet(false, true)) {
                        LogHelper.w(LOG_TAG, "checkExternalContentLinkAvailable timeout after ${timeoutMs}ms")
                        dispatcher.notifyError(
                            safe,
                            20100,
                            "timeout",
                            10067,
                        )
                    }
                }
            } else {
                // With timeoutMs of 0 or less no runnable is built, the slot is cleared, and this
                // class puts no time limit on the request.
                null
            }
        this.timeoutRunnable = timeoutTask
        if (timeoutMs > 0 && timeoutTask != null) {
            // Example: timeoutMs = 3000 posts the runnable to fire 3 s later on the main handler
            // unless cancelTimeout removes it first.
            scheduler.mainHandler.postDelayed(timeoutTask, timeoutMs)
        }

        // cancelTimeout reads timeoutRunnable when invoked, not when built, so it removes whatever
        // timeout is in the slot at that moment; the retry passes this same lambda on.
        queryAvailability(context, safe, cancelTimeout = { timeoutRunnable?.let { scheduler.mainHandler.removeCallbacks(it) } }, retryCount = 0)
    }

    /**
     * Queues one availability attempt; retryCount is 0 for the first attempt and 1 for the single
     * retry.
     */
    private fun queryAvailability(
        context: Context?,
        listener: PurchaseListener<Int>,
        cancelTimeout: () -> Unit,
        retryCount: Int,
    ) {
        scheduler.execute(
            context,
            object : BillingTask(AVAILABLE_TAG) {
                override fun run() {
                    // A non-null result that isResponseOk rejects is reported as this flow's
                    // failure with its own code and message, and the client is not touched.
                    val errResult = this.result
                    if (errResult != null && !scheduler.isResponseOk(errResult)) {
                        if (availableDone.compareAndSet(false, true)) {
                            cancelTimeout()
                            dispatcher.notifyError(
                                listener,
                                20100,
                                errResult.debugMessage,
                                errResult.responseCode,
                            )
                        }
                        return
                    }

                    val client = scheduler.billingClient
                    // A missing client ends the flow with sub code 10050 and the text from
                    // resolveErrorMessage, after cancelling the timeout.
                    if (client == null) {
                        LogHelper.e(LOG_TAG, "checkExternalContentLinkAvailable client is null!")
                        if (availableDone.compareAndSet(false, true)) {
                            cancelTimeout()
                            dispatcher.notifyError(
                                listener,
                                20100,
                                resolveErrorMessage(context, ""),
                                10050,
                            )
                        }
                        return
                    }
                    try {
                        // The callback's second argument is ignored; only responseCode decides
                        // success, retry or failure.
                        client.isBillingProgramAvailableAsync(1) { adapterResult, _ ->
                            LogHelper.w(
                                LOG_TAG,
                                "onBillingProgramAvailabilityResponse(ECL) " +
                                    "code=${adapterResult.responseCode} msg=${adapterResult.debugMessage}",
                            )
                            // OK claims the flag, cancels the timeout and reports
                            // BillingResponseCode.OK as the success value.
                            if (adapterResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                if (availableDone.compareAndSet(false, true)) {
                                    cancelTimeout()
                                    listener.onSuccess(BillingClient.BillingResponseCode.OK)
                                }
                            } else if (dispatcher.isNetworkError(adapterResult.responseCode) && retryCount < 1) {
                                // 网络类错误重试一次。
                                LogHelper.w(
                                    LOG_TAG,
                                    "(ECL) available transient code=${adapterResult.responseCode}, retry in 500ms",
                                )
                                // Removes a retry still waiting from an earlier attempt, so
                                // availabilityRetry holds at most one pending runnable, which
                                // dispose can cancel.
                                availabilityRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
                                availabilityRetry =
                                    Runnable {
                                        // dispose and the timeout both set availableDone, so a
                                        // retry firing after either is dropped instead of starting
                                        // another query.
                                        if (availableDone.get()) {
                                            LogHelper.w(LOG_TAG, "ECL available retry dropped: disposed")
                                            return@Runnable
                                        }
                                        // Example: the first attempt (retryCount 0) gets a network
                                        // error and schedules this with retryCount 1; if that
                                        // attempt also gets a network error, 1 < 1 is false and
                                        // the final else branch reports it.
                                        queryAvailability(context, listener, cancelTimeout, retryCount = retryCount + 1)
                                    }.also {
                                        // The timeout keeps running during the 500 ms wait; it is
                                        // only cancelled when some outcome claims the flag.
                                        scheduler.mainHandler.postDelayed(it, 500L)
                                    }
                            } else {
                                // Every other non-OK code is final; the last argument is true only
                                // when the code is USER_CANCELED.
                                if (availableDone.compareAndSet(false, true)) {
                                    cancelTimeout()
                                    dispatcher.notifyError(
                                        listener,
                                        20100,
                                        adapterResult.debugMessage,
                                        adapterResult.responseCode,
                                        adapterResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED,
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A throw from the client call is reported with its message under sub code
                        // 10068, only if no other outcome claimed the flag first.
                        LogHelper.exception(LOG_TAG, e)
                        LogHelper.e(LOG_TAG, "isBillingProgramAvailableAsync threw: ${e.message}")
                        if (availableDone.compareAndSet(false, true)) {
                            cancelTimeout()
                            dispatcher.notifyError(
                                listener,
                                20100,
                                "isBillingProgramAvailableAsync exception: ${e.message}",
                                10068,
                            )
                        }
                    }
                }
            },
        )
    }

    /**
     * 向 Google Play 取回 external transaction token。token 由 onSuccess 回调拿到，
     * 再通过 [launchLink] 传入。
     *
     * @param listener 成功时 `onSuccess(externalTransactionToken)`
     */
    fun createToken(
        context: Context?,
        listener: PurchaseListener<String>?,
    ) {
        // Same entry pattern as checkAvailability, but this flow has no timeout, so it ends
        // through a Play result, an exception, the connection or client check, or dispose.
        val safeListener = requireListener("createExternalContentLinkToken", listener) ?: return
        val safe = wrapListener(safeListener)
        LogHelper.d(LOG_TAG, "Start createExternalContentLinkToken.............")
        // Flag reset for this call; concurrent createToken calls share it, so only the first
        // outcome is delivered.
        this.tokenDone.set(false)
        requestToken(context, safe, retryCount = 0)
    }

    /**
     * Queues one token attempt; the body mirrors queryAvailability except that success also needs
     * a non-empty token.
     */
    private fun requestToken(
        context: Context?,
        listener: PurchaseListener<String>,
        retryCount: Int,
    ) {
        scheduler.execute(
            context,
            object : BillingTask(TOKEN_TAG) {
                override fun run() {
                    // A failed connection result is reported under 20101 before the client is
                    // read.
                    val errResult = this.result
                    if (errResult != null && !scheduler.isResponseOk(errResult)) {
                        if (tokenDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20101,
                                errResult.debugMessage,
                                errResult.responseCode,
                            )
                        }
                        return
                    }

                    val client = scheduler.billingClient
                    // A missing client ends the token flow with sub code 10050.
                    if (client == null) {
                        LogHelper.e(LOG_TAG, "createExternalContentLinkToken client is null!")
                        if (tokenDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20101,
                                resolveErrorMessage(context, ""),
                                10050,
                            )
                        }
                        return
                    }
                    try {
                        client.createBillingProgramReportingDetailsAsync(
                            BillingProgramReportingDetailsParams
                                .newBuilder()
                                .setBillingProgram(1)
                                .build(),
                        ) { adapterResult, reportingDetails ->
                            LogHelper.w(
                                LOG_TAG,
                                "onCreateBillingProgramReportingDetailsResponse(ECL) " +
                                    "code=${adapterResult.responseCode} msg=${adapterResult.debugMessage} " +
                                    "details=$reportingDetails",
                            )
                            if (adapterResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // reportingDetails can be null even with OK; the safe call then
                                // yields a null token, which falls into the empty-token error
                                // below.
                                val token = reportingDetails?.externalTransactionToken
                                if (!token.isNullOrEmpty()) {
                                    // The token string is the success value; the caller must pass
                                    // it into launchLink, which rejects an empty token.
                                    if (tokenDone.compareAndSet(false, true)) {
                                        listener.onSuccess(token)
                                    }
                                } else {
                                    LogHelper.e(LOG_TAG, "createExternalContentLinkToken token is null/empty!")
                                    // OK without a usable token is not retried; it fails at once
                                    // with sub code 10069.
                                    if (tokenDone.compareAndSet(false, true)) {
                                        dispatcher.notifyError(
                                            listener,
                                            20101,
                                            "externalTransactionToken is null/empty",
                                            10069,
                                        )
                                    }
                                }
                            } else if (dispatcher.isNetworkError(adapterResult.responseCode) && retryCount < 1) {
                                // 网络类错误重试一次。
                                LogHelper.w(
                                    LOG_TAG,
                                    "(ECL) token transient code=${adapterResult.responseCode}, retry in 500ms",
                                )
                                // Keeps at most one pending token retry in tokenRetry so dispose
                                // can remove it.
                                tokenRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
                                tokenRetry =
                                    Runnable {
                                        // dispose sets tokenDone, so a retry landing after it is
                                        // dropped.
                                        if (tokenDone.get()) {
                                            LogHelper.w(LOG_TAG, "ECL token retry dropped: disposed")
                                            return@Runnable
                                        }
                                        // retryCount + 1 makes this the last attempt: a second
                                        // network error reaches the final else branch.
                                        requestToken(context, listener, retryCount = retryCount + 1)
                                    }.also {
                                        scheduler.mainHandler.postDelayed(it, 500L)
                                    }
                            } else {
                                // Unlike the availability and launch flows, no USER_CANCELED flag
                                // is passed to notifyError here.
                                if (tokenDone.compareAndSet(false, true)) {
                                    dispatcher.notifyError(
                                        listener,
                                        20101,
                                        adapterResult.debugMessage,
                                        adapterResult.responseCode,
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.exception(LOG_TAG, e)
                        LogHelper.e(LOG_TAG, "createBillingProgramReportingDetailsAsync threw: ${e.message}")
                        // An exception from the reporting-details call ends the flow with sub code
                        // 10070 and the exception message.
                        if (tokenDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20101,
                                "createBillingProgramReportingDetailsAsync exception: ${e.message}",
                                10070,
                            )
                        }
                    }
                }
            },
        )
    }

    /**
     * 启动 ECL 跳转。
     *
     * @param activity 不可为 null
     * @param finalUri 不可为 null
     * @param token    由 [createToken] 取回，不可为空
     * @param listener 成功时 `onSuccess(BillingResponseCode.OK)`
     */
    fun launchLink(
        activity: Activity?,
        finalUri: Uri?,
        linkType: Int,
        launchMode: Int,
        token: String,
        listener: PurchaseListener<Int>?,
    ) {
        // Same entry pattern again: a null listener stops here, otherwise callbacks are wrapped
        // for TaskExecutor delivery.
        val safeListener = requireListener("launchExternalContentLink", listener) ?: return
        val safe = wrapListener(safeListener)
        LogHelper.d(LOG_TAG, "Start launchExternalContentLink.............")
        // Flag reset for this call; launch has no timeout, like the token flow.
        this.launchDone.set(false)
        requestLaunch(activity, finalUri, linkType, launchMode, token, safe, retryCount = 0)
    }

    /**
     * Queues one launch attempt; the Activity also serves as the Context handed to the connector.
     */
    private fun requestLaunch(
        activity: Activity?,
        finalUri: Uri?,
        linkType: Int,
        launchMode: Int,
        token: String,
        listener: PurchaseListener<Int>,
        retryCount: Int,
    ) {
        scheduler.execute(
            activity,
            object : BillingTask(LAUNCH_TAG) {
                override fun run() {
                    val errResult = this.result
                    // Checks run in a fixed order (connection result, client, activity, finalUri,
                    // token), and only the first failing check is reported.
                    if (errResult != null && !scheduler.isResponseOk(errResult)) {
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                errResult.debugMessage,
                                errResult.responseCode,
                            )
                        }
                        return
                    }

                    val client = scheduler.billingClient
                    if (client == null) {
                        LogHelper.e(LOG_TAG, "launchExternalContentLink client is null!")
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                resolveErrorMessage(activity, ""),
                                10050,
                            )
                        }
                        return
                    }
                    // A null activity is caught only inside the task, after the client check, and
                    // reported with sub code 10008.
                    if (activity == null) {
                        LogHelper.e(LOG_TAG, "launchExternalContentLink activity is null!")
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                resolveErrorMessage(activity, ""),
                                10008,
                            )
                        }
                        return
                    }
                    // A null finalUri fails with sub code 10072 before any Play call.
                    if (finalUri == null) {
                        LogHelper.e(LOG_TAG, "launchExternalContentLink finalUri is null!")
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                "finalUri is null",
                                10072,
                            )
                        }
                        return
                    }
                    // An empty token ends the flow with sub code 10052 before the client is
                    // called.
                    if (token.isEmpty()) {
                        LogHelper.e(LOG_TAG, "launchExternalContentLink token is empty!")
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                "token is empty",
                                10052,
                            )
                        }
                        return
                    }

                    try {
                        // linkType is passed through as given, while launchMode is mapped by
                        // resolveLaunchMode first.
                        client.launchExternalLink(
                            activity,
                            LaunchExternalLinkParams
                                .newBuilder()
                                .setBillingProgram(1)
                                .setLinkUri(finalUri)
                                .setLinkType(linkType)
                                .setLaunchMode(resolveLaunchMode(launchMode))
                                .build(),
                        ) { launchResult ->
                            LogHelper.w(
                                LOG_TAG,
                                "onLaunchExternalLinkResponse code=${launchResult.responseCode} " +
                                    "msg=${launchResult.debugMessage}",
                            )
                            // Only OK counts as success; every other code goes to the
                            // retry-or-fail branch.
                            when (launchResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    if (launchDone.compareAndSet(false, true)) {
                                        listener.onSuccess(BillingClient.BillingResponseCode.OK)
                                    }
                                }

                                else -> {
                                    // Network-type codes get one retry after 500 ms with the same
                                    // arguments; any other code, or a second failure, is final.
                                    if (dispatcher.isNetworkError(launchResult.responseCode) && retryCount < 1) {
                                        // 网络类错误重试一次。
                                        LogHelper.w(
                                            LOG_TAG,
                                            "(ECL) launch transient code=${launchResult.responseCode}, retry in 500ms",
                                        )
                                        // Removes any launch retry still pending, so launchRetry
                                        // never holds more than one.
                                        launchRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
                                        launchRetry =
                                            Runnable {
                                                // dispose sets launchDone, so a retry arriving
                                                // afterwards stops here.
                                                if (launchDone.get()) {
                                                    LogHelper.w(LOG_TAG, "ECL launch retry dropped: disposed")
                                                    return@Runnable
                                                }
                                                // The retry reruns the whole task, including the
                                                // connection, client, activity, URI and token
                                                // checks.
                                                requestLaunch(activity, finalUri, linkType, launchMode, token, listener, retryCount = retryCount + 1)
                                            }.also {
                                                scheduler.mainHandler.postDelayed(it, 500L)
                                            }
                                    } else {
                                        // Final failure; the last argument is true only for
                                        // USER_CANCELED, as in the availability flow.
                                        if (launchDone.compareAndSet(false, true)) {
                                            dispatcher.notifyError(
                                                listener,
                                                20102,
                                                launchResult.debugMessage,
                                                launchResult.responseCode,
                                                launchResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.exception(LOG_TAG, e)
                        LogHelper.e(LOG_TAG, "launchExternalContentLink threw: ${e.message}")
                        // An exception from launchExternalLink ends the flow with sub code 10071
                        // and the exception message.
                        if (launchDone.compareAndSet(false, true)) {
                            dispatcher.notifyError(
                                listener,
                                20102,
                                "launchExternalContentLink exception: ${e.message}",
                                10071,
                            )
                        }
                    }
                }
            },
        )
    }

    /**
     * 只关闭本管理器所拥有的 ECL connection：
     *   - 取消挂起的 setup listener；
     *   - 清理超时与重试 runnable，并把三个完成标志置为 true，丢弃之后的重试；
     *   - 结束 ECL client 的连接。
     */
    fun dispose() {
        LogHelper.d(LOG_TAG, "disposeExternalContentLink: ending ECL client only, IAP/AltBilling untouched.")
        scheduler.invalidateSetupListener()
        timeoutRunnable?.let { scheduler.mainHandler.removeCallbacks(it) }
        timeoutRunnable = null
        // Setting each flag to true makes every later compareAndSet in callbacks already in flight
        // fail, so no listener hears from a disposed flow, and retry runnables that still fire see
        // the flag and return.
        availableDone.set(true)
        availabilityRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
        availabilityRetry = null
        tokenDone.set(true)
        tokenRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
        tokenRetry = null
        launchDone.set(true)
        launchRetry?.let { scheduler.mainHandler.removeCallbacks(it) }
        launchRetry = null
        // Connection end comes last, after every pending runnable is removed; a later public call
        // resets its flag and hands a new task to the same connector.
        scheduler.endConnection()
    }

    /**
     * Generic so all three entry points share it; it only logs, and callers treat a null return as
     * the signal to stop without any callback.
     */
    private fun <T> requireListener(
        methodName: String,
        listener: T?,
    ): T? {
        if (listener == null) {
            LogHelper.e(LOG_TAG, "$methodName listener is null! caller must pass a valid listener.")
        }
        return listener
    }

    /**
     * 给用户 listener 包一层，所有回调都经 [runInBackground] 派发。
     */
    private fun <T> wrapListener(listener: PurchaseListener<T>): PurchaseListener<T> =
        object : PurchaseListener<T> {
            // Each callback is handed to TaskExecutor instead of running on the thread where the
            // Play result or the timeout arrived.
            override fun onCancel() {
                runInBackground { listener.onCancel() }
            }

            override fun onError(
                code: Int,
                msg: String,
                params: Map<String, Any>,
            ) {
                runInBackground { listener.onError(code, msg, params) }
            }

            override fun onFailure(
                code: Int,
                msg: String,
            ) {
                runInBackground { listener.onFailure(code, msg) }
            }

            override fun onSuccess(params: T) {
                runInBackground { listener.onSuccess(params) }
            }
        }

    private fun runInBackground(block: () -> Unit) {
        // Returns as soon as the block is submitted, so the caller's callback may run after the
        // reporting code has moved on, on whatever thread TaskExecutor uses.
        TaskExecutor.getInstance().execute { block() }
    }

    /**
     * 解析错误提示文案；context 为空、资源名为空或解析失败时返回默认提示文。
     */
    private fun resolveErrorMessage(
        context: Context?,
        resName: String?,
    ): String {
        // Each early return and the catch below fall back to the same fixed default text.
        if (context == null) return "Error during purchase"
        val appContext = context.applicationContext ?: return "Error during purchase"
        if (resName.isNullOrEmpty()) return "Error during purchase"
        return try {
            // Looks the text up by resource name in the application context; a lookup that throws
            // is logged and replaced by the default.
            ResourceUtils.getString(appContext, resName)
        } catch (e: Exception) {
            LogHelper.exception(LOG_TAG, e)
            "Error during purchase"
        }
    }

    /**
     * Values 1 and 2 both produce 2; any other value, such as 0 or 5, produces 1.
     */
    private fun resolveLaunchMode(launchMode: Int): Int = if (launchMode != 1 && launchMode != 2) 1 else 2
}
