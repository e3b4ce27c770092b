/*
 * Matches incoming SDK events against triggers that the server sends for each stage, and turns
 * each match into an ExecuteTask for TcaTaskExecutor. A stage starts with startStage, which clears
 * that stage's triggers and hands off to the subclass. The subclass usually calls requestServer,
 * whose response feeds handleServerReturn: actions get the data, triggers are stored per event
 * name, and the stage's actions are initialised. triggerEvent later snapshots the stored triggers
 * and posts the matching tasks to the main thread. Green-channel tasks run at once, while the rest
 * are first reported through an optional EventReporter that can veto them. Both paths pass through
 * a popup-versus-score exclusion before being enqueued.
 */
package com.valtelin.sdk.tca2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.tca.exceptions.TaskConflictException
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.core.view.SDKProgressDialog
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.eventrecord.BaseEventRecordService
import com.valtelin.sdk.http2.DoRequestUtil
import com.valtelin.sdk.interceptor2.EventReporter
import com.valtelin.sdk.dao.TCADao
import com.valtelin.sdk.listener4.TriggerInterruptListener
import com.valtelin.sdk.listener4.TriggerListener
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.tca.TcaAction
import com.valtelin.sdk.task2.ActionResultListener
import com.valtelin.sdk.task2.ExecuteTask
import com.valtelin.sdk.task2.TcaTaskExecutor
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

abstract class TcaCoreManager : ActionResultListener {

    companion object {
        /**
         * Lives in the companion object, so every manager instance reads and writes this one
         * registry; registering the same name again replaces the earlier action. Entries are keyed
         * by the name given to registerAction and looked up by Trigger.tcaAction.
         */
        private val actions: MutableMap<String, TcaAction<Any>> = HashMap(8)
        /**
         * Milliseconds the blocking progress dialog stays up after an interception report has been
         * sent.
         */
        private const val DISMISS_DELAY_MS = 3000

        @JvmStatic
        protected fun getActions(): MutableMap<String, TcaAction<Any>> {
            return actions
        }
    }

    /**
     * Stays null until init runs, so events recorded before that are silently skipped and actions
     * registered earlier get a null service.
     */
    private var tracker: BaseEventRecordService? = null

    /**
     * 仅保留一个进度条对话框
     */
    private var progressDialog: SDKProgressDialog? = null

    /**
     * Set by startStage or setExtraData, and passed unchanged to the tracker and to the
     * interceptor report.
     */
    private var extraData: Any? = null

    /**
     * Volatile because a subclass may set it from the worker thread in handleServerReturn while
     * initActions reads it on the main thread.
     */
    @Volatile private var excludedActions: Set<String>? = null

    /**
     * 以事件名为key保存的trigger列表
     */
    private val triggersByEvent: MutableMap<String, MutableList<Trigger>> = HashMap()

    /**
     * Each instance registers its own two subscribers, so each manager clears its own stage-2
     * triggers on logout or account switch.
     */
    init {
        // 登出或切换账号时，清除服务器启动阶段的trigger
        class AccountChangeSubscriber(eventType: String) : EventSubscriber<SDKEvent>(eventType = eventType) {
            override fun onReceive(t: SDKEvent) {
                // Passing 2 also stops TcaTaskExecutor, because clearCurrStageTriggers does that
                // for stage 2.
                clearCurrStageTriggers(2)
            }
        }
        EventBus.register(AccountChangeSubscriber("LOGOUT"))
        EventBus.register(AccountChangeSubscriber("SWITCH_ACCOUNT"))
    }

    /**
     * Called back by the executor that init hands this listener to; the base class only logs the
     * result.
     */
    override fun onResult(task: ExecuteTask?) {
        LogHelper.i(getLogTag(), "${task ?: "null"} onExecuteFinished")

    }

    override fun onResultMessage(task: ExecuteTask?, msg: String) {
        LogHelper.e(getLogTag(), "${task ?: "null"} onExecuteFailed error:$msg")
    }
    /**
     * Shorthand that sends an empty event type and no listener.
     */
    fun trigger(eventName: String?, eventValue: String?) {
        triggerEvent("", eventName, eventValue, null)
    }

    /**
     * Every path that finds no runnable task reports onTriggerFailed synchronously, and any other
     * outcome is decided later on the main thread. A blank name fails before tracking. A name with
     * no stored list, or whose triggers all fail to match or have no recordable action, fails
     * after tracking.
     */
    @JvmOverloads
    fun triggerEvent(
        eventType: String?,
        eventName: String?,
        eventValue: String?,
        listener: TriggerListener? = null
    ) {
        // 无效事件不做处理
        if (StringUtils.isBlank(eventName)) {
            listener?.onTriggerFailed(eventType, eventName, eventValue)

            return
        }

        // Runs before any matching, so the event is recorded even when no trigger fires.
        tracker?.recordMatchingEvent(
            LAASGlobalApplicationProxy.getContext(),
            extraData,
            eventType ?: "",
            eventName ?: "",
            eventValue ?: ""
        )

        // 只要本地还有事件触达列表，就进行匹配
        val allTriggerList = synchronized(triggersByEvent) { triggersByEvent[eventName]?.toList() }
        // The list was copied under the lock, so the loop below runs without holding it while
        // other threads add or remove triggers.
        if (allTriggerList != null) {

            val allExecutedTaskList: MutableList<ExecuteTask> = ArrayList(allTriggerList.size)

            for (currTrigger in allTriggerList) {
                if(currTrigger == null){
                    continue
                }
                // 按Trigger设置的规则，对当前事件进行过滤
                if (!currTrigger.match(eventType, eventName, eventValue)) {
                    continue
                }

                // An unknown action name is handled like an inactive action and is skipped with a
                // warning.
                val currTcaAction = actions[currTrigger.tcaAction]

                if (currTcaAction == null || !currTcaAction.isRecordable) {
                    // 如果当前有设置为非激活状态，则不做处理
                    LogHelper.w(
                        getLogTag(),
                        "trigger[$currTrigger] but tca action is inActivated！"
                    )

                    continue
                }

                LogHelper.i(
                    getLogTag(),
                    "found trigger[${currTrigger}] action=${currTcaAction.actionType} is activated！"
                )
                // Persistent actions start without markReady, while non-persistent ones are marked
                // ready immediately.
                val task = ExecuteTask(currTcaAction, currTrigger, listener)
                // 非持久化action对应的task先标记为ready状态
                if(!currTcaAction.isPersistent){
                    task.markReady()
                }

                allExecutedTaskList.add(task)
            }

            // Reached when triggers exist for the name but none matched or none had a recordable
            // action.
            if(allExecutedTaskList.isEmpty()){
                // 当前触达事件关联trigger为空，则不做处理
                listener?.onTriggerFailed(eventType, eventName, eventValue)

            }else{
                // Splitting and intercepting happen on the main thread because they may show a
                // dialog and remove triggers.
                ExecutorManager.getInstance().runOnMainThread {
                    interceptAndExecuteTask(LAASGlobalApplicationProxy.getContext(), eventName, eventValue, allExecutedTaskList, listener)
                }
            }
        } else {
            // 当前触达事件关联trigger为空，则不做处理
            listener?.onTriggerFailed(eventType, eventName, eventValue)
        }
    }


    /**
     * 区分绿色通道task与需要拦截的task，并分别执行
     *
     * @param sourceContext      执行trigger的上下文
     */
    private fun interceptAndExecuteTask(
        sourceContext: Context?,
        eventName:String?,
        eventValue:String?,
        allExecutedTaskList: MutableList<ExecuteTask>,
        callback: TriggerListener?) {
        LogHelper.d(
            "TCACoreManagerV2",
            "interceptAndExecuteTask context=$sourceContext eventName=$eventName eventValue=$eventValue allExecutedTaskList=$allExecutedTaskList callback=$callback"
        )
        // Splits the matched tasks into two lists. Green-channel tasks skip the server check, and
        // the others go to interceptTasks. One event can feed both lists.
        val mutexTasks: MutableList<ExecuteTask> = ArrayList(allExecutedTaskList.size)
        val interceptTaskList: MutableList<ExecuteTask> = ArrayList(allExecutedTaskList.size)

        for (task in allExecutedTaskList) {
            val trigger = task.trigger
            val action = task.action
            // A silent action keeps its green-channel trigger, so it can fire again on later
            // events.
            if (trigger.isGreenChannel) {
                if (!action.isSilent) {
                    // 如果当前 Action 不可重复响应，则绿色通道的trigger匹配后将被移除。
                    val removed = synchronized(triggersByEvent) {
                        // The removal is the gate: if another run has already removed this
                        // trigger, remove returns false and the task is dropped. A non-silent
                        // green trigger therefore runs at most once until it is stored again.
                        triggersByEvent[trigger.eventName]?.remove(trigger) == true
                    }
                    if (!removed) {
                        continue
                    }

                    LogHelper.i(
                        getLogTag(),
                        "interceptAndExecuteTask remove trigger:$trigger because it is not repeatable!"
                    )
                }
                mutexTasks.add(task)
            } else {
                interceptTaskList.add(task)
            }
        }

        // With notify set, popups dropped by the exclusion get onTriggerBegin and a
        // TaskConflictException right here.
        if (!mutexTasks.isEmpty()) {
            LogHelper.i(
                getLogTag(),
                "interceptAndExecuteTask greenTaskList is not empty!! execute green tasks with mutual exclusion! greenTaskList:$mutexTasks"
            )
            val deduplicatedMutexTasks = applyTaskExclusions(mutexTasks, callback, true)
            TcaTaskExecutor.enqueueTasks(deduplicatedMutexTasks)
        }

        if(interceptTaskList.isNotEmpty()){
            LogHelper.i(
                getLogTag(),
                "interceptAndExecuteTask interceptTaskList:$interceptTaskList"
            )
            // The same listener is forwarded, so one event can produce callbacks from both paths.
            interceptTasks(sourceContext, eventName, eventValue, interceptTaskList, callback)
        }

    }

    /**
     * 拦截tasks
     *
     * @param context 依赖的context对象<br></br>
     * @param interceptTaskList   允许拦截的tasks
     *
     */
    private fun interceptTasks(
        context: Context?,
        eventName:String?,
        eventValue:String?,
        interceptTaskList: MutableList<ExecuteTask>,
        callback: TriggerListener?) {
        // Copied before the report so the asynchronous callback filters a list that the caller
        // cannot change afterwards.
        val copiedInterceptTaskList: MutableList<ExecuteTask> = ArrayList(interceptTaskList)
        val interceptor = getInterceptor()
        if (interceptor != null) {
            // The dialog appears only when some trigger is marked as locking and no dialog is
            // already up. The same flag later decides whether a delayed dismissal is scheduled.
            val hasLockedTrigger = interceptTaskList.any { it.trigger.isLock }
            val shouldShowBlockingState = hasLockedTrigger && !isProgressDialogShowing()
            if (shouldShowBlockingState) {
                showDialogIfNeeded(context)
            }

            // 对于非绿色通道，需要异步请求是否需要拦截trigger，将主动权交给服务器
            val currTrigger2TaskMap: Map<Trigger, ExecuteTask> = interceptTaskList.associateBy { it.trigger }
            // Trigger keys come from associateBy, so tasks sharing an equal trigger are reported
            // once. The task list used in the callback still holds every task.
            interceptor.report(context, eventName, eventValue, currTrigger2TaskMap.keys.toList(), extraData,
                object : TriggerInterruptListener {
                    override fun onInterrupt(
                        currInterceptTriggerList: MutableList<out Trigger>?, dont2IntrTriggerMap: MutableMap<Trigger, String>?,msg:String?
                    ) {
                        // The dialog is closed as soon as the server answers, without waiting for
                        // the delayed dismissal.
                        dismissProgressDialog()
                        LogHelper.i(
                            getLogTag(),
                            "doInterceptionV2 tcaAction:${currInterceptTriggerList?.joinToString() ?: "null"} interrupt!!"
                        )

                        // Tasks whose trigger the server listed are removed, and a null or empty
                        // list keeps every task.
                        val finalCarryOutTaskList = confirmInterceptTasks(
                            copiedInterceptTaskList,
                            currInterceptTriggerList
                        )

                        // Only the value "false" removes the trigger from storage, so later events
                        // no longer match it. The current task still runs unless the trigger was
                        // also in the intercept list.
                        dont2IntrTriggerMap?.entries?.forEach { entry ->
                            val interceptTrigger = entry.key
                            val noIntrFlag = entry.value
                            // 服务端要求不拦截当前trigger且下次不要拦截。
                            if ("false" == noIntrFlag) {
                                synchronized(triggersByEvent) {
                                    val linkedTriggerList = triggersByEvent[interceptTrigger.eventName]
                                    linkedTriggerList?.remove(interceptTrigger)
                                }
                            }
                        }

                        // Notification is off here because the dropped popups are reported
                        // together with the server-intercepted triggers below.
                        val deduplicatedFinalTasks = applyTaskExclusions(finalCarryOutTaskList, callback, false)
                        TcaTaskExecutor.enqueueTasks(deduplicatedFinalTasks)

                        // 检测是否有trigger被拦截
                        val currInterceptTriggerSet: MutableSet<Trigger> = LinkedHashSet()
                        val currInterceptTaskList: MutableList<ExecuteTask> = ArrayList()
                        if (currInterceptTriggerList != null) {
                            for (trigger in currInterceptTriggerList) currInterceptTriggerSet.add(trigger)
                        }
                        // These are the tasks dropped by the exclusion. For example, the server
                        // intercepts T1 and the remaining tasks are [popup T2, score T3]. Then
                        // [T3] is enqueued, onTriggerBegin fires for T1 and T2, and only T2 gets a
                        // TaskConflictException.
                        val negativeTasks = finalCarryOutTaskList - deduplicatedFinalTasks.toSet()
                        for (task in negativeTasks) {
                            currInterceptTriggerSet.add(task.trigger)
                            currInterceptTaskList.add(task)
                        }

                        // The set is a LinkedHashSet, so a trigger is announced once, in the order
                        // intercepted first and then dropped.
                        if (callback != null) {
                            for (trigger in currInterceptTriggerSet) {
                                // notify the trigger has been begin for run action
                                callback.onTriggerBegin(trigger)
                            }
                        }

                        // Server-intercepted tasks get no error here, only the tasks dropped by
                        // the exclusion do.
                        for (task in currInterceptTaskList) {
                            task.action.onTriggerError(task.trigger, TaskConflictException())
                        }
                    }
                })

            // Scheduled right after the report, so with a slow server the dialog may close after
            // DISMISS_DELAY_MS before onInterrupt arrives.
            if (shouldShowBlockingState) {
                // 延迟关闭提示框
                scheduleDialogDismiss()
            }
        } else {
            LogHelper.e(getLogTag(), "requestServerInterceptOrNot interceptor is null!!")

            // Without an interceptor, every non-green task runs as if the server allowed it, and
            // excluded popups are notified at once.
            val deduplicatedFinalTasks = applyTaskExclusions(copiedInterceptTaskList, callback, true)
            TcaTaskExecutor.enqueueTasks(deduplicatedFinalTasks)
        }
    }

    /**
     * 获取请求服务器的参数信息
     *
     * @return 请求参数
     */
    protected fun buildRequestParams(
        page: Int,
        data: Any?,
        extendParams: MutableMap<String, String>?
    ): MutableMap<String, String> {
        // Gathers the request parameters of every action whose priority equals page. Bundle.putAll
        // overwrites equal keys, and HashMap order is unspecified, so when two actions share a key
        // the winner is not defined.
        val requestParams = Bundle()
        if (actions.isNotEmpty()) {
            for (tcaAction in actions.values) {
                if (tcaAction.priority != page) {
                    continue
                }

                LogHelper.i(
                    getLogTag(),
                    "getRequestParams action tag:" + tcaAction.actionType + " stage:" + tcaAction.priority
                )
                val params = tcaAction.toBundle(data)
                if (params != null && !params.isEmpty) {
                    requestParams.putAll(params)
                }
            }
        }

        // Entries from extendParams are added last, so they override any action parameter with the
        // same key.
        val finalParams: MutableMap<String, String> = RequestEntity.obtain(requestParams)
        if (extendParams != null && !extendParams.isEmpty()) {
            finalParams.putAll(extendParams)
        }

        return finalParams
    }

    /**
     * 请求服务器数据
     *
     * @param context 上下文对象
     * @param page 当前所处页面标识
     * @param data 上一次请求服务器的数据
     * @param url 请求服务器的路径
     * @param params 请求服务器需要的参数
     */
    protected fun <T> requestServer(
        context: Context?,
        page: Int,
        data: T,
        url: String?,
        params: MutableMap<String, String>
    ) {
        LogHelper.i(getLogTag(), "requestServer url:" + StringUtils.toStr(url))
        LogHelper.i(getLogTag(), "requestServer params:" + StringUtils.toStr(params))
        // Writes into the caller's map, so the caller sees the added key.
        params["isMerge"] = "1"

        // Only the application context is kept for handleServerReturn, which runs after the
        // request returns. postRequest itself still receives the original context.
        val appContext = context?.applicationContext
        DoRequestUtil.getInstance().postRequest(
            context, url, params,
            object : SimpleCallback<JSONObject?> {
                override fun callbackSuccess(jsonObject: JSONObject?) {
                    handleServerReturn<T>(appContext, page, jsonObject, data)
                }

                // A failed request only logs, so no trigger, data handling or action init happens
                // for this stage.
                override fun callbackError(s: String?) {
                    LogHelper.e(getLogTag(), "requestServer error!! url:$url")
                }
            }
        )
    }

    /**
     * 处理服务器返回数据之后的事情
     *
     * @param context    上下文对象
     * @param stage     当前所处页面标识
     * @param jsonObject 服务器数据
     * @param data       上一次请求服务器的数据
     */
    protected open fun <T> handleServerReturn(
        context: Context?,
        stage: Int,
        jsonObject: JSONObject?,
        data: T
    ) {
        // All handling runs on a background task, and only initActions switches back to the main
        // thread.
        ExecutorManager.getInstance().submitTask {
            LogHelper.i(
                getLogTag(),
                "handleServerReturnSucc success, result:" + StringUtils.toStr(jsonObject)
            )

            // optInt returns 0 when "result" is missing, so a response without it counts as
            // failure.
            val resultCode = jsonObject?.optInt("result")
            val jsonData = jsonObject?.optJSONObject("data")
            // 1成功
            val success = resultCode != null && resultCode == 1
            // 只要存在成功的标记，data数据一定不能为空，否则直接退出流程
            if (!success || jsonData == null) {
                LogHelper.e(getLogTag(), "Request to server failed or data is null. Result: $jsonObject")
                // Both the response and the data object are required, so failing either one skips
                // the data, trigger and init steps.
                return@submitTask
            }
            // 处理当前阶段action的数据
            handleData(stage, jsonData, data)

            // 处理TCA数据
            val tcaData = jsonData.optJSONObject("tca")
            LogHelper.i(
                getLogTag(),
                "handleServerReturnSucc success, tcaData:" + StringUtils.toStr(tcaData)
            )
            // Triggers are stored only when the response holds a "tca" object, and action data has
            // already been handled before this step.
            if (tcaData != null) {
                handleTcaData(stage, tcaData, data)
            }

            // 初始化当前阶段的action
            val initializeAndTriggerAction = Runnable {
                initActions(context, stage)
            }

            // 调用tryHandlePrioritized，如果返回false，则表示子类让步，执行父类默认流程
            if (!tryHandlePrioritized(context, stage, jsonData, data, initializeAndTriggerAction)) {
                LogHelper.i(
                    getLogTag(),
                    "No prioritized action handled by subclass. Proceeding with standard initialization and event trigger."
                )
                // Reached only when the subclass returns false. A subclass that returns true must
                // run continueAction itself, and trackStageFinished is then skipped.
                initializeAndTriggerAction.run()
                trackStageFinished(stage)
            }
        }
    }

    /**
     * 将服务器数据交给当前阶段的action处理
     *
     * @param stage     当前所处页面标识
     * @param jsonData   服务器数据
     * @param data 上一次请求服务器的数据
     */
    protected fun <T> handleData(stage: Int, jsonData: JSONObject, data: T) {
        LogHelper.i(
            getLogTag(),
            "handleData curr stage:$stage"
        )
        for (tcaAction in actions.values) {
            if (tcaAction.priority != stage) {
                continue
            }

            LogHelper.i(
                getLogTag(),
                "handleData action tag:" + tcaAction.actionType + " stage:" + tcaAction.priority
            )

            // Each action at this stage gets 0 and no triggers here, while handleTcaData calls the
            // same method with 1 and the parsed list.
            tcaAction.onTriggerBatch(0, null, jsonData, data)
        }
    }

    /**
     * 初始化action
     *
     * @param context 上下文
     * @param stage 当前所处页面标识
     */
    protected fun initActions(context: Context?, stage: Int) {
        // 保证所有的初始化流程在主线程执行
        ExecutorManager.getInstance().runOnMainThread {
            // The exclusion set is read inside the main-thread block, so the value seen is the one
            // current when the block runs, not when initActions was called.
            val excluded = getExcludedActions() ?: emptySet()
            LogHelper.i(getLogTag(), "initActionInMainThread curr stage:$stage, excluding actions: $excluded")
            actions.values.forEach { action ->
                when {
                    // Only actions whose priority equals stage are touched, and the others match
                    // neither branch.
                    action.priority == stage && !excluded.contains(action.actionType) -> {
                        LogHelper.i(getLogTag(), "initActionInMainThread action tag:${action.actionType} stage:${action.priority}")
                        action.init(context)
                    }
                    action.priority == stage && excluded.contains(action.actionType) -> {
                        LogHelper.i(getLogTag(), "initActionInMainThread skipping already initialized action tag:${action.actionType} stage:${action.priority}")
                    }
                }
            }
            // Cleared after one pass, so an exclusion set by the subclass affects only the next
            // initialisation.
            excludedActions = null
        }
    }



    /**
     * 获取指定类型TCA的后台拦截器
     *
     * @return 拦截器
     */
    protected open fun getInterceptor(): EventReporter?{

        // With the default null, interceptTasks runs every non-green task without asking the
        // server.
        return null
    }

    /**
     * 获取TAG
     *
     * @return TAG
     */
    abstract fun getLogTag(): String?

    /**
     * 由子类处理当前阶段的启动流程
     *
     * @param context 当前页面上下文对象
     * @param stage 当前所处页面标识
     * @param params 初始化参数
     */
    protected abstract fun <T> onStageStart(context:Context,stage: Int,t: T, params: MutableMap<String, String>)

    /**
     * 子类可优先处理服务器返回的数据
     *
     * @param context     当前所处页面上下文
     * @param stage     当前所处页面标识
     * @param data 上一次请求服务器的数据
     * @param continueAction 如果子类想让父类继续执行后续逻辑，请调用此Runnable
     * @return true 当前请求流程中已经处理过了后续流程
     */
    protected open fun <T> tryHandlePrioritized(context:Context?,stage: Int,jsonData: JSONObject,data: T,continueAction: Runnable): Boolean{

        // Returning true tells the caller that the subclass now owns initialisation and the
        // finished-stage tracking.
        return false
    }


    /**
     * 开始指定阶段的流程
     *
     * @param context     上下文
     * @param stage     页面标识
     * @param t 用于补齐需要上报的数据
     *
     */
    fun <T> startStage(context:Context,stage: Int, t: T, extendParams: MutableMap<String, String>){
        // 先清除当前阶段保存的trigger
        clearCurrStageTriggers(stage)

        // Trigger clearing happens before this, so triggers stored earlier for this stage cannot
        // fire once the stage restarts.
        extraData = t

        // 交由子类处理
        onStageStart(context,stage, t, extendParams)
    }


    /**
     * 处理服务器返回数据中的trigger数据
     *
     * @param stage 当前所处页面标识
     * @param tcaData          服务器返回的tca数据
     */
    private fun <T> handleTcaData(stage: Int, tcaData: JSONObject, data: T) {
        val allReceivedTriggerData = tcaData.optJSONArray("taList")
        // A missing "taList" parses as "[]", which gives an empty list instead of null.
        val allTriggerList: MutableList<out Trigger> = GsonProvider.getGson().fromJson(
                allReceivedTriggerData?.toString() ?: "[]",
                TriggerListType().type
            )

        // Only valid entries are stored, but the action loop below still receives the full parsed
        // list, invalid entries included.
        recordTriggers(allTriggerList, stage)

        /*************************************************[trigger分类处理]**************************************************/
        // 分类处理trigger默认行为
        for (tcaAction in actions.values) {
            if (tcaAction.priority != stage) {
                continue
            }
            LogHelper.i(
                getLogTag(),
                "handleTcaData action tag:" + tcaAction.actionType + " stage:" + tcaAction.priority
            )

            // Runs after the triggers are stored, so an action can already see its triggers in the
            // map.
            tcaAction.onTriggerBatch(1, allTriggerList, tcaData, data)
        }
    }

    private fun isProgressDialogShowing(): Boolean {
        // Reads the field without switching threads, so it can miss a dialog whose creation is
        // still queued on the main thread.
        return progressDialog != null && progressDialog!!.isShowing()
    }

    private fun showDialogIfNeeded(context: Context?) {
        // An Activity context is preferred, and anything else falls back to the current activity.
        val targetActivity = if (context is Activity) {
            context
        } else {
            LAASGlobalApplicationProxy.getCurrentActivity()
        }

        // With no valid activity, no dialog is shown, and locked triggers then proceed without the
        // blocking state.
        if (targetActivity == null || !CommonUtils.isValidActivity(targetActivity)) {
            return
        }

        ExecutorManager.getInstance().runOnMainThread {
            // Creating only when the field is null keeps at most one dialog alive.
            if (progressDialog == null) {
                progressDialog = SDKProgressDialog(targetActivity).apply { showDialog() }
            }
        }
    }

    private fun dismissProgressDialog() {
        // Returns at once when no dialog is showing, and otherwise closes and clears it on the
        // main thread.
        if (!isProgressDialogShowing()) {
            return
        }

        ExecutorManager.getInstance().runOnMainThread {
            CommonUtils.dismissDialog(progressDialog)
            progressDialog = null
        }
    }

    private fun scheduleDialogDismiss() {
        // Nothing is scheduled unless a dialog is showing at the moment of the call.
        if (!isProgressDialogShowing()) {
            return
        }

        ExecutorManager.getInstance().runDelayedOnMainThread(Runnable {
            CommonUtils.dismissDialog(progressDialog)
            progressDialog = null
        }, DISMISS_DELAY_MS.toLong())
    }

    /**
     * 保存当前阶段的trigger信息
     *
     * @param allTriggerList  当前阶段的trigger信息，可为null
     * @param stage   当前阶段标识
     */
    private fun recordTriggers(allTriggerList: List<out Trigger?>?, stage: Int) {
        // A null or empty list leaves stored triggers untouched.
        if (allTriggerList == null || allTriggerList.isEmpty()) {
            return
        }

        var currTriggerList: MutableList<Trigger>?
        @Suppress("ForLoopReplaceableByForEach")
        for (i in allTriggerList.indices) {
            // The index counts skipped entries too. For example, [valid, invalid, valid] gives
            // weights 0 and 2.
            val item = allTriggerList.get(i)
            if (item == null || !item.isValid) {
                continue
            }

            // 以列表下标作为trigger权重，用于排序
            item.weight = i
            // The stage tag lets clearCurrStageTriggers remove exactly these triggers later.
            item.stage = stage

            /*************************************************[trigger分类处理]**************************************************/
            // 所有以eventName为key的Trigger list
            synchronized(triggersByEvent) {
                currTriggerList = triggersByEvent[item.eventName]
                if (currTriggerList == null) {
                    val newTriggerList: MutableList<Trigger> = ArrayList()
                    newTriggerList.add(item)
                    triggersByEvent[item.eventName] = newTriggerList
                } else {
                    // 先移除再添加到末尾
                    currTriggerList!!.remove(item) //  确保不重复添加
                    currTriggerList!!.add(item)
                }
            }
        }
    }

    /**
     * 清除当前页面中的trigger数据
     */
    private fun clearCurrStageTriggers(stage: Int) {
        LogHelper.d("TCACoreManagerV2", "clearCurrStageTriggers stage=$stage")
        // This empty check runs outside the lock. When nothing is stored, it returns before the
        // stage-2 executor stop below.
        if (triggersByEvent.isEmpty()) {
            return
        }

        // 移除当前阶段的trigger以及为null的trigger
        synchronized(triggersByEvent) {
            for (key in triggersByEvent.keys) {
                val currTriggerList: MutableList<Trigger> = triggersByEvent[key]!!
                if (currTriggerList.isNullOrEmpty()) {
                    continue
                }

                // Walks backwards so removeAt does not shift the indices still to be visited. For
                // example, in [a(2), b(1), c(2)], stage 2 removes index 2 and then index 0,
                // leaving [b]. Lists that become empty stay in the map.
                for (index in currTriggerList.indices.reversed()) {
                    val trigger = currTriggerList[index]
                    if (trigger == null || trigger.stage == stage) {
                        currTriggerList.removeAt(index)
                    }
                }
            }
        }

        // Stage 2 is the only stage that also stops the task executor.
        if (stage == 2) {
            TcaTaskExecutor.stop()
        }
    }

    /**
     * 注册Action.
     *
     * @param actionName 动作名称
     * @param action      Action 对象
     */
    fun registerAction(
        actionName: String,
        action: TcaAction<Any>?
    ) {
        // A blank name or a null action is ignored without any log.
        if (StringUtils.isNotBlank(actionName) && action != null) {
            if (action is AbstractTcaAction) {
                // Attaches the current tracker, which is still null if init has not run yet.
                action.setEventRecordService(tracker)
            }
            actions.put(actionName, action)
        }
    }

    /**
     * Trigger 列表 Json 反序列化类型
     */
    class TriggerListType : TypeToken<MutableList<out Trigger>>()

    protected fun getExtraData(): Any? = extraData

    /**
     * 获取当前需要被排除初始化的actionType集合
     *
     * @return 需要被排除的actionType集合，如果没有则返回null
     */
    protected fun getExcludedActions(): Set<String>? = excludedActions

    /**
     * 设置需要被排除初始化的actionType集合
     *
     * @param excludedActions 需要被排除的actionType集合
     */
    protected fun setExcludedActions(excludedActions: Set<String>?) {
        // The stored set is used by the next initActions run and cleared there.
        this.excludedActions = excludedActions
    }

    open fun init(context: Context) {
        // Must run before events are tracked or actions registered, because the tracker is created
        // only here.
        tracker = BaseEventRecordService(TCADao(context))

        // 初始化任务执行器
        TcaTaskExecutor.init(this)
    }

    protected fun setExtraData(data: Any?) {
        extraData = data
    }

    private fun trackStageFinished(stage: Int) {
        // Only stage 2 reports a finished event to the monitor.
        if (stage == 2) {
            RiverDataMonitor.getInstance().trackEvent(
                "custom_sdk_func",
                "finish_add_server"
            )
        }
    }

    private fun confirmInterceptTasks(
        copiedInterceptTaskList: MutableList<ExecuteTask>,
        currInterceptTriggers: MutableList<out Trigger>?
    ): MutableList<ExecuteTask> {
        // Returns the same list instance, not a copy, when nothing is intercepted.
        if (currInterceptTriggers == null || currInterceptTriggers.isEmpty()) {
            return copiedInterceptTaskList
        }

        LogHelper.i(getLogTag(), "buildConfirmedInterceptTasks remove interceptTriggers:$currInterceptTriggers")
        val confirmed: MutableList<ExecuteTask> = ArrayList(copiedInterceptTaskList.size)
        for (task in copiedInterceptTaskList) {
            // Membership uses Trigger equality, so any task whose trigger equals an intercepted
            // trigger is removed.
            if (!currInterceptTriggers.contains(task.trigger)) {
                confirmed.add(task)
            }
        }
        LogHelper.i(getLogTag(), "buildConfirmedInterceptTasks confirmedTasks:$confirmed")
        return confirmed
    }

    private fun applyTaskExclusions(
        tasks: MutableList<ExecuteTask>,
        callback: TriggerListener?,
        shouldNotify: Boolean
    ): MutableList<ExecuteTask> {
        // A task whose action is not an AbstractTcaAction counts as neither popup nor score. When a batch
        // holds both an "sdkPopup" task and an "appScore" or "popupScore" task, every "sdkPopup"
        // task is dropped. For example, [sdkPopup, appScore] becomes [appScore], while [sdkPopup,
        // sdkPopup] is returned unchanged.
        val hasPopup = tasks.any { (it.action as? AbstractTcaAction)?.actionName == "sdkPopup" }
        // Action names are compared exactly, and a name of null never counts as a score.
        val hasScore = tasks.any { val name = (it.action as? AbstractTcaAction)?.actionName
            name == "appScore" || name == "popupScore"
        }
        
        // When one kind is missing, the same list instance is returned unchanged.
        return if (hasScore && hasPopup) {
            // 只保留非弹窗任务，拦截弹窗任务
            val nonPopupTasks = tasks.filterNot { (it.action as? AbstractTcaAction)?.actionName == "sdkPopup" }.toMutableList()
            val popupTasks = tasks.filter { (it.action as? AbstractTcaAction)?.actionName == "sdkPopup" }
            // Without notify, dropped popups are silent here, and the caller must report them as
            // interceptTasks does.
            if (popupTasks.isNotEmpty() && shouldNotify) {
                popupTasks.forEach { exception ->
                    LogHelper.i(getLogTag(), "removeExcludedTasks remove popup task:$exception")
                    callback?.onTriggerBegin(exception.trigger)
                    exception.action.onTriggerError(exception.trigger, TaskConflictException())
                }
            }
            nonPopupTasks
        } else {
            tasks
        }
    }

}
