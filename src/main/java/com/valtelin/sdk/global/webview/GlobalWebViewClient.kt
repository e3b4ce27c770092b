/*
 * Passes WebView page-load events on to the tracking manager while keeping the base client's
 * behavior. On both start and finish, it hands the URL to interceptUrl. It then reports the load
 * start or finish with the view's extra data, which is null when the view is not an SDKWebView.
 */
package com.valtelin.sdk.global.webview

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.WebOperationTrackManager
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.SDKWebViewClient

open class GlobalWebViewClient @JvmOverloads constructor(context: Context, dialog: Dialog? = null) :
    SDKWebViewClient(context, dialog) {

    companion object {
        private const val TAG = "GlobalWebViewClient"
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LogHelper.i(TAG, "onPageFinished url = $url")
        WebOperationTrackManager.getInstance().interceptUrl(url)
        WebOperationTrackManager.getInstance().onPageLoadFinish(url, (view as? SDKWebView)?.extraData)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Unlike onPageFinished, logging happens here before the base call, while tracking still
        // runs after it.
        LogHelper.i(TAG, "onPageStarted url = $url")
        super.onPageStarted(view, url, favicon)
        WebOperationTrackManager.getInstance().interceptUrl(url)
        WebOperationTrackManager.getInstance().onPageLoadStart(url, (view as? SDKWebView)?.extraData)
    }


}
