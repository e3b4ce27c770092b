/*
 * Both functions pass the activity, page type and optional params unchanged to
 * WebViewHelper.INSTANCE, which builds the page and opens it.
 */
package com.valtelin.sdk.agreement

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil

/**
 * Opens an SDK page of a given type, with its URL built from the type and params, either in the
 * system browser or in the SDK web view.
 */
object PurchaseViewRouter {

    @JvmStatic
    fun openBrowser(activity: Activity, type: WebViewUtil.WebType, params: Bundle?) {
        WebViewHelper.INSTANCE.openBrowserByType(activity, type, params)
    }

    @JvmStatic
    fun openWebView(activity: Activity, type: WebViewUtil.WebType, params: Bundle?) {
        WebViewHelper.INSTANCE.openWebViewByType(activity, type, params)
    }
}
