/*
 * Keeps at most one business float task on screen across activities, together with a FIFO queue of
 * waiting tasks, expiry timing, server eligibility checks and click handling. A task reaches the
 * slot through show. pickDuplicateReason rejects keys the user closed and tasks blocked by another
 * occupant. CHECK_THEN_SHOW first asks BusinessFloatNetUtils for eligibility and re-enters show in
 * DIRECT mode, while DIRECT writes currentTask under lock, drains the queue and schedules the view
 * and the expiry timer on the main thread. Activity resume and stop hooks re-attach or hide the
 * view without freeing the slot; dismiss frees it, clears the snapshot and position depending on
 * the reason, and reports the close at most once per occupant. The ENTER_SERVER, LOGOUT and
 * SWITCH_ACCOUNT subscriptions in init reset the closed keys, the queue and the slot, and entering
 * a server then tries to restore the new role's snapshot task.
 */
package com.valtelin.sdk.global.floatview.business

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.listener4.TriggerInterruptListener as TcaCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.request.TcaTriggerRequest
import com.valtelin.sdk.floatcache.BusinessFloatSpUtils
import com.valtelin.sdk.util.ResourceProvider
import com.valtelin.sdk.json.ActivityUtils
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * BusinessFloat（业务浮窗）管理器。
 *
 * - 同一时间只有一个占位任务 [currentTask]；占位期间新任务不能入队。
 * - 用户主动关闭的任务 key 记入 [userClosedTaskKeys]，入服重置前不再展示。
 * - 到期时间优先取任务的 expireAt，其次取 config.showDuration，两者都为 0 时永不过期。
 * - 入服 / 登出 / 切号时以 ENTER_SERVER 重置：清空关闭记录、待展示队列和待用 WebView。
 */
object BusinessFloatViewManager {

    private const val TAG = "BusinessFloatViewManager"

    /**
     * Bound to the main looper; it carries the expiry timer, the work posted by runOnMainThread
     * and the checkTca results, so every view change happens on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // ── 状态字段 ──────────────────────────────────────────────────────────────

    /** 当前唯一占位任务（非 null 即占位），写入在 [lock] 保护下进行 */
    @Volatile
    private var currentTask: BusinessFloatTask? = null

    /** 外部注入的 RoleInfo，用于 checkFloat / checkTca 请求 */
    @Volatile
    var roleInfo: RoleInfo? = null

    /** 用户主动关闭的任务 key（USER_CLOSE 时写入，入服重置时清空） */
    private val userClosedTaskKeys = Collections.synchronizedSet(mutableSetOf<String>())

    /** 浮窗 View */
    private var floatView: BusinessFloatView? = null

    /** 用户拖动后的位置（内存），null 表示未拖过 */
    private var savedPosition: Pair<Int, Int>? = null
    /**
     * Set by setSdkContext; getPositionName maps 2 to rightCenter and any other value, including
     * the default 0, to leftCenter.
     */
    private var positionMode: Int = 0

    /** 当前任务是否已上报过关闭，防止重复上报 */
    @Volatile
    private var closeReported: Boolean = false

    /** 浮窗动作是否正在执行，执行期间忽略点击 */
    @Volatile
    private var isFloatActionRunning = false

    /** 当前任务开始展示的时间，用于计算展示时长 */
    @Volatile
    private var showStartTime: Long = 0L

    /** 上次 checkTca 未通过的时间戳（ms），用于冷却期控制 */
    @Volatile
    private var lastCheckTime: Long = 0L

    /** 冷却期时长（ms），冷却期内点击丢弃 */
    private const val CHECK_COOLDOWN_MS = 4_000L

    /** 外部注入的任务委托，用于快照恢复与新任务通知 */
    private var taskDelegate: TaskDelegate? = null

    /**
     * Without a delegate, tryRestoreFromSnapshot returns early on entering a server, and show has
     * no one to tell about a new occupant.
     */
    fun setTaskDelegate(delegate: TaskDelegate) { taskDelegate = delegate }

    /**
     * Called by the SDK's init task. The first access to this object runs its init block, which
     * subscribes to enter-server and logout, so the float state follows the role from the first
     * server entered on.
     */
    fun loadConfig(context: Context) {
        // The body only logs, so repeated calls change nothing; the event subscriptions are made
        // once, by the object's init block.
        LogHelper.d(TAG, "loadConfig: ready for ${context.packageName}")
    }

    /** 待展示任务队列（FIFO），由 [onDummyProcess] 逐个取出检查后展示 */
    private val pendingQueue = ArrayDeque<BusinessFloatTask>()

    /** 保护 currentTask 的检查与写入，防止并发时双重占位 */
    private val lock = Any()

    /** 到期计时器：到期后以 EXPIRED 关闭当前任务 */
    private val expiryRunnable = Runnable {
        val now = System.currentTimeMillis()
        LogHelper.i(TAG, "[EXPIRY] timer fired: now=${formatTime(now)}($now) tcaActionId=${currentTask?.tcaActionId}")
        // Runs on the main handler; dismiss with EXPIRED clears the slot, snapshot and saved
        // position, and its posted cleanup removes this runnable again.
        dismiss(DismissReason.EXPIRED)
    }

    /** 在主线程取出下一个待展示任务 */
    fun onDummyProcess() {
        // The queue is read on the main thread here; the ArrayDeque itself has no locking of its
        // own.
        runOnMainThread {
            LogHelper.i(TAG, "onDummyProcess: queue size=${pendingQueue.size}")
            tryNextPending()
        }
    }

    // ── 生命周期 API ──────────────────────────────────────────────────────────

    /**
     * 尝试展示业务浮窗。
     *
     * CHECK_THEN_SHOW 先请求服务端展示许可，许可通过后再以 DIRECT 展示；
     * DIRECT 直接占位并展示。
     *
     * @param task  业务浮窗任务
     * @param activity 当前前台 Activity
     * @param mode  展示模式
     * @param onNotShow  未能展示时的回调（可选）
     */
    fun show(
        task: BusinessFloatTask,
        activity: Activity?,
        mode: ShowMode = ShowMode.DIRECT,
        onNotShow: (() -> Unit)? = null
    ) {
        // Every show call clears the running flag, so a new or refreshed task accepts clicks and
        // resume handling again even if an earlier float action left it set.
        isFloatActionRunning = false

        LogHelper.i(TAG, "show: tcaActionId=${task.tcaActionId} mode=$mode activity=${activity?.javaClass?.simpleName}")

        // 用户关闭与坑位占用检查
        val (rejectCode, rejectMsg) = pickDuplicateReason(task)
        // -1 means the user closed this taskKey since the last reset, and -2 means another key
        // holds the slot; both notify onNotShow and record a failed show without touching
        // currentTask.
        if (rejectCode != 1) {
            onNotShow?.invoke()
            BusinessFloatTracker.INSTANCE.trackPopupShowFailed(
                task.tcaActionId,
                task.tcaAction,
                task.activityIdText,
                task.popupIds,
                task.eventName,
                task.eventValue,
                rejectCode,
                rejectMsg,
                task.config.popupResourceId
            )
            return
        }

        // CHECK_THEN_SHOW：先请求展示许可，此处不占位
        if (mode == ShowMode.CHECK_THEN_SHOW) {
            LogHelper.i(TAG, "show: tcaActionId=${task.tcaActionId} → requestShowEligibility")
            // When the eligibility callback re-enters show in DIRECT mode, the duplicate check
            // above runs again, because the slot may have changed while the request was in flight.
            requestShowEligibility(task, activity, onNotShow)
            return
        }

        // 到期时间：任务自带 expireAt 优先，其次 showDuration，否则永不过期
        val now = System.currentTimeMillis()
        // Example: now=1000, expireAt=0 and showDuration=5000 give expireAt=6000 and a duration of
        // 5000 ms; a task expireAt of 800 is already past, so coerceAtLeast gives 0, no timer is
        // posted and the next resume dismisses it as expired.
        val (expireAt, effectiveDuration) = when {
            task.expireAt > 0 -> task.expireAt to (task.expireAt - now).coerceAtLeast(0L)
            task.config.showDuration > 0 -> (now + task.config.showDuration) to task.config.showDuration
            else -> 0L to 0L
        }

        // 持锁再检查一次，仅在空位或同一任务时写入
        val (isStored, isNewTask) = synchronized(lock) {
            if (currentTask == null) {
                // The copy stores the computed deadline, so handleResume and getDebugInfo read the
                // same expireAt that the timer was set from.
                currentTask = task.copy(expireAt = expireAt)
                true to true
            } else if (currentTask?.taskKey == task.taskKey) {
                // 同一任务再次展示：覆盖占位，但不视为新任务
                currentTask = task.copy(expireAt = expireAt)
                // A re-show with the same key replaces the task data, such as the server's red-dot
                // value, but keeps the running task's closeReported and showStartTime.
                true to false
            } else {
                false to false
            }
        }
        // pickDuplicateReason read the slot without the lock, so another thread may have taken it
        // in between; that case reports the same -2 code.
        if (!isStored) {
            LogHelper.i(TAG, "show: slot taken concurrently, tcaActionId=${task.tcaActionId}, skip")
            onNotShow?.invoke()
            BusinessFloatTracker.INSTANCE.trackPopupShowFailed(
                task.tcaActionId,
                task.tcaAction,
                task.activityIdText,
                task.popupIds,
                task.eventName,
                task.eventValue,
                -2,
                "悬浮窗坑位已被其他任务占用",
                task.config.popupResourceId
            )
            return
        }

        // 占位成功，丢弃其余待展示任务
        drainPendingQueue()

        // Only a fresh occupant resets the one-time close report and the display clock, notifies
        // the delegate and moves the parked popup WebView under the float tag; a refresh of the
        // same key skips all of this.
        if (isNewTask) {
            closeReported = false
            showStartTime = System.currentTimeMillis()
            // The fallback to the argument covers a concurrent dismiss that cleared the slot after
            // the locked write.
            taskDelegate?.onNewTaskStarted(currentTask ?: task)
            transferPendingWebView(task.popupWebViewTag, task.floatWebViewTag)
        }

        // The restored-from-snapshot flag is passed along, so the tracker can tell restored shows
        // from first shows.
        BusinessFloatTracker.INSTANCE.trackPopupShow(
            task.tcaActionId,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            task.isRestoredFromSnapshot,
            task.config.popupResourceId
        )

        // 计时器和 UI 操作在主线程执行
        runOnMainThread { scheduleShow(activity, task, effectiveDuration, expireAt) }
    }

    /** 判定 activity 是否可以承载悬浮窗（有效且不是 WebViewActivity） */
    private fun canShowOn(activity: Activity?): Boolean {
        return ActivityUtils.isValid(activity) && activity !is WebViewActivity
    }

    /**
     * 关闭当前悬浮窗。
     *
     * 只有 USER_CLOSE 会写入 [userClosedTaskKeys]。
     */
    fun dismiss(reason: DismissReason = DismissReason.USER_CLOSE) {

        // This reset runs before the slot is checked, so the closed keys, the queue and the parked
        // WebViews are cleared even when no task holds the slot.
        if (reason == DismissReason.ENTER_SERVER) {
            userClosedTaskKeys.clear()
            // 入服清空所有待展示任务
            drainPendingQueue(rejectCode = -3, rejectMsg = "入服重置，待展示任务被清空")
            // 入服释放当前任务的待用 WebView
            clearPendingWebViews()
            LogHelper.i(TAG, "dismiss: ENTER_SERVER, cleared userClosedTaskKeys and pending queue")
        }

        val task: BusinessFloatTask = synchronized(lock) {
            // Returning inside synchronized leaves dismiss altogether on an empty slot, so a
            // second dismiss does nothing beyond the ENTER_SERVER reset above.
            val t = currentTask ?: return
            currentTask = null
            t
        }

        val taskKey = task.taskKey
        LogHelper.i(TAG, "dismiss: reason=$reason task=$taskKey")

        // The added key makes pickDuplicateReason return -1 for this task until the next reset,
        // and the role's snapshot and position are removed so it is not restored later.
        if (reason == DismissReason.USER_CLOSE) {
            userClosedTaskKeys.add(taskKey)
            BusinessFloatSpUtils.clearSnapshot(task.roleId)
            clearPosition(task.roleId)
            reportClose(task, reason)
            LogHelper.i(TAG, "dismiss: USER_CLOSE, cleared snapshot and added to userClosedTaskKeys, key=$taskKey")
        }

        // Elapsed time is measured from showStartTime, which show sets only for a new occupant; 0
        // is logged when no start time is known.
        if (reason == DismissReason.EXPIRED) {
            BusinessFloatSpUtils.clearSnapshot(task.roleId)
            clearPosition(task.roleId)
            val elapsedExpire = if (showStartTime > 0) System.currentTimeMillis() - showStartTime else 0L
            LogHelper.i(TAG, "[EXPIRY] dismissed: key=$taskKey expireAt=${formatTime(task.expireAt)}(${task.expireAt}) actualDisplay=${formatDuration(elapsedExpire)}")
            reportClose(task, reason)
        }

        // SERVER_REJECTED：服务端拒绝，清除本地 SP 快照，防止反复恢复
        if (reason == DismissReason.SERVER_REJECTED) {
            BusinessFloatSpUtils.clearSnapshot(task.roleId)
            clearPosition(task.roleId)
            reportClose(task, reason)
            LogHelper.i(TAG, "dismiss: $reason, cleared snapshot, key=$taskKey")
        }

        // Every reason reaches the task's onDismiss; NET_ERROR and ENTER_SERVER skip the three
        // branches above, so the role's snapshot and saved position stay and no close is reported.
        task.onDismiss(task, reason)

        // State is changed on the calling thread above, while the view teardown is posted to the
        // main thread.
        runOnMainThread { onDismissCleanup(reason) }

        // showStartTime is not cleared on dismiss; it keeps the last new occupant's start until
        // show sets the next one.
        val durationMs = if (showStartTime > 0) System.currentTimeMillis() - showStartTime else 0L
        BusinessFloatTracker.INSTANCE.trackPopupClose(
            taskKey,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            reason,
            durationMs,
            task.config.popupResourceId
        )
    }

    private fun onDismissCleanup(reason: DismissReason) {
        // Removing the timer first stops a stale expiry from dismissing whichever task takes the
        // slot next.
        mainHandler.removeCallbacks(expiryRunnable)
        floatView?.dismiss(); floatView = null
        // The platform global float comes back only when no float action is running and the
        // dismiss is not a reset.
        if (!isFloatActionRunning && reason != DismissReason.ENTER_SERVER) {
            val act = getCurrentActivity()
            if (canShowOn(act)) {
                LogHelper.i(TAG, "dismiss: restoring GlobalFloatView, activity=${act?.javaClass?.simpleName}")
                // onActivityDestroy on the default config undoes the onActivityStart call in
                // showFloatView, which hid the global float.
                ResourceProvider.getUIAdapter().getDefaultConfig().onActivityDestroy(act)
            } else {
                LogHelper.w(TAG, "dismiss: getCurrentActivity() is null, skip restoring GlobalFloatView")
            }
        } else {
            LogHelper.d(TAG, "dismiss: float action is running, skip GlobalFloatView restore")
        }
    }

    /** 任务到期：上报关闭并记录到期埋点 */
    fun reportExpired(task: BusinessFloatTask) {
        // Unlike dismiss(EXPIRED), this leaves currentTask, the snapshot and the view alone and
        // tracks a duration of 0; reportClose still honours the once-per-occupant flag.
        val reason = DismissReason.EXPIRED
        reportClose(task, reason)
        BusinessFloatTracker.INSTANCE.trackPopupClose(
            task.tcaActionId,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            reason,
            0L,
            task.config.popupResourceId
        )
    }

    /** 每个任务只上报一次关闭 */
    private fun reportClose(task: BusinessFloatTask, reason: DismissReason) {
        // closeReported is shared by all tasks and reset only when show stores a new occupant, so
        // a second close for the same occupant, such as USER_CLOSE after reportExpired, is
        // dropped.
        if (closeReported) {
            LogHelper.w(TAG, "reportClose: already reported in this session, skip. task=${task.taskKey}, reason=$reason")
            return
        }
        closeReported = true
        BusinessFloatNetUtils.INSTANCE.reportClose(task, reason)
    }

    // ── 队列 ──────────────────────────────────────────────────────────────────

    /** pending 队列逐个取出，以 CHECK_THEN_SHOW 尝试展示；未展示则清理后继续下一个 */
    private fun tryNextPending() {
        // Takes queued tasks one at a time: the onNotShow callback discards the task's parked
        // popup WebView, sends it SERVER_REJECTED and recurses, while a successful show drains the
        // rest through drainPendingQueue.
        val next = pendingQueue.removeFirstOrNull()
        if (next == null) { LogHelper.d(TAG, "tryNextPending: queue empty, done"); return }
        LogHelper.i(TAG, "tryNextPending: trying task=${next.tcaActionId}, remaining=${pendingQueue.size}")
        show(next, getCurrentActivity(), ShowMode.CHECK_THEN_SHOW) {
            dropPendingWebView(next.popupWebViewTag); cleanupPendingTask(next)
            tryNextPending()
        }
    }

    /** 未能展示的任务通知其回调 */
    private fun cleanupPendingTask(task: BusinessFloatTask) {
        // Whatever kept the task from showing, it hears SERVER_REJECTED, and the manager's slot is
        // not touched.
        LogHelper.d(TAG, "cleanupPendingTask: tcaActionId=${task.tcaActionId}")
        task.onDismiss(task, DismissReason.SERVER_REJECTED)
    }

    /** 清空 pendingQueue，逐个上报展示失败并回调 SLOT_PREEMPTED */
    private fun drainPendingQueue(rejectCode: Int = -2, rejectMsg: String = "悬浮窗坑位已被其他任务占用") {
        // The loop ends when removeFirstOrNull returns null; the defaults are the slot-taken code
        // -2, and the ENTER_SERVER reset passes -3.
        while (true) {
            val task = pendingQueue.removeFirstOrNull() ?: return
            LogHelper.i(TAG, "drainPendingQueue: discard task=${task.tcaActionId} code=$rejectCode")
            dropPendingWebView(task.popupWebViewTag)
            BusinessFloatTracker.INSTANCE.trackPopupShowFailed(
                task.tcaActionId,
                task.tcaAction,
                task.activityIdText,
                task.popupIds,
                task.eventName,
                task.eventValue,
                rejectCode,
                rejectMsg,
                task.config.popupResourceId
            )
            task.onDismiss(task, DismissReason.SLOT_PREEMPTED)
        }
    }

    /** 入服后按角色恢复 SP 快照中的任务，并加入待展示队列 */
    private fun tryRestoreFromSnapshot(newRoleId: String?) {
        // Called right after the ENTER_SERVER reset, so the restored task normally goes into an
        // empty queue; it appears only after onDummyProcess takes it and the server check passes.
        if (taskDelegate == null) {
            LogHelper.d(TAG, "tryRestoreFromSnapshot: taskDelegate not set, skip")
            return
        }
        if (newRoleId.isNullOrEmpty()) {
            LogHelper.d(TAG, "tryRestoreFromSnapshot: newRoleId is empty, skip")
            return
        }
        val activity = getCurrentActivity()
        LogHelper.i(TAG, "tryRestoreFromSnapshot: roleId=$newRoleId activity=${activity?.javaClass?.simpleName}")
        val task = taskDelegate?.restoreFromSnapshot(newRoleId, activity)
        if (task == null) {
            LogHelper.d(TAG, "tryRestoreFromSnapshot: no snapshot to restore for roleId=$newRoleId")
            return
        }
        if (enqueueTask(task)) {
            LogHelper.i(TAG, "tryRestoreFromSnapshot: enqueued, will show via checkFloat. tcaActionId=${task.tcaActionId}")
        } else {
            val rejectReason = if (currentTask != null) {
                "slot occupied by currentTask=${currentTask?.tcaActionId}"
            } else {
                "duplicate task"
            }
            // A rejected restore deletes the role's snapshot, so the same task is not offered
            // again on the next server entry.
            BusinessFloatSpUtils.clearSnapshot(newRoleId)
            LogHelper.i(TAG, "tryRestoreFromSnapshot: enqueue rejected ($rejectReason), cleared snapshot. tcaActionId=${task.tcaActionId}")
        }
    }

    // ── Activity 钩子 ─────────────────────────────────────────────────────────

    /** Activity 恢复前台：检查到期、重挂计时器并展示浮窗 */
    fun onActivityResumed(activity: Activity?) =
        runOnMainThread { handleResume(activity) }

    private fun handleResume(activity: Activity?) {
        val task = currentTask ?: return
        // With no occupant, or while a float action runs, resume leaves the view hidden and the
        // timer as it is.
        if (isFloatActionRunning) return

        val now = System.currentTimeMillis()
        val activityName = activity?.javaClass?.simpleName

        if (task.expireAt > 0) {
            val remaining = task.expireAt - now
            LogHelper.i(TAG, "[EXPIRY] onResume: tcaActionId=${task.tcaActionId} expireAt=${formatTime(task.expireAt)}(${task.expireAt}) remaining=${formatDuration(remaining)} activity=$activityName")
        } else {
            LogHelper.i(TAG, "onResume: task=${task.tcaActionId} no expiry activity=$activityName")
        }

        // Catches deadlines that passed while the app was in the background, or while no activity
        // could host the view, because scheduleShow posts no timer in that case.
        if (task.expireAt > 0 && now >= task.expireAt) {
            LogHelper.i(TAG, "[EXPIRY] onResume: already expired, dismissing. tcaActionId=${task.tcaActionId}")
            dismiss(DismissReason.EXPIRED); return
        }

        if (task.expireAt > 0) {
            // Reposting from the current time realigns the timer after a pause; removing it first
            // keeps a single expiry pending.
            mainHandler.removeCallbacks(expiryRunnable)
            val delayMs = task.expireAt - now
            mainHandler.postDelayed(expiryRunnable, delayMs)
            LogHelper.i(TAG, "[EXPIRY] onResume: rescheduled timer, remaining=${formatDuration(delayMs)}")
        }

        // A task can hold the slot with no view when scheduleShow found no host; resume is where
        // it first appears.
        if (activity == null) return
        showFloatView(activity)
    }

    /** Activity.onStop：隐藏该 Activity 上的浮窗，占位与计时不变 */
    fun onActivityStopped(activity: Activity) =
        runOnMainThread { hideViewIfOwner(activity) }

    /** 只在 floatView 属于该 activity 时才隐藏，防止误隐藏新 activity 的 View */
    private fun hideViewIfOwner(activity: Activity) {
        if (floatView?.context == activity) hideFloatView(activity)
    }

    /**
     * Reads the task, role and float tag before the reset because dismiss clears currentTask; the
     * role falls back to roleInfo when no task is held. Besides dismiss(ENTER_SERVER), it deletes
     * the SP snapshot and destroys the float-tagged WebView unless the pool reports it as reset,
     * then returns a multi-line summary with the action id and role id.
     */
    fun debugForceReset(): String {
        val task = currentTask
        val roleId = task?.roleId ?: (roleInfo?.roleId ?: "")
        val tag = task?.floatWebViewTag ?: ""
        dismiss(DismissReason.ENTER_SERVER)
        if (roleId.isNotEmpty()) {
            BusinessFloatSpUtils.clearSnapshot(roleId)
            LogHelper.i(TAG, "debugForceReset: cleared SP snapshot for roleId=$roleId")
        }
        if (tag.isNotEmpty()) {
            WebViewPool.getInstance().peekTaggedWebView(tag)
                ?.takeIf { !it.isReset() }
                ?.let {
                    WebViewPool.getInstance().destroyWebView(it)
                    LogHelper.i(TAG, "debugForceReset: destroyed WebView tag=$tag")
                }
        }
        val idStr = task?.tcaActionId ?: "\u65e0"
        LogHelper.i(TAG, "debugForceReset: done. tcaActionId=$idStr roleId=${roleId.ifEmpty { "\u65e0" }}")
        return "\u5df2\u6e05\u9664\ntcaId=$idStr\nroleId=${roleId.ifEmpty { "\u65e0" }}"
    }

    /**
     * The status is picked in order: running action, then attached view, else slot held without a
     * view. The expiry part shows the deadline and remaining time, the overrun once it is past, or
     * a fixed text when expireAt is 0.
     */
    fun getDebugInfo(): String {
        val task = currentTask
        if (task == null) return "BusinessFloat\n\u65e0\u4efb\u52a1"
        val now = System.currentTimeMillis()
        val status = when {
            isFloatActionRunning -> "\u5f39\u5c4f\u8fd0\u884c\u4e2d"
            floatView != null   -> "\u60ac\u6d6e\u7a97\u5c55\u793a\u4e2d"
            else                -> "\u4efb\u52a1\u5360\u69fd/\u7b49\u5f85\u5c55\u793a"
        }
        val expiryPart = if (task.expireAt > 0) {
            val remaining = task.expireAt - now
            if (remaining > 0) "\u5230\u671f ${formatTime(task.expireAt)} | \u5269\u4f59 ${formatDuration(remaining)}"
            else "\u26a0 \u5df2\u8d85\u671f ${formatDuration(-remaining)}"
        } else "\u6c38\u4e0d\u8fc7\u671f"
        val source = if (task.isRestoredFromSnapshot) "\u5feb\u7167\u6062\u590d" else "\u9996\u6b21"
        return "BusinessFloat [${task.tcaActionId}]\n$status | $source\n$expiryPart"
    }

    /**
     * Example: 3,725,000 ms is 3725 s, giving 1h2m5s; 65,000 ms gives 1m5s; milliseconds are
     * truncated, and a negative value is formatted by magnitude with a leading minus.
     */
    private fun formatDuration(ms: Long): String {
        if (ms < 0L) return "-${formatDuration(-ms)}"
        val totalSecond = ms / 1_000L
        val hour   = totalSecond / 3_600L
        val minute = (totalSecond % 3_600L) / 60L
        val second = totalSecond % 60L
        return when {
            hour > 0 -> "${hour}h${minute}m${second}s"
            minute > 0 -> "${minute}m${second}s"
            else -> "${second}s"
        }
    }

    /**
     * A new SimpleDateFormat on each call means no formatter instance is shared between the timer,
     * resume and dismiss paths.
     */
    private fun formatTime(ms: Long): String =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(ms))

    /**
     * 返回当前占位任务浮窗的屏幕中心坐标。
     *
     * @param tcaActionId 仅当与 currentTask.tcaActionId 相同时返回，否则返回 null
     */
    fun getViewCenterFor(tcaActionId: String): PointF? {
        if (currentTask?.tcaActionId != tcaActionId) return null
        // Null also when the slot is held but no view is attached.
        return floatView?.currentCenterOnScreen()
    }

    private fun showFloatView(activity: Activity) {
        val task = currentTask ?: return

        // 业务浮窗展示时隐藏平台全局浮窗
        ResourceProvider.getUIAdapter().getDefaultConfig().onActivityStart(activity)

        // 同一 activity 上已有浮窗时只恢复可见，不重建
        val existing = floatView
        // A view is reused only when it was created for this exact activity; it gets the current
        // task's red-dot state and restarts scheduleCling, which hideFloatView cancels.
        if (existing != null && existing.context == activity) {
            LogHelper.i(TAG, "showFloatView: restoring visibility of existing floatView, task=${task.tcaActionId}")
            existing.visibility = View.VISIBLE
            existing.updateRedDot(task.config.showRedDot)
            existing.scheduleCling()
            return
        }
        LogHelper.i(TAG, "showFloatView: creating new floatView, task=${task.tcaActionId} activity=${activity.javaClass.simpleName}")
        // The old view belongs to another activity, so it is dismissed before the new view
        // replaces the reference.
        existing?.dismiss()
        // The callbacks capture this activity and task at creation; a drag is saved under that
        // task's roleId and the orientation the activity has at drag time.
        floatView = BusinessFloatView(
            activity   = activity,
            onFloatClick = { checkTcaOnClick(activity) },
            onClose    = { dismiss(DismissReason.USER_CLOSE) },
            onPositionChanged = { l, t ->
                // 每次拖动后立即持久化（按角色与横竖屏）
                savedPosition = l to t
                val isPortrait = activity.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
                BusinessFloatSpUtils.savePosition(task.roleId, l, t, isPortrait)
                LogHelper.i(TAG, "onPositionChanged: left=$l top=$t roleId=${task.roleId}")
            }
        )
        // SP 中有该角色的位置时才恢复位置，且优先使用内存中最近一次拖动的位置；否则用默认位置
        val isPortrait = activity.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
        val position = BusinessFloatSpUtils.getPosition(task.roleId, isPortrait)?.let { savedPosition ?: it }
        // When a position exists, the task's own floatPosition is passed unchanged and initialPos
        // decides where the view goes; otherwise floatPosition is replaced by the positionMode
        // default.
        val configToPass = if (position != null) task.config else task.config.copy(floatPosition = getPositionName())
        floatView?.show(config = configToPass, initialPos = position)
        if (position != null) LogHelper.i(TAG, "showFloatView: restored position left=${position.first} top=${position.second}")
    }

    private fun hideFloatView(activity: Activity) {
        // The view is hidden rather than dismissed, so the view, the slot and the expiry timer
        // survive and showFloatView can bring back the same view for this activity.
        if (floatView?.context == activity) {
            floatView?.cancelCling()
            floatView?.visibility = View.GONE
        }
    }

    // ── 展示模式 & 原因枚举 ───────────────────────────────────────────────────

    enum class ShowMode {
        /**
         * Occupies the slot right after the local duplicate check.
         */
        DIRECT,
        /**
         * Asks the server first and leads to a DIRECT show only on an eligible answer; the slot is
         * not held while the request is pending.
         */
        CHECK_THEN_SHOW
    }

    /**
     * 关闭原因。只有 USER_CLOSE 会写入 [userClosedTaskKeys]。
     */
    enum class DismissReason {
        /** 用户主动点关闭按钮 */
        USER_CLOSE,
        /** 显示时长到期自动关闭 */
        EXPIRED,
        /** 入服、登出或切换账号时的重置 */
        ENTER_SERVER,
        /** 服务端 checkFloat 返回不展示，清除 SP 快照 */
        SERVER_REJECTED,
        /** checkFloat 请求失败 */
        NET_ERROR,
        /** 待展示任务因其他任务占位而被丢弃 */
        SLOT_PREEMPTED
    }

    /** 默认位置名称，与 floatView config.floatPosition 对应 */
    private fun getPositionName() = when (positionMode) {
        2    -> "rightCenter"
        else -> "leftCenter"
    }

    // ── 辅助类型 ──────────────────────────────────────────────────────────────

    /** 外部模块注入的任务委托 */
    interface TaskDelegate {
        /**
         * Returns the task saved for the role, or null when there is nothing to restore; the
         * manager calls it only with a non-empty roleId.
         */
        fun restoreFromSnapshot(roleId: String, activity: Activity?): BusinessFloatTask?
        fun onNewTaskStarted(task: BusinessFloatTask)
    }

    // ── 内部方法 ──────────────────────────────────────────────────────────────

    private fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs inline, so the caller sees its effect before
        // returning; from other threads it is posted and runs later against whatever state exists
        // then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    private fun scheduleShow(
        activity: Activity?,
        task: BusinessFloatTask,
        effectiveDuration: Long,
        expireAt: Long
    ) {
        // 优先当前前台 Activity，其次调用方传入的 Activity
        val current = getCurrentActivity()
        // The foreground activity is checked first and the passed activity is only a fallback;
        // WebViewActivity never hosts the float.
        val target: Activity? = when {
            current != null && canShowOn(current) -> current
            activity != null && canShowOn(activity) -> activity
            else -> null
        }
        // Returning here leaves the slot held with no view and no timer; handleResume later
        // attaches the view and schedules the expiry.
        if (target == null) {
            LogHelper.w(TAG, "show: activity invalid or WebViewActivity, defer to onResume, task=${task.taskKey}")
            return
        }
        // Removing first keeps one pending timer when the same task is re-shown. A duration of 0
        // with a nonzero expireAt means the deadline has already passed, so no timer is set and
        // the next resume dismisses the task.
        mainHandler.removeCallbacks(expiryRunnable)
        if (effectiveDuration > 0) {
            mainHandler.postDelayed(expiryRunnable, effectiveDuration)
            LogHelper.i(TAG, "[EXPIRY] timer scheduled: expireAt=${formatTime(expireAt)}($expireAt) remaining=${formatDuration(effectiveDuration)} tcaActionId=${task.tcaActionId}")
        } else if (expireAt == 0L) {
            LogHelper.i(TAG, "[EXPIRY] no expiry configured (showDuration=0), float will stay until user closes. tcaActionId=${task.tcaActionId}")
        }
        showFloatView(target)
        LogHelper.i(TAG, "show: task=${task.tcaActionId} showDuration=${task.config.showDuration} effectiveDuration=${effectiveDuration} expireAt=$expireAt activity=${target.javaClass.simpleName}")
    }

    /**
     * 展示前的互斥检查：
     * - 用户已主动关闭同 key 任务 → -1
     * - 坑位被其他任务占用 → -2
     * - 可以展示 → 1
     */
    private fun pickDuplicateReason(task: BusinessFloatTask): Pair<Int, String> {
        // This check reads currentTask without the lock, and show checks again under the lock
        // before writing.
        if (userClosedTaskKeys.contains(task.taskKey)) {
            return -1 to "悬浮窗已被用户主动关闭，本次入服内不再展示"
        }
        // A task with the same key as the occupant passes, which lets show refresh the running
        // task.
        if (currentTask != null && currentTask?.taskKey != task.taskKey) {
            return -2 to "悬浮窗坑位已被其他任务占用"
        }
        return 1 to ""
    }

    /**
     * 预先发起 checkFloat 请求，结果回调切到主线程执行。
     *
     * @param task 业务浮窗任务
     */
    fun prefireCheckFloat(
        task: BusinessFloatTask,
        onEligible: (needRedDot: Boolean) -> Unit,
        onRejected: () -> Unit,
        onError: () -> Unit
    ) {
        // Unlike requestShowEligibility, this neither changes the slot nor tracks failures; it
        // only hands the result to the caller on the main thread. The first callback argument is
        // passed as a no-op, as in requestShowEligibility.
        LogHelper.i(TAG, "prefireCheckFloat: tcaActionId=${task.tcaActionId}")
        BusinessFloatNetUtils.INSTANCE.requestShowEligibility(
            task,
            roleInfo,
            {},
            { needRedDot -> runOnMainThread { onEligible(needRedDot) } },
            { runOnMainThread { onRejected() } },
            { runOnMainThread { onError() } }
        )
    }

    /**
     * CHECK_THEN_SHOW：请求展示许可，许可通过后以 DIRECT 模式展示。
     *
     * @param task 业务浮窗任务
     */
    private fun requestShowEligibility(task: BusinessFloatTask, activity: Activity?, onNotShow: (() -> Unit)? = null) {
        LogHelper.i(TAG, "requestShowEligibility: tcaActionId=${task.tcaActionId} activityId=${task.config.activityId}")
        BusinessFloatNetUtils.INSTANCE.requestShowEligibility(
            task,
            roleInfo,
            { },
            { needRedDot ->
                // 服务端返回的红点状态优先于任务配置
                val effectiveTask = if (needRedDot != task.config.showRedDot)
                    task.copy(config = task.config.copy(showRedDot = needRedDot))
                else task
                // The original onNotShow is kept, so a queued task still moves the queue on if the
                // DIRECT show is refused; a caller without one gets cleanupPendingTask instead.
                val callback = onNotShow ?: { cleanupPendingTask(effectiveTask) }
                show(effectiveTask, activity, ShowMode.DIRECT, callback)
            },
            { requestRejected(task, onNotShow) },
            { requestFailed(task, onNotShow) }
        )
    }

    private fun dismissOrCleanup(task: BusinessFloatTask, reason: DismissReason) {
        // The slot holder goes through the full dismiss with the given reason; any other task only
        // hears SERVER_REJECTED from cleanupPendingTask, even after a network error.
        if (currentTask?.taskKey == task.taskKey) {
            LogHelper.d(TAG, "dismissOrCleanup: task is in slot, dismissing. tcaActionId=${task.tcaActionId}")
            dismiss(reason)
        } else {
            cleanupPendingTask(task)
        }
    }

    private fun requestRejected(task: BusinessFloatTask, onNotShow: (() -> Unit)?) {
        BusinessFloatTracker.INSTANCE.trackPopupShowFailed(
            task.tcaActionId,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            -4,
            "服务端checkFloat返回不显示",
            task.config.popupResourceId
        )
        // Example: a task from tryNextPending carries onNotShow, so the queue advances; a task
        // shown by a caller without onNotShow falls through to dismissOrCleanup.
        if (onNotShow != null) { onNotShow() } else dismissOrCleanup(task, DismissReason.SERVER_REJECTED)
    }

    private fun requestFailed(task: BusinessFloatTask, onNotShow: (() -> Unit)?) {
        BusinessFloatTracker.INSTANCE.trackPopupShowFailed(
            task.tcaActionId,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            -5,
            "checkFloat接口请求失败",
            task.config.popupResourceId
        )
        // Tracked like a rejection but with code -5 and reason NET_ERROR, which dismiss does not
        // use to clear the role's snapshot.
        if (onNotShow != null) { onNotShow() } else dismissOrCleanup(task, DismissReason.NET_ERROR)
    }

    // ── pending WebView 管理 ──────────────────────────────────────────────────

    /** 将弹窗 WebView 以 popupWebViewTag 暂存到 WebViewPool */
    fun storePendingWebView(popupWebViewTag: String, webView: SDKWebView) {
        LogHelper.i(TAG, "storePendingWebView: popupWebViewTag=$popupWebViewTag")
        // The WebView is parked under the popup tag. show later promotes it to the float tag for a
        // new occupant; draining, a failed queued show or an ENTER_SERVER reset discards it.
        WebViewPool.getInstance().parkWebView(popupWebViewTag, webView)
    }

    private fun transferPendingWebView(popupWebViewTag: String, floatViewPopupWebViewTag: String) {
        // promoteWebView returns false when nothing is parked under the popup tag, which the log
        // treats as a normal case rather than an error.
        val transferred = WebViewPool.getInstance().promoteWebView(popupWebViewTag, floatViewPopupWebViewTag)
        if (!transferred) {
            LogHelper.i(TAG, "transferPendingWebView: no pending WebView for popupTag=$popupWebViewTag (snapshot/loopback path), skip")
        }
    }

    fun dropPendingWebView(popupWebViewTag: String) {
        LogHelper.i(TAG, "dropPendingWebView: popupWebViewTag=$popupWebViewTag")
        WebViewPool.getInstance().discardParkedWebView(popupWebViewTag)
    }

    private fun clearPendingWebViews() {
        // Runs inside dismiss before the slot is cleared, so currentTask is still the task being
        // reset; queued tasks' tags were already discarded by drainPendingQueue.
        currentTask?.let { WebViewPool.getInstance().discardParkedWebView(it.popupWebViewTag) }
        LogHelper.i(TAG, "clearAllPendingWebViews: done")
    }

    /** 预下载浮窗图标到 Glide 磁盘缓存 */
    private fun prefetchIcon(iconUrl: String) {
        if (iconUrl.isEmpty()) return
        val context = LAASGlobalApplicationProxy.getContext() ?: return
        // The application context keeps the request off any activity's lifecycle; submit starts
        // the download without waiting, and the returned future is not kept.
        Glide.with(context.applicationContext)
            .downloadOnly()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(iconUrl)
            .submit()
        LogHelper.i(TAG, "prefetchIcon: prefetching iconUrl=$iconUrl")
    }

    // ── Check 流程 ────────────────────────────────────────────────────────────

    /** check 冷却期检查 */
    private fun isInCooldown(): Boolean {
        // Example: a failed check at t=10,000 blocks clicks until t=14,000; a value of 0 means no
        // failure has happened yet, and only a failure writes it.
        if (lastCheckTime == 0L) return false
        val passed = System.currentTimeMillis() - lastCheckTime
        return passed < CHECK_COOLDOWN_MS
    }

    /**
     * 悬浮窗点击入口：冷却期检查后走 checkTca，通过后执行 launchFloatAction。
     */
    fun checkTcaOnClick(activity: Activity) {
        LogHelper.i(TAG, "onClick: tcaActionId=${currentTask?.tcaActionId} isFloatActionRunning=$isFloatActionRunning")

        // launchCheckTca sets this flag before sending, so taps while a request is in flight are
        // ignored.
        if (isFloatActionRunning) {
            LogHelper.d(TAG, "onClick: float action is already running, ignore"); return
        }
        if (isInCooldown()) {
            LogHelper.d(TAG, "onClick: in checkTca cooldown, ignore"); return
        }

        val task = currentTask ?: run {
            LogHelper.w(TAG, "onClick: currentTask is null, abort checkTca"); return
        }
        // A non-numeric or zero tcaActionId cannot serve as the Int trigger id, so the click is
        // dropped without starting the cooldown.
        val actionIdInt = task.tcaActionId.toIntOrNull() ?: 0
        if (actionIdInt == 0) {
            LogHelper.w(TAG, "onClick: tcaActionId is invalid (${task.tcaActionId}), abort checkTca"); return
        }

        launchCheckTca(activity, task, actionIdInt)
    }

    /**
     * 发送 checkTca 请求
     * 通过 → launchFloatAction
     * 未通过 → 进入冷却期
     */
    private fun launchCheckTca(activity: Activity, task: BusinessFloatTask, actionIdInt: Int) {
        // The flag is set before the request; handleCheckResult clears it on failure, and on
        // success it stays true until the next show call.
        isFloatActionRunning = true
        val trigger = Trigger().apply {
            tcaActionId = actionIdInt
            eventName   = task.eventName
            eventValue  = task.eventValue
            isAsk       = true
        }
        LogHelper.d(TAG, "launchCheckTca: tcaActionId=${task.tcaActionId}")
        // 标记为用户从浮窗主动触发
        val extValues = Bundle().apply {
            putInt("isUserEvoke", 1)
            putString("popupSource", "floatWindow")
        }
        // The listener keeps the same Trigger instance that goes into the request and matches it
        // by key in continueTriggers.
        TcaTriggerRequest(ApiEndpoints.INSTANCE.sdkInitCheckTcaV2Path).send(
            activity    = activity,
            eventName   = trigger.eventName,
            eventValue  = trigger.eventValue ?: "",
            triggers    = listOf(trigger),
            roleInfo    = roleInfo,
            extValues   = extValues,
            callback    = CheckTcaListener(trigger, activity)
        )
    }

    /** checkTca 通过后执行浮窗动作：上报点击、清红点、隐藏浮窗并启动任务 */
    private fun launchFloatAction(activity: Activity) {
        val task = currentTask ?: run {
            LogHelper.w(TAG, "launchFloatAction: currentTask is null, abort"); return
        }
        // hasWebView tells the tracker whether a float-tagged WebView was ready in the pool at
        // click time.
        isFloatActionRunning = true
        val hasWebView = WebViewPool.getInstance().isTaggedWebViewAvailable(task.floatWebViewTag)
        BusinessFloatTracker.INSTANCE.trackPopupClick(
            task.tcaActionId,
            task.tcaAction,
            task.activityIdText,
            task.popupIds,
            task.eventName,
            task.eventValue,
            hasWebView,
            task.config.popupResourceId
        )
        reportClick(task)
        if (task.config.showRedDot) {
            floatView?.updateRedDot(false)
        }
        // The view is hidden but the slot and timer stay; while the running flag is true,
        // handleResume will not show it again and dismiss will not restore the global float.
        hideFloatView(activity)
        LogHelper.i(TAG, "launchFloatAction: hidden floatView, key=${task.taskKey}")
        task.onLaunch(activity)
    }

    private fun reportClick(task: BusinessFloatTask) {
        BusinessFloatNetUtils.INSTANCE.reportRedDotClick(task)
    }

    // ── 状态访问 ──────────────────────────────────────────────────────────────

    /**
     * 是否有任务：内存中有占位任务，或当前角色在 SP 中有快照。
     */
    fun hasPendingTask(): Boolean {
        // 内存中有任务
        if (currentTask != null) return true
        // SP 中有快照
        val rid = roleInfo?.roleId?.takeIf { it.isNotEmpty() } ?: return false
        // A missing or empty roleId counts as having no snapshot.
        return BusinessFloatSpUtils.getSnapshot(rid) != null
    }

    /**
     * 加入待展示队列。
     *
     * 有任务占位或队内已有相同任务时拒绝；入队成功后预下载图标。
     */
    fun enqueueTask(task: BusinessFloatTask): Boolean {
        // Nothing is queued while the slot is held, and queued duplicates are matched by
        // tcaActionId, eventName and eventValue rather than taskKey.
        if (currentTask != null) {
            LogHelper.i(TAG, "enqueueFloatTask: slot occupied by currentTask=${currentTask?.tcaActionId}, reject task=${task.tcaActionId}")
            return false
        }

        // 阻止队内重复
        val isDuplicate = pendingQueue.any { it.tcaActionId == task.tcaActionId && it.eventName == task.eventName && it.eventValue == task.eventValue }
        if (isDuplicate) {
            LogHelper.i(TAG, "enqueueFloatTask: duplicate task=${task.tcaActionId}, skip")
            return false
        }

        pendingQueue.addLast(task)
        LogHelper.i(TAG, "enqueueFloatTask: task=${task.tcaActionId} queued, size=${pendingQueue.size}")

        // Only accepted tasks are prefetched; prefetchIcon skips an empty iconUrl.
        prefetchIcon(task.config.iconUrl)
        return true
    }

    fun getCurrentTask(): BusinessFloatTask? = currentTask

    /** 清除内存与 SP 中保存的拖动位置 */
    fun clearPosition(roleId: String) {
        // savedPosition is one in-memory pair that is not keyed by role, so clearing for any role
        // clears it.
        savedPosition = null
        BusinessFloatSpUtils.clearPosition(roleId)
        LogHelper.i(TAG, "clearPosition: cleared for roleId=$roleId")
    }

    private fun getCurrentActivity(): Activity? = LAASGlobalApplicationProxy.getCurrentActivity()

    /** 读取默认位置配置 */
    fun setSdkContext(context: Context) {
        // positionMode comes from the SDK data bundle with a default of 0, which getPositionName
        // maps to leftCenter.
        positionMode = SDKInformation.getInstance().dataBundle.getIntData(PrefKeys.RoleInfo, 0)
    }

    /** checkTca 结果回调：continueTriggers 中包含本次 trigger 视为通过 */
    private class CheckTcaListener(
        private val trigger: Trigger,
        private val activity: Activity
    ) : TcaCallback {
        override fun onInterrupt(interruptTriggers: List<Trigger>, continueTriggers: Map<Trigger, String>?, msg: String) {
            // The match relies on the same Trigger instance sent in launchCheckTca; a null map
            // counts as failure, and the result is posted to the main handler because it changes
            // the view.
            val result = continueTriggers?.containsKey(trigger) == true
            mainHandler.post { handleCheckResult(result, activity, msg) }
        }

        private fun handleCheckResult(check: Boolean, activity: Activity, msg: String) {
            if (check) {
                LogHelper.d(TAG, "launchCheckTca: passed, launching float action")
                launchFloatAction(activity)
            } else {
                // A failure clears the running flag and starts the 4 s cooldown that isInCooldown
                // measures.
                isFloatActionRunning = false
                lastCheckTime = System.currentTimeMillis()
                LogHelper.d(TAG, "launchCheckTca: failed ($msg), entering cooldown")
            }
        }
    }

    init {
        // 入服：记录角色信息、重置状态，再尝试恢复该角色的快照任务
        EventBus.register(object : EventSubscriber<RoleInfo>(eventName = "ENTER_SERVER") {
            override fun onReceive(info: RoleInfo) {
                // roleInfo is updated first, so later checkFloat and checkTca requests use the new
                // role; the reset then empties the queue before the snapshot task is enqueued.
                roleInfo = info
                dismiss(DismissReason.ENTER_SERVER)
                tryRestoreFromSnapshot(info.roleId)
            }
        })

        // LOGOUT
        EventBus.register(object : EventSubscriber<SDKEvent>(eventName = "LOGOUT") {
            override fun onReceive(event: SDKEvent) {
                // Only code 1 triggers the reset. LOGOUT and SWITCH_ACCOUNT reuse ENTER_SERVER, so
                // the closed keys and the queue are cleared but no snapshot is restored here.
                if (event.code == 1) dismiss(DismissReason.ENTER_SERVER)
            }
        })

        // SWITCH_ACCOUNT
        EventBus.register(object : EventSubscriber<SDKEvent>(eventName = "SWITCH_ACCOUNT") {
            override fun onReceive(event: SDKEvent) {
                if (event.code == 1) dismiss(DismissReason.ENTER_SERVER)
            }
        })
    }
}
