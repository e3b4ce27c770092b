/*
 * Drives a three-step alternative billing flow against PurchaseInstrumentation and reports one
 * BillingGateResult. checkAvailable starts the availability check, and its success listener calls
 * runDialog. runDialog checks the host Activity and posts runDialogOnMain to the main thread, and
 * the success of DialogResultCallback calls runToken. Every step and listener first reads the
 * shared settled flag and stops if it is set. finish is the only code that sets that flag, by
 * compare-and-set. Because settled is never reset, an instance settles at most once, and
 * checkAvailable on a settled instance returns without a callback.
 */
package com.valtelin.sdk.purchase3

import android.app.Activity
import com.valtelin.sdk.callback2.PurchaseListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.json.TaskExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Alternative Billing gate.
 *
 * Runs 「availability check」 → 「show AltBilling dialog」 → 「create token」 as one chain.
 * A non-empty token settles the gate with [BillingGateResult.enabled]=true; any error or failure
 * along the chain settles it with enabled=false. The gate settles only once; callbacks arriving
 * afterwards are dropped.
 *
 * Stage error codes: 20120 availability check, 20121 dialog, 20122 token.
 *
 * On settling, alternative billing is disposed for the platform and the result is delivered
 * on the main thread.
 */
class AltBillingGate {
    /**
     * Shared by every step and listener. It is false until finish wins the compare-and-set, then
     * true for the life of the instance.
     */
    private val settled = AtomicBoolean(false)

    /**
     * Run the full chain (check → show dialog → token).
     *
     * @param activity host Activity for the dialog and billing connection.
     * @param platform login platform.
     * @param callback invoked on the **main** thread with [BillingGateResult], [BillingGateResult.enabled] true or false.
     */
    fun checkAvailable(
        activity: Activity,
        platform: Platform,
        callback: (BillingGateResult) -> Unit,
    ) {
        LogHelper.i(TAG, "start checkAltBillingAvailable platform=$platform")
        // Returns without invoking callback, so a caller reusing a settled gate receives no
        // result.
        if (isSettled()) {
            LogHelper.w(TAG, "start skipped: settled")
            return
        }

        // TIMEOUT_MS is passed only to this availability call; the dialog and token requests get
        // no timeout argument.
        PurchaseInstrumentation.getInstance().checkAltBillingAvailable(
            activity, platform,
            object : PurchaseListener<Int> {
                override fun onSuccess(result: Int?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "available onSuccess dropped: settled")
                        return
                    }
                    LogHelper.i(TAG, "available OK, show dialog")
                    runDialog(activity, platform, callback)
                }

                // Goes through finishError, so IS_CANCEL and ERROR_DETAIL_CODE in params decide
                // the statusCode and detail code.
                override fun onError(errCode: Int, msg: String?, params: Map<String, Any>?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "available onError dropped: settled")
                        return
                    }
                    LogHelper.w(TAG, "available onError code=$errCode msg=$msg")
                    finishError(callback, platform, 20120, msg, params)
                }

                // Unlike onError, a failure never counts as a cancel: statusCode is fixed at 0 and
                // errCode becomes the detail code.
                override fun onFailure(errCode: Int, msg: String?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "available onFailure dropped: settled")
                        return
                    }
                    LogHelper.w(TAG, "available onFailure code=$errCode msg=$msg")
                    // errCode is reported as the error detail code
                    finish(
                        callback, platform, 20120,
                        enabled = false, statusCode = 0, errorDetailCode = errCode,
                        msg = msg,
                    )
                }

                // A cancel at this stage settles nothing and invokes no callback, so the gate
                // stays open.
                override fun onCancel() {
                }
            }, TIMEOUT_MS,
        )
    }

    /**
     * Runs on whatever thread delivered the availability result. A dead host is rejected before
     * the thread switch and settles with stage 20121 and detail 10008.
     */
    private fun runDialog(
        activity: Activity,
        platform: Platform,
        callback: (BillingGateResult) -> Unit,
    ) {
        if (isSettled()) {
            LogHelper.w(TAG, "runDialog skipped: settled")
            return
        }
        if (!ActivityUtils.isAlive(activity)) {
            LogHelper.w(TAG, "runDialog skipped: host destroyed")
            finish(
                callback, platform, 20121,
                enabled = false, statusCode = 0, errorDetailCode = 10008,
                msg = "invalid activity",
            )
            return
        }
        // The dialog request is made from the main thread.
        TaskExecutor.getInstance().runOnMain { runDialogOnMain(activity, platform, callback) }
    }

    private fun runDialogOnMain(
        activity: Activity,
        platform: Platform,
        callback: (BillingGateResult) -> Unit,
    ) {
        // Checked again because settled can change between posting this block and running it.
        if (isSettled()) {
            LogHelper.w(TAG, "runDialog skipped: settled")
            return
        }
        PurchaseInstrumentation.getInstance().showAltBillingDialog(
            activity, platform,
            DialogResultCallback(this, activity, platform, callback),
        )
    }

    /**
     * Named listener for the dialog step. As a nested class it can call the gate's private
     * runToken, finish and finishError with the activity, platform and callback it was built with.
     */
    private class DialogResultCallback(
        private val gate: AltBillingGate,
        private val activity: Activity,
        private val platform: Platform,
        private val callback: (BillingGateResult) -> Unit,
    ) : PurchaseListener<Int> {
        override fun onSuccess(result: Int?) {
            if (gate.isSettled()) {
                LogHelper.w(TAG, "dialog onSuccess dropped: settled")
                return
            }
            LogHelper.i(TAG, "dialog OK, fetch token")
            // Continues the chain; runToken repeats the settled check before requesting a token.
            gate.runToken(activity, platform, callback)
        }

        override fun onError(errCode: Int, msg: String?, params: Map<String, Any>?) {
            if (gate.isSettled()) {
                LogHelper.w(TAG, "dialog onError dropped: settled")
                return
            }
            LogHelper.w(TAG, "dialog onError code=$errCode msg=$msg")
            gate.finishError(callback, platform, 20121, msg, params)
        }

        /**
         * As in the availability step, a failure never counts as a cancel and carries errCode as
         * the detail code.
         */
        override fun onFailure(errCode: Int, msg: String?) {
            if (gate.isSettled()) {
                LogHelper.w(TAG, "dialog onFailure dropped: settled")
                return
            }
            LogHelper.w(TAG, "dialog onFailure code=$errCode msg=$msg")
            gate.finish(
                callback, platform, 20121,
                enabled = false, statusCode = 0, errorDetailCode = errCode,
                msg = msg,
            )
        }

        /**
         * A dialog cancel reported here leaves the gate unsettled, and no result reaches callback.
         */
        override fun onCancel() {
        }
    }

    /**
     * Final step: only a non-empty token settles with enabled=true; every other outcome settles
     * with stage 20122.
     */
    private fun runToken(
        activity: Activity,
        platform: Platform,
        callback: (BillingGateResult) -> Unit,
    ) {
        if (isSettled()) {
            LogHelper.w(TAG, "runToken skipped: settled")
            return
        }
        PurchaseInstrumentation.getInstance().createAltBillingToken(
            activity, platform,
            object : PurchaseListener<String> {
                override fun onSuccess(token: String?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "token onSuccess dropped: settled")
                        return
                    }
                    if (!token.isNullOrEmpty()) {
                        LogHelper.i(TAG, "token OK, enabled=true")
                        // Stage 20122 is passed, but finish replaces it with errorCode 0 because
                        // enabled is true. statusCode and detail are both 1, and the token is
                        // carried in the result.
                        finish(
                            callback, platform, 20122,
                            enabled = true, statusCode = 1,
                            errorDetailCode = 1,
                            msg = "success", externalTransactionToken = token,
                        )
                    } else {
                        // A null/empty token is treated as a failure
                        LogHelper.e(TAG, "token OK but empty!")
                        // Settles as a failure with detail 10352 and NULL_TOKEN_MESSAGE instead of
                        // enabling billing.
                        finish(
                            callback, platform, 20122,
                            enabled = false,
                            statusCode = 0,
                            errorDetailCode = 10352,
                            msg = NULL_TOKEN_MESSAGE,
                        )
                    }
                }

                override fun onError(errCode: Int, msg: String?, params: Map<String, Any>?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "token onError dropped: settled")
                        return
                    }
                    LogHelper.w(TAG, "token onError code=$errCode msg=$msg")
                    finishError(callback, platform, 20122, msg, params)
                }

                override fun onFailure(errCode: Int, msg: String?) {
                    if (isSettled()) {
                        LogHelper.w(TAG, "token onFailure dropped: settled")
                        return
                    }
                    LogHelper.w(TAG, "token onFailure code=$errCode msg=$msg")
                    // errCode is reported as the error detail code
                    finish(
                        callback, platform, 20122,
                        enabled = false, statusCode = 0, errorDetailCode = errCode,
                        msg = msg,
                    )
                }

                // A cancel at the token step is likewise ignored.
                override fun onCancel() {
                }
            },
        )
    }

    private fun isSettled(): Boolean = settled.get()

    /**
     * Finish the chain：
     * - mark settled via CAS (prevents double-callback);
     * - dispose alternative billing for [platform], logging any failure;
     * - hand the result to the caller on the main thread.
     *
     * [stageErrorCode] is reported as the error code only when not enabled.
     */
    private fun finish(
        callback: (BillingGateResult) -> Unit,
        platform: Platform,
        stageErrorCode: Int,
        enabled: Boolean,
        statusCode: Int,
        errorDetailCode: Int,
        msg: String?,
        externalTransactionToken: String? = null,
    ) {
        // Only the first caller flips false to true and continues. A racing second callback that
        // already passed its isSettled check returns here, so callback runs at most once.
        if (!settled.compareAndSet(false, true)) {
            return
        }
        // Example: a token error settles with enabled=false, so errorCode is 20122; a good token
        // gives 0.
        val errorCode = if (enabled) 0 else stageErrorCode
        LogHelper.i(
            TAG,
            "finish enabled=$enabled statusCode=$statusCode errorCode=$errorCode " +
                    "otherCode=$errorDetailCode msg=$msg",
        )
        // Disposal runs before the result is built. Any exception it throws is logged and
        // swallowed, so the callback is still delivered.
        try {
            PurchaseInstrumentation.getInstance().disposeAltBilling(platform)
        } catch (e: Exception) {
            LogHelper.e(TAG, "disposeAltBilling error: ${e.message}")
        }
        // otherCode carries errorDetailCode, and a null msg becomes an empty string.
        val result = BillingGateResult(
            enabled = enabled,
            statusCode = statusCode,
            errorCode = errorCode,
            otherCode = errorDetailCode,
            msg = msg ?: "",
            token = externalTransactionToken,
        )
        // finish can run on a listener thread, so the callback is posted to the main thread.
        TaskExecutor.getInstance().runOnMain { invokeCallback(callback, result) }
    }

    private fun invokeCallback(
        callback: (BillingGateResult) -> Unit,
        result: BillingGateResult,
    ) {
        callback(result)
    }

    /**
     * Any Number is accepted and truncated by toInt: a Long 12 gives 12 and a Double 12.9 gives
     * 12. A missing key, a String value or null params give 0.
     */
    private fun extractErrorDetailCode(params: Map<String, Any>?): Int =
        (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: 0

    /**
     * Specialised error path:
     * parse the `IS_CANCEL` flag out of the params and set [BillingGateResult.statusCode] to `-1`（cancel）
     * or `0`（fail）; extract [BillingGateResult.errorDetailCode] from the `ERROR_DETAIL_CODE` entry.
     */
    private fun finishError(
        callback: (BillingGateResult) -> Unit,
        platform: Platform,
        stageErrorCode: Int,
        msg: String?,
        params: Map<String, Any>?,
    ) {
        // Only a Boolean true counts. The String "true", a missing key or null params all give
        // isCancel false and statusCode 0.
        val isCancel = (params?.get("IS_CANCEL") as? Boolean) == true
        LogHelper.w(TAG, "finishError stage=$stageErrorCode isCancel=$isCancel msg=$msg")
        finish(
            callback, platform, stageErrorCode,
            enabled = false,
            statusCode = if (isCancel) -1 else 0,
            errorDetailCode = extractErrorDetailCode(params),
            msg = msg,
        )
    }

    private companion object {
        private const val TAG = "AltBillingGate"
        /**
         * Five seconds, passed only to the availability check.
         */
        private const val TIMEOUT_MS = 5_000L
        private const val NULL_TOKEN_MESSAGE = "externalTransactionToken is null/empty"
    }
}
