/*
 * Turns a closing popup into a business floating window and reopens the popup when that float is
 * tapped. closePopupWindow picks a loopback path (the popup was reopened from a float) or a
 * first-close path, runs a close animation, detaches the popup's SDKWebView and parks it under a
 * WebViewPool tag, then finishes the Activity. Each BusinessFloatTask from buildFloatTask carries
 * closures that relaunch the popup, clean up on dismiss and save a per-role JSON snapshot, which
 * restoreFromSnapshot later reads back, discarding expired ones. getTasks(), keyed by tcaActionId,
 * and the tags from generateWebViewTag are the state these paths share.
 */
package com.valtelin.sdk.floatpopup

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.popup.PopupConfig
import com.valtelin.sdk.core.popup.PopupManagerV2
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.floatcache.BusinessFloatSpUtils
import com.valtelin.sdk.floatcache.FloatCacheMissListener
import com.valtelin.sdk.global.floatview.business.BusinessFloatConfig
import com.valtelin.sdk.global.floatview.business.BusinessFloatTask
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.global.popup.GlobalSDKPopupJSMethod
import com.valtelin.sdk.global.popup.PopupCloseAnimHelperKt.closeToPoint
import com.valtelin.sdk.global.popup.PopupCloseAnimHelperKt.closeWithFade
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.popup.PopupListener
import com.valtelin.sdk.popup2.PopupTask
import org.json.JSONObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 全局弹窗管理基类。
 *
 * 集成 BusinessFloatView（业务悬浮窗）能力:
 * - 弹窗关闭时按配置转换为悬浮窗展示
 * - 用户点击悬浮窗 → 复用缓存的 WebView 重新打开弹窗，URL 携带 `popupSource=floatWindow`
 * - 悬浮窗快照通过 [BusinessFloatSpUtils] 按角色 ID 持久化，可在重启后恢复
 */
abstract class GlobalBasePopupManager : PopupManagerV2(), BusinessFloatViewManager.TaskDelegate {

    companion object {
        /**
         * Log tag used by every LogHelper call in this class.
         */
        private const val TAG = "GlobalBasePopupMgr"

        // 快照 JSON 字段 key
        private const val KEY_TCA_ACTION_ID = "tcaActionId"
        private const val KEY_EVENT_NAME = "eventName"
        private const val KEY_EVENT_VALUE = "eventValue"
        private const val KEY_POPUP_CONFIG_JSON = "popupConfigJson"
        private const val KEY_FLOAT_CONFIG_JSON = "floatConfigJson"
        /**
         * Stores the expiry as epoch milliseconds; restoreFromSnapshot reads a missing value as 0,
         * which means the snapshot never expires.
         */
        private const val KEY_EXPIRE_AT = "expireAt"

        // 弹窗业务标识 popupResourceId，与快照 JSON 字段对齐
        private const val KEY_POPUP_RESOURCE_ID = "popupResourceId"
    }

    // ------------------------------------------------------------------
    //  清理 tcaActionId 对应的悬浮窗 WebView 与弹窗任务
    // ------------------------------------------------------------------

    private fun cleanupFloatWebView(tcaActionId: String) {
        // Uses the float tag (isFloat = true), under which detachWebViewAndFinish pools the
        // WebView by default. WebViews kept in the pending slot by retainFloatWebView use the
        // non-float tag, so this method does not touch them.
        val oldTag = generateWebViewTag(tcaActionId, isFloat = true)
        val floatWv = WebViewPool.getInstance().removeTaggedWebView(oldTag)
        // A null result only means nothing was pooled under this tag. An already reset WebView is
        // not disposed twice. The task removal below runs in every case.
        if (floatWv != null && !floatWv.isReset) {
            WebViewPool.getInstance().dispose(floatWv)
            LogHelper.i(TAG, "cleanupFloatWebView: destroyed pooled WebView, tag=$oldTag")
        }
        // 清理 task
        getTasks().remove(tcaActionId)
    }


    // ==================================================================
    //  [TaskDelegate 实现 — 由 BusinessFloatViewManager 回调]
    // ==================================================================

    override fun onNewTaskStarted(task: BusinessFloatTask) {
        // 保存该任务的快照
        task.onSaveSnapshot.invoke()
    }

    /**
     * 从 [BusinessFloatSpUtils] 恢复悬浮窗快照为 [BusinessFloatTask]。
     *
     * 本方法仅恢复元数据（tcaActionId / eventName / popupConfig 等）。
     *
     * **过期检查:** 快照中记录了过期时效戳（epoch ms）。
     * 若当前时间 >= 过期时效戳，视为已过期，清除快照并返回 null。
     * 快照无过期时效戳时跳过检查。
     */
    override fun restoreFromSnapshot(roleId: String, activity: Activity?): BusinessFloatTask? {
        // With no snapshot for this role there is nothing to restore, so the caller gets null and
        // no float is shown.
        val snapshot = BusinessFloatSpUtils.getSnapshot(roleId) ?: run {
            LogHelper.d(TAG, "restoreFromSnapshot: no snapshot for roleId=$roleId")
            return null
        }
        // Only the raw snapshot JSON is used. The second element, which saveFloatSnapshot fills
        // with the float config JSON, is ignored because the same config is also nested inside the
        // raw JSON.
        val (rawJson, _) = snapshot

        // ── 解析 JSON ──
        return try {
            val json = JSONObject(rawJson)
            // optString returns "" for a missing key. An empty tcaActionId, popup config or float
            // config therefore returns null. This early return leaves the stored snapshot in
            // place; only the expiry branch below clears it.
            val tcaActionId = json.optString(KEY_TCA_ACTION_ID).takeIf { it.isNotEmpty() } ?: return null
            val popupConfigJson = json.optString(KEY_POPUP_CONFIG_JSON).takeIf { it.isNotEmpty() } ?: return null
            val floatConfigJson = json.optString(KEY_FLOAT_CONFIG_JSON).takeIf { it.isNotEmpty() } ?: return null
            val eventName = json.optString(KEY_EVENT_NAME)
            // saveFloatSnapshot writes a null eventValue as "". Mapping "" back to null here lets
            // a null value survive the round trip.
            val eventValue = json.optString(KEY_EVENT_VALUE).takeIf { it.isNotEmpty() }

            // A missing or zero expireAt yields 0, and the check below then skips the expiry test.
            val expireAtEpochMs = json.optLong(KEY_EXPIRE_AT, 0L)
            // Defaults to "" so TriggerPopupInfo.create always receives a non-null resource id
            // from a restored snapshot.
            val popupResourceId = json.optString(KEY_POPUP_RESOURCE_ID, "")

            // Gson can return null, for example when the stored value is the JSON literal null, so
            // the result is checked. Malformed JSON throws instead and is caught by the outer
            // catch.
            val popupConfig: PopupConfig? = GsonProvider.gson.fromJson(popupConfigJson, PopupConfig::class.java)
            if (popupConfig == null) return null
            val floatConfig: BusinessFloatConfig? =
                GsonProvider.gson.fromJson(floatConfigJson, BusinessFloatConfig::class.java)
            if (floatConfig == null) return null

            // ── 检查过期时效戳 ──
            val nowEpochMs = System.currentTimeMillis()
            // The boundary counts as expired. With expireAt = 1_000_000, now = 1_000_000 takes
            // this branch. now = 999_999 restores the task with 1 ms remaining, which
            // formatDuration logs as "0s".
            if (expireAtEpochMs > 0 && nowEpochMs >= expireAtEpochMs) {
                // The task is built only so reportExpired and the log have a full task to work
                // with. It is never returned.
                val restoredTask = buildFloatTask(
                    roleId = roleId,
                    tcaActionId = tcaActionId,
                    floatConfig = floatConfig,
                    triggerPopupInfo = TriggerPopupInfo.create(tcaActionId, eventName, eventValue, popupConfig, popupResourceId)
                ).copy(expireAt = expireAtEpochMs)
                // Never negative here, because this branch requires now >= expireAt.
                val elapsedMs = nowEpochMs - expireAtEpochMs
                // The snapshot is cleared first, so a later restore for the same role finds
                // nothing and returns at the first guard.
                BusinessFloatSpUtils.clearSnapshot(roleId)
                // 已过期：清除快照后交由悬浮窗管理器处理，不再恢复
                restoredTask.also { task ->
                    BusinessFloatViewManager.apply {
                        // Reports the expired task and clears the float position saved for this
                        // role through the float view manager.
                        reportExpired(task)
                        clearPosition(roleId)
                    }
                    LogHelper.i(
                        TAG,
                        "[EXPIRY] restoreFromSnapshot: snapshot expired ${formatDuration(elapsedMs)} ago " +
                                "(expireAt=${formatClock(expireAtEpochMs)}/${expireAtEpochMs} " +
                                "now=${formatClock(nowEpochMs)}/${nowEpochMs}), " +
                                "cleared + reported close, roleId=$roleId tcaActionId=$tcaActionId",
                    )
                }
                // The expired task has been reported closed and its position cleared, and null is
                // returned, so the caller gets no task to restore.
                return null
            }

            // Valid or non-expiring snapshot: builds the same closures that a first close would
            // attach, so tapping the restored float relaunches the popup.
            val floatTask = buildFloatTask(
                roleId = roleId,
                tcaActionId = tcaActionId,
                floatConfig = floatConfig,
                triggerPopupInfo = TriggerPopupInfo.create(tcaActionId, eventName, eventValue, popupConfig, popupResourceId)
            )

            // isRestoredFromSnapshot = true → 标记该任务来自快照恢复
            floatTask.copy(
                expireAt = if (expireAtEpochMs > 0) expireAtEpochMs else 0L,
                isRestoredFromSnapshot = true
            ).also {
                // Logging only. The returned task is the same in both branches.
                if (expireAtEpochMs > 0) {
                    // Positive on this path. For example, expireAt = 10_000 and now = 4_000 gives
                    // 6_000 ms, logged as "6s".
                    val remainMs = expireAtEpochMs - nowEpochMs
                    LogHelper.i(
                        TAG,
                        "[EXPIRY] restoreFromSnapshot: snapshot valid, tcaActionId=$tcaActionId roleId=$roleId " +
                                "expireAt=${formatClock(expireAtEpochMs)}($expireAtEpochMs) " +
                                "remaining=${formatDuration(remainMs)}",
                    )
                } else {
                    LogHelper.i(TAG, "restoreFromSnapshot: restored tcaActionId=$tcaActionId roleId=$roleId (no expiry)")
                }
            }
        } catch (e: Exception) {
            // Any parse or construction failure yields null without clearing the snapshot, so the
            // same snapshot fails the same way on the next restore.
            LogHelper.w(TAG, "restoreFromSnapshot: failed for roleId=$roleId, e=${e.message}")
            null
        }
    }

    /** 封装构建 BusinessFloatTask 的公共逻辑（closePopupWindow / restoreFromSnapshot 共用） */
    private fun buildFloatTask(
        roleId: String,
        tcaActionId: String,
        floatConfig: BusinessFloatConfig,
        triggerPopupInfo: TriggerPopupInfo,
    ): BusinessFloatTask {
        // Both tags are computed once and captured by the closures below. The non-float tag names
        // the popup's pending WebView; the float tag names the pooled WebView that
        // relaunchFromFloat receives.
        val floatTag = generateWebViewTag(tcaActionId, isFloat = false)
        val floatTagInFloat = generateWebViewTag(tcaActionId, isFloat = true)
        // fromContext is resolved when the task is built, not when it is launched. onLaunch sets
        // isResumedFromFloat, so createWebView appends the float parameters and the next
        // closePopupWindow for this popupInfo takes the loopback path.
        return BusinessFloatTask(
            fromContext = ActivityUtils.activityContextFallback(),
            tcaActionId = tcaActionId,
            config = floatConfig,
            roleId = roleId,

            popupWebViewTag = floatTag,
            floatWebViewTag = floatTagInFloat,
            onLaunch = { activity ->
                triggerPopupInfo.isResumedFromFloat = true
                relaunchFromFloat(activity, triggerPopupInfo, floatTagInFloat)
            },
            onDismiss = { _, reason ->
                LogHelper.i(TAG, "onDismiss, reason=$reason, will cleanupFloatWebView.")
                cleanupFloatWebView(tcaActionId)
            },
            onSaveSnapshot = {
                // 保存快照到 SP，关联 roleId
                saveFloatSnapshot(tcaActionId, triggerPopupInfo, floatConfig)
            },
        )
    }

    /**
     * 保存悬浮窗快照到 SharedPreferences（关联当前角色）。
     *
     * 快照 JSON 中仅包含**元数据**（tcaActionId / eventName / popupConfigJson / expireAt 等）。
     */
    private fun saveFloatSnapshot(
        tcaActionId: String,
        triggerPopupInfo: TriggerPopupInfo,
        floatConfig: BusinessFloatConfig,
    ) {
        // The role comes from the current user at save time, not from the task's roleId, so the
        // snapshot is filed under whoever is logged in when it is saved.
        val roleId = UserInformation.getInstance().getRoleId()
        // 读取当前 task 以获取 expireAt
        val currentTask = BusinessFloatViewManager.getCurrentTask() ?: return
        // expireAt is taken from whatever task the manager reports as current. With no current
        // task, nothing is saved.
        try {
            val json = JSONObject().apply {
                put(KEY_TCA_ACTION_ID, tcaActionId)
                put(KEY_EVENT_NAME, triggerPopupInfo.eventName)
                // A null eventValue is written as ""; restoreFromSnapshot turns it back into null.
                put(KEY_EVENT_VALUE, triggerPopupInfo.eventValue.orEmpty())
                // Both configs are stored as nested JSON strings produced by the same Gson
                // instance that parses them during restore.
                put(KEY_POPUP_CONFIG_JSON, GsonProvider.gson.toJson(triggerPopupInfo.config))
                put(KEY_FLOAT_CONFIG_JSON, GsonProvider.gson.toJson(floatConfig))
                put(KEY_EXPIRE_AT, currentTask.expireAt)
                // popupResourceId 持久化到快照，恢复时可保留业务标识
                put(KEY_POPUP_RESOURCE_ID, triggerPopupInfo.popupResourceId)
            }
            // Failures are only logged. A missing snapshot later means the float is not restored
            // after a restart.
            BusinessFloatSpUtils.saveSnapshot(roleId, json.toString(), GsonProvider.gson.toJson(floatConfig))
            LogHelper.i(TAG, "saveFloatSnapshot: saved for tcaActionId=$tcaActionId roleId=$roleId")
        } catch (e: Exception) {
            LogHelper.w(TAG, "saveFloatSnapshot: failed, e=${e.message}")
        }
    }

    // ==================================================================
    //  [场景1：首次启动弹窗 → 关闭时转换为悬浮窗]
    // ==================================================================

    /**
     * 关闭弹窗：按配置将弹窗转换为悬浮窗展示。
     *
     * **两条路径（loopback vs pending）:**
     * - **loopback** (isResumedFromFloat = true)：由 [closePopupLoopback] 处理，
     *   缺少当前悬浮窗任务或 WebView 时直接 finish。
     * - **pendingPath** (首次弹窗关闭)：有悬浮窗配置时调用 [closePopupWithAnimation]，
     *   由该方法负责将 WebView 放入 pending 槽；否则直接 finish。
     *
     * **动画:**
     * - loopback → 向悬浮窗位置缩小闭合
     * - pending  → 淡出闭合
     *
     * @param activity    弹窗所在的 Activity
     * @param tcaActionId 弹窗对应的 tcaActionId
     * @param eventName   事件名称
     * @param eventValue  事件值
     * @param webView     弹窗持有的 WebView 实例
     */
    fun closePopupWindow(
        activity: Activity,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        webView: SDKWebView? = null,
    ) {
        LogHelper.i(TAG, "closePopupWindow: tcaActionId=$tcaActionId eventName=$eventName webView=${if (webView != null) "present" else "null"}")

        // An invalid Activity aborts everything, including the onPopupPageFinish notification the
        // other paths send.
        if (!ActivityUtils.isValid(activity)) {
            LogHelper.w(TAG, "closePopupWindow: activity invalid, abort. tcaActionId=$tcaActionId")
            return
        }

        // A missing task leaves popupInfo and floatConfig null and isLookback false, so the call
        // ends in the plain finish branch.
        val task = getTasks()[tcaActionId]
        val popupInfo = task?.popupInfo
        val floatConfig = resolveFloatConfig(tcaActionId, task)
        // The flag is true when the popup was relaunched through a float's onLaunch, or after an
        // earlier pending close set it.
        val isLookback = popupInfo?.isResumedFromFloat == true

        LogHelper.i(TAG, "closePopupWindow: floatConfig=${floatConfig != null} isLoopback=$isLookback")

        // ──── loopback 路径：点击悬浮窗 resume 后的关闭 ────
        if (isLookback) {
            // The loopback animation needs both the manager's current task and the popup WebView;
            // if either is missing, the page just closes.
            val bizFloatManager = BusinessFloatViewManager
            val currentTask = bizFloatManager.getCurrentTask()
            // getViewCenterFor supplies the float's on-screen centre as the shrink target and may
            // be null.
            if (currentTask != null && webView != null) {
                LogHelper.i(TAG, "closePopupWindow: → closePopupLoopback, tcaActionId=$tcaActionId")
                // 以悬浮窗位置作为闭合动画的目标点
                closePopupLoopback(
                    activity,
                    currentTask,
                    webView,
                    bizFloatManager.getViewCenterFor(tcaActionId),
                    tcaActionId,
                    eventName,
                    eventValue,
                )
            } else {
                LogHelper.w(
                    TAG,
                    "closePopupWindow: loopback but currentTask=${currentTask == null} or " +
                            "webView=${webView == null}, finish directly. tcaActionId=$tcaActionId"
                )
                // This fallback finishes without overridePendingTransition and reports the page
                // finish at once, not in a post.
                activity.finish()
                onPopupPageFinish(tcaActionId, eventName, eventValue, "")
            }
            return
        }

        // ──── pendingPath：首次弹窗关闭 ────
        // 由 closePopupWithAnimation 内部负责 webView → pending 槽
        val floatTask = if (floatConfig != null && popupInfo != null) {
            // The flag is set on the shared popupInfo before the task is built. A later relaunch
            // and close of this popup therefore follows the loopback path, even if the enqueue
            // below is rejected.
            popupInfo.isResumedFromFloat = true
            // Builds the task for the current user's role.
            buildFloatTask(UserInformation.getInstance().getRoleId(), tcaActionId, floatConfig, popupInfo)
        } else null
        // Converting needs both a float config and the WebView. Otherwise the page closes with the
        // enter and hide animations and no float.
        if (floatTask != null && webView != null) {
            LogHelper.i(TAG, "closePopupWindow: → closePopupWithPendingFloat, tcaActionId=$tcaActionId")
            closePopupWithAnimation(activity, floatTask, webView, tcaActionId, eventName, eventValue)
        } else {
            LogHelper.i(TAG, "closePopupWindow: no float conversion (floatTask=${if (floatTask != null) "present" else "null"} webView=${if (webView == null) "null" else "present"}), finish directly. tcaActionId=$tcaActionId")
            activity.finish()
            activity.overridePendingTransition(
                getEnterAnimId(LAASGlobalApplicationProxy.getContext()),
                getHideAnimId(LAASGlobalApplicationProxy.getContext()),
            )
            onPopupPageFinish(tcaActionId, eventName, eventValue, "")
        }
    }

    /**
     * Loopback 路径：点击悬浮窗后关闭弹窗。
     * 使用点击点动画（[animTarget]），乐观显示悬浮窗（不等待接口），
     * 动画结束后根据接口结果决定显示状态。
     */
    private fun closePopupLoopback(
        activity: Activity,
        floatTask: BusinessFloatTask,
        webView: SDKWebView,
        animTarget: PointF?,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
    ) {
        // 并发跟踪：checkFloat 结果 + 动画结束状态
        var checkFloatResult: Boolean? = null
        // Starts from the configured red dot state and is replaced by the server value if
        // checkFloat reports the task eligible.
        var showRedDotFromCheck = floatTask.config.showRedDot
        // Becomes true only inside the post that follows page close. The reject and error
        // callbacks use it to tell whether the float has already been shown optimistically and
        // must now be removed.
        var animEnded = false

        // checkFloat runs in parallel with the close animation. Whichever finishes second acts: a
        // result that arrives first is stored in checkFloatResult, and a rejection that arrives
        // last dismisses the float itself.
        LogHelper.i(TAG, "closePopupLoopback: start, tcaActionId=$tcaActionId floatWebViewTag=${floatTask.floatWebViewTag}")

        // 发起 checkFloat 请求（与动画并行）
        BusinessFloatViewManager.prefireCheckFloat(floatTask, onEligible = { isRedDot ->
            LogHelper.i(TAG, "closePopupLoopback: checkFloat eligible, showRedDot=$isRedDot handled=$animEnded tcaActionId=$tcaActionId")
            checkFloatResult = true
            showRedDotFromCheck = isRedDot
        }, onRejected = {
            LogHelper.i(TAG, "closePopupLoopback: checkFloat rejected, animEnded=$animEnded handled=$animEnded tcaActionId=$tcaActionId")
            checkFloatResult = false
            // 动画已结束且乐观显示已发生 → 服务端拒绝，需要隐藏悬浮窗
            if (animEnded) {
                LogHelper.i(TAG, "closePopupLoopback: checkFloat rejected after optimistic show, dismissing")
                // The float was already shown with the configured red dot, so it is dismissed and
                // its pooled WebView and task are dropped.
                dismissFloatRejected(tcaActionId)
            }
        }, onError = {
            LogHelper.w(TAG, "closePopupLoopback: checkFloat error, animEnded=$animEnded handled=$animEnded tcaActionId=$tcaActionId")
            checkFloatResult = false
            if (animEnded) {
                LogHelper.i(TAG, "closePopupLoopback: checkFloat error after optimistic show, dismissing")
                // Errors are handled like rejections: checkFloatResult becomes false, and an
                // already shown float is dismissed.
                dismissFloatRejected(tcaActionId)
            }
        })

        // 启动点击点动画
        LogHelper.i(TAG, "closePopupLoopback: start anim, tcaActionId=$tcaActionId")
        // Shrinks the popup window toward the float's position. The callback runs when the
        // animation finishes.
        closeToPoint(activity.window, animTarget) {
            // 动画结束
            getTasks()[tcaActionId]?.state = 15 // FLOAT_RETAINED
            // No onWebViewDetached is passed, so the WebView is pooled under the float tag for the
            // next relaunch. The block runs in the posted step after onPopupPageFinish.
            detachWebViewAndFinish(webView, activity, tcaActionId, eventName, eventValue, null) {
                animEnded = true
                LogHelper.i(TAG, "closePopupLoopback: anim end, checkFloatResult=$checkFloatResult")
                // Eligible before the end shows the float with the server red dot. Rejected or
                // failed before the end dismisses it. Still pending shows it with the configured
                // red dot, and a later rejection dismisses it through the animEnded check.
                when (checkFloatResult) {
                    // 确认有效 → 应用服务端返回的红点状态后显示
                    true -> applyRedDotAndShowFloat(floatTask, showRedDotFromCheck)
                    // 确认无效 → 不显示悬浮窗
                    false -> {
                        LogHelper.i(TAG, "closePopupLoopback: checkFloat rejected, skip float restore")
                        dismissFloatRejected(tcaActionId)
                    }
                    // 还在请求中 → 乐观显示，等拒绝回调触发后清理
                    null -> {
                        LogHelper.i(TAG, "closePopupLoopback: checkFloat pending, show optimistically")
                        applyRedDotAndShowFloat(floatTask, floatTask.config.showRedDot)
                    }
                }
            }
        }
    }

    /**
     * 服务端拒绝 checkFloat 后清理悬浮窗：dismiss + 清理缓存。
     */
    private fun dismissFloatRejected(tcaActionId: String) {
        // Dismisses with reason SERVER_REJECTED, then drops the pooled WebView and the popup task
        // for this tcaActionId.
        BusinessFloatViewManager.dismiss(BusinessFloatViewManager.DismissReason.SERVER_REJECTED)
        cleanupFloatWebView(tcaActionId)
    }

    /**
     * 按服务端返回的红点状态应用变更并直接显示悬浮窗。
     */
    private fun applyRedDotAndShowFloat(floatTask: BusinessFloatTask, showRedDot: Boolean) {
        // Copies the task only when the server red dot differs from the config; otherwise the
        // original task is shown unchanged.
        val displayTask = if (showRedDot != floatTask.config.showRedDot) {
            floatTask.copy(config = floatTask.config.copy(showRedDot = showRedDot))
        } else {
            floatTask
        }
        // DIRECT mode on the current Activity, which by now is no longer the finished popup page.
        BusinessFloatViewManager.show(displayTask, getCurrentActivity(), mode = BusinessFloatViewManager.ShowMode.DIRECT)
    }
    /**
     * Keeps the WebView in the manager's pending slot under the non-float tag. This differs from
     * detachWebViewAndFinish's default, which pools it under the float tag.
     */
    private fun retainFloatWebView(tcaActionId: String, webView: SDKWebView) {
        BusinessFloatViewManager.storePendingWebView(
            generateWebViewTag(tcaActionId, isFloat = false),
            webView,
        )
    }

    /**
     * 转换为悬浮窗：先淡出动画 → enqueue 悬浮窗 → 将 WebView 放入 pending 槽 → 结束页面。
     * enqueue 被拒绝时按普通方式关闭页面。
     */
    private fun closePopupWithAnimation(
        activity: Activity,
        floatTask: BusinessFloatTask,
        webView: SDKWebView,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
    ) {
        // Everything after the fade runs in the animation callback, including the enqueue
        // decision.
        closeWithFade(activity.window) {
            // -- 动画结束回调 --
            val enqueued = BusinessFloatViewManager.enqueueTask(floatTask)

            // When the enqueue succeeds, the task state is set and the detached WebView goes to
            // the pending slot. When it is rejected, the page closes normally and the WebView
            // stays attached to the finishing Activity.
            if (enqueued) {
                getTasks()[tcaActionId]?.state = 15 // FLOAT_RETAINED
                LogHelper.i(TAG, "closePopupWithPendingFloat: enqueued, state→FLOAT_RETAINED, tcaActionId=$tcaActionId")
                detachWebViewAndFinish(
                    webView, activity, tcaActionId, eventName, eventValue,
                    onWebViewDetached = { detached ->
                        retainFloatWebView(tcaActionId, detached)
                    },
                )
            } else {
                LogHelper.i(TAG, "closePopupWithPendingFloat: enqueue rejected, close normally. tcaActionId=$tcaActionId")
                // Same ordinary close as closePopupWindow's no-float branch, with the enter and
                // hide animations.
                activity.finish()
                activity.overridePendingTransition(
                    getEnterAnimId(LAASGlobalApplicationProxy.getContext()),
                    getHideAnimId(LAASGlobalApplicationProxy.getContext()),
                )
                onPopupPageFinish(tcaActionId, eventName, eventValue, "")
            }
        }
    }

    /**
     * 从 host 窗口分离 WebView 并关闭 Activity，随后交给 [onWebViewDetached] 或放入 tagged 池。
     * 页面关闭通知与 [onAfterPageClose] 在主线程 post 中执行。
     *
     * @param onWebViewDetached  WebView 从 host 窗口分离后的处理；为 null 时放入 tagged 池。
     * @param onAfterPageClose   页面关闭通知之后的额外回调。
     */
    private fun detachWebViewAndFinish(
        webView: SDKWebView,
        activity: Activity,
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        onWebViewDetached: ((SDKWebView) -> Unit)? = null,
        onAfterPageClose: () -> Unit = {},
    ) {
        // ─── 释放 WebView 所有权 + 从父 View 分离 ───
        val contentView = (activity as? WebViewActivity)?.contentView
        // Ownership is released only when the host is a WebViewActivity with a content view,
        // before the WebView is taken out of its parent.
        contentView?.releaseWebViewOwnership()

        (webView.parent as? ViewGroup)?.removeView(webView)

        // The caller's handler takes the detached WebView instead of the tagged pool, so exactly
        // one of the two keeps it.
        if (onWebViewDetached != null) {
            onWebViewDetached(webView)
        } else {
            // WebView 存入 tagged pool 供 relaunchFromFloat 复用
            WebViewPool.getInstance().putTaggedWebView(
                generateWebViewTag(tcaActionId, isFloat = true), webView
            )
            LogHelper.i(TAG, "detachWebViewAndFinish: WebView pooled to tagged, tag=${generateWebViewTag(tcaActionId, isFloat = true)}")
        }

        // The WebView is already detached, so finishing the Activity does not leave it attached to
        // a destroyed window.
        activity.finish()
        activity.overridePendingTransition(
            getEnterAnimId(LAASGlobalApplicationProxy.getContext()),
            getHideAnimId(LAASGlobalApplicationProxy.getContext()),
        )
        // Posting to the main looper runs the finish notification and onAfterPageClose on a later
        // loop turn, after finish() has returned. The loopback's animEnded flag flips at that
        // point.
        Handler(Looper.getMainLooper()).post {
            onPopupPageFinish(tcaActionId, eventName, eventValue, "")
            onAfterPageClose()
        }
    }

    // ==================================================================
    //  [父类扩展点 — createWebView / launchPopup]
    // ==================================================================

    override fun createWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView? {
        // Base page URL from the server config; it may be null.
        var resumeUrl = triggerPopupInfo.config?.popupLink

        // For a float relaunch, "p" becomes "p?isUserEvoke=1&popupSource=floatWindow", and "p?a=1"
        // becomes "p?a=1&isUserEvoke=1&popupSource=floatWindow".
        if (triggerPopupInfo.isResumedFromFloat) {
            // 悬浮窗点击恢复：为弹窗 URL 追加唤起标识
            val popupSource = "floatWindow"
            // The separator depends on whether a "?" is already present, so a parameter added
            // later in this method uses "&".
            resumeUrl = resumeUrl + (if (resumeUrl.orEmpty().contains("?")) "&" else "?") +
                    "isUserEvoke=1&popupSource=$popupSource"
        }
        // 追加 popupResourceId（URL 编码失败时使用原值）
        triggerPopupInfo.popupResourceId?.takeIf { it.isNotEmpty() }?.let { rid ->
            resumeUrl += (if (resumeUrl.orEmpty().contains("?")) "&" else "?") +
                    "popupResourceId=" + runCatching { URLEncoder.encode(rid, "UTF-8") }.getOrDefault(rid)
        }

        // The login URL is built from the fully assembled URL, including the float and resource id
        // parameters.
        resumeUrl = WebViewLauncher.instance.buildDirLoginUrl(resumeUrl.orEmpty())
        // A float relaunch uses the float tag, so the pool can supply the WebView that
        // detachWebViewAndFinish stored under that tag.
        val tag = generateWebViewTag(triggerPopupInfo.tcaActionId, triggerPopupInfo.isResumedFromFloat)

        val webViewPool = WebViewPool.getInstance()
        // Context fallback order: the given context, then the current Activity, then the
        // application context.
        val popupWebView: SDKWebView = webViewPool.obtainWebView(context ?: getCurrentActivity() ?: LAASGlobalApplicationProxy.getContext(), tag, true)
        // The bridge receives this manager and the triggerPopupInfo, and is exposed to the page as
        // "sdkCtrl".
        val jsMethod: SDKJSMethod = GlobalSDKPopupJSMethod(triggerPopupInfo, this)
        jsMethod.setWebView(popupWebView)
        popupWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
        // The URL is loaded even when the pool hands back a previously used WebView, so the page
        // reflects the new parameters.
        popupWebView.loadUrl(resumeUrl)

        // 按 tag 登记到 WebView 池
        webViewPool.reserveTaggedWebView(tag, popupWebView)

        // The WebView is reserved under its tag before being returned, so later lookups by that
        // tag find it.
        return popupWebView
    }

    override fun launchPopup(activity: Activity?, triggerPopupInfo: TriggerPopupInfo) {
        // The launch intent carries only the plain popup link; the float and resource id
        // parameters are added in createWebView.
        val dirUrl = WebViewLauncher.instance.buildDirLoginUrl(triggerPopupInfo.config?.popupLink.orEmpty())
        val webVIntent = WebViewLauncher.instance.buildWebViewIntent(
            activity,
            dirUrl,
            getContentViewClassName(),
            null
        )

        startActivityOpenPopup(activity, triggerPopupInfo, webVIntent, dirUrl)
    }

    /**
     * 悬浮窗 WebView 缓存缺失时使用的加载监听：处理用户取消、加载失败、加载完成与重试。
     */
    override fun createPageListener(activity: Activity, triggerPopupInfo: TriggerPopupInfo): PopupListener {
        // Retry relaunches with the float tag, matching how onLaunch reopens the popup.
        val floatWebViewTag = generateWebViewTag(triggerPopupInfo.tcaActionId, true)
        // The four callbacks handle, in order: user cancel, load failure, load success and retry.
        return FloatCacheMissListener(
            activity,
            triggerPopupInfo.tcaActionId,
            {
                LogHelper.i(TAG, "FloatCacheMissListener onUserCancel! tcaActionId=${triggerPopupInfo.tcaActionId}")
                // Code -22 marks the user cancelling the load, reported through onPopupCancel
                // together with cleanup.
                reportFloatError(
                    triggerPopupInfo,
                    -22,
                    "\u60ac\u6d6e\u7a97 cache miss\uff0c\u7528\u6237\u4e3b\u52a8\u5173\u95ed\u52a0\u8f7d\u4e2d\uff01"
                )
                // After the report, the manager's current float task, if any, is passed to show on
                // the current Activity.
                dismissCurrentFloat()
            },
            {
                LogHelper.i(TAG, "FloatCacheMissListener onLoadFailed, restoring float. tcaActionId=${triggerPopupInfo.tcaActionId}")
                // Code -23 marks a load failure or timeout; only the report and cleanup run here.
                reportFloatError(
                    triggerPopupInfo,
                    -23,
                    "\u60ac\u6d6e\u7a97 cache miss\uff0cWebView \u52a0\u8f7d\u5931\u8d25\u6216\u8d85\u65f6\uff01"
                )
            },
            {
                // A successful load is reported with the original event name and value, and null
                // for the last argument.
                onPopupPageLoadSucceed(triggerPopupInfo.tcaActionId, triggerPopupInfo.eventName, triggerPopupInfo.eventValue, null)
            },
            {
                LogHelper.i(TAG, "FloatCacheMissListener onRetry, re-launching cache miss. tcaActionId=${triggerPopupInfo.tcaActionId}")
                // Retry goes through the same relaunch path as tapping the float.
                relaunchFromFloat(activity, triggerPopupInfo, floatWebViewTag)
            },
        )
    }

    /**
     * 获取自定义 WebViewContentView 的完整类名。
     * 默认使用 GlobalPopupWebContentView。
     */
    protected open fun getContentViewClassName(): String? {
        // Subclasses can override this to supply another content view class for the popup
        // Activity.
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentView"
    }

    /**
     * Empty hook that subclasses may override.
     */
    open fun onReset() {}

    // ==================================================================
    //  [悬浮窗恢复 → 通知弹窗页面]
    // ==================================================================

    /**
     * 通过 callJavascriptMethod 通知弹窗页面：弹窗由用户从悬浮窗唤起。
     */
    override fun onWebViewCreated(webView: SDKWebView, triggerPopupInfo: TriggerPopupInfo) {
        // org.json's put removes the key when given null, so a null popupResourceId is left out of
        // the payload.
        val payload = JSONObject().apply {
            put("tcaActionId", triggerPopupInfo.tcaActionId)
            put("isUserEvoke", "1")
            put("popupSource", "floatWindow")
            put("popupResourceId", triggerPopupInfo.popupResourceId)
        }
        val payloadStr = payload.toString()
        // Builds two JavaScript arguments: the literal "userEvoke" and the payload JSON quoted as
        // a string, such as "userEvoke","{\"tcaActionId\":\"a\",...}".
        val args = "\"userEvoke\"," + JSONObject.quote(payloadStr)
        LogHelper.i(TAG, "notifyAwakePageFromFloat tcaActionId=${triggerPopupInfo.tcaActionId} payload=$payloadStr")
        // The payload is sent through the page's callJavascriptMethod entry point, with no result
        // callback.
        webView.invokeJSMethod("callJavascriptMethod", args, null)
    }

    private fun formatDuration(ms: Long): String {
        // Negative values recurse on the magnitude and gain a "-" prefix, so -5_000 becomes "-5s".
        if (ms < 0L) return "-${formatDuration(-ms)}"

        // Integer division truncates: 999 ms becomes "0s", 65_500 ms becomes "1m5s", and 3_725_000
        // ms becomes "1h2m5s".
        val sec = ms / 1000L
        val hour = sec / 3600L
        val min = sec % 3600L / 60L
        val seconds = sec % 60L
        return if (hour > 0L) {
            "${hour}h${min}m${seconds}s"
        } else if (min > 0L) {
            "${min}m${seconds}s"
        } else {
            "${seconds}s"
        }
    }

    /**
     * Shows only the time of day in the default locale and time zone, so an expiry on a different
     * day shows no date.
     */
    private fun formatClock(epochMs: Long): String =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(epochMs))

    /**
     * 根据 tcaActionId 查找 PopupTask 并解析对应 BusinessFloatConfig。
     *
     * 数据来源：PopupTask.popupInfo
     *
     * @param task 弹窗任务，默认按 tcaActionId 查找
     * @return BusinessFloatConfig，task 或 popupInfo 缺失时返回 null
     */
    private fun resolveFloatConfig(
        tcaActionId: String,
        task: PopupTask? = getTasks()[tcaActionId],
    ): BusinessFloatConfig? {
        // 统一从 PopupTask.popupInfo 取数据源
        val popupInfo = task?.popupInfo
        // A missing task or missing popupInfo means no float conversion. Only a debug message is
        // logged.
        if (popupInfo == null) {
            LogHelper.d(TAG, "resolveFloatConfig: no triggerPopupInfo (popupTask=${if (task != null) "present" else "missing"}), tcaActionId=$tcaActionId")
            return null
        }
        // Calls the overload that takes TriggerPopupInfo, which does the actual resolution.
        return resolveFloatConfig(tcaActionId, popupInfo)
    }

    /**
     * 从 PopupConfig 的悬浮窗信息解析悬浮窗配置，取不到则放弃转悬浮窗。
     */
    private fun resolveFloatConfig(tcaActionId: String, triggerPopupInfo: TriggerPopupInfo): BusinessFloatConfig? {
        // 服务端返回的弹窗配置
        val config = triggerPopupInfo.config
        // Without a server config there is no float info to read, so no float is built.
        if (config == null) {
            LogHelper.d(TAG, "resolveFloatConfig: triggerPopupInfo.config is null, tcaActionId=$tcaActionId")
            return null
        }

        // activityId falls back to 0 when there is no trigger.
        val activityId = triggerPopupInfo.trigger?.activityId ?: 0
        val matchedData = getMatchedAds(triggerPopupInfo.eventName, triggerPopupInfo.tcaActionId)
        // pageName is the joined ad ids matched for this event and tcaActionId.
        val pageName = joinAdIds(matchedData)
        // pageCode is the trigger's tcaAction, or "" when it is absent.
        val pageCode = triggerPopupInfo.trigger?.tcaAction.orEmpty()

        // resolveFloatInfo returning null disables float conversion for this popup.
        val floatInfo = config.resolveFloatInfo()
        if (floatInfo == null) {
            LogHelper.d(TAG, "resolveFloatConfig: popupFloatInfo not enabled or missing, tcaActionId=$tcaActionId")
            return null
        }

        // Every derived value goes into BusinessFloatConfig.from, together with the event name,
        // value and popupResourceId.
        return BusinessFloatConfig.from(
            tcaActionId, pageCode, floatInfo, triggerPopupInfo.eventName, triggerPopupInfo.eventValue, activityId, pageName, triggerPopupInfo.popupResourceId
        )
    }

    /**
     * 悬浮窗预处理失败的统一清理路径：
     *  1. 通过 onPopupCancel 上报错误码
     *  2. 清理对应 tcaActionId 的缓存（含标签池中的 WebView）
     */
    private fun reportFloatError(triggerPopupInfo: TriggerPopupInfo, errorCode: Int, errorMsg: String) {
        // Reports the cancel first, so the report is sent before the task and pooled WebView are
        // removed.
        onPopupCancel(triggerPopupInfo.eventName,triggerPopupInfo.eventValue,triggerPopupInfo.tcaActionId,errorCode,errorMsg)
        // 清理对应 tcaActionId 的悬浮窗缓存（含标签池里残留的 WebView）
        cleanupFloatWebView(triggerPopupInfo.tcaActionId)
    }

    /**
     * If the manager has a current task, it is passed to show on the current Activity. Nothing
     * happens when there is no current task.
     */
    private fun dismissCurrentFloat() {
        val bizFloatManager = BusinessFloatViewManager
        bizFloatManager.getCurrentTask()?.let { task ->
            bizFloatManager.show(task, getCurrentActivity())
        }
    }

}
