/*
 * Keeps one floating menu view per process and shows or hides it over the current activity. attach
 * builds the window helper, reads the show flag from the SDK data bundle and loads stored function
 * info. onFunctionOpen parses a server reply into FunctionInfo, stores it with the role data, then
 * calls onActivityDestroy. That method attaches on its first call and otherwise shows the view on
 * the UI thread when canShowFloat allows. onActivityStart hides the view. init destroys it and
 * clears all stored info, and also runs whenever a LOGOUT or SWITCH_ACCOUNT event arrives.
 */
package com.valtelin.sdk.floatview

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.floatview.model.FunctionInfo
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.floatwindow.FloatWindowHelper
import com.valtelin.sdk.global.floatview.view.GlobalFloatView
import com.valtelin.sdk.floatmenu.GlobalFloatViewPresenter
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object GlobalFloatViewManager : FloatViewController() {

    const val TAG = "FloatViewManager"
    /**
     * Bound to a single activity; createFloatView replaces it when a show request comes from a
     * different activity.
     */
    private var floatView: GlobalFloatView? = null
    /**
     * Null until attach loads it or onFunctionOpen parses it, and reset to null by init.
     */
    var functionInfo: FunctionInfo? = null
    /**
     * Set by attach and cleared by init; while false, onActivityDestroy only attaches and does not
     * show anything.
     */
    private var initialized = false
    /**
     * Assigned only in attach, so reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSdkWindowManager: FloatWindowHelper
    //冻结/解冻
    private var frozen = false
    //是否统计过
    private var hasTrackedShow = false
    //是否显示
    private var enabled = true

    /**
     * Loads, caches and clears FunctionInfo and sends the one-time show record.
     */
    private val functionInfoStore: GlobalFloatViewPresenter = GlobalFloatViewPresenter()

    /**
     * Runs on first access of the object; both subscribers reset all state through init.
     */
    init {
        EventBus.register(LogoutReceiver("LOGOUT"))
        EventBus.register(LogoutReceiver("SWITCH_ACCOUNT"))
    }

    // Shown only when enabled, not hidden, the SDK state is open and there are menu entries
    private fun canShowFloat(): Boolean {
        // With enabled true, sdk_state "1" and three menu entries, this returns true; a null
        // functionInfo counts as state "0" with no entries and returns false.
        return enabled && !isHiddenUntilNextOpen
                && (functionInfo?.sdk_state ?: "0") != "0"
                && (functionInfo?.function_lists?.size ?: 0) != 0
    }

    private fun hideFloatView() {
        floatView?.hide()
    }

    private fun createFloatView(activity: Activity) {
        // The view is built on the activity it shows on and reused there; a view left on another
        // (finished) activity is destroyed first. The "floatview" event fires only when a view is
        // actually created.
        if (floatView?.activity != activity) {
            floatView?.destroy()
            floatView = null
        }
        // With no functionInfo no view is built, and the show call that follows does nothing.
        if (floatView == null && functionInfo != null) {
            floatView = GlobalFloatView(activity, priority, functionInfo)
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview")
        }
    }

    private fun showFloatView(activity: Activity) {
        createFloatView(activity)
        floatView?.show()
        if(!hasTrackedShow) {
            functionInfoStore.setupFloatLogo(activity, "1","显示浮层","show_window")
            hasTrackedShow = true
        }
    }

    private fun showIfAllowed(activity: Activity) {
        // The check runs on the caller's thread, and only view creation and show are posted to the
        // UI thread.
        if (canShowFloat()) activity.runOnUiThread {
            showFloatView(activity)
        }
    }


    private fun refreshSdkState(activity: Activity) {
        GlobalScope.launch(Dispatchers.Main) {
            val state = functionInfoStore.requestOverlayPermission(activity)
            when(state) {
                -1 -> frozen = false
                1 -> {
                    frozen = false
                    mSdkWindowManager.requestPermission(activity)
                }
            }
        }
    }

    fun updateLogoRedPoint() {
        // Does nothing when no view exists yet.
        floatView?.setLogoRedPointState()
    }

    override fun onActivityDestroy(activity: Activity) {
        LogHelper.d("GlobalFloatViewManager", "show activity=$activity")
        // Needs a non-blank role id and a valid activity; otherwise the call is ignored.
        if (StringUtils.isNotBlank(UserInformation.getInstance().getRoleId())
            && CommonUtils.isValidActivity(activity)
        ) {
            // The first call after a reset only attaches, and the view appears only on a later
            // call.
            if (!initialized) attach(activity)
            else showIfAllowed(activity)
        }
    }

    override fun attach(context: Context) {
        LogHelper.d("GlobalFloatViewManager", "init context=$context")
        mSdkWindowManager = FloatWindowHelper(context.applicationContext)
        enabled = SDKInformation.getInstance().dataBundle.getBoolData(LaasGlobalKeys.SHOW_FLOAT_VIEW, true)
        functionInfo = functionInfoStore.loadFunctionInfo(context)
        initialized = true
    }

    /**
     * saveInfoAndShow角色信息
     */
    override fun onFunctionOpen(targetActivity: Activity, data: RoleData?, jsonObject: JSONObject?) {
        LogHelper.d("GlobalFloatViewManager", "saveInfoAndShow activity=$targetActivity roleData=$data jsonFunctionInfo=$jsonObject")
        // If either input is missing, no state changes.
        if(jsonObject == null || data == null) {
            return
        }
        var result: Int
        var msg: String
        var code: Int
        try {
            result = jsonObject.optInt("result")
            msg = jsonObject.optString("msg")
            code = jsonObject.optInt("code")
            // Only result 1 replaces the info; any other value just logs code and msg.
            if (result == 1) {
                val jsonData = jsonObject.optString("data")
                // A Gson parse failure is caught below and leaves the earlier info and role data
                // in place.
                val info = GsonProvider.gson.fromJson(jsonData, FunctionInfo::class.java)
                functionInfo = info
                functionInfoStore.cacheFunctionInfo(targetActivity, info)
                roleData = data
                // If not yet attached, attach reloads functionInfo through loadFunctionInfo,
                // replacing the parsed value with what the store returns.
                onActivityDestroy(targetActivity)
            } else {
                LogHelper.d(TAG,"saveInfoAndShow code=$code msg=$msg")
            }
        } catch (e: Exception) {
            LogHelper.w(TAG,"saveInfoAndShow parse jsonData error!!")
        }
    }

    override fun onActivityStart(activity: Activity) {
        LogHelper.i(TAG,"hide")
        if(CommonUtils.isValidActivity(activity)) {
            // Hides the view but keeps it for reuse by the next show.
            activity.runOnUiThread{ hideFloatView() }
        }
    }

    override fun init() {
        LogHelper.d("GlobalFloatViewManager", "destroy")
        // Destroyed before the reference is dropped so the view does not stay on screen; the cache
        // is cleared through the application context because no activity is at hand.
        floatView?.destroy()
        roleData = null
        floatView = null
        functionInfo = null
        initialized = false
        functionInfoStore.clearCache(LAASGlobalApplicationProxy.getContext())
    }

    class LogoutReceiver(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(t: SDKEvent) {
            // Any event delivered to either subscriber triggers a full reset.
            init()
        }
    }
}
