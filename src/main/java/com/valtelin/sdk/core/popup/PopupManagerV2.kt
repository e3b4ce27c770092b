/*
 * Runs trigger popups from preload to close, keyed by tcaActionId. tcaPopupWindow checks the
 * config, the daily limit and the hide periods, matches ads, stores a PopupTask in state 0, asks
 * the subclass for a WebView and arms a watchdog. The page then reports back through
 * onPopupWindowFinished (state 5 or a timeout rejection), realShowPopup (state 10 and the
 * subclass's launchPopup) and onPopupPageFinish (callback and close tracking). The tasks,
 * callbacks and watchdogFutures maps and the main-thread handler are shared by all of these paths.
 * init must load a config first, or tcaPopupWindow fails with -1. An SDK destroy event refreshes
 * the session token and drops pending work.
 */
package com.valtelin.sdk.core.popup

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.valtelin.sdk.callback.PopupCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.DateUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.event3.TriggerPopupListener
import com.valtelin.sdk.popup.PopupListener
import com.valtelin.sdk.popup2.PopupTask
import com.valtelin.sdk.popupprefs.PopupPrefs
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply logTag, createWebView and launchPopup. Because the class implements
 * PopupListener, popup pages report their lifecycle here, and each callback is forwarded to the
 * listener held by the matching task.
 */
abstract class PopupManagerV2 : PopupListener {

    companion object {
        /**
         * Name of the preference file handed to PopupPrefs, which stores daily counts, last popup
         * times and hide days.
         */
        private const val SP_STORAGE_NAME = "LAASGLOBAL_POPUP_SP_STORAGE"

        /**
         * Prefix for normal popup WebView pool tags; generateWebViewTag joins it to the
         * tcaActionId with an underscore.
         */
        private const val WEBVIEW_TAG_PREFIX = "TAG_POPUP_WBVIEW"

        const val DEFAULT_TIMEOUT = 30000L

        const val ENTER_ANIM_KEY = "POPUP_WBVIEW_ENTER_ANIM"

        /**
         * Prefix used instead of WEBVIEW_TAG_PREFIX when the popup is resumed from a float, so
         * both kinds of WebView can sit in the pool for the same tcaActionId.
         */
        private const val FLOAT_WEBVIEW_TAG_PREFIX = "TAG_POPUP_FLOAT_WBVIEW"

        const val EXIT_ANIM_KEY = "POPUP_WBVIEW_EXIT_ANIM"

        /** 会话令牌写入 Intent 时使用的键。 */
        const val SESSION_TOKEN_KEY = "POPUP_SESSION_TOKEN"

        const val DEFAULT_RATIO = 1.5f
    }

    /**
     * Parsed popup config that every TCA check reads; it is set by loadConfig and cleared by
     * clearState.
     */
    private var config: PopupConfig? = null
    /**
     * Raw JSON text of the config, kept so deliverPopupConfig2 can re-filter the original adList;
     * it does not include the close-button parameter that appendCloseButtonParam adds to config.
     */
    private var configJson: String? = null

    // 拉起弹窗时是否显示加载框，使用后重置
    @Volatile
    private var showProgressDialog = false

    // 缓存的 Activity 软引用
    private var activityRef: SoftReference<Activity>? = null

    /** 弹窗加载完成后通知的业务监听 */
    private var popupListener: TriggerPopupListener? = null

    /**
     * 游戏会话令牌。
     * 每次会话销毁时重新生成，拉起弹窗时写入 Intent。
     */
    @Volatile
    private var sessionToken: String = UUID.randomUUID().toString()

    /**
     * One task per tcaActionId. Storing a new task under an existing id replaces the old entry in
     * the map.
     */
    private val tasks = ConcurrentHashMap<String, PopupTask>()
    /**
     * Main-looper handler that runs watchdog timeouts, autoDismiss and the 300 ms launch retry;
     * removeCallbacksAndMessages(null) discards all of them at once.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The thread is a daemon, so a pending watchdog does not keep the process alive on its own.
     */
    private fun createWatchdogThread(r: Runnable) = Thread(r, "PopupWatchdogThread").apply {
        isDaemon = true
    }
    /**
     * Single thread, so timeouts fire one at a time. After shutdownWatchdog has run, schedule
     * throws, and startWatchdog catches and logs that.
     */
    private val watchdogExecutor =
        Executors.newSingleThreadScheduledExecutor { r -> createWatchdogThread(r) }
    /**
     * A future stays in this map only while its watchdog is armed. Removing it is the claim that
     * decides whether the timeout runnable or a cancel path handles the task.
     */
    private val watchdogFutures = ConcurrentHashMap<String, ScheduledFuture<*>>()

    /**
     * Callbacks are registered per tcaActionId and removed on the first onFinished or onFailed, so
     * each registration fires at most once.
     */
    private val callbacks = ConcurrentHashMap<String, PopupCallback<TriggerPopupInfo>>(8)
    private var popupStorage = PopupPrefs(SP_STORAGE_NAME)

    abstract val logTag: String

    /** 清空配置和任务（init 时传入 null 配置时调用） */
    private fun clearState() {
        // sessionToken and activityRef are left unchanged here; only the config, the listener, the
        // maps and the watchdogs are reset.
        config = null
        configJson = null
        popupListener = null
        tasks.clear()
        callbacks.clear()
        // The futures are cancelled before the map is cleared so that queued timeouts cannot act
        // on tasks that no longer exist.
        watchdogFutures.values.forEach { it.cancel(true) }
        watchdogFutures.clear()
    }

    abstract fun createWebView(
        context: Context?,
        data: TriggerPopupInfo
    ): SDKWebView?

    /**
     * 创建 [PopupListener] 时覆写, 默认返回 null
     */
    protected open fun createPageListener(
        activity: Activity,
        data: TriggerPopupInfo
    ): PopupListener? = null

    /**
     * 缓存命中恢复时通知子类唤醒页面
     */
    protected open fun onWebViewCreated(webView: SDKWebView, data: TriggerPopupInfo) {}

    /**
     * 由子类实现真正拉起弹窗
     */
    abstract fun launchPopup(activity: Activity?, data: TriggerPopupInfo)

    /**
     * Registers on construction, so every manager instance reacts to the SDK's destroy event; the
     * other lifecycle events are ignored.
     */
    init {
        LAASGlobalApplicationProxy.registerSDKLifecycleCallbacks(object : LAASGlobalApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {}
            override fun onEnterServer() {}
            override fun onLogin() {}
            override fun onLogout() {}
            override fun onDestroy() { invalidateSession() }
        })
    }

    /**
     * 游戏会话销毁时调用。
     *
     * 执行顺序：
     * 1. 刷新 [sessionToken]；
     * 2. 取消所有运行中的看门狗；
     * 3. 清空 callbacks；
     * 4. 取消主线程中待执行任务；
     * 5. 释放并移除 [tasks] 中的任务，归还各任务的 WebView 到 [WebViewPool]。
     */
    private fun invalidateSession() {
        // Refreshing the token first means that any page opened with the old token gets false from
        // isPopupPageActive from this point on.
        LogHelper.i(logTag, "onGameSessionDestroy: invalidate popup session, tasks=${tasks.size}")

        // 1. 刷新令牌
        sessionToken = UUID.randomUUID().toString()

        // 2. 取消所有运行中的看门狗
        watchdogFutures.values.forEach { it.cancel(true) }
        watchdogFutures.clear()

        // 3. 清空 callbacks
        callbacks.clear()

        // 4. 取消主线程中待执行任务（autoDismiss 延迟 dismiss 等）
        mainHandler.removeCallbacksAndMessages(null)

        // 5. 释放并清空 tasks（状态 15 的任务保留，状态 10 的任务只移除不释放）
        tasks.entries.removeAll { (_, task) ->
            val state = task.getState()
            // Tasks in state 15 are kept, and onPopupPageFinish also keeps them in tasks when it
            // runs.
            if (state == 15) {
                return@removeAll false
            }
            // A showing task (state 10) is only dropped from the map; its task data and pooled
            // WebView are left untouched.
            if (state != 10) {
                task.release()
                // The pool tag is rebuilt from the task's own info, with the same formula
                // showWebViewTag passes in the intent, so the removed WebView is the one tagged
                // for that popup.
                val info = task.getPopupInfo()
                // When the pool holds nothing under that tag, the let block is skipped and nothing
                // is disposed.
                WebViewPool.getInstance().removeTaggedWebView(generateWebViewTag(info.tcaActionId, info.isResumedFromFloat))
                    ?.let { WebViewPool.getInstance().dispose(it) }
            }
            // Returning true removes the entry; only the state-15 branch returns false.
            true
        }
    }

    /**
     * The listener is assigned first. With null data, clearState runs afterwards and sets
     * popupListener back to null, so a listener passed alongside null data is not kept.
     */
    fun init(context: Context, data: JSONObject?, listener: TriggerPopupListener?) {
        LogHelper.d("PopupManagerV2", "init context=$context data=$data listener=$listener")
        popupListener = listener

        if (data == null) {
            clearState()
        } else {
            loadConfig(data)
        }
        // Runs on every init, even with null data, so a new day zeroes the stored daily count
        // before any popup is checked.
        resetDailyCountIfNeeded(context)
    }

    /** 供子类获取 SharedPreferences 实例 */
    protected fun getPopupStorage(): PopupPrefs = popupStorage

    /** 供子类读写运行时任务 map */
    protected fun getTasks(): MutableMap<String, PopupTask> = tasks

    /** 供子类获取当前活跃 Activity */
    protected fun getCurrentActivity(): Activity? {
        // 优先使用缓存的 Activity 引用
        val reference = activityRef
        // The soft reference can be cleared by the collector or point to a finished Activity. In
        // either case it is dropped and the proxy's current Activity is used instead.
        if (reference != null) {
            if (ActivityUtils.isActivityAlive(reference.get())) {
                return activityRef?.get()
            }
            activityRef = null
        }
        return LAASGlobalApplicationProxy.getCurrentActivity()
    }

    /**
     * 关闭看门狗线程并清理任务
     */
    fun shutdownWatchdog() {
        LogHelper.i(logTag, "Shutting down PopupManagerV2 watchdog executor.")
        // Not reversible on this instance: later startWatchdog calls fail to schedule, so popups
        // load with no timeout. Task WebViews are not released here, only the maps are cleared.
        watchdogExecutor.shutdownNow() // shutdownNow 会尝试中断正在执行的任务
        watchdogFutures.clear()
        tasks.clear()
        callbacks.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    // 查询当天显示次数是否已达上限
    private fun isExceedDailyLimit(context: Context): Boolean {
        // Example: a stored count of 100 with maxTimesInDay 100 gives true. When config is null
        // the limit falls back to 100.
        val windowShowNum = popupStorage.getWindowShowNumInDay(context)
        val maxShowTimesThatDay = config?.maxTimesInDay ?: 100
        if (windowShowNum >= maxShowTimesThatDay) {
            LogHelper.w(logTag, "超过当天最大显示次数，不能显示！")
            return true
        }
        return false
    }

    private fun cancelWatchdog(tcaActionId: String) {
        // The future is removed before it is cancelled. A timeout runnable that is already running
        // then fails its own remove and does nothing.
        watchdogFutures.remove(tcaActionId)?.let {
            try {
                it.cancel(true)
                LogHelper.i(logTag, "Watchdog cancelled for $tcaActionId")
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.i(logTag, "Watchdog cancelled for $tcaActionId error! msg:${e.message}")
            }
        }
    }

    /**
     * 记录每日弹窗显示
     */
    private fun recordDailyShow(context: Context) {
        // Example: last popup today and a stored count of 3 gives 4; a last popup on an earlier
        // day starts the count again at 1.
        if (DateUtils.isToday(popupStorage.getLastPopupTime(context))) {
            val dailyCount = popupStorage.getWindowShowNumInDay(context)
            popupStorage.setWindowShowNumInDay(context, dailyCount + 1)
        } else {
            popupStorage.setWindowShowNumInDay(context, 1)
        }
    }

    /**
     * 供子类替换 popupStorage
     */
    protected fun setPopupStorage(storage: PopupPrefs) {
        // Later reads and writes go to the new instance; values stored in the previous instance
        // are not copied across.
        popupStorage = storage
    }

    /**
     * 构建当前玩家会话的上下文 Bundle。
     * 涵盖游戏 ID、登录账号、角色/服务器标识以及等级和昵称。
     */
    fun buildUserBundle(): Bundle {
        // Values are read from the singletons at call time, so the bundle reflects whoever is
        // logged in when it is built.
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        return Bundle().apply {
            putString("gameId", gameId)
            putString("loginAccount", UserInformation.getInstance().loginAccount)
            putString("uid", UserInformation.getInstance().userId)
            putString("roleId", UserInformation.getInstance().roleId)
            putString("roleLevel", UserInformation.getInstance().roleLevel)
            putString("serverId", UserInformation.getInstance().serverId)
            putString("roleName", UserInformation.getInstance().roleName)
        }
    }

    /**
     * 是否在等待弹窗加载时显示 loading 动画
     */
    protected fun isShowProgressDialog(): Boolean = showProgressDialog

    /**
     * 更新是否在等待弹窗加载时显示 loading 动画的标志
     */
    protected fun setShowProgressDialog(show: Boolean) {
        // A one-shot flag: showWebViewActivity copies it into the options and then resets it to
        // false.
        showProgressDialog = show
    }

    /** 子类可覆写，默认返回 false */
    protected open fun shouldInterceptPopup(tcaActionId: String): Boolean {
        return false
    }

    /**
     * Called when a page reports that it has finished loading; it decides whether the preloaded
     * popup becomes ready or is rejected.
     */
    fun onPopupWindowFinished(data: TriggerPopupInfo) {
        LogHelper.i(
            logTag,
            "onPopupWindowFinished tcaActionId=${data.tcaActionId} eventName=${data.eventName} eventValue=${data.eventValue}"
        )
        // The watchdog is cancelled first so that its timeout cannot run while this load result is
        // being judged.
        cancelWatchdogIfValid(data.tcaActionId)
        val currPopupTask = tasks[data.tcaActionId]
        if (currPopupTask != null) {
            val finishLoadTimestamp = System.currentTimeMillis()
            currPopupTask.setFinishLoadTime(finishLoadTimestamp)
            val preloadTimestamp = currPopupTask.getPreloadTime()
            // Example: preload at 1000 and finish at 4500 gives a loadingTime of 3500 ms.
            val loadingTime = finishLoadTimestamp - preloadTimestamp
            currPopupTask.setLoadingTime(loadingTime)

            LogHelper.i(
                logTag,
                "onPopupWindowFinished loadingTime=${loadingTime} ms timeout=${data.loadingTimeout} preloadTimestamp=$preloadTimestamp finishLoadTimestamp=$finishLoadTimestamp"
            )
            // -1：任务已取消
            if (currPopupTask.getState() == -1) {
                LogHelper.w(
                    logTag, "onPopupWindowFinished currPopupTask[" + data.tcaActionId
                            + "] was cancel! Already handled."
                )
                return
            }

            // Example: loadingTimeout 3000 and loadingTime 3500 reject with -6, and the ext map
            // carries both numbers into tracking.
            if (needRejectedPopup(loadingTime, data.loadingTimeout)) {
                LogHelper.w(
                    logTag,
                    "onPopupWindowFinished 加载超时，拒绝显示！tcaActionId=${data.tcaActionId}"
                )
                cancelWatchdogIfValid(data.tcaActionId) // 取消看门狗，因为已处理
                // The task is removed before failure reporting, so notifyPopupFailed finds no task
                // to mark as 4 but still fires and removes the callback.
                tasks.remove(data.tcaActionId)?.release()
                val ext = mutableMapOf<String, Any>("popupLoadingTime" to loadingTime.toString()).apply {
                    put("timeout", data.loadingTimeout.toString())
                }
                trackShowFailedAndCallback(data, -6, "弹屏加载超时！", ext)
                return
            }

            // 5：加载完成
            currPopupTask.setState(5)
            // The manager's own onPopupPageReady runs before the task listener's, and the business
            // listener is told last.
            onPopupPageReady(data.tcaActionId)
            val listener = currPopupTask.getListener()
            listener?.onPopupPageReady(data.tcaActionId)

            // 通知业务方弹窗已加载完成
            popupListener?.onTrigger(data)
        } else {
            // With no task there is nothing to notify, and any callback registered for this id
            // stays in callbacks.
            LogHelper.w(
                logTag,
                "onPopupWindowFinished popupTask is null! (tcaActionId: ${data.tcaActionId}) Could have been cancelled by watchdog or other race."
            )
        }
    }

    private fun cancelWatchdogIfValid(tcaActionId: String) {
        // An empty id returns at once without touching watchdogFutures.
        if (tcaActionId.isEmpty()) return
        cancelWatchdog(tcaActionId)
    }

    /**
     * 解析前端传入的 JSON 参数并交给 PopupTrackEventUtils
     */
    fun setSdkParams(jsonParams: String?) {
        // Any parse failure is caught and only printed. A null string makes Gson return null, and
        // the non-null cast then throws, so nothing is tracked.
        try {
            @Suppress("UNCHECKED_CAST")
            val params = GsonProvider.getGson().fromJson(jsonParams, Map::class.java) as Map<String, Any>
            PopupTrackEventUtils.trackVisit(params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only JsonSyntaxException is caught. If parsing fails, config is not reassigned and
     * configJson keeps its previous value.
     */
    protected open fun loadConfig(sdkPopupData: JSONObject) {
        try {
            val jsonPopupData = sdkPopupData.toString()
            config = GsonProvider.getGson().fromJson(jsonPopupData, PopupConfig::class.java)
            appendCloseButtonParam()
            // configJson is assigned only after the link has been changed, yet it holds the text
            // from before that change.
            configJson = jsonPopupData
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * TCA 模式下，若弹窗链接中还没有 sdkShowCloseBtn 参数，
     * 则追加 sdkShowCloseBtn=1 以显示关闭按钮。
     */
    private fun appendCloseButtonParam() {
        // Returns when not in TCA mode or when popupLink is empty. Example: "page" becomes
        // "page?sdkShowCloseBtn=1", and "page?a=1" becomes "page?a=1&sdkShowCloseBtn=1".
        if (config?.isTcaMode != true || !StringUtils.isNotEmpty(config?.popupLink)) {
            return
        }
        // A link that already contains sdkShowCloseBtn anywhere is left as it is, whatever value
        // it carries.
        if (config?.popupLink?.contains("sdkShowCloseBtn") == false) {
            val builder = StringBuilder(config!!.popupLink)
            if (!config!!.popupLink.contains("?")) {
                builder.append("?")
            } else {
                builder.append("&")
            }
            builder.append("sdkShowCloseBtn=1")
            config!!.popupLink = builder.toString()
        }
    }

    /**
     * 如果距离上一次弹窗是否已经属于新的一天，那么重置每日弹窗显示数量
     */
    private fun resetDailyCountIfNeeded(context: Context) {
        // Uses the stored last popup time, so a device that showed nothing today keeps a count of
        // 0 from now on.
        val lastTimestamp = popupStorage.getLastPopupTime(context)
        if (!DateUtils.isToday(lastTimestamp)) {
            popupStorage.setWindowShowNumInDay(context, 0)
        }
    }

    /**
     * Arms a per-id timeout that fails the popup with -98 if the page never reports a finished
     * load.
     */
    private fun startWatchdog(data: TriggerPopupInfo) {
        val tcaActionId = data.tcaActionId
        val timeoutSeconds = data.watchDogTimeout
        // Zero or a negative value arms no watchdog; such a task ends only through page callbacks
        // or onPopupCancel.
        if (timeoutSeconds <= 0L) {
            LogHelper.d(
                logTag,
                "Watchdog not started for $tcaActionId, timeout is not configured ($timeoutSeconds s)"
            )
            return
        }

        // Re-arming the same id replaces the earlier watchdog, so at most one is ever live per
        // tcaActionId.
        cancelWatchdog(tcaActionId) // 如果任务已存在则取消之前的任务
        val watchdogTask = Runnable {
            // If a cancel path removed the future first, this remove returns null and the timeout
            // does nothing.
            if (watchdogFutures.remove(tcaActionId) != null) { // 原子性移除检查
                LogHelper.w(
                    logTag,
                    "Watchdog timed out for $tcaActionId after $timeoutSeconds s. Popup did not call onPopupWindowFinished."
                )
                // The timeout work is posted to the main looper. invalidateSession and
                // shutdownWatchdog clear that looper's queue, so a posted timeout that has not run
                // yet is dropped.
                mainHandler.post { // 在主线程上处理超时
                    // The task is removed before its state is checked, so in both branches it is
                    // already gone from tasks once this runs.
                    val task = tasks.remove(tcaActionId) // 再次检查任务是否存在
                    if (task != null) {
                        // 确保任务不处于已加载(5)、显示中(10)或已取消(-1)状态（即尚未被正常处理）
                        if (task.getState() != 5
                            && task.getState() != 10
                            && task.getState() != -1) {
                            LogHelper.w(
                                logTag,
                                "看门狗正在因超时取消任务 $tcaActionId。"
                            )
                            // 计算 popupLoadingTime（时间单位：毫秒）
                            val preloadTimestamp = task.getPreloadTime()
                            // Example: preload at 2000 and a timeout at 32000 give 30000 ms, while
                            // an unset preload time (0) gives -1.
                            val loadingTime = if (preloadTimestamp > 0) {
                                System.currentTimeMillis() - preloadTimestamp
                            } else {
                                -1L // 表示未开始加载
                            }
                            task.release()
                            val listener = task.getListener()
                            val timeoutMsg = "前端超时未调用通知SDK弹屏加载完成！"
                            // The task listener is told directly because the task has already been
                            // taken out of tasks.
                            listener?.onPopupPageStartWithCode(
                                tcaActionId,
                                data.eventName,
                                data.eventValue,
                                null,
                                -98,
                                timeoutMsg
                            )
                            // Because the task is gone, this call only tracks a -100 failure with
                            // an empty url and a fresh field map; its forward to the listener is
                            // skipped.
                            onPopupPageStartWithCode(
                                tcaActionId,
                                data.eventName,
                                data.eventValue,
                                null,
                                -98,
                                timeoutMsg
                            )
                            // 埋点
                            val ext = mutableMapOf<String, Any>("popupLoadingTime" to loadingTime.toString()).apply {
                                put("timeout", timeoutSeconds.toString())
                            }
                            // Tracks -98 and fires the registered callback's onFailed. No state
                            // change happens, because notifyPopupFailed no longer finds the task.
                            trackShowFailedAndCallback(data, -98, timeoutMsg, ext)
                        } else {
                            // 任务可能已被处理（例如由正常流程完成）
                            LogHelper.i(
                                logTag,
                                "看门狗为 $tcaActionId 触发，但任务已被处理。状态: ${task.getState()}"
                            )
                        }
                    } else {
                        // 任务已从 'tasks' 映射中移除（可能被 onPopupWindowFinished 或 onPopupCancel 移除）
                        LogHelper.i(
                            logTag,
                            "看门狗为 $tcaActionId 触发，但任务已从映射中移除。"
                        )
                    }
                }
            } else {
                // 任务未在 'watchdogFutures' 中找到，可能已被正常处理或取消
                LogHelper.i(
                    logTag,
                    "Watchdog for $tcaActionId fired, but was already cancelled/removed from map (likely by normal completion/cancellation)."
                )
            }
        }

        try {
            // The delay is applied in TimeUnit.MILLISECONDS to the watchDogTimeout value.
            val future = watchdogExecutor.schedule(
                watchdogTask,
                timeoutSeconds, TimeUnit.MILLISECONDS
            )
            // put returns any future stored between the earlier cancel and now; that future is
            // cancelled so only the new one stays armed.
            val existingFuture = watchdogFutures.put(tcaActionId, future)
            // 如果已经存在一个任务（理论上不应该发生，因为我们在开始前取消了旧的任务），则确保它被取消
            existingFuture?.cancel(true)
            LogHelper.i(
                logTag,
                "Watchdog started for $tcaActionId with timeout $timeoutSeconds s"
            )
        } catch (e: Exception) { // 例如 RejectedExecutionException 如果执行器已关闭
            LogHelper.e(
                logTag,
                "Error starting watchdog for $tcaActionId: ${e.message}",
                e
            )
        }
    }

    /**
     * Entry point that starts preloading a TCA popup. Each failed check reports through
     * trackShowFailedAndCallback and returns before any task is created.
     */
    fun tcaPopupWindow(context: Context, tcaActionId: String, eventName: String, eventValue: String, trigger: Trigger?, callback: PopupCallback<TriggerPopupInfo>?) {
        // The info takes a snapshot of the current config, so later checks and tracking for this
        // popup use the config as it was at this call.
        val triggerPopupInfo = TriggerPopupInfo.create(
            tcaActionId,
            eventName,
            eventValue,
            config,
            trigger?.popupResourceId ?: ""
        ).apply {
            this.trigger = trigger
        }

        // The callback is registered before any check, so every failure path below can reach it
        // through notifyPopupFailed.
        if (callback != null) {
            callbacks[tcaActionId] = callback
        }

        // A missing or non-TCA config gives -1. A TCA config with no ads or an empty popupLink
        // gives -2, for example isTcaMode true with an empty adInfoList.
        if (config == null || config?.isTcaMode == false || config?.adInfoList.isNullOrEmpty() || TextUtils.isEmpty(config?.popupLink)) {
            if (config == null || config?.isTcaMode == false) {
                LogHelper.w(logTag, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！")
                trackShowFailedAndCallback(triggerPopupInfo, -1, "返回的弹屏配置为空、不合法或者tcaActionId为空!")
            } else {
                LogHelper.w(logTag, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！")
                trackShowFailedAndCallback(triggerPopupInfo, -2, "没有AdInfo广告信息或者弹屏链接popupLink为空!")
            }
            return
        }

        if (isExceedDailyLimit(context)) {
            trackShowFailedAndCallback(triggerPopupInfo, -15, "超过一天内的显示次数！")
            return
        }

        // checkHideStatus returns -3 or -4 during a hide period, and that value is passed on as
        // the error code.
        val hideStatus = checkHideStatus(context, tcaActionId)
        if (hideStatus < 0) {
            trackShowFailedAndCallback(triggerPopupInfo, hideStatus, "用户选择了近期内隐藏，不能显示！")
            return
        }

        // 查找与当前事件匹配的广告，用于获取超时配置
        val matchedAds = getMatchedAds(eventName, tcaActionId)
        // Example: an ad whose window has ended, or an id that matches no ad, yields an empty list
        // and error -5.
        if (matchedAds.isEmpty()) {
            LogHelper.w(
                logTag,
                "tcaPopupWindowByActionId eventName：$eventName 或 tcaActionId：$tcaActionId 没有匹配到广告！"
            )
            LogHelper.w(
                logTag,
                "tcaPopupWindowByActionId popupConfig：$config"
            )
            trackShowFailedAndCallback(triggerPopupInfo, -5, "$tcaActionId 没有匹配到广告！请检查是否有下发和在有效期内！")
            return
        }
        try {
            // A live cached Activity is kept. Only a real Activity that is not a WebViewActivity
            // replaces a dead one, so getCurrentActivity never hands back a popup host.
            if (activityRef == null || !ActivityUtils.isActivityAlive(activityRef?.get())) {
                // 只有当 context 确实是 Activity 时才赋值
                if (ActivityUtils.isActivityContext(context) && context !is WebViewActivity) {
                    activityRef = SoftReference(context as Activity)
                }
            }
        } catch (e: Exception) {
            LogHelper.i(logTag, "tcaPopupWindowByActionId getActivity exception: ${e.message}")
        }

        // 设置超时时间
        val firstMatchedAd = matchedAds.firstOrNull()
        // The timeout comes from the first matched ad. Without one it is 0, and needRejectedPopup
        // then never rejects on loading time.
        triggerPopupInfo.loadingTimeout = firstMatchedAd?.timeout ?: 0L

        // State 0 marks a task that is preloading; onPopupCancel fails it, and the watchdog times
        // it out.
        val popupTask = PopupTask(0, triggerPopupInfo)
        LogHelper.i(
            logTag,
            "tcaPopupWindowByActionId startGetWebView timeStamp：${System.currentTimeMillis()}"
        )
        // The task is stored before createWebView runs, so page callbacks that look the id up in
        // tasks can find it.
        tasks[tcaActionId] = popupTask

        val wb = createWebView(context, triggerPopupInfo)
        popupTask.setWebView(wb)

        LogHelper.i(
            logTag,
            "tcaPopupWindowByActionId finishGetWebView timeStamp：${System.currentTimeMillis()}"
        )
        // The preload time is taken after the WebView has been created, so loadingTime and
        // showTime do not include creation time.
        popupTask.setPreloadTime(System.currentTimeMillis())
        // 成功开始加载，启动看门狗
        startWatchdog(triggerPopupInfo)

        val adIds = joinAdIds(matchedAds)
        PopupTrackEventUtils.trackPreloadWindow(adIds, eventName, eventValue, tcaActionId, triggerPopupInfo.extParams)
    }

    /**
     * 判断令牌是否属于当前游戏会话；令牌为空时视为有效。
     */
    override fun isPopupPageActive(sessionToken: String?): Boolean {
        // Example: a page opened before invalidateSession carries the old token and gets false; a
        // page with a null or empty token always gets true.
        return sessionToken.isNullOrEmpty() || sessionToken == this.sessionToken
    }

    override fun onPopupPageFinish(
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        url: String?
    ) {
        LogHelper.i(
            logTag,
            "onPopupPageClose tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue"
        )
        // The watchdog is cancelled first, so a page closed while still loading cannot later be
        // failed with -98.
        cancelWatchdogIfValid(tcaActionId)

        val task = tasks[tcaActionId]
        // The state is read before any removal; it decides at the end whether the task stays in
        // tasks.
        val isFromFloat = (task?.getState() == 15)
        LogHelper.i(logTag, "onPopupPageClose task=${task} state=${task?.getState()}")
        task?.let {
            val listener = it.getListener()
            listener?.onPopupPageFinish(tcaActionId, eventName, eventValue, url)
            val triggerPopupInfo = it.getPopupInfo()

            // The callback is removed before it is called, so a second close for the same id finds
            // no callback.
            val callback = callbacks.remove(tcaActionId)
            callback?.onFinished(triggerPopupInfo)
            val adIds = joinAdIds(getMatchedAds(eventName, tcaActionId))
            PopupTrackEventUtils.trackClose(adIds, eventName, eventValue, tcaActionId, triggerPopupInfo.extParams)
            // Tasks in state 15 stay in the map after closing; all other tasks are dropped here
            // without release.
            if (!isFromFloat) {
                tasks.remove(tcaActionId)
            }
        }
    }

    /**
     * Returns -3 during a global hide, -4 during a hide for this tcaActionId, and 1 otherwise; the
     * global check runs first.
     */
    private fun checkHideStatus(context: Context, tcaActionId: String): Int {
        val currTime = System.currentTimeMillis()
        // 检查全局隐藏天数，tcaActionId级别的隐藏状态单独维护
        val globalHideDays = popupStorage.getHideDays(context)
        val globalLastPopupTime = popupStorage.getLastPopupTime(context)
        val globalDiffTime = currTime - globalLastPopupTime

        // 获取当前 tcaActionId 的隐藏数据
        val strategyHideDays = popupStorage.getStrategyHideDays(context, tcaActionId)
        val strategyLastPopupTime = popupStorage.getStrategyLastPopupTime(context, tcaActionId)
        val strategyDiffTime = currTime - strategyLastPopupTime

        if (globalHideDays > 0) {
            val needHideInGlobalDays =
                globalDiffTime < globalHideDays * 86400000L
            if (needHideInGlobalDays) {
                LogHelper.d(
                    logTag,
                    "needHide currTime=$currTime globalHideDays=$globalHideDays globalLastPopupTime=$globalLastPopupTime globalDiffTime=$globalDiffTime"
                )
                LogHelper.w(
                    logTag,
                    "needHide 用户选择了隐藏，所有弹屏近${globalHideDays}天内隐藏，不显示！"
                )
                return -3

            } else {
                // An expired hide period is reset to 0, so later calls skip this check until
                // setHide stores a new one.
                popupStorage.setHideDays(context, 0)
            }
        }

        if (strategyHideDays > 0) {
            val needHideInStrategyDays =
                strategyDiffTime < 86400000L * strategyHideDays
            if (needHideInStrategyDays) {
                LogHelper.d(
                    logTag,
                    "needHide currTime=$currTime strategyHideDays=$strategyHideDays strategyLastPopupTime=$strategyLastPopupTime strategyDiffTime=$strategyDiffTime"
                )
                LogHelper.w(
                    logTag,
                    "needHide 用户选择了隐藏，${tcaActionId}策略近${strategyHideDays}天内隐藏，不显示！"
                )
                return -4
            } else {
                popupStorage.setStrategyHideDays(context, tcaActionId, 0)
            }
        }
        return 1
    }

    fun joinAdIds(adList: List<PopupAdInfo>?): String {
        // Example: ads with popupId 11 and 12 give "11|12"; a null or empty list gives "".
        return adList?.joinToString(separator = "|") { ad -> ad.popupId.toString() }.orEmpty()
    }

    fun getMatchedAds(eventName: String?, tcaActionId: String?): List<PopupAdInfo> {
        // 浮窗恢复：使用任务持有的 snapshot config，不依赖外部 config
        val task = tcaActionId?.let { tasks[it] }
        val snapshotInfo = task?.getPopupInfo()
        // A float-resumed task returns every ad in its snapshot config, without filtering by id or
        // time window.
        if (snapshotInfo?.isResumedFromFloat == true) {
            return snapshotInfo.config?.adInfoList ?: emptyList()
        }
        // 普通 TCA 弹窗路径
        return config?.adInfoList?.filter {
            isAdMatched(eventName, tcaActionId, it)
        } ?: emptyList()
    }

    /**
     * 判断单条广告是否与事件名/actionId/时间 匹配
     */
    private fun isAdMatched(eventName: String?, tcaActionId: String?, popupAdInfo: PopupAdInfo): Boolean {
        val currTime = System.currentTimeMillis()
        // Both bounds are strict. Example: adStartTime 1000 and adEndTime 2000 with the time at
        // exactly 2000 gives false.
        val isInTime = currTime > popupAdInfo.adStartTime && currTime < popupAdInfo.adEndTime
        // A non-empty tcaActionId takes precedence, and eventName is then ignored.
        return if (StringUtils.isNotEmpty(tcaActionId)) {
            tcaActionId == popupAdInfo.tcaActionId && isInTime
        } else {
            eventName == popupAdInfo.eventName && isInTime
        }
    }

    fun trackShowFailedAndCallback(triggerPopupInfo: TriggerPopupInfo, errorCode: Int, errorMsg: String?, ext: Map<String, Any>? = null) {
        val fields = triggerPopupInfo.extParams
        // ext is merged into the info's own extParams map, so these keys stay in the info for any
        // later tracking that uses it.
        if (!ext.isNullOrEmpty()) fields.putAll(ext)
        trackPopupShowFailed(triggerPopupInfo.eventName, triggerPopupInfo.eventValue, triggerPopupInfo.tcaActionId, errorCode, errorMsg, fields)
        notifyPopupFailed(triggerPopupInfo, errorCode, errorMsg)
    }

    fun trackPopupShowFailed(eventName: String, eventValue: String?, tcaActionId: String, errorCode: Int, errorMsg: String?, ext: MutableMap<String, Any?>? = null) {
        val adIds = joinAdIds(getMatchedAds(eventName, tcaActionId))
        PopupTrackEventUtils.trackShowFailed(adIds, eventName, eventValue, tcaActionId, errorCode, errorMsg, ext)
    }

    fun notifyPopupFailed(triggerPopupInfo: TriggerPopupInfo, errorCode: Int, errorMsg: String?) {
        // The task is marked 4 only if it is still in tasks; paths that remove it first skip this
        // step.
        val task = tasks[triggerPopupInfo.tcaActionId]
        // 4：失败
        task?.setState(4)

        // The callback is removed on failure as well, so a popup fails or finishes at most once
        // per registration.
        val callback = callbacks.remove(triggerPopupInfo.tcaActionId)
        callback?.onFailed(triggerPopupInfo, errorCode, errorMsg)
    }

    /**
     * Shows a preloaded popup. It registers the callback, then launches, tracks and counts the
     * show only for a task that exists and has not been cancelled.
     */
    fun realShowPopup(
        eventName: String,
        eventValue: String,
        tcaActionId: String,
        callback: PopupCallback<TriggerPopupInfo>?
    ) {
        // A callback passed here replaces any registered for the same id in tcaPopupWindow.
        if (callback != null) {
            callbacks[tcaActionId] = callback
        }

        val currPopupTask = tasks[tcaActionId]
        if (currPopupTask != null) {
            // A task marked -1 elsewhere is removed here and reported as -12, carrying the loading
            // time recorded earlier.
            if (currPopupTask.getState() == -1) {
                LogHelper.w(
                    logTag,
                    "realShowPopup currPopupTask[${tcaActionId}] was cancel!"
                )
                tasks.remove(tcaActionId)
                val ext = mutableMapOf<String, Any>("popupLoadingTime" to currPopupTask.getLoadingTime().toString())
                trackShowFailedAndCallback(currPopupTask.getPopupInfo(), -12, "任务取消，登录或入服状态重置！", ext)
                return
            }

            // 10：显示中
            currPopupTask.setState(10)
            launchPopup(getCurrentActivity(), currPopupTask.getPopupInfo())

            // 弹窗已显示，取消超时看门狗
            cancelWatchdogIfValid(tcaActionId)

            // 如果配置了自动关闭，安排自动关闭
            val wb = currPopupTask.getWebView()
            // autoDismiss is in seconds. Example: 5 schedules dismissWebView after 5000 ms, and
            // invalidateSession's queue clear cancels it.
            if (wb != null && (config?.autoDismiss ?: 0) > 0) {
                mainHandler.postDelayed(
                    { dismissWebView(wb) },
                    (config!!.autoDismiss * 1000).toLong()
                )
            }

            // 弹窗显示埋点（包含弹框加载时间 + 显示时间）
            val now = System.currentTimeMillis()
            val preloadTimestamp = currPopupTask.getPreloadTime()
            // Example: preload at 1000 and show at 9000 give a showTime of 8000 ms, which covers
            // both loading and waiting.
            val showTime = now - preloadTimestamp
            currPopupTask.setDisplayTime(now)
            currPopupTask.setShowTime(showTime)
            // The application context is used for storage, so counting does not depend on which
            // Activity is current.
            val mActivity =
                LAASGlobalApplicationProxy.getContext()
            popupStorage.savePopupTimeBundle(mActivity, System.currentTimeMillis(), tcaActionId)
            recordDailyShow(mActivity)
            PopupTrackEventUtils.trackShowWindow(
                currPopupTask.getLoadingTime(),
                currPopupTask.getShowTime(),
                joinAdIds(getMatchedAds(eventName, tcaActionId)),
                eventName, eventValue,
                tcaActionId,
                currPopupTask.getPopupInfo().extParams
            )
        } else {
            LogHelper.w(logTag, "realShowPopup popupTask is null!")
            // The task is absent, so this remove does nothing. The failure uses a fresh info built
            // from the current config, with code -14.
            tasks.remove(tcaActionId)
            trackShowFailedAndCallback(TriggerPopupInfo.create(tcaActionId, eventName, eventValue, config), -14, "Error during popup！", null)
        }
    }

    /**
     * 自动关闭：结束承载该 WebView 的 Activity
     */
    private fun dismissWebView(webView: SDKWebView) {
        // Finishes the base Activity only when the WebView's context is a MutableContextWrapper
        // that ActivityUtils accepts; otherwise nothing happens.
        val context = webView.context
        val wrapper: ContextWrapper? = if (context is MutableContextWrapper) context else null
        if (ActivityUtils.isActivityContext(wrapper)) {
            (wrapper?.baseContext as Activity).finish()
        }
    }

    /**
     * 供子类拉起 WebViewActivity；activity 不可用时延迟 300ms 重试。
     *
     * @param activity 用于拉起的 Activity
     * @param data 弹窗数据
     * @param intent 目标 Activity 的 Intent（由子类指定 Class）
     * @param url 弹窗 URL
     */
    protected fun startActivityOpenPopup(
        activity: Activity?,
        data: TriggerPopupInfo,
        intent: Intent?,
        url: String
    ) {
        LogHelper.i(
            logTag,
            "startActivityOpenPopupWindow activity:$activity"
        )
        // A null intent fails the popup with -8 before any Activity check.
        if (intent == null) {
            LogHelper.w(logTag, "webviewIntent is Null. can't show popup window!")
            trackShowFailedAndCallback(data, -8, "webviewIntent is Null. can't show popup window!", null)
            return
        }
        // A WebViewActivity or a dead Activity is not used at once. The retry after 300 ms calls
        // showWebViewActivity with the same Activity and no second check.
        if (activity !is WebViewActivity && ActivityUtils.isActivityAlive(activity)) {
            showWebViewActivity(activity, data, intent, url)
        } else {
            LogHelper.w(logTag, "activity is inValid!! delay 300ms")
            mainHandler.postDelayed({ showWebViewActivity(activity, data, intent, url) }, 300L)
        }
    }

    /**
     * Example: id "A1" gives "TAG_POPUP_WBVIEW_A1", or "TAG_POPUP_FLOAT_WBVIEW_A1" when isFloat is
     * true.
     */
    protected fun generateWebViewTag(tcaActionId: String, isFloat: Boolean = false): String {
        return (if (isFloat) FLOAT_WEBVIEW_TAG_PREFIX else WEBVIEW_TAG_PREFIX) + "_" + tcaActionId
    }

    /**
     * 取消弹屏任务：释放任务数据；任务尚未显示时上报失败并回调。
     *
     * @param eventName 事件名
     * @param eventValue 事件值
     */
    protected fun onPopupCancel(eventName: String, eventValue: String?, tcaActionId: String, errorCode: Int, errorMsg: String?) {
        LogHelper.i(
            logTag,
            "onPopupCancel eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId errorCode=$errorCode"
        )
        cancelWatchdogIfValid(tcaActionId) // 取消取消的任务的看门狗

        val currPopupTask = tasks[tcaActionId]
        LogHelper.i(logTag, "onPopupCancel task=$currPopupTask")
        if (currPopupTask != null) {
            // A popup that is already showing is not cancelled. Its watchdog has still been
            // cancelled above.
            if (currPopupTask.getState() == 10) {
                LogHelper.d(logTag, "onPopupCancel currTask is showing! ignore!!")
                return
            }

            // Only preloading (0) or loaded (5) tasks report the failure code. Other states, such
            // as 4, -1 or 15, are released and removed silently.
            if (currPopupTask.getState() == 5 || currPopupTask.getState() == 0) {
                currPopupTask.release()
                tasks.remove(tcaActionId)
                // The task is removed before this call, so notifyPopupFailed only fires and
                // removes the callback.
                trackShowFailedAndCallback(currPopupTask.getPopupInfo(), errorCode, errorMsg, null)
            } else {
                currPopupTask.release()
                tasks.remove(tcaActionId)
            }
        } else {
            LogHelper.d(
                logTag,
                "onPopupCancel tcaActionId=$tcaActionId not found in popupTaskInfo, possibly already processed or cancelled by watchdog."
            )
        }
    }

    open fun cancelPopupTask(eventName: String, eventValue: String, tcaActionId: String) {
        // Uses code -12, the same one realShowPopup reports for a task marked -1.
        onPopupCancel(eventName, eventValue, tcaActionId, -12, "任务取消，登录或入服状态重置！")
    }

    private fun needRejectedPopup(loadingTime: Long, loadingTimeout: Long): Boolean {
        LogHelper.d(
            logTag,
            "needRejectedPopup loadingTime=$loadingTime loadingTimeout=$loadingTimeout"
        )
        // 未配置超时时间时不拒绝
        if (loadingTimeout == 0L) {
            // A timeout of 0 never rejects. Example: a timeout of 3000 with 3000 ms of loading
            // passes, and 3001 ms is rejected.
            return false
        }
        return loadingTime > loadingTimeout
    }

    fun setHide(
        context: Context,
        isHide: Boolean,
        days: Int,
        popupIds: String,
        popupEvent: String,
        triggerPopupInfo: TriggerPopupInfo
    ) {
        LogHelper.d(
            "PopupManagerV2",
            "setHide context=$context isHide=${if (isHide) 1 else 0} days=$days popupIds=$popupIds popupEvent=$popupEvent triggerPopupInfo=$triggerPopupInfo"
        )
        var hideDays = days
        // Hide tracking is sent only when hiding; a false isHide stores 0, which ends any current
        // hide period.
        if (isHide) {
            PopupTrackEventUtils.trackWithinDaysHide(
                hideDays.toString(),
                popupIds,
                popupEvent,
                triggerPopupInfo.tcaActionId,
                popupStorage.getWindowShowNumInDay(context),
                triggerPopupInfo.extParams
            )
        } else {
            hideDays = 0
        }
        // 检查是否开启全局隐藏模式
        val hideWithinDaysGlobal = config?.hideWithinDaysGlobal() ?: true
        if (hideWithinDaysGlobal) {
            popupStorage.setHideDays(context, hideDays)
        } else {
            popupStorage.setStrategyHideDays(context, triggerPopupInfo.tcaActionId, hideDays)
        }
    }

    /**
     * Returns the raw config JSON with adList cut down to ads matching the id or event and the
     * current time window. It returns "" when there is no configJson or when anything fails,
     * including a missing "adList".
     */
    fun deliverPopupConfig2(popupEventName: String, popupEventValue: String?, popupTcaActionId: String): String {
        if (TextUtils.isEmpty(configJson)) {
            return ""
        }

        var jsonObject: JSONObject?
        var result = ""
        try {
            jsonObject = JSONObject(configJson)
            val adInfoArray = jsonObject.getJSONArray("adList")
            val adInfoListTmp = mutableListOf<JSONObject>()
            for (i in 0..<adInfoArray.length()) {
                // Each ad is parsed with Gson only to test the match, while the original JSON
                // object is what gets kept, so fields unknown to PopupAdInfo survive.
                val adJson = adInfoArray.getJSONObject(i)
                val popupAdInfo = GsonProvider.getGson()
                    .fromJson(adJson.toString(), PopupAdInfo::class.java)
                if (isAdMatched(popupEventName, popupTcaActionId, popupAdInfo)) {
                    adInfoListTmp.add(adJson)
                }
            }
            // The filtered list replaces adList inside the parsed copy; configJson itself is not
            // changed.
            jsonObject.put("adList", JSONArray(adInfoListTmp))
            LogHelper.d(logTag, "deliverPopupConfig=$jsonObject")
            result = jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 上报弹窗关闭埋点。
     */
    fun trackPopupEvent(data: TriggerPopupInfo) {
        // Uses the same ad matching as the other tracking calls, so a float-resumed task reports
        // all ads in its snapshot.
        val adIds = joinAdIds(getMatchedAds(data.eventName, data.tcaActionId))
        PopupTrackEventUtils.trackClose(adIds, data.eventName, data.eventValue, data.tcaActionId, data.extParams)
    }

    override fun onPopupPageStart(
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        url: String?
    ) {
        LogHelper.i(
            logTag,
            "onPopupPageStartLoad tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue url=$url"
        )
        // Only forwarded, when a task exists for the id; the manager keeps no state for page
        // starts.
        val task = tasks[tcaActionId]
        task?.let {
            it.getListener()?.onPopupPageStart(tcaActionId, eventName, eventValue, url)
        }
    }

    override fun onPopupPageStartWithCode(
        tcaActionId: String, eventName: String, eventValue: String?,
        url: String?, errorCode: Int, errorMsg: String?
    ) {
        LogHelper.i(
            logTag,
            "onPopupPageLoadFailed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue errorCode=$errorCode errorMsg=$errorMsg" + "url=$url"
        )
        // 埋点：弹框加载异常
        val adIds = joinAdIds(getMatchedAds(eventName, tcaActionId))
        val snapshot = tasks[tcaActionId]?.getPopupInfo()
        // When a task exists, fields is that task's extParams map, so the "url" key is written
        // into its snapshot; otherwise a fresh map is used.
        val fields = snapshot?.extParams ?: HashMap<String, Any?>(8)
        val ext = "[$errorCode]$errorMsg"
        // 需要将url也埋点出去
        fields["url"] = url ?: ""
        PopupTrackEventUtils.trackShowFailed(adIds, eventName, eventValue, tcaActionId, -100, ext, fields)
        // The listener is reached only while the task is in tasks, so this forward does nothing
        // after a watchdog timeout has removed it.
        tasks[tcaActionId]?.let {
            it.getListener()?.onPopupPageStartWithCode(
                tcaActionId,
                eventName,
                eventValue,
                url,
                errorCode,
                errorMsg
            )
        }
    }

    override fun onPopupPageLoadSucceed(
        tcaActionId: String,
        eventName: String,
        eventValue: String?,
        url: String?
    ) {
        LogHelper.i(
            logTag,
            "onPopupPageLoadSucceed tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue"
        )
        LogHelper.i(logTag, "onPopupPageLoadSucceed url=$url")
        tasks[tcaActionId]?.let {
            // Forwarded only; a successful page load does not change the task's state.
            it.getListener()?.onPopupPageLoadSucceed(tcaActionId, eventName, eventValue, url)
        }
    }

    /** 页面恢复回调：只分发一次，缓存命中时通知子类唤醒页面。 */
    override fun onPopupPageCreate(tcaActionId: String) {
        LogHelper.i(logTag, "onPopupPageResume tcaActionId=$tcaActionId")
        val task = tasks[tcaActionId] ?: return
        // The ready flag makes this dispatch one-shot per task, even when the page reports
        // creation more than once.
        if (task.isReady()) {
            LogHelper.i(logTag, "onPopupPageResume already dispatched, skip. tcaActionId=$tcaActionId")
            return
        }
        task.setReady(true)
        task.getListener()?.onPopupPageCreate(tcaActionId)

        // Only tasks with the loading flag go on to onWebViewCreated; in this class, only
        // relaunchFromFloat's cache-hit path sets that flag.
        if (!task.isLoading()) {
            return
        }

        val cachedWebView = task.getWebView()
        if (cachedWebView == null) {
            LogHelper.w(logTag, "onPopupPageResume: webView is null, skip awake notify, tcaActionId=$tcaActionId")
            return
        }
        LogHelper.i(logTag, "onPopupPageResume: cache hit path, notifying awakePageFromFloat, tcaActionId=$tcaActionId")
        onWebViewCreated(cachedWebView, task.getPopupInfo())
    }

    /**
     * 获取 WebViewActivity 进入动画资源 ID
     */
    fun getEnterAnimId(context: Context?): Int =
        ResourceUtils.getAnimId(context, "r1_popup_enter_anim")

    /**
     * 获取 WebViewActivity 隐藏动画资源 ID
     */
    fun getHideAnimId(context: Context?): Int =
        ResourceUtils.getAnimId(context, "r1_popup_hide_anim")

    /**
     * 浮窗恢复：命中缓存 WebView 时直接复用并拉起弹窗，
     * 否则丢弃失效的缓存并重新预加载。
     */
    open fun relaunchFromFloat(
        activity: Activity,
        data: TriggerPopupInfo,
        webViewTag: String,
        callback: PopupCallback<TriggerPopupInfo>? = null
    ) {
        // Restores a popup from a float. It reuses a pooled WebView when one is available, or
        // otherwise preloads again the way tcaPopupWindow does, without the config and limit
        // checks.
        val tcaActionId = data.tcaActionId
        LogHelper.i(
            logTag,
            "relaunchFromFloat: tcaActionId=$tcaActionId, webViewTag=$webViewTag"
        )

        if (callback != null) {
            callbacks[tcaActionId] = callback
        }

        // The Activity is cached only when it is alive and is not a popup host, the same rule
        // tcaPopupWindow applies.
        if (ActivityUtils.isActivityAlive(activity) && activity !is WebViewActivity) {
            activityRef = SoftReference(activity)
        }

        val webViewPool = WebViewPool.getInstance()
        // peek is read before the availability check, so the miss branch can also inspect a
        // WebView that is in the pool but not available.
        val cachedWebView = webViewPool.peekTaggedWebView(webViewTag)

        if (webViewPool.isTaggedWebViewAvailable(webViewTag)) {
            LogHelper.i(
                logTag,
                "relaunchFromFloat: cache hit, reusing WebView tag=$webViewTag tcaActionId=$tcaActionId"
            )
            // A cache hit skips loading. The task starts in state 5 with the loading flag set, is
            // shown at once and gets no watchdog; no page listener is created on this path.
            val task = PopupTask(5, data)
            task.setWebView(cachedWebView)
            task.setLoading(true)
            tasks[tcaActionId] = task
            launchPopup(activity, data)

            // Timestamps are set after the launch, and the loading and show times are forced to 0,
            // so tracking reports an instant show.
            val loadingTimestamp = System.currentTimeMillis()
            task.setPreloadTime(loadingTimestamp)
            task.setDisplayTime(loadingTimestamp)
            task.setLoadingTime(0L)
            task.setShowTime(0L)
            PopupTrackEventUtils.trackShowWindow(
                task.getLoadingTime(),
                task.getShowTime(),
                joinAdIds(getMatchedAds(data.eventName, tcaActionId)),
                data.eventName,
                data.eventValue,
                tcaActionId,
                data.extParams
            )
        } else {
            LogHelper.i(
                logTag,
                "relaunchFromFloat: cache miss, re-preloading tag=$webViewTag tcaActionId=$tcaActionId"
            )
            if (cachedWebView != null) {
                if (cachedWebView.isReset()) {
                    LogHelper.w(
                        logTag,
                        "relaunchFromFloat: cached WebView is destroyed, invalidating tag=$webViewTag"
                    )
                } else {
                    LogHelper.w(
                        logTag,
                        "relaunchFromFloat: cached WebView still has parent (doDetach skipped?), invalidating tag=$webViewTag"
                    )
                }
                // A stale entry is only taken out of the pool here, so the later preload can store
                // a fresh WebView under the same tag.
                webViewPool.removeTaggedWebView(webViewTag)
            }
            // The miss path gets a page listener from the subclass and tells it about the preload
            // before the WebView is created.
            val task = PopupTask(0, data)
            task.setListener(createPageListener(activity, data))
            tasks[tcaActionId] = task
            task.setPreloadTime(System.currentTimeMillis())

            val listener = task.getListener()
            listener?.onPopupPagePreload(tcaActionId)
            task.setWebView(createWebView(activity as Context, data))

            // The watchdog is armed as in tcaPopupWindow, so a preload that never reports
            // finishing fails with -98.
            startWatchdog(data)
            PopupTrackEventUtils.trackPreloadWindow(
                joinAdIds(getMatchedAds(data.eventName, data.tcaActionId)),
                data.eventName,
                data.eventValue,
                data.tcaActionId,
                data.extParams
            )
        }
    }

    /**
     * 构建 WebviewOptions 与启动参数，然后拉起 WebViewActivity。
     */
    private fun showWebViewActivity(activity: Activity?, data: TriggerPopupInfo, intent: Intent, url: String) {
        val enterAnimId = getEnterAnimId(activity)
        val hideAnimId = getHideAnimId(activity)

        val options = WebviewOptions().apply {
            setTransparent(true)
            // A popup that may not be closed keeps Back from finishing the Activity and hides its
            // close button.
            setBackToFinish(!data.isNotAllowClose)
            setHideCloseButton(data.isNotAllowClose)
            setHideToolbar(true)
            setEnterAnimId(enterAnimId)
            setExitAnimId(hideAnimId)
            setShowProgressDialog(showProgressDialog)
        }
        // The progress flag is reset after it has been copied, so only the next launch that sets
        // it again shows the dialog.
        showProgressDialog = false

        // The bundle also carries the current session token, which isPopupPageActive compares once
        // a session has been invalidated.
        val bundle = Bundle().apply {
            putParcelable("WEBVIEW_OPTIONS", options)
            putString("URL", url)
            putString("popupEventValue", data.eventValue)
            putString("popupEvent", data.eventName)
            putString("tcaActionId", data.tcaActionId)
            putInt(ENTER_ANIM_KEY, enterAnimId)
            putInt(EXIT_ANIM_KEY, hideAnimId)
            // 注入当前会话令牌
            putString(SESSION_TOKEN_KEY, sessionToken)
        }
        intent.putExtras(bundle)

        // 标记 URL 已预加载
        intent.putExtra("URL_PRELOADED", true)

        // 设置 WebView 标签
        intent.putExtra("WEBVIEW_TAG", generateWebViewTag(data.tcaActionId, data.isResumedFromFloat))

        // 启用 WebView 缓存
        intent.putExtra("USE_WEBVIEW_CACHE", true)

        // With a null Activity nothing is started and no failure is reported.
        activity?.startActivity(intent)
        activity?.overridePendingTransition(enterAnimId, hideAnimId)
    }

    /** 构建下发给弹窗页面的配置 JSON，并注入 popupResourceId。 */
    fun buildDeliveryConfig(data: TriggerPopupInfo): String {
        val eventName = data.eventName
        val eventValue = data.eventValue
        val tcaActionId = data.tcaActionId
        val popupResourceId = data.popupResourceId

        // The live-config result is always computed, because the float path falls back to it.
        val originResult = deliverPopupConfig2(eventName, eventValue, tcaActionId)
        if (!data.isResumedFromFloat) {
            return injectPopupResourceId(originResult, popupResourceId)
        }
        // 浮窗恢复：优先使用任务持有的 config 快照
        val snap = data.config
        // The snapshot is filtered by tcaActionId only, without the time window, so ads that have
        // expired since the snapshot are still delivered.
        if (snap != null) {
            try {
                val json = JSONObject(GsonProvider.getGson().toJson(snap))
                val adArr = json.optJSONArray("adList") ?: JSONArray()
                val filtered = mutableListOf<JSONObject>()
                for (i in 0 until adArr.length()) {
                    val obj = adArr.getJSONObject(i)
                    val ad = GsonProvider.getGson().fromJson(obj.toString(), PopupAdInfo::class.java)
                    if (tcaActionId == ad.tcaActionId) filtered.add(obj)
                }
                // If the snapshot has no ad for this id, or parsing throws, the live-config result
                // is used instead.
                if (filtered.isNotEmpty()) {
                    json.put("adList", JSONArray(filtered))
                    LogHelper.i(logTag, "deliverPopupConfig(task) snapshot used for tcaActionId=$tcaActionId")
                    return injectPopupResourceId(json.toString(), popupResourceId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.w(logTag, "deliverPopupConfig(task) snapshot parse failed, e=${e.message}")
            }
        }
        LogHelper.i(logTag, "deliverPopupConfig(task) snapshot empty, fallback to originResult for tcaActionId=$tcaActionId")
        return injectPopupResourceId(originResult, popupResourceId)
    }

    private fun injectPopupResourceId(json: String, popupResourceId: String?): String {
        // An empty string stays empty, and text that is not a JSON object is returned unchanged. A
        // null popupResourceId is written as "".
        if (json.isEmpty()) return json
        return try {
            val jo = JSONObject(json)
            jo.put("popupResourceId", popupResourceId ?: "")
            jo.toString()
        } catch (e: Exception) {
            json
        }
    }
}
