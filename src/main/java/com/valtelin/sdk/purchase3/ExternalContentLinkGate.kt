/*
 * Runs a purchase flow through an external content link by way of PurchaseInstrumentation.
 * checkAvailable asks whether the link can be used and hands back one BillingGateResult.
 * createTokenAndLaunch gets a session token, asks the caller's provider to turn it into a URI, and
 * then launches that URI. An object-wide inflight flag is set in startTokenFlow and cleared only
 * by dispose, so only one token/launch flow can run at a time. finishStage is the shared exit for
 * that flow: it reports, disposes and posts the caller's callback, while finishAvailable plays the
 * same role for availability checks, and every path posts through TaskExecutor instead of calling
 * back inline.
 */
package com.valtelin.sdk.purchase3

import android.app.Activity
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.json.TaskExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 外链支付（ECL）入口：
 *
 * 1. checkAvailable: 查询当前是否可用 ECL，不可用时结果按 errorCode=20100 返回
 * 2. createTokenAndLaunch(linkUriProvider): 先调 createToken 拿本次会话 token，再由 linkUriProvider 生成 linkUri 并调 launchExternalContentLink
 *
 * 串行约束: 设置 [inflight] 标志，直到流程结束（dispose）才重置，期间不允许再次发起
 */
object ExternalContentLinkGate {

    private const val TAG = "ExternalContentLinkGate"

    /** available() 查询超时时长 */
    private const val TIMEOUT_MS = 3000L

    /** 串行约束 */
    private val inflight = AtomicBoolean(false)

    /**
     * 查询 ECL 是否可用
     */
    fun checkAvailable(
        activity: Activity,
        platform: PlatformInfo.Platform,
        disposeOnSuccess: Boolean,
        ctx: PurchaseParams?,
        callback: (BillingGateResult) -> Unit,
    ) {
        LogHelper.i(TAG, "checkAvailable platform=$platform disposeOnSuccess=$disposeOnSuccess")
        // A new flag is made for each call and shared with AvailableCallback, so only one of the
        // SDK callbacks or this catch block can settle the result and reach the caller.
        val settled = AtomicBoolean(false)
        try {
            PurchaseInstrumentation.getInstance().checkExternalContentLinkAvailable(activity, platform,
                AvailableCallback(settled, callback, platform, disposeOnSuccess, ctx), TIMEOUT_MS)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // 捕获到异常也要保证 callback 触发, errorCode 20100, detail_code 10301
            settled.set(true)
            // The exception path disposes whatever disposeOnSuccess says, which also clears
            // inflight.
            dispose(platform)
            val result = BillingGateResult.FACTORY.failure(20100,
                10301, e.message ?: "checkAvailable exception")
            reportStage(ctx, platform, "check_ecl_available", result)
            // The callback is posted rather than called here, so callers get it asynchronously on
            // every path, including this synchronous failure.
            TaskExecutor.getInstance().post { callback(result) }
        }
    }

    /** 统一收 available 结果的收敛方法，保证只触发 callback 一次 */
    private fun finishAvailable(
        settled: AtomicBoolean,
        callback: (BillingGateResult) -> Unit,
        platform: PlatformInfo.Platform,
        enabled: Boolean,
        statusCode: Int,
        otherCode: Int,
        msg: String?,
        disposeOnSuccess: Boolean,
        ctx: PurchaseParams?,
    ) {
        // This compare-and-set is the real once-only guard; the settled.get() checks in
        // AvailableCallback only return early, and two callbacks racing past them are still cut
        // down to one here.
        if (!settled.compareAndSet(false, true)) return
        // For example, onFailure(code=5, msg=null) arrives as enabled=false, statusCode=0,
        // otherCode=5, so errorCode is 20100 and msg becomes "".
        val errorCode = when {
            enabled -> 1
            else -> 20100
        }
        LogHelper.i(TAG, "finishAvailable enabled=$enabled statusCode=$statusCode errorCode=$errorCode otherCode=$otherCode dispose=$disposeOnSuccess")
        // Only onSuccess passes the caller's disposeOnSuccess; every failure, error and cancel
        // path passes true, so those always release the ECL instance.
        if (disposeOnSuccess) {
            dispose(platform)
        }
        val result = BillingGateResult(enabled,statusCode,errorCode,otherCode, msg ?: "",
            stage = "check_ecl_available")
        reportStage(ctx, platform, "check_ecl_available", result)
        TaskExecutor.getInstance().post { callback(result) }
    }

    /** 从 params 中读 ERROR_DETAIL_CODE 透传为 otherCode（Int） */
    private fun readErrorDetailCode(params: Map<String, Any?>?): Int {
        // A Number of any width is narrowed to Int, for example 7L gives 7; a missing key, a null
        // bundle or a non-numeric value gives 0.
        return (params?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: 0
    }

    /** 中间态事件上报 */
    private fun reportStage(
        ctx: PurchaseParams?, platform: PlatformInfo.Platform, stage: String,
        result: BillingGateResult,
    ) {
        // Without purchase params nothing is reported, but the callers still go on to dispose and
        // post the callback.
        ctx ?: return
        PurchaseEventTracker.trackPurchaseStatus2(
            ctx.purchaseInfo, platform, ctx.isStoreOpen,
            stage, result.statusCode, result.errorCode, result.otherCode, result.msg, ctx.linkOutMode)
    }

    /** 创建 token 并跳转 ECL；已有流程进行中时返回 false */
    fun createTokenAndLaunch(
        activity: Activity,
        platform: PlatformInfo.Platform,
        linkOutMode: Int,
        linkUriProvider: (String) -> String,
        ctx: PurchaseParams?,
        callback: (result: BillingGateResult, token: String?) -> Unit,
    ): Boolean {
        LogHelper.i(TAG, "createTokenAndLaunchWithLinkOutMode linkOutMode=$linkOutMode")
        // linkOutMode becomes launchMode for the later launch and for the compliance select
        // events.
        return startTokenFlow(activity, platform, linkUriProvider, linkOutMode, ctx, callback)
    }

    /** 串行约束执行动作 */
    private fun startTokenFlow(
        activity: Activity,
        platform: PlatformInfo.Platform,
        linkUriProvider: (String) -> String?,
        launchMode: Int,
        ctx: PurchaseParams?,
        callback: (BillingGateResult, String?) -> Unit,
    ): Boolean {
        // Only the caller that moves the flag from false to true goes on; the flag stays set
        // across both async stages until finishStage or an outside dispose clears it.
        if (!inflight.compareAndSet(false, true)) {
            LogHelper.e(TAG, "createTokenAndLaunch inflight, skip this tap (previous ECL jump still in flight)")
            return false
        }
        // createToken 只使用 applicationContext
        val appCtx = activity.applicationContext
        // If createToken throws, finishStage disposes, and that clears inflight, so the flag is
        // not left set by a synchronous failure.
        try {
            PurchaseInstrumentation.getInstance().createExternalContentLinkToken(appCtx, platform,
                TokenCallback(platform, callback, ctx, launchMode, activity, linkUriProvider)
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // 异常时也要结束本次流程并回调
            finishStage(platform, callback, ctx, launchMode,
                "get_ecl_token",
                BillingGateResult.FACTORY.failure(20101,
                    10304, e.message ?: "createToken exception"),
                token = null)
        }
        // True means only that the flow was started; a failure thrown above has already been
        // posted to the callback.
        return true
    }

    /** createToken 的 SDK 异步回调 */
    class TokenCallback(
        private val platform: PlatformInfo.Platform,
        private val callback: (BillingGateResult, String?) -> Unit,
        private val ctx: PurchaseParams?,
        private val launchMode: Int,
        private val activity: Activity,
        private val linkUriProvider: (String) -> String?,
    ) : com.valtelin.sdk.callback2.PurchaseListener<String?> {

        override fun onSuccess(token: String?) {
            // Both null and "" end the flow with errorCode 20101, otherCode 10302, and no token is
            // handed back.
            if (token.isNullOrEmpty()) {
                LogHelper.e(TAG, "createTokenAndLaunch token empty, end")
                finishStage(platform, callback, ctx, launchMode,
                    "get_ecl_token",
                    BillingGateResult.FACTORY.failure(20101,
                        10302, "token empty"), token = null)
                return
            }
            // get_ecl_token 阶段成功也上报
            reportStage(ctx, platform, "get_ecl_token",
                BillingGateResult(true, 1, 1, 1, "success"))
            launchEcl(activity, platform, launchMode, token, ctx, callback, linkUriProvider)
        }

        override fun onFailure(code: Int, msg: String?) {
            LogHelper.e(TAG, "createTokenAndLaunch token onFailure code=$code msg=$msg, end")
            finishStage(platform, callback, ctx, launchMode,
                "get_ecl_token",
                BillingGateResult.FACTORY.failure(20101, code, msg ?: ""), token = null)
        }

        /**
         * otherCode takes ERROR_DETAIL_CODE when the bundle holds a Number, or else falls back to
         * code; statusCode is -1 only when IS_CANCEL equals Boolean true.
         */
        override fun onError(code: Int, msg: String?, bundle: Map<String, Any?>?) {
            LogHelper.e(TAG, "createTokenAndLaunch token onError code=$code msg=$msg, end")
            finishStage(platform, callback, ctx, launchMode,
                "get_ecl_token",
                BillingGateResult.FACTORY.failure(20101,
                    (bundle?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: code, msg ?: "",
                    statusCode = if (bundle?.get("IS_CANCEL") == true) -1 else 0), token = null)
        }

        /**
         * statusCode -1 marks the cancel, but because the stage is get_ecl_token, finishStage does
         * not send compliance_cancel for it.
         */
        override fun onCancel() {
            finishStage(platform, callback, ctx, launchMode,
                "get_ecl_token",
                BillingGateResult.FACTORY.failure(20101,
                    10303, "cancel",
                    statusCode = -1), token = null)
        }
    }

    /** 拿到 token 后跳转 ECL（linkUri 为空或解析失败时以失败结束）*/
    private fun launchEcl(
        activity: Activity,
        platform: PlatformInfo.Platform,
        launchMode: Int,
        token: String,
        ctx: PurchaseParams?,
        callback: (BillingGateResult, String?) -> Unit,
        linkUriProvider: (String) -> String?,
    ) {
        // token 异步等待中宿主已销毁，不能继续 launch
        if (!ActivityUtils.isActive(activity)) {
            // This check runs after the token wait because the Activity can finish while
            // createToken is pending, and launching on it must be avoided; the flow ends with
            // errorCode 20102.
            LogHelper.w(TAG, "launchEcl host destroyed after token, abort")
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult.FACTORY.hostDestroyed(20102), token = null)
            return
        }
        // The try also covers exceptions thrown by the caller's linkUriProvider, which end with
        // otherCode 10306.
        try {
            // 1. 由调用方根据 token 生成 linkUri
            val rawLinkOut = linkUriProvider(token)
            // A null or empty provider result skips parsing, and a throw from Uri.parse is turned
            // into null by runCatching, so both go down the 10308 branch below.
            val linkOutUri = if (!rawLinkOut.isNullOrEmpty()) runCatching { Uri.parse(rawLinkOut) }.getOrNull() else null
            // 2. linkUri 为空或解析失败时结束流程
            if (linkOutUri == null) {
                LogHelper.e(TAG, "launchEcl linkUriProvider return invalid, end: $rawLinkOut")
                finishStage(platform, callback, ctx, launchMode,
                    "launch_ecl",
                    BillingGateResult.FACTORY.failure(20102,
                        10308, "uri parse failed"), token = null)
                return
            }
            // 3. 发起 launch ECL，结果回调中释放串行标志
            PurchaseInstrumentation.getInstance().launchExternalContentLink(activity, platform, linkOutUri,
                1, launchMode, token,
                LaunchCallback(linkOutUri, platform, callback, ctx, launchMode, token))
        } catch (e: Throwable) {
            e.printStackTrace()
            LogHelper.exception(TAG, e)
            // 异常时也要结束本次流程并回调
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult.FACTORY.failure(20102,
                    10306, e.message ?: "launch exception"), token = null)
        }
    }

    /** launchExternalContentLink 的 SDK 异步回调 */
    class LaunchCallback(
        private val linkUri: Uri,
        private val platform: PlatformInfo.Platform,
        private val callback: (BillingGateResult, String?) -> Unit,
        private val ctx: PurchaseParams?,
        private val launchMode: Int,
        private val token: String,
    ) : com.valtelin.sdk.callback2.PurchaseListener<Int> {

        /**
         * This is the only path that ends with enabled=true and hands the token to the caller;
         * every other ending passes null.
         */
        override fun onSuccess(result: Int) {
            LogHelper.i(TAG, "launchEcl onSuccess, dispose + finish (token 已回, linkUri=$linkUri)")
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult(true, 1, 1,
                    1, "success"), token = token)
        }

        override fun onFailure(code: Int, msg: String?) {
            LogHelper.e(TAG, "launchEcl onFailure code=$code msg=$msg, end + dispose")
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult.FACTORY.failure(20102, code, msg ?: ""), token = null)
        }

        override fun onError(code: Int, msg: String?, bundle: Map<String, Any?>?) {
            // The launch-stage onError uses the same code mapping as the token stage, but with
            // errorCode 20102.
            LogHelper.e(TAG, "launchEcl onError code=$code msg=$msg, end + dispose")
            // otherCode 透传 ERROR_DETAIL_CODE（缺省为 code）；IS_CANCEL 时 statusCode=-1
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult.FACTORY.failure(20102, (bundle?.get("ERROR_DETAIL_CODE") as? Number)?.toInt() ?: code, msg ?: "",
                    statusCode = if (bundle?.get("IS_CANCEL") == true) -1 else 0), token = null)
        }

        /**
         * statusCode -1 at stage launch_ecl is what makes finishStage also send compliance_cancel.
         */
        override fun onCancel() {
            finishStage(platform, callback, ctx, launchMode,
                "launch_ecl",
                BillingGateResult.FACTORY.failure(20102,
                    10305, "cancel",
                    statusCode = -1), token = null)
        }
    }

    /**
     * token / launch 阶段的统一结束方法：上报、dispose 并回调
     */
    private fun finishStage(
        platform: PlatformInfo.Platform,
        callback: (BillingGateResult, String?) -> Unit,
        ctx: PurchaseParams?,
        linkOutMode: Int,
        stage: String,
        result: BillingGateResult,
        token: String?,
    ) {
        // stage is overwritten with the stage that ended the flow, for example
        // "get_ecl_token" or "launch_ecl".
        val out = result.copy(stage = stage)
        // 成功/失败/取消都上报阶段状态；launch_ecl 阶段取消（statusCode=-1）时额外上报 compliance_cancel
        if (ctx != null) {
            // The status event uses ctx.linkOutMode, while the select events below use the
            // linkOutMode argument passed down from createTokenAndLaunch.
            PurchaseEventTracker.trackPurchaseStatus2(ctx.purchaseInfo, platform, ctx.isStoreOpen,
                stage, out.statusCode, out.errorCode, out.otherCode, out.msg, ctx.linkOutMode)
            // 成功时上报 compliance_continue
            if (out.enabled) {
                // enabled can be true here only from LaunchCallback.onSuccess, because a token
                // success never calls finishStage.
                PurchaseEventTracker.trackPurchaseSelect(ctx.purchaseInfo,
                    "compliance_continue", linkOutMode)
            } else if (stage == "launch_ecl" && out.statusCode == -1) {
                // A cancel counts only at the launch stage, for example LaunchCallback.onCancel or
                // onError with IS_CANCEL=true; failures with statusCode 0 send no select event.
                PurchaseEventTracker.trackPurchaseSelect(ctx.purchaseInfo,
                    "compliance_cancel", linkOutMode)
            }
        }
        // Disposing before posting clears inflight before the callback runs, so a caller can start
        // a new flow from inside it.
        dispose(platform)
        TaskExecutor.getInstance().post { callback(out, token) }
    }

    /**
     * 销毁 ECL 实例并重置串行标志，dispose 的异常只记录日志
     */
    fun dispose(platform: PlatformInfo.Platform) {
        try {
            // This call is also reached from the availability path, so a disposing availability
            // check clears the same inflight flag that the token flow uses.
            PurchaseInstrumentation.getInstance().disposeExternalContentLink(platform)

        } catch (e: Exception) {
            // A failed dispose is only logged, so execution still reaches the reset below.
            LogHelper.e(TAG, "dispose error: ${e.message}")
        }
        // The flag is reset after the dispose attempt whether or not it threw an Exception.
        inflight.set(false)
    }

    /**
     * checkAvailable 的 SDK 异步回调；失败/取消时都 dispose，成功时按 disposeOnSuccess 决定;
     * 上报 PURCHASE_STATUS2 stage=check_ecl_available；已收敛后的回调会被丢弃
     */
    class AvailableCallback(
        private val settled: AtomicBoolean,
        private val callback: (BillingGateResult) -> Unit,
        private val platform: PlatformInfo.Platform,
        private val disposeOnSuccess: Boolean,
        private val ctx: PurchaseParams?,
    ) : com.valtelin.sdk.callback2.PurchaseListener<Int?> {

        override fun onSuccess(result: Int?) {
            // This early check skips the log line and the work once settled; finishAvailable's
            // compare-and-set still decides when callbacks race.
            if (settled.get()) { LogHelper.w(TAG, "available onSuccess dropped: settled"); return }
            LogHelper.i(TAG, "available OK, enabled=true")
            // Success uses 1 for statusCode, errorCode and otherCode, and leaves the disposal
            // choice to the caller.
            finishAvailable(settled, callback, platform, true, 1, 1, "success", disposeOnSuccess, ctx)
        }

        override fun onFailure(code: Int, msg: String?) {
            if (settled.get()) { LogHelper.w(TAG, "available onFailure dropped: settled"); return }
            LogHelper.w(TAG, "available onFailure code=$code msg=$msg")
            // errorCode 固定 20100；code → otherCode
            finishAvailable(settled, callback, platform, false, 0, code, msg, true, ctx)
        }

        override fun onError(code: Int, msg: String?, bundle: Map<String, Any?>?) {
            if (settled.get()) { LogHelper.w(TAG, "available onError dropped: settled"); return }
            // Only a Boolean true counts as a cancel; a string "true" or a missing key gives
            // statusCode 0.
            val isCancel = bundle?.get("IS_CANCEL") == true
            LogHelper.w(TAG, "available onError code=$code msg=$msg isCancel=$isCancel")
            // Unlike the token and launch onError, a missing ERROR_DETAIL_CODE here gives
            // otherCode 0, not the SDK code.
            finishAvailable(settled, callback, platform, false,
                if (isCancel) -1 else 0,
                readErrorDetailCode(bundle), msg, true, ctx)
        }

        override fun onCancel() {
            if (settled.get()) { LogHelper.w(TAG, "available onCancel dropped: settled"); return }
            // Cancel reports -1 for both statusCode and otherCode, with errorCode 20100.
            finishAvailable(settled, callback, platform, false, -1, -1, "cancel", true, ctx)
        }
    }
}
