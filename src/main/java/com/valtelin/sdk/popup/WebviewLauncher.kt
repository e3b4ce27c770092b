/*
 * Opens popup content in a web view activity and reports popup statistics. Subclasses supply the
 * intent and the tag. openWebview packs display options and the URL into a Bundle, passes them to
 * createWebviewIntent, starts the activity and then applies the enter and hide animations.
 * reportVisit turns a JSON string into a map for PopupTracker, and joinPopupIds builds a
 * "|"-joined id string.
 */
package com.valtelin.sdk.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.popup.PopupAdInfo
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.event3.StatsReporter
import com.valtelin.sdk.popupprefs.PopupTracker
import com.valtelin.sdk.util.GsonProvider
import java.lang.reflect.Type

abstract class WebviewLauncher: StatsReporter {


    abstract fun getWebviewKey(): String
    abstract fun getWebviewTag(): String
    abstract fun createWebviewIntent(activity: Activity, url: String, tag: String, bundle: Bundle): Intent

    /**
     * Does nothing when activity is null, because both the start and the transition use safe
     * calls. When isNotAllowClose is true, isBackToFinish is turned off; the other three options
     * are fixed.
     */
    open fun openWebview(activity: Activity?, url: String, isNotAllowClose: Boolean) {
        val webviewOptions = WebviewOptions().apply {
            isTransparent = true
            isBackToFinish = !isNotAllowClose
            isHideToolbar = true
            isShowProgressDialog = true
        }

        val bundle = Bundle().apply {
            putParcelable("WEBVIEW_OPTIONS", webviewOptions)
            putString("URL", url)
        }
        activity?.startActivity(createWebviewIntent(activity, url, getWebviewTag(), bundle))
        // Must come right after startActivity, because overridePendingTransition applies to the
        // transition just requested.
        activity?.overridePendingTransition(getEnterAnimId(activity), getHideAnimId(activity))
    }

    fun getHideAnimId(context: Context): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_hide_anim")
    }

    fun reportVisit(jsonParams: String) {
        try {
            val gson = GsonProvider.getGson()
            // Malformed JSON throws inside the try, so the stack trace is printed and nothing is
            // tracked.
            val result = gson.fromJson<Map<String, Any>>(jsonParams, Map::class.java as Type)
            PopupTracker.trackNotifyVisit(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getEnterAnimId(context: Context): Int {
        return ResourceUtils.getAnimId(context, "r1_popup_enter_anim")
    }


    protected fun joinPopupIds(adList: List<PopupAdInfo>?): String {
        // Ids 3 and 7 give "3|7"; a null list or an empty list gives an empty string.
        return adList?.joinToString("|") { it.popupId.toString() } ?: ""
    }
}
