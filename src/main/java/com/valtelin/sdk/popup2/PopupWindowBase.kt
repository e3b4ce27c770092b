/*
 * Base for popups that show an ad page in a transparent web view activity. Subclasses supply the
 * intent and page tag. openPopupWindow packs the web view options, URL, animation ids and an
 * optional callback tag into a Bundle, then starts the activity and applies the same enter and
 * exit animations.
 */
package com.valtelin.sdk.popup2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.popup.PopupAdInfo
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.popup.PopupListener
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils

abstract class PopupWindowBase: PopupListener {

    abstract fun createPopupIntent(activity: Activity, url: String, pageName: String, bundle: Bundle): Intent

    abstract fun getPopupPageTag() : String

    abstract fun getPopupPageName() : String

    //上报广告H5页面访问事件
    fun reportVisit(jsonParams: String) {
        try {
            // JSON that fails to parse or is not an object is caught and printed, so no visit
            // event is sent.
            val paramsMap = GsonProvider.gson.fromJson(jsonParams, Map::class.java) as Map<String, Any>
            PopupTrackEventUtils.trackVisit(paramsMap)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    open fun openPopupWindow(
        activity: Activity?,
        url: String,
        isNotAllowClose: Boolean,
        callbackTag : String ?= null
    ) {
        val enterAnimId = getPopupEnterAnimId(activity)
        val exitAnimId = getPopupHideAnimId(activity)
        val options = WebviewOptions()
        options.setTransparent(true)
        // When closing is not allowed, back no longer finishes the page and the close button is
        // hidden.
        options.setBackToFinish(!isNotAllowClose)
        options.setHideCloseButton(isNotAllowClose)
        options.setHideToolbar(true)
        options.setShowProgressDialog(true)
        options.setExitAnimId(exitAnimId)
        val extra = Bundle()
        extra.putParcelable("WEBVIEW_OPTIONS", options)
        extra.putString("URL", url)
        extra.putInt("POPUP_WBVIEW_ENTER_ANIM", enterAnimId)
        extra.putInt("POPUP_WBVIEW_EXIT_ANIM", exitAnimId)
        if (callbackTag != null) {
            extra.putString("WEBVIEW_CALLBACK_TAG", callbackTag)
        }
        // A null activity starts nothing and also skips the transition.
        activity?.startActivity(
            createPopupIntent(
                activity,
                url,
                getPopupPageTag(),
                extra
            )
        )
        // Called right after startActivity so the transition applies to that launch.
        activity?.overridePendingTransition(enterAnimId, exitAnimId)
    }

    fun getPopupEnterAnimId(context: Context?): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_enter_anim")
    }

    fun getPopupHideAnimId(context: Context?): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_hide_anim")
    }

    protected fun buildPopupIds(adList: List<PopupAdInfo>?): String {
        // For popupIds 3 and 7 this gives "3|7"; a null or empty list gives an empty string.
        return adList?.joinToString(separator = "|") {
            it.popupId.toString()
        } ?: ""
    }
}
