/*
 * Every method forwards to the shared WebViewLauncher.instance, so this object holds no state of
 * its own. @JvmStatic lets Java callers use the methods as plain static calls.
 */
package com.valtelin.sdk.globalwebparams

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil

/**
 * Kotlin-style entry to WebViewLauncher for the login flow: open a typed SDK page for a result,
 * wrap a URL for direct login, and the find-password page of the user center.
 */
object WebLauncherHelper {

    @JvmStatic
    fun openWebPage(activity: Activity, type: WebViewUtil.WebType, params: Bundle?, requestCode: Int) {
        // params may be null and is passed on unchanged together with the type and requestCode.
        WebViewLauncher.instance.openWebViewTypeForResult(activity, type, params, requestCode)
    }

    @JvmStatic
    fun buildDirLoginUrl(url: String): String = WebViewLauncher.instance.buildDirLoginUrl(url)

    /** The user center's find-password page, signed with the login parameters. */
    @JvmStatic
    fun getResetPasswordUrl(): String = WebViewLauncher.instance.getUserCenterUrl()
}
