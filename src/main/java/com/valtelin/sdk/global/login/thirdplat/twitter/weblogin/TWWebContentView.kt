/*
 * Puts a web view taken from WebViewPool on screen and watches its navigation for the game's deep
 * link. initWebView lets the base class set up the view first. It then installs
 * DeepLinkWebViewClient, built with the prefix stored under KEY_GAME_DEEP_LINK in the data bundle.
 * A URL that starts with that prefix finishes the activity with RESULT_OK and the full URL under
 * KEY_TW_WEB_DEEP_LINK. Every other URL goes on to GlobalWebViewClient.
 */
package com.valtelin.sdk.global.login.thirdplat.twitter.weblogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.global.webview.GlobalWebViewClient
import com.valtelin.sdk.global.webview.view.GlobalWebContentView

class TWWebContentView(activity: Activity, dataBundle: DataBundle) : GlobalWebContentView(activity, dataBundle) {
    override fun createSDKWebView() {
        // Borrows the view from the shared pool under this class's name instead of building one
        // here.
        sdkWebView = WebViewPool.getInstance().obtainWebView(mActivity, "TWWebContentView")
    }

    override fun initWebView() {
        // super runs first so the client set below replaces any client the base setup installed;
        // swapping the order would let the base client win.
        super.initWebView()

        val deepLinkPrefix = dataBundle.getStringData("KEY_GAME_DEEP_LINK")
        val webViewClient: SDKWebViewClient = DeepLinkWebViewClient(mActivity, deepLinkPrefix)
        sdkWebView.webViewClient = webViewClient
        webViewClient.setSDKWebView(sdkWebView)
    }

    // Returns the deep link to the calling activity as soon as the page redirects to it.
    private class DeepLinkWebViewClient(context: Context, private val deepLinkPrefix: String) :
        GlobalWebViewClient(context, null) {
        private fun finishWithDeepLink(deepLink: String?) {
            val intent = Intent()
            intent.putExtra("KEY_TW_WEB_DEEP_LINK", deepLink)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val url = request.url.toString()
            // Returning true stops the web view from loading the deep link, since the URL is
            // handed back and the activity is finishing.
            if (url.startsWith(deepLinkPrefix)) {
                finishWithDeepLink(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Older platform versions call this deprecated String overload instead of the request one,
         * so the same prefix check is repeated here.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith(deepLinkPrefix)) {
                finishWithDeepLink(url)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
