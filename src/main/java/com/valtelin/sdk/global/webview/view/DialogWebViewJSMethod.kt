/*
 * Both close() and closeWebview ignore their input and post onClose to the main looper rather than
 * calling it directly. JavaScript bridge calls arrive on a WebView background thread.
 */
package com.valtelin.sdk.global.webview.view

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod

/**
 * JS bridge of a dialog web page: the page closes the dialog with close() or the closeWebview
 * method; either runs onClose on the main thread.
 */
class DialogWebViewJSMethod(private val onClose: () -> Unit) : SDKJSMethod() {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    override fun close() {
        mainHandler.post { onClose() }
    }

    /**
     * jsonParams is never read, so this behaves exactly like close().
     */
    fun closeWebview(jsonParams: String?) {
        mainHandler.post { onClose() }
    }
}
