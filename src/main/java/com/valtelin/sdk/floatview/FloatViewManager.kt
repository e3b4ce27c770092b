/*
 * Controls a single floating view that is shown over game activities. init reads the enable flag
 * and style from SDKInformation and the cached FunctionInfo. show needs a role id, a valid
 * activity and no pending business float task; it runs init lazily and then builds and shows the
 * view on the UI thread when the flags and function info allow it. saveInfoAndShow parses a server
 * response into FunctionInfo, caches it and then calls show. destroy clears the view, the data,
 * the init flag and the helper cache, and receivers registered at object creation call it on
 * LOGOUT and SWITCH_ACCOUNT events.
 */
package com.valtelin.sdk.floatview

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.floatview.model.FunctionInfo
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.global.floatview.view.GlobalFloatView
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.window.SdkWindowManager
import com.valtelin.sdk.eventbus.EventBus
import com.valtelin.sdk.eventbus.EventSubscriber
import com.valtelin.sdk.event2.SDKEvent as AccountEvent
import com.valtelin.sdk.floathelper.FloatViewHelper
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.prefs.RoleInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 全局浮层控制器
 */
object FloatViewManager : FloatViewController() {

    const val TAG = "FloatViewManager"
    private val floatViewHelper = FloatViewHelper()

    /**
     * Init blocks and property initializers run in textual order, so both receivers are registered
     * before the fields declared below get their initial values; they touch state only later, when
     * an event calls destroy.
     */
    init {
        // 退出登录或切换账号时销毁浮层
        EventBus.instance.register(EventReceiver("LOGOUT"))
        EventBus.instance.register(EventReceiver("SWITCH_ACCOUNT"))
    }

    private var initialized = false
    private var showing = false
    private var sdkEnabled: Boolean = true
    private var functionInfo: FunctionInfo? = null
    /**
     * getDefaultFloatStyle() applies only until init() overwrites it with FLOAT_STYLE, which falls
     * back to 0.
     */
    private var style: Int = getDefaultFloatStyle()
    private lateinit var mSdkWindowManager: SdkWindowManager

    private var floatView: GlobalFloatView? = null

    // 浮层显示埋点只上报一次
    private var showTracked = false

    override fun init(context: Context) {
        LogHelper.d("GlobalFloatViewManager", "init context=$context")
        mSdkWindowManager = SdkWindowManager(context.applicationContext)
        // A missing key counts as enabled; false makes canShowFloatView refuse every show.
        sdkEnabled = SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.SDK_ENABLED, true)
        style = SDKInformation.getInstance().dataBundle.getIntData(PrefKeys.FLOAT_STYLE, 0)
        // This replaces any functionInfo already held. On a first saveInfoAndShow, show() reaches
        // this after the parsed value was passed to saveFunctionInfo, so the view uses whatever
        // loadFunctionInfo returns.
        functionInfo = floatViewHelper.loadFunctionInfo(context)
        initialized = true
    }

    override fun show(activity: Activity) {
        LogHelper.d("GlobalFloatViewManager", "show activity=$activity")
        // Without a non-empty roleId and a valid activity, the call does nothing and nothing is
        // queued for later.
        val luserId = UserInformation.getInstance().roleId
        if (StringUtils.isNotEmpty(luserId) && ActivityUtils.isValid(activity)) {
            val businessFloatViewManager = BusinessFloatViewManager.instance
            // A pending business task drops this show entirely; a later show call is needed to
            // display the view.
            if (businessFloatViewManager.hasPendingTask()) {
                return
            }
            // The first call, and the first after destroy, runs init() before showing.
            if (!initialized) {
                init(activity)
            }
            showIfAllowed(activity)
        }
    }

    override fun hide(activity: Activity) {
        LogHelper.i(TAG, "hide")
        if (ActivityUtils.isValid(activity)) {
            // Hiding keeps the view allocated and bound to its activity until destroy or a show on
            // a different activity.
            activity.runOnUiThread { floatView?.hide() }
        }
    }

    override fun saveInfoAndShow(activity: Activity, roleData: RoleInfo?, jsonFunctionInfo: JSONObject?) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=$activity roleData=$roleData jsonFunctionInfo=$jsonFunctionInfo")
        // Both inputs are required; if either is null the call returns without changing any state.
        if (jsonFunctionInfo == null || roleData == null) {
            return
        }
        try {
            val result = jsonFunctionInfo.optInt("result")
            val msg = jsonFunctionInfo.optString("msg")
            val code = jsonFunctionInfo.optInt("code")
            // optInt gives 0 for missing keys, so an empty object logs code=0 and leaves
            // functionInfo unchanged.
            if (result == 1) {
                val jsonData = jsonFunctionInfo.optString("data")
                // A missing "data" yields an empty string, which Gson parses to null, so
                // functionInfo becomes null and canShowFloatView then refuses. A parse exception
                // jumps to the catch and skips the save, the roleData assignment and show.
                functionInfo = GsonProvider.getGson().fromJson(jsonData, FunctionInfo::class.java)
                floatViewHelper.saveFunctionInfo(activity, functionInfo)
                this.roleData = roleData
                show(activity)
            } else {
                LogHelper.d(TAG, "saveInfoAndShow code=$code msg=$msg")
            }
        } catch (e: Exception) {
            LogHelper.w(TAG, "saveInfoAndShow parse jsonData error!!")
        }
    }

    override fun destroy() {
        LogHelper.d("GlobalFloatViewManager", "destroy")
        floatView?.destroy()
        floatView = null
        functionInfo = null
        roleData = null
        // Clearing initialized makes the next show() re-run init() before showing. showTracked
        // is not reset, so the show event is tracked at most once per process.
        initialized = false
        // destroy receives no activity, so the cache is cleared through the application-level
        // context.
        floatViewHelper.clearCache(LAASGlobalApplicationProxy.context)
    }

    private fun showIfAllowed(activity: Activity) {
        if (canShowFloatView()) {
            activity.runOnUiThread {
                createFloatView(activity)
                floatView?.show()
                // showTracked is read and set only inside this UI-thread block.
                if (!showTracked) {
                    floatViewHelper.trackAction(activity, "1", "显示浮层", "show_window")
                    showTracked = true
                }
            }
        }
    }

    private fun canShowFloatView(): Boolean {
        if (!sdkEnabled || isSuppressed()) {
            return false
        }
        // A missing functionInfo or sdk_state counts as "0" and blocks showing. For example,
        // sdk_state "1" with three functions shows, while sdk_state "1" with an empty or null list
        // does not.
        val sdkState = functionInfo?.sdk_state ?: "0"
        return sdkState != "0" && (functionInfo?.function_lists?.size ?: 0) != 0
    }

    private fun createFloatView(activity: Activity) {
        // The view is built with the style and functionInfo current at that moment. A later
        // setFunctionInfo call does not rebuild an existing view; a view left on another
        // (finished) activity is destroyed first.
        if (floatView?.activity != activity) {
            floatView?.destroy()
            floatView = null
        }
        // After destroy or a null parse, functionInfo is null, so no view is built and the
        // following floatView?.show() does nothing.
        if (floatView == null && functionInfo != null) {
            floatView = GlobalFloatView(activity, style, functionInfo!!)
            // custom_sdk_ui is sent on every new view creation, unlike show_window, which is sent
            // once.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
        }
    }

    fun getFunctionInfo(): FunctionInfo? {
        return functionInfo
    }

    /**
     * Passing null here makes canShowFloatView refuse on the next show, but a view that already
     * exists stays as it is.
     */
    fun setFunctionInfo(functionInfo: FunctionInfo?) {
        this.functionInfo = functionInfo
    }

    /**
     * A result of 1 clears showing and shows the overlay, -1 only clears showing, and any other
     * value leaves state untouched. GlobalScope ties the coroutine to no lifecycle, so destroy
     * does not cancel it.
     */
    private fun launchAsyncCheck(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            when (floatViewHelper.checkShowState(activity)) {
                1 -> {
                    showing = false
                    mSdkWindowManager.showOverlay(activity)
                }
                -1 -> {
                    showing = false
                }
            }
        }
    }

    fun refreshLogoRedPoint() {
        // Does nothing when no view has been created.
        floatView?.setLogoRedPointState()
    }

    class EventReceiver constructor(eventType: Any) :
        EventSubscriber<AccountEvent>(eventExtra = eventType) {
        /**
         * The event's contents are ignored; any matching event clears the view, the data and the
         * init flag.
         */
        override fun onReceive(event: AccountEvent) {
            destroy()
        }
    }
}
