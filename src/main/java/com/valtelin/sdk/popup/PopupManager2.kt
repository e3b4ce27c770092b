/*
 * Runs a popup ad flow that shows a WebView page over the game when a trigger event matches a
 * configured ad. Configuration arrives through init as JSON and is parsed into a PopupConfig,
 * while the raw text is kept for getDeliveredConfig. tcaPopupWindow checks the config, daily
 * limit, hide rules and ad match, then stores a PopupTask keyed by tcaActionId, builds the WebView
 * and starts a watchdog. onPopupWindowFinished marks the task loaded and tells the listener, and
 * showPopup then launches the page. reportEvent, onPopupCancel and the watchdog each end a task,
 * and every failure goes through notifyPopupFailed, which reports it and fires the stored callback
 * once.
 */
package com.valtelin.sdk.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.google.gson.JsonSyntaxException
import com.valtelin.sdk.callback.FinishCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.popup.PopupAdInfo
import com.valtelin.sdk.core.popup.PopupConfig
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.event3.StatsReporter
import com.valtelin.sdk.event3.TriggerPopupListener
import com.valtelin.sdk.popupprefs.PopupPrefs
import com.valtelin.sdk.popupprefs.PopupTracker
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.DateUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses supply the log tag, WebView creation and the actual show step, and this base class
 * holds all task, callback and watchdog bookkeeping.
 */
abstract class PopupManager2 : StatsReporter {

    companion object {
        /**
         * 弹屏WebView标记
         */
        private const val popupWebViewTag = "TAG_POPUP_WBVIEW"

        /**
         * Name of the preference storage that holds daily show counts, last popup times and
         * hide-day settings.
         */
        private const val popupSpStorageName = "LAASGLOBAL_POPUP_SP_STORAGE"

        /**
         * Bundle key under which launchWebViewActivity passes the enter animation id; the exit key
         * below is used the same way.
         */
        const val popupWebViewEnterAnim = "POPUP_WBVIEW_ENTER_ANIM"

        const val popupWebViewExitAnim = "POPUP_WBVIEW_EXIT_ANIM"

        const val popupScaleFactor = 1.5f

        const val defaultWatchdogTimeout = 30 * 1000L

        /**
         * The watchdog thread is a daemon, so a pending timeout does not keep the JVM alive on its
         * own.
         */
        private fun newWatchdogThread(r: Runnable): Thread {
            val thread = Thread(r, "PopupWatchdogThread")
            thread.isDaemon = true
            return thread
        }
    }

    /**
     * Persists daily counters and hide rules across launches, so limits outlast this object.
     */
    protected var popupStorage = PopupPrefs(popupSpStorageName)

    // 弹屏Json数据（未过滤的）
    private var popupConfigJson: String? = null
    /**
     * Parsed form of popupConfigJson; null until init gets data, and every check in tcaPopupWindow
     * treats null as "no popup".
     */
    private var popupConfig: PopupConfig? = null
    /**
     * Soft reference so a cached Activity can still be collected; getActiveActivity drops it once
     * it is no longer valid.
     */
    private var activityRef: SoftReference<Activity>? = null
    /**
     * Gets onTrigger once a page has loaded in time, which is the signal that showPopup may be
     * called.
     */
    private var resultListener: TriggerPopupListener? = null

    /**
     * Live popup tasks keyed by tcaActionId; whichever path removes an entry first (close, cancel,
     * timeout or load timeout) owns its final handling.
     */
    private val popupTasks: MutableMap<String, PopupTask> = ConcurrentHashMap()

    /**
     * Watchdog timeouts and delayed launches or dismissals are posted here, so task handling stays
     * on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val watchdogExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r -> newWatchdogThread(r) }
    /**
     * One pending timeout per tcaActionId; removing an entry is what decides whether a timeout
     * still counts (see cancelWatchdog).
     */
    private val watchdogFutures = ConcurrentHashMap<String, ScheduledFuture<*>>()

    /**
     * 存储了当前需要通知回调的 Callback。
     * Key 为 tcaActionId。
     */
    private val popupCallbacks: MutableMap<String, FinishCallback<TriggerPopupInfo>> =
        ConcurrentHashMap(8)

    /**
     * Drops config, listener, tasks and callbacks and interrupts pending watchdogs; registered
     * callbacks are cleared without being notified.
     */
    private fun resetState() {
        // 清空弹屏配置信息和回调监听
        popupConfig = null
        popupConfigJson = null
        resultListener = null

        // 清空任务和回调
        popupTasks.clear()
        popupCallbacks.clear()

        // 取消并清空所有看门狗任务
        for (future in watchdogFutures.values) {
            future.cancel(true)
        }
        watchdogFutures.clear()
    }

    /**
     * 构建用户信息Bundle
     * @return user-info bundle
     */
    fun buildUserInfoBundle(): Bundle {
        // Reads the product id and current user and role fields from the global singletons; any of
        // them may be null and are stored as given.
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName

        val bundle = Bundle()
        bundle.putString("gameId", gameId)
        bundle.putString("loginAccount", loginAccount)
        bundle.putString("uid", uid)
        bundle.putString("roleId", roleId)
        bundle.putString("roleLevel", roleLevel)
        bundle.putString("serverId", serverId)
        bundle.putString("roleName", roleName)
        return bundle
    }

    /**
     * 获取当前活跃的Activity
     */
    protected fun getActiveActivity(): Activity? {
        // Prefers the Activity cached by tcaPopupWindow and falls back to the proxy's current
        // Activity once the cached one is invalid.
        val reference = activityRef
        if (reference != null) {
            if (CommonUtils.isValidActivity(reference.get())) {
                return reference.get()
            }
            activityRef = null // Clear the reference to an activity that is no longer valid.
        }
        return LAASGlobalApplicationProxy.getCurrentActivity()
    }

    abstract fun getLogTag(): String

    /**
     * After shutdownNow the executor rejects new work, so a later startWatchdog throws inside its
     * try and only logs the error; pending delayed posts on the main handler are also dropped.
     */
    fun shutdown() {
        LogHelper.i(getLogTag(), "Shutting down PopupManagerV2 watchdog executor.")
        watchdogExecutor.shutdownNow()
        watchdogFutures.clear()
        popupTasks.clear()
        popupCallbacks.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun reportNotifyVisit(jsonParams: String) {
        try {
            // Gson turns the JSON object into a map; bad JSON or a non-object root is caught and
            // only printed, so nothing is tracked.
            val map = GsonProvider.getGson().fromJson(jsonParams, MutableMap::class.java)
            PopupTracker.trackNotifyVisit(map as MutableMap<String, Any>)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 弹屏初始化
     * @param context
     * @param data              弹屏配置
     * @param listener          弹屏回调
     */
    fun init(context: Context, data: JSONObject?, listener: TriggerPopupListener) {
        // Null data clears all popup state, while non-null data replaces the config; the daily
        // count is checked for a day change in both cases.
        LogHelper.d("PopupManagerV2", "init context=$context data=$data listener=$listener")

        this.resultListener = listener

        if (data == null) {
            // 消除弹屏配置
            resetState()
        } else {
            // 保存弹屏配置
            setPopupData(data)
        }
        initDailyCount(context)
    }

    /**
     * Resets the shown-today counter to 0 when the stored last popup time is not today, so the
     * daily limit restarts each day.
     */
    private fun initDailyCount(context: Context) {
        val todayDate = DateUtils.isToday(popupStorage.getLastPopupTime(context))
        if (!todayDate) {
            popupStorage.setWindowShowNumInDay(context, 0)
        }
    }

    /**
     * If the last popup was today the count goes up by one, otherwise a new day starts at 1.
     */
    private fun incrementDailyCount(context: Context) {
        val todayDate = DateUtils.isToday(popupStorage.getLastPopupTime(context))
        if (todayDate) {
            val num = popupStorage.getWindowShowNumInDay(context)
            popupStorage.setWindowShowNumInDay(context, num + 1)
        } else {
            popupStorage.setWindowShowNumInDay(context, 1)
        }
    }

    /**
     * 从接口返回参数中获取弹屏相关信息
     * @param sdkPopupData  接口中获取参数对应的data对象
     */
    protected open fun setPopupData(sdkPopupData: JSONObject) {
        // Only JsonSyntaxException is caught; on that error the previous popupConfigJson stays,
        // while popupConfig keeps whatever it held before the failed parse.
        try {
            // 直接用Gson从data生成config对象
            val tempJsonString = sdkPopupData.toString()
            popupConfig = GsonProvider.getGson().fromJson(tempJsonString, PopupConfig::class.java)
            // Runs before the raw JSON is stored, so only the parsed popupLink gets the
            // close-button flag and popupConfigJson keeps the link as sent.
            applyCloseButtonParam()
            popupConfigJson = tempJsonString
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * In TCA mode, appends sdkShowCloseBtn=1 to popupLink unless the link already mentions it, for
     * example page.html becomes page.html?sdkShowCloseBtn=1 and page.html?a=2 becomes
     * page.html?a=2&sdkShowCloseBtn=1.
     */
    private fun applyCloseButtonParam() {
        if (popupConfig != null && popupConfig!!.isTcaMode) {
            if (StringUtils.isNotEmpty(popupConfig!!.popupLink)) {
                val popupLink = popupConfig!!.popupLink
                if (popupLink != null && !popupLink.contains("sdkShowCloseBtn")) {
                    val sb = StringBuilder(popupLink)
                    if (!popupLink.contains("?")) {
                        // URL中不存在参数
                        sb.append("?")
                    } else {
                        // URL中已存在参数
                        sb.append("&")
                    }
                    sb.append("sdkShowCloseBtn=1")
                    popupConfig!!.popupLink = sb.toString()
                }
            }
        }
    }

    private fun isDailyLimitReached(context: Context): Boolean {
        // 判断是否超过当天最大显示次数
        val dayNum = popupStorage.getWindowShowNumInDay(context)
        // Without a config the limit is 100, so a stored count of 100 or more blocks every popup
        // for the day.
        if (dayNum >= (if (popupConfig != null) popupConfig!!.maxTimesInDay else 100)) {
            LogHelper.w(getLogTag(), "超过当天最大显示次数，不能显示！")
            return true
        }
        return false
    }

    /**
     * 构建唯一的WebView Tag
     * @param tcaActionId 前端下发的tcaActionId，用于唯一标识
     * @return 唯一的WebView Tag
     */
    protected fun buildWebViewTag(tcaActionId: String): String {
        // For tcaActionId "a1" this yields "TAG_POPUP_WBVIEW_a1", passed as the WEBVIEW_TAG extra
        // at launch.
        return "${popupWebViewTag}_$tcaActionId"
    }

    /**
     * Close path for a shown page: the watchdog stops, the task leaves the map, the finish
     * callback runs once, and a close event is tracked with the ads matching now.
     */
    override fun reportEvent(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        LogHelper.i(
            getLogTag(), "onPopupPageClose tcaActionId=$tcaActionId " +
            "eventName=$eventName " +
            "eventValue=$eventValue"
        )
        cancelWatchdogIfNotEmpty(tcaActionId)

        popupTasks.remove(tcaActionId)?.let{
            // The task is built in tcaPopupWindow with a non-null TriggerPopupInfo, which this
            // assertion relies on.
            val triggerPopupInfo = it.triggerPopupInfo!!
            popupCallbacks.remove(tcaActionId)?.onFinished(triggerPopupInfo)
            PopupTracker.trackPopupClose(
                joinAdIds(filterAdList(eventName, tcaActionId)),
                eventName,
                eventValue,
                tcaActionId,
                triggerPopupInfo.extParams as MutableMap<String, Any>
            )
        }
    }

    /**
     * Preloads a popup for tcaActionId and fails early, in this order, with -1 (no TCA config), -2
     * (no ads or link), -15 (daily limit), -3 or -4 (hide rules) and -5 (no ad in its time
     * window). On success a task in state 0 holds the built WebView and a watchdog runs until the
     * page reports that it has finished.
     */
    fun tcaPopupWindow(
        context: Context,
        tcaActionId: String,
        eventName: String,
        eventValue: String,
        onFinishedCallback: FinishCallback<TriggerPopupInfo>?,
    ) {
        val triggerPopupInfo = TriggerPopupInfo(tcaActionId, eventName, eventValue, popupConfig)

        // Registered before any check so that early failures still reach it through
        // notifyPopupFailed, which removes it.
        onFinishedCallback?.let {
            popupCallbacks[tcaActionId] = it
        }

        if (popupConfig == null || !popupConfig!!.isTcaMode) {
            LogHelper.w(
                getLogTag(), "tcaPopupWindowByActionId " +
                        "返回的弹屏配置为空、不合法或者tcaActionId为空！"
            )
            notifyPopupFailed(triggerPopupInfo, -1, "返回的弹屏配置为空、不合法或者tcaActionId为空!")
            return
        }

        val adInfoList = popupConfig!!.adInfoList
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(popupConfig!!.popupLink)) {
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！")
            notifyPopupFailed(triggerPopupInfo, -2, "没有AdInfo广告信息或者弹屏链接popupLink为空!")
            return
        }

        if (isDailyLimitReached(context)) {
            notifyPopupFailed(triggerPopupInfo, -15, "超过一天内的显示次数！")
            return
        }

        // 判断需不需要隐藏
        val needHideRet = checkHideRules(context, tcaActionId)
        // checkHideRules returns -3 or -4 to hide and 1 to show, so the negative value is passed
        // on as the error code.
        if (needHideRet < 0) {
            notifyPopupFailed(triggerPopupInfo, needHideRet, "用户选择了近期内隐藏，不能显示！")
            return
        }

        // 在广告列表中，拿到对应的adInfo
        val currInfoList = filterAdList(eventName, tcaActionId)
        // With a non-empty tcaActionId only ads with that id match, otherwise ads with this
        // eventName do, and in both cases only inside their time window.
        if (currInfoList.isEmpty()) {
            val err = "tcaPopupWindowByActionId eventName：$eventName 或 tcaActionId：$tcaActionId 没有匹配到广告！"
            LogHelper.w(getLogTag(), err)
            LogHelper.w(getLogTag(), "tcaPopupWindowByActionId popupConfig：$popupConfig")
            notifyPopupFailed(triggerPopupInfo, -5, "$tcaActionId 没有匹配到广告！请检查是否有下发和在有效期内！")
            return
        }

        // Caches the calling Activity only when no valid one is cached, skipping WebViewActivity
        // so the popup never launches from its own page; a failed cast is caught and only logged.
        try {
            val reference = activityRef
            if (reference == null || !CommonUtils.isValidActivity(reference.get())) {
                if (CommonUtils.isValidActivityContext(context) && context !is WebViewActivity) {
                    activityRef = SoftReference(context as Activity)
                }
            }
        } catch (e: Exception) {
            LogHelper.i(getLogTag(), "tcaPopupWindowByActionId getActivity exception: ${e.message}")
        }
        
        // 从找到的 PopupAdInfo 中获取 timeout
        triggerPopupInfo.loadingTimeout = currInfoList.firstOrNull()?.timeout ?: 0L
        
        // The first matching ad's timeout becomes loadingTimeout, and 0 (the default when timeout
        // is absent) disables the load-time check in onPopupWindowFinished.
        val popupTask = PopupTask(0, triggerPopupInfo)
        LogHelper.i(
            getLogTag(), "tcaPopupWindowByActionId " +
                "startGetWebView timeStamp：${System.currentTimeMillis()}"
        )

        // The task is stored before createPopupWebView runs, so any lookup by tcaActionId during
        // WebView creation already finds it.
        popupTasks[tcaActionId] = popupTask

        popupTask.sdkWebView = createPopupWebView(context, triggerPopupInfo)

        LogHelper.i(
            getLogTag(), "tcaPopupWindowByActionId " +
                "finishGetWebView timeStamp：${System.currentTimeMillis()}"
        )

        // preloadTime is the base of loadingTime in onPopupWindowFinished and of showingTime in
        // showPopup.
        popupTask.preloadTime = System.currentTimeMillis()

        startWatchdog(triggerPopupInfo)
        PopupTracker.trackPreloadWindow(joinAdIds(currInfoList), eventName, eventValue, tcaActionId, triggerPopupInfo.extParams as MutableMap<String, Any>)
    }

    /**
     * Schedules a one-shot timeout that fails the task with -98 if the page never reports
     * completion; a timeout of 0 or less starts nothing.
     */
    private fun startWatchdog(triggerPopupInfo: TriggerPopupInfo) {
        val taskKey = triggerPopupInfo.tcaActionId
        // 获取弹窗加载超时时间
        val watchDogTimeout = triggerPopupInfo.watchDogTimeout
        if (watchDogTimeout <= 0L) {
            LogHelper.d(getLogTag(), "Watchdog not started for $taskKey, timeout is not configured ($watchDogTimeout s)")
            return
        }
        cancelWatchdog(taskKey) // Cancel any existing watchdog for this taskKey
        val timeoutRunnable = Runnable {
            // Removing its own future first is the handshake with cancelWatchdog: if normal
            // completion already removed it, this run does nothing.
            val timedOutFuture = watchdogFutures.remove(taskKey)
            if (timedOutFuture != null) {
                LogHelper.w(getLogTag(), "Watchdog timed out for $taskKey after $watchDogTimeout s. Popup did not call onPopupWindowFinished.")
                // Handle the timeout on the main thread.
                mainHandler.post {
                    // Removal happens on the main thread, so whichever of this post and the other
                    // removal paths runs first owns the task.
                    val timedOutTask = popupTasks.remove(taskKey) // Remove task on main thread
                    if (timedOutTask != null) {
                        // Check task state to prevent race conditions
                        if (timedOutTask.state != 5 && timedOutTask.state != 10 && timedOutTask.state != -1) {
                            // Tasks in state 5 (loaded), 10 (showing) or -1 (cancelled) were
                            // skipped just above, so only a task still loading is failed here.
                            LogHelper.w(getLogTag(), "看门狗正在因超时取消任务 $taskKey。")
                            // For example, preloadTime 10000 and now 40500 give 30500 ms; -1 marks
                            // a task that never recorded a preload time.
                            val loadingTime = if (timedOutTask.preloadTime > 0) {
                                System.currentTimeMillis() - timedOutTask.preloadTime
                            } else {
                                -1L
                            }
                            timedOutTask.destroy()

                            val timeoutExt = mutableMapOf<String, Any>().apply{
                                this["popupLoadingTime"] = "$loadingTime"
                                this["timeout"] = "$watchDogTimeout"
                            }
                            notifyPopupFailed(triggerPopupInfo, -98, "前端超时未调用通知SDK弹屏加载完成！", timeoutExt)
                        } else {
                            LogHelper.i(getLogTag(), "看门狗为 $taskKey 触发，但任务已被处理。状态: ${timedOutTask.state}")
                        }
                    } else {
                        LogHelper.i(getLogTag(), "看门狗为 $taskKey 触发，但任务已从映射中移除。")
                    }
                }
            } else {
                LogHelper.i(getLogTag(), "Watchdog for $taskKey fired, but was already cancelled/removed from map (likely by normal completion/cancellation).")
            }
        }
        try {
            val future = watchdogExecutor.schedule(timeoutRunnable, watchDogTimeout, TimeUnit.MILLISECONDS)
            // If another future was stored for this key in the meantime it is replaced and
            // cancelled, so at most one stays pending.
            watchdogFutures.put(taskKey, future)?.cancel(true)
            LogHelper.i(getLogTag(), "Watchdog started for $taskKey with timeout ${watchDogTimeout} s")
        } catch (e: Exception) {
            LogHelper.e(getLogTag(), "Error starting watchdog for $taskKey: ${e.message}", e)
        }
    }

    /**
     * 检查弹屏是否需要隐藏
     * @param context           上下文
     * @param tcaActionId       当前触发弹屏的tcaActionId
     * @return                  小于0表示需要隐藏，否则为1
     */
    private fun checkHideRules(context: Context, tcaActionId: String): Int {
        // Checks the global hide setting first, then the one for this tcaActionId, and clears any
        // expired setting so it stops being checked.
        val currTime = System.currentTimeMillis()
        // 获取用户选择的隐藏天数
        val globalHideDays = popupStorage.getHideDays(context)
        val globalLastPopupTime = popupStorage.getLastPopupTime(context)
        val globalDiffTime = currTime - globalLastPopupTime
        val strategyHideDays = popupStorage.getStrategyHideDays(context, tcaActionId)
        val strategyLastPopupTime = popupStorage.getStrategyLastPopupTime(context, tcaActionId)
        val strategyDiffTime = currTime - strategyLastPopupTime

        if (globalHideDays > 0) {
            // For example, 3 hide days give 259200000 ms; a popup 2 days ago (172800000 ms) is
            // still hidden with -3, and one 4 days ago resets the setting to 0.
            if (globalDiffTime < globalHideDays * 86400000L) {
                LogHelper.d(getLogTag(), "needHide currTime=$currTime globalHideDays=$globalHideDays globalLastPopupTime=$globalLastPopupTime globalDiffTime=$globalDiffTime")
                LogHelper.w(getLogTag(), "needHide 用户选择了隐藏，所有弹屏近" + globalHideDays + "天内隐藏，不显示！")
                return -3
            } else { // 重置
                popupStorage.setHideDays(context, 0)
            }
        }

        if (strategyHideDays > 0) {
            if (strategyDiffTime < strategyHideDays * 86400000L) {
                LogHelper.d(getLogTag(), "needHide currTime=$currTime strategyHideDays=$strategyHideDays strategyLastPopupTime=$strategyLastPopupTime strategyDiffTime=$strategyDiffTime")
                LogHelper.w(getLogTag(), "needHide 用户选择了隐藏，$tcaActionId"+"策略近" + strategyHideDays + "天内隐藏，不显示！")
                return -4
            } else { // 重置
                popupStorage.setStrategyHideDays(context, tcaActionId, 0)
            }
        }

        return 1
    }

    /**
     * Joins popupIds with "|", so ids 12 and 34 give "12|34" and null gives "".
     */
    private fun joinAdIds(adList: List<PopupAdInfo>?): String{
        return adList?.joinToString(separator = "|") { it.popupId.toString() } ?: ""
    }

    // 根据popupConfig中的adInfoList过滤出符合条件的adInfo
    private fun filterAdList(eventName: String, tcaActionId: String): List<PopupAdInfo> {
        // A config without an ad list yields an empty list instead of failing.
        val adList = mutableListOf<PopupAdInfo>()
        val adInfoList = popupConfig?.adInfoList
            ?: return emptyList()

        adInfoList.forEach { adInfo ->
            if (matchesAd(eventName, tcaActionId, adInfo)) {
                adList.add(adInfo)
            }
        }
        return adList
    }

    // 按tcaActionId（为空时按事件名）及有效期匹配
    private fun matchesAd(eventName: String, tcaActionId: String, popupAdInfo: PopupAdInfo): Boolean{
        val currentTime = System.currentTimeMillis()
        // Both bounds are exclusive, so an ad is not matched at exactly its start or end time.
        val isInTimeRange = currentTime > popupAdInfo.adStartTime && currentTime < popupAdInfo.adEndTime
        return if (StringUtils.isNotEmpty(tcaActionId)) {
            tcaActionId == popupAdInfo.tcaActionId && isInTimeRange
        } else {
            eventName == popupAdInfo.eventName && isInTimeRange
        }
    }

    /**
     * Any extra fields are merged into triggerPopupInfo.extParams itself, so they stay on that
     * object for later tracking; the failure is reported before the callback is told.
     */
    fun notifyPopupFailed(triggerPopupInfo: TriggerPopupInfo, errorCode: Int, message: String, ext: MutableMap<String, Any>? = null ) {
        val managedExtParams = triggerPopupInfo.extParams
        ext?.let {
            if (it.isNotEmpty()) {
                managedExtParams.putAll(it)
            }
        }
        reportPopupShowFailed(
            triggerPopupInfo.eventName,
            triggerPopupInfo.eventValue,
            triggerPopupInfo.tcaActionId,
            errorCode,
            message,
            managedExtParams)
        finishTaskWithFailure(triggerPopupInfo, errorCode, message)
    }

    fun reportPopupShowFailed(eventName: String,
                              eventValue: String,
                              tcaActionId: String,
                              errorCode: Int,
                              errorMsg: String,
                              props: MutableMap<String, Any>? = null) {
        // Ad ids are looked up again against the current config and clock, so they reflect the ads
        // matching at report time.
        val joinedAdIds = joinAdIds(filterAdList(eventName, tcaActionId))
        PopupTracker.trackPopupShowFailed(
            joinedAdIds,
            eventName,
            eventValue,
            tcaActionId,
            errorCode,
            errorMsg,
            props
        )
    }

    /**
     * Sets the task to state 4 only if it is still in the map; paths that removed it first only
     * reach the callback, which is removed so it fires once.
     */
    fun finishTaskWithFailure(triggerPopupInfo: TriggerPopupInfo, errorCode: Int, errorMsg: String?) {
        popupTasks[triggerPopupInfo.tcaActionId]?.state = 4
        popupCallbacks.remove(triggerPopupInfo.tcaActionId)?.onFailed(triggerPopupInfo, errorCode, errorMsg)
    }

    /**
     * Shows a preloaded task: it must exist and not be in state -1, otherwise it fails with -14
     * (no task) or -12 (cancelled), with the cancel case carrying its loadingTime.
     */
    fun showPopup(eventName: String,
                  eventValue: String,
                  tcaActionId: String,
                  onFinishedCallback: FinishCallback<TriggerPopupInfo>?) {
        // A non-null callback here replaces any registered by tcaPopupWindow for the same id.
        if (onFinishedCallback != null) {
            popupCallbacks[tcaActionId] = onFinishedCallback
        }

        val currPopupTask = popupTasks[tcaActionId]
        if (currPopupTask != null && currPopupTask.state != -1) {
            // State 10 makes onPopupCancel ignore this task and the watchdog skip it.
            currPopupTask.state = 10

            showPopupInActivity(getActiveActivity(), currPopupTask.triggerPopupInfo!!)

            cancelWatchdogIfNotEmpty(tcaActionId)
            val webView = currPopupTask.sdkWebView
            // An autoDismiss of 5 finishes the popup Activity after 5000 ms, found through the
            // WebView's MutableContextWrapper; other context types give null and no dismiss
            // happens.
            if (webView != null && (popupConfig?.autoDismiss ?: 0) > 0) {
                val _showTime = popupConfig!!.autoDismiss
                val activityCtx = webView.context
                val activityWrapper = (if (activityCtx is MutableContextWrapper) activityCtx else null)
                mainHandler.postDelayed({
                    if (CommonUtils.isValidActivityContext(activityWrapper)) {
                        (activityWrapper!!.baseContext as Activity).finish()
                    }
                }, _showTime * 1000L)
            }
            val currTime = System.currentTimeMillis()

            // For example, preloadTime 1000 and a show at 9000 give a showingTime of 8000 ms.
            val showingTime = currTime - currPopupTask.preloadTime
            currPopupTask.timestamp = currTime
            currPopupTask.showingTime = showingTime

            // Uses the application context, so the daily count and last popup time are stored even
            // when no Activity is at hand.
            val context = LAASGlobalApplicationProxy.getContext()
            popupStorage.saveLastPopupTime(context, System.currentTimeMillis() , tcaActionId)
            incrementDailyCount(context)
            
            // 统一上报弹屏展示成功事件
            PopupTracker.trackShowWindow(
                currPopupTask.loadingTime,
                currPopupTask.showingTime,
                joinAdIds(filterAdList(eventName, tcaActionId)),
                eventName,
                eventValue,
                tcaActionId,
                currPopupTask.triggerPopupInfo!!.extParams as MutableMap<String, Any>
            )

        } else if (currPopupTask == null) {
            LogHelper.w(getLogTag(), "realShowPopup popupTask is null!")
            popupTasks.remove(tcaActionId)

            notifyPopupFailed(
                TriggerPopupInfo(tcaActionId, eventName, eventValue, popupConfig),
                -14,
                "Error during popup！"
            )
        } else {
            LogHelper.w(getLogTag(), "realShowPopup currPopupTask[$tcaActionId] was cancel!")
            popupTasks.remove(tcaActionId)

            notifyPopupFailed(
                currPopupTask.triggerPopupInfo!!,
                -12,
                "任务取消，登录或入服状态重置！",
                mutableMapOf("popupLoadingTime" to currPopupTask.loadingTime.toString())
            )
        }
    }

    /**
     * Subclasses decide how to show the page, and may do so through startPopupActivity.
     */
    abstract fun showPopupInActivity(activity: Activity?, triggerPopupInfo: TriggerPopupInfo)

    // createPopupWebView: SDK 特化实现，负责创建和配置特定环境下的 SDKWebView
    abstract fun createPopupWebView(context: Context?, triggerPopupInfo: TriggerPopupInfo): SDKWebView?


    protected fun startPopupActivity(
        activity: Activity?, triggerPopupInfo: TriggerPopupInfo,
        webviewIntent: Intent?, url: String?
    ) {
        // Fails with -8 when there is no intent; an Activity that is invalid or is the popup's own
        // WebViewActivity gets one launch retry after 300 ms with the same Activity reference.
        LogHelper.i(getLogTag(), "startActivityOpenPopupWindow activity:$activity")

        if (webviewIntent == null) {
            LogHelper.w(getLogTag(), "webviewIntent is Null. can't show popup window!")
            notifyPopupFailed(triggerPopupInfo, -8, "webviewIntent is Null. can't show popup window!")
            return
        }

        // Activity 验证与启动逻辑
        if (activity is WebViewActivity || !CommonUtils.isValidActivity(activity)) {
            LogHelper.w(getLogTag(), "activity is inValid!! delay 300ms")
            // 延迟300ms后再启动
            mainHandler.postDelayed({
                launchWebViewActivity(activity, triggerPopupInfo, webviewIntent, url)
            }, 300L)
        } else {
            launchWebViewActivity(activity, triggerPopupInfo, webviewIntent, url)
        }
    }

    /**
     * With a null Activity nothing is started, because both calls at the end are null-safe.
     */
    private fun launchWebViewActivity(
        activity: Activity?, triggerPopupInfo: TriggerPopupInfo,
        webviewIntent: Intent, url: String?
    ) {
        val enterAnim = getPopupEnterAnimId(activity)
        val exitAnim = getPopupHideAnimId(activity)
        val webviewOptions = WebviewOptions()
        // The page is transparent with no toolbar, so it looks like an overlay on the current
        // screen.
        webviewOptions.setTransparent(true)
        // 如果允许关闭WebView，则backToFinish为true,反之为false。
        webviewOptions.setBackToFinish(!triggerPopupInfo.isNotAllowClose)
        // When closing is not allowed, Back does not finish the page and the close button is
        // hidden.
        webviewOptions.setHideCloseButton(triggerPopupInfo.isNotAllowClose)
        webviewOptions.setHideToolbar(true)
        webviewOptions.setExitAnimId(exitAnim)

        val args = Bundle()
        args.putParcelable("WEBVIEW_OPTIONS", webviewOptions)
        args.putString("URL", url)
        args.putString("popupEventValue", triggerPopupInfo.eventValue)
        args.putString("popupEvent", triggerPopupInfo.eventName)
        args.putString("tcaActionId", triggerPopupInfo.tcaActionId)
        args.putInt(popupWebViewEnterAnim, enterAnim)
        args.putInt(popupWebViewExitAnim, exitAnim)
        webviewIntent.putExtras(args)
        // These extras tell the WebView Activity to reuse the preloaded WebView stored under the
        // tag from buildWebViewTag instead of loading the URL again.
        webviewIntent.putExtra("URL_PRELOADED", true)
        webviewIntent.putExtra("WEBVIEW_TAG", buildWebViewTag(triggerPopupInfo.tcaActionId))
        webviewIntent.putExtra("USE_WEBVIEW_CACHE", true)

        activity?.startActivity(webviewIntent)
        activity?.overridePendingTransition(enterAnim, exitAnim)
    }

    /**
     * A loadingTimeout of 0 means no limit; otherwise, for example, 3500 ms against 3000 is timed
     * out, while exactly 3000 is not.
     */
    private fun isLoadingTimedOut(loadingTime: Long, loadingTimeout: Long): Boolean {
        LogHelper.d(getLogTag(), "needRejectedPopup loadingTime=$loadingTime loadingTimeout=$loadingTimeout")

        if (loadingTimeout == 0L) {
            // 默认超时时间为0，不处理默认超时的情况
            return false
        }
        return loadingTime > loadingTimeout
    }

    /**
     * 隐藏弹屏接口，本地实现
     * @param isHide    TRUE：隐藏，FALSE：显示
     * @param days      天数
     * @param popupIds  弹屏活动ID
     * @param popupEvent      弹屏事件
     */
    fun setPopupHidden(
        context: Context, isHide: Boolean, days: Int,
        popupIds: String, popupEvent: String, triggerPopupInfo: TriggerPopupInfo
    ) {
        // Hiding tracks the chosen days and stores them, while isHide false stores 0, which clears
        // the rule.
        LogHelper.d(
            "PopupManagerV2", "setHide context=$context isHide=$isHide days=$days popupIds=$popupIds popupEvent=$popupEvent triggerPopupInfo=$triggerPopupInfo"
        )

        var hideDays = 0
        if (isHide) {
            PopupTracker.trackUserSetHideDays(
                "$days",
                popupIds,
                popupEvent,
                triggerPopupInfo.tcaActionId,
                popupStorage.getWindowShowNumInDay(context),  // 获取当天已显示次数
                triggerPopupInfo.extParams as MutableMap<String, Any>?
            )
            hideDays = days
        }
        // 保存本地：根据策略逐个隐藏或全部隐藏
        if (popupConfig == null || popupConfig!!.hideWithinDaysGlobal()) {
            // 全部隐藏
            popupStorage.setHideDays(context, hideDays)
        } else {
            // Per-strategy hiding keys the days on tcaActionId, which checkHideRules reads back as
            // the -4 case.
            popupStorage.setStrategyHideDays(context, triggerPopupInfo.tcaActionId, hideDays)
        }
    }

    /**
     * Looks up the animation resource by name; the id is passed to overridePendingTransition and
     * the launch extras.
     */
    fun getPopupEnterAnimId(activity: Context?): Int {
        return ResourceUtils.getAnimId(activity, "r1_popup_enter_anim")
    }

    /**
     * Returns the raw config JSON with adList narrowed to the ads matching now, using the same
     * rules as matchesAd.
     */
    fun getDeliveredConfig(popupEventName: String, popupEventValue: String, popupTcaActionId: String): String {
        if (popupConfigJson == null || popupConfigJson!!.isEmpty()) {
            return ""
        }

        var result = ""

        try {
            // 获取原始的json，使用 JSONObject
            val rootJson = JSONObject(popupConfigJson!!)
            // A missing adList or a bad entry throws, which the catch turns into the empty-string
            // result.
            val adListArray = rootJson.getJSONArray("adList")

            val targetArrayJsonList = mutableListOf<JSONObject>()

            // 遍历adListArray
            for (i in 0 until adListArray.length()) {
                val adItemJson = adListArray.getJSONObject(i)
                val adInfo = GsonProvider.getGson().fromJson(adItemJson.toString(), PopupAdInfo::class.java)
                if (matchesAd(popupEventName, popupTcaActionId, adInfo)) {
                    targetArrayJsonList.add(adItemJson)
                }
            }

            // 更新原始json
            rootJson.put("adList", JSONArray(targetArrayJsonList))

            LogHelper.d(getLogTag(), "deliverPopupConfig=$rootJson")
            result = rootJson.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Tracks a close for the ads matching now, without touching tasks, callbacks or the watchdog,
     * unlike reportEvent.
     */
    fun trackPopupClose(triggerPopupInfo: TriggerPopupInfo) {
        val joinedAdIds = joinAdIds(filterAdList(triggerPopupInfo.eventName, triggerPopupInfo.tcaActionId))
        PopupTracker.trackPopupClose(
            joinedAdIds,
            triggerPopupInfo.eventName,
            triggerPopupInfo.eventValue,
            triggerPopupInfo.tcaActionId,
            triggerPopupInfo.extParams as MutableMap<String, Any>
        )
    }

    /**
     * 页面开始加载触发此事件
     * @param tcaActionId
     * @param eventName
     * @param eventValue
     * @param url
     */
    override fun report(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // Only logs; it changes no task state.
        LogHelper.i(
            getLogTag(),
            "onPopupPageStartLoad tcaActionId=${tcaActionId} eventName=${eventName} eventValue=${eventValue} url=${url}"
        )
    }

    /**
     * 页面加载错误时触发此事件
     * @param tcaActionId
     * @param eventName
     * @param eventValue
     * @param errorCode
     */
    override fun reportWithCode(tcaActionId: String, eventName: String, eventValue: String, url: String?, errorCode: Int, errorMsg: String) {
        // Tracks a page load error as -100 with the WebView code in the message, for example code
        // 404 gives "[404]" followed by the message; the task keeps waiting for the watchdog or a
        // cancel.
        LogHelper.i(
            getLogTag(), "onPopupPageLoadFailed tcaActionId=${tcaActionId} eventName=${eventName} eventValue=${eventValue} " +
                    "errorCode=${errorCode} errorMsg=${errorMsg}" + "url=${url}"
        )

        val joinedAdIds = joinAdIds(filterAdList(eventName, tcaActionId))
        val currTask = popupTasks[tcaActionId]
        // TriggerPopupInfo可能为空
        val extParams = currTask?.triggerPopupInfo?.extParams ?: HashMap(8)

        PopupTracker.trackPopupShowFailed(
            joinedAdIds,
            eventName,
            eventValue,
            tcaActionId,
            -100,
            "[${errorCode}]$errorMsg",
            extParams.apply {
                // When a task exists this writes "url" into the task's own extParams, so later
                // events for this task also carry it.
                put("url", url ?: "")
            } as MutableMap<String, Any>
        )
    }

    /**
     * 页面加载完成后触发此事件
     * @param tcaActionId
     * @param eventName
     * @param eventValue
     */
    override fun reportError(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // Only logs the URL and ids; the load result itself arrives through onPopupWindowFinished.
        LogHelper.i(
            getLogTag(),
            "onPopupPageLoadSucceed tcaActionId=${tcaActionId} eventName=${eventName} eventValue=${eventValue}"
        )
        LogHelper.i(getLogTag(), "onPopupPageLoadSucceed url=${url}")
    }

    fun getPopupHideAnimId(activity: Context?): Int {
        return ResourceUtils.getAnimId(activity, "r1_popup_hide_anim")
    }

    private fun cancelWatchdogIfNotEmpty(tcaActionId: String) {
        // An empty id never has a watchdog entry, so the lookup is skipped.
        if (tcaActionId.isEmpty()) return
        cancelWatchdog(tcaActionId)
    }

    /**
     * Removing the future before cancelling makes a timeout that is already running find no entry
     * and skip its failure handling.
     */
    private fun cancelWatchdog(tcaActionId: String) {
        val futureToCancel = watchdogFutures.remove(tcaActionId)
        if (futureToCancel != null) {
            try {
                futureToCancel.cancel(true) // Try to interrupt if running
                LogHelper.i(getLogTag(), "Watchdog cancelled for $tcaActionId")
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.i(getLogTag(), "Watchdog cancelled for $tcaActionId error! msg:${e.message}")
            }
        }
    }

    /**
     * 取消弹屏通知
     * @param eventName 弹屏事件
     * @param eventValue 弹屏事件值
     * @param tcaActionId 弹屏ID
     */
    open fun onPopupCancel(eventName: String, eventValue: String, tcaActionId: String) {
        // Ends a task on request, but a task already showing (state 10) is left alone.
        LogHelper.i(
            getLogTag(),
            "onPopupCancel eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId"
        )
        
        cancelWatchdogIfNotEmpty(tcaActionId)

        val popupTask = popupTasks[tcaActionId]
        LogHelper.i(getLogTag(), "onPopupCancel task=$popupTask")

        if (popupTask != null) {
            // 获取当前任务的状态
            when (popupTask.state) {
                10 -> {
                    // WebView 正在显示中
                    LogHelper.d(getLogTag(), "onPopupCancel currTask is showing! ignore!!")
                }
                // A task loading (0) or loaded but not shown (5) still has a caller waiting, so it
                // is failed with -12 after release.
                5,
                0 -> {
                    popupTask.release()
                    popupTasks.remove(tcaActionId)
                    
                    // 通知附加的FinishCallback进行reject
                    notifyPopupFailed(
                        popupTask.triggerPopupInfo!!, -12,
                        "任务取消，登录或入服状态重置！"
                    )
                }
                else -> {
                    // 其他任务状态
                    popupTask.release()
                    // Any other state, such as 4 after a failure, has already been reported, so
                    // the task is only released and removed.
                    popupTasks.remove(tcaActionId)
                }
            }
        } else {
            LogHelper.d(getLogTag(), "onPopupCancel tcaActionId=$tcaActionId not found in popupTaskInfo, possibly already processed or cancelled by watchdog.")
        }
    }

    /**
     * 当 H5 页面内容加载完成时触发此事件
     * @param triggerPopupInfo 触发弹屏的详细信息
     */
    fun onPopupWindowFinished(triggerPopupInfo: TriggerPopupInfo) {
        // The page calls this once loaded: the watchdog stops, loadingTime is recorded, and the
        // task is either rejected with -6 for being too slow or moved to state 5 with the listener
        // told.
        LogHelper.i(
            getLogTag(),
            "onPopupWindowFinished tcaActionId=${triggerPopupInfo.tcaActionId} eventName=${triggerPopupInfo.eventName} eventValue=${triggerPopupInfo.eventValue}"
        )
        
        // 取消看门狗
        cancelWatchdogIfNotEmpty(triggerPopupInfo.tcaActionId)

        val currPopupTask = popupTasks[triggerPopupInfo.tcaActionId]
        if (currPopupTask != null) {
            // 计算加载时间并验证是否超时, triggerPopupInfo.loadingTimeout == 0 时不做超时校验
            val finishLoadTimestamp = System.currentTimeMillis()
            currPopupTask.finishLoadTime = finishLoadTimestamp

            val preloadTimestamp = currPopupTask.preloadTime
            // For example, preloadTime 1000 and a finish at 4500 give a loadingTime of 3500 ms.
            val loadingTime = finishLoadTimestamp - preloadTimestamp
            currPopupTask.loadingTime = loadingTime
            
            LogHelper.i(
                getLogTag(),
                "onPopupWindowFinished loadingTime=$loadingTime ms timeout=${triggerPopupInfo.loadingTimeout} " +
                        "preloadTimestamp=$preloadTimestamp finishLoadTimestamp=$finishLoadTimestamp"
            )
            
            // A cancelled task keeps its entry and times, but no listener call or failure is made.
            if (currPopupTask.state == -1) {
                LogHelper.w(getLogTag(), "onPopupWindowFinished currPopupTask[${triggerPopupInfo.tcaActionId}] was cancel! Already handled.")
                return
            }

            if (isLoadingTimedOut(loadingTime, triggerPopupInfo.loadingTimeout)) {
                LogHelper.w(
                    getLogTag(),
                    "onPopupWindowFinished 加载超时，拒绝显示！tcaActionId=${triggerPopupInfo.tcaActionId}"
                )

                cancelWatchdogIfNotEmpty(triggerPopupInfo.tcaActionId)

                // The task leaves the map before the failure is sent, so finishTaskWithFailure
                // only reaches the callback.
                popupTasks.remove(triggerPopupInfo.tcaActionId)?.release()

                notifyPopupFailed(triggerPopupInfo, -6, "弹屏加载超时！", mutableMapOf("popupLoadingTime" to loadingTime.toString(), "timeout" to "${triggerPopupInfo.loadingTimeout}"))
            } else {
                currPopupTask.state = 5
                // This listener call is what should lead to showPopup; without it the task waits
                // in state 5 until it is shown or cancelled.
                resultListener?.onTrigger(triggerPopupInfo)
            }
        } else {
            // Reached when a close, cancel or timeout already removed the task, so a late
            // completion has no effect.
            LogHelper.w(getLogTag(), "onPopupWindowFinished popupTask is null! (tcaActionId: ${triggerPopupInfo.tcaActionId}) Could have been cancelled by watchdog or other race.")
        }
    }
}
