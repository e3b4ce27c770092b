/*
 * Implements the float-view handler for the global floating menu. It reads and sets the menu flag
 * on the UI adapter's default config and keeps function info and its URL in FloatViewPrefs; when
 * loading, GlobalFloatViewManager's in-memory copy is preferred. The logo's last position is kept
 * in one preferences store. A menu tap goes through triggerMenuFunction, which clears the item's
 * red point, reports the click, then opens the link in a browser or web view. The overlay
 * permission dialog is wrapped in a suspend call that resumes with the button chosen.
 */
package com.valtelin.sdk.floatmenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.floatview.model.FunctionInfo
import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.floatview.GlobalFloatViewManager
import com.valtelin.sdk.floatview.api.FloatViewHandler
import com.valtelin.sdk.floatview.prefs.FloatViewPrefs
import com.valtelin.sdk.floatview.prefs.FloatViewRequests
import com.valtelin.sdk.global.floatview.view.GlobalApplyPermissionDialog
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.agreement.PurchaseViewRouter
import com.valtelin.sdk.util.PrefUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Float-menu logic: the menu flag lives on GlobalResourceProvider.INSTANCE.uiAdapter's default config, and function info,
 * URL and never-show state go through FloatViewPrefs.
 */
internal class GlobalFloatViewPresenter : FloatViewHandler {
    private val functionInfoRepository: FloatViewPrefs = FloatViewPrefs()
    /**
     * Compared with FUNCTION_TYPE in triggerMenuFunction; only items of this type fire the
     * user-center tracking event.
     */
    private val userCenterType = "user_center"

    fun enableMenu() {
        GlobalResourceProvider.INSTANCE.uiAdapter.defaultConfig.isMenuEnabled = true
    }

    fun isMenuEnabled(): Boolean {
        return GlobalResourceProvider.INSTANCE.uiAdapter.defaultConfig.isMenuEnabled
    }

    // 返回值：1 确认，-1 取消，2 不再提示
    suspend fun requestOverlayPermission(activity: Activity): Int =
        suspendCoroutine { continuation ->
            val dialog =
                GlobalApplyPermissionDialog(activity, PermissionCallback(continuation, this, activity))
            // The coroutine stays suspended until PermissionCallback receives one of its three
            // callbacks.
            dialog.show()
        }

    /**
     * Bridges the dialog's buttons to the suspended continuation; each callback resumes it, so a
     * second callback on the same continuation would throw IllegalStateException.
     */
    private class PermissionCallback(
        private val continuation: Continuation<Int>,
        private val presenter: GlobalFloatViewPresenter,
        private val activity: Activity,
    ) :
        DialogCallback() {
        override fun onConfirm() {
            continuation.resume(1)
        }

        override fun onCancel() {
            continuation.resume(-1)
        }

        override fun onNeverShow() {
            // The never-show flag is saved before resuming, so it is already persisted when the
            // caller gets 2.
            presenter.functionInfoRepository.saveNeverShow(activity, true)
            continuation.resume(2)
        }
    }

    /**
     * The prefs are read only when the manager's in-memory info is null.
     */
    fun loadFunctionInfo(context: Context): FunctionInfo? {
        if (GlobalFloatViewManager.functionInfo != null) {
            return GlobalFloatViewManager.functionInfo
        }
        return functionInfoRepository.getFunctionInfo(context)
    }

    fun cacheFunctionInfo(context: Context, functionInfo: FunctionInfo?) {
        // A null argument is ignored and leaves the previous cache intact; clearCache is the way
        // to erase it.
        functionInfo?.let {
            functionInfoRepository.saveFloatViewUrl(context, it.sdk_url)
            functionInfoRepository.saveFunctionInfo(context, it)
        }
    }

    fun clearCache(context: Context) {
        // Overwrites the info with null and the URL with an empty string rather than removing the
        // keys.
        functionInfoRepository.saveFunctionInfo(context, null)
        functionInfoRepository.saveFloatViewUrl(context, "")
    }

    /**
     * Defaults to 0 when nothing is saved; the store name and key must match those written by
     * saveLastPosition.
     */
    fun getLastXPosition(context: Context): Int =
        PrefUtils.getInt(context, "LAASGLOBAL_FLOATVIEW_SP_STORAGE", "LAST_X_POSITION", 0)

    fun getLastYPosition(context: Context): Int =
        PrefUtils.getInt(context, "LAASGLOBAL_FLOATVIEW_SP_STORAGE", "LAST_Y_POSITION", 0)

    fun saveLastPosition(context: Context, lastX: Int, lastY: Int) {
        // Both coordinates go into one bundle, so a single putBundle call writes them to the store
        // the getters read.
        val bundle = Bundle(4).apply {
            putInt("LAST_X_POSITION", lastX)
            putInt("LAST_Y_POSITION", lastY)
        }
        PrefUtils.putBundle(context, "LAASGLOBAL_FLOATVIEW_SP_STORAGE", bundle)
    }

    fun reportClick(
        context: Context,
        ext: String,
        functionName: String,
        functionType: String,
    ) {
        FloatViewRequests.reportClick(context, ext, functionName, functionType)
    }

    /**
     * Acts only when the item's flag is "1": it flips the flag to "0" on the object held inside
     * functionInfo, so saving functionInfo persists the change; any other value sends no request
     * and saves nothing.
     */
    private fun resetRedPoint(
        activity: Activity,
        functionInfo: FunctionInfo,
        menuFunctionInfo: MenuFunctionInfo,
    ) {
        if ("1" == menuFunctionInfo.HAS_RED_POINT) {
            menuFunctionInfo.HAS_RED_POINT = "0"
            updateUnreadState(activity, menuFunctionInfo.FUNCTION_CONFIG_ID)
            saveFunctionInfo(activity, functionInfo)
        }
    }

    private fun saveFunctionInfo(activity: Activity, functionInfo: FunctionInfo) {
        functionInfoRepository.saveFunctionInfo(activity, functionInfo)
    }

    /**
     * Refreshes the logo's red point locally before sending the unread-state request for this
     * config id.
     */
    private fun updateUnreadState(activity: Activity, configId: String) {
        LogHelper.d("GlobalFloatViewPresenter", "setUnreadState activity=$activity configId=$configId")
        GlobalFloatViewManager.updateLogoRedPoint()
        FloatViewRequests.setUnreadState(activity, configId)
    }

    override fun loadMenuFunctions(
        context: Context,
        callback: RequestCallback<FunctionInfo>?,
    ) {
    }

    /**
     * Only forwards to reportClick; triggerMenuFunction calls it with ext "1".
     */
    override fun setupFloatLogo(
        activity: Activity,
        ext: String,
        functionName: String,
        functionType: String,
    ) {
        reportClick(activity, ext, functionName, functionType)
    }

    /**
     * The float logo's tap: functionInfo is ignored; uiAdapter opens its game helper page.
     */
    override fun triggerFunction(activity: Activity, functionInfo: FunctionInfo?): Boolean {
        return GlobalResourceProvider.INSTANCE.uiAdapter.launchGameHelper(activity)
    }

    // 是否存在带红点的菜单项
    override fun canShowFunction(functionInfo: FunctionInfo?): Boolean {
        // Example: items flagged "0" and "1" give true; a null info, a null list or a list with no
        // "1" flags gives false.
        return functionInfo?.function_lists
            ?.filter { "1" == it.HAS_RED_POINT }
            ?.isNotEmpty() ?: false
    }

    override fun triggerMenuFunction(
        activity: Activity,
        functionInfo: FunctionInfo,
        menuFunctionInfo: MenuFunctionInfo,
    ): Boolean {
        val functionType = menuFunctionInfo.FUNCTION_TYPE
        val functionOpen = menuFunctionInfo.FUNCTION_OPEN
        val functionName = menuFunctionInfo.FUNCTION_NAME
        val url = menuFunctionInfo.FORWARD_LINK
        // The 4 only sizes the bundle's initial capacity; url is the only key set.
        val params = Bundle(4).apply {
            putString("url", url)
        }
        // 菜单点击，红点重置为无通知小红点
        resetRedPoint(activity, functionInfo, menuFunctionInfo)
        setupFloatLogo(activity, "1", functionName, functionType)
        if (userCenterType == menuFunctionInfo.FUNCTION_TYPE) {
            RiverDataMonitor.getInstance().trackUserCenter("open")
        }
        // Any FUNCTION_OPEN other than "browser" or "webview" opens nothing, yet the method still
        // returns true.
        when (functionOpen) {
            "browser" -> PurchaseViewRouter.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params)
            "webview" -> PurchaseViewRouter.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, params)
        }
        return true
    }
}
