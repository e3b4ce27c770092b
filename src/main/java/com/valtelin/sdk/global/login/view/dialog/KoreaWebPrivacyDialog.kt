/*
 * Shows a full-screen, non-cancelable dialog that hosts a pooled SDKWebView, loads a privacy terms
 * page and reports the user's decision to a DialogCallback. Construction tracks the showing,
 * inflates the layout, acquires and configures the WebView, then loads the URL. Each load stage
 * and the final agreement are sent to PrivacyDialogTracker together with the URL. The page talks
 * back through a JavaScript object named sdkCtrl, whose confirm and cancel calls are moved to the
 * UI thread; the accept flag lets a JavaScript confirmation close the dialog and notify the
 * listener at most once. The page also decides what back presses do, through canReturn.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.valtelin.sdk.agreement.UrlParams
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.loginview.PrivacyDialogTracker
import com.valtelin.sdk.util.CommonUtils
import org.json.JSONObject

class KoreaWebPrivacyDialog(
    val activity: Activity,
    val listener: DialogCallback?,
    // Defaults to the terms page URL built with the public request params
    private val customUrl: String = {
        val publicParams = UrlParams.getPublicParams()
        publicParams.putString("url", ApiEndpoints.INSTANCE.getTermsPage())
        WebViewUtil.buildUrlFromRequest(RequestEntity.obtain(publicParams))
    }()
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")) {


    companion object {
        private const val TAG = "KoreaWebPrivacyDialog"
    }

    // Set on the UI thread by the first JavaScript confirmation; later confirmations see true and
    // neither dismiss again nor notify the listener again.
    private var accept = false
    private var sdkWebView: SDKWebView? = null


    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    private val privacyLoginPresenter: PrivacyDialogTracker

    init {
        privacyLoginPresenter = PrivacyDialogTracker()
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val view = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_webview_korea_privacy_layout"),
                null
            )
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        flContentView = view.findViewById<View>(ResourceUtils.getResourceId(context, "fl_content_view")) as FrameLayout
        progressBar = view.findViewById<View>(ResourceUtils.getResourceId(context, "pb_progress")) as ProgressBar
        // Must run before addView and loadUrl, since sdkWebView stays null until the pool hands
        // one out.
        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(view)
        setCanceledOnTouchOutside(false)
        // Neither an outside tap nor the default back handling closes the dialog; leaving depends
        // on the page or on a load error.
        setCancelable(false)
        fullScreen()
        loadUrl()
    }

    private fun initWebView() {
        setHardwareAccelerated()
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView?.setProgressBar(progressBar)
        sdkWebView?.setWebViewClient(object :
            SDKWebViewClient(activity) {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                privacyLoginPresenter.trackPrivacyCustomDialog("load_finish", customUrl)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed main document counts; errors for sub-resources such as images or
                // scripts are ignored. A failed page reports onConfirm and closes, and this path
                // does not set accept.
                if (request?.isForMainFrame == true) {
                    privacyLoginPresenter.trackPrivacyCustomDialog("load_failed", customUrl)
                    listener?.onConfirm()
                    dismiss()
                }
            }

        })
        // Makes the WebView transparent so that the window's transparent background, and any color
        // set on flContentView, show through.
        sdkWebView?.setBackgroundColor(0x00000000)
        val jsMethod: SDKJSMethod = KoreaPrivacyJSMethod(
            privacyLoginPresenter,
            object : DialogCallback() {
                override fun onCancel() {
                    // JavaScript interface calls arrive on a WebView background thread, so
                    // listener calls are posted to the UI thread.
                    activity.runOnUiThread {
                        listener?.onCancel()
                    }
                }

                override fun onConfirm(jsonParams: String) {
                    // Sends the confirm that carries parameters through the same accept-guarded
                    // path.
                    onConfirm()
                }

                override fun onConfirm() {
                    activity.runOnUiThread {
                        if (!accept) {
                            accept = true
                            dismiss()
                            listener?.onConfirm()
                        }
                    }
                }

            })
        jsMethod.setWebView(sdkWebView!!)
        // Page scripts reach jsMethod as the global object sdkCtrl.
        sdkWebView?.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        sdkWebView?.loadUrl(customUrl)
        privacyLoginPresenter.trackPrivacyCustomDialog("init", customUrl)
    }

    private fun setHardwareAccelerated() {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
    }

    // The WebView is destroyed before the dialog closes, so nothing may use sdkWebView after
    // dismiss.
    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    override fun onBackPressed() {
        LogHelper.d(TAG, "onBackPressed")
        // super.onBackPressed is not called, so back never closes the dialog by itself. The page
        // answers through canReturn, and only an explicit false cancels; true or null does
        // nothing.
        sdkWebView?.canReturn { tip: Boolean? ->
            LogHelper.i(TAG, "canReturn js return callback->$tip")
            if (tip == false) {
                listener?.onCancel()
            }
        }
    }

    override fun show() {
        // Tracked before super.show, so the display event comes before the window appears.
        privacyLoginPresenter.trackPrivacyCustomDialog("display", customUrl)
        super.show()
    }

    // Declared inner so the bridge can read the dialog's customUrl and flContentView.
    private inner class KoreaPrivacyJSMethod(
        val loginPresenter: PrivacyDialogTracker,
        listener: DialogCallback?
    ) : GlobalWebPrivacyDialog.PrivacyJSMethod(listener) {

        @JavascriptInterface
        fun exitApp(jsonParams: String?) {
            LogHelper.i("SDKJSMethod", "exitApp params = $jsonParams")
            listener?.onCancel()
        }

        fun exitApplication(jsonParams: String?) {
            LogHelper.i("SDKJSMethod", "exitApplication params = $jsonParams")
            CommonUtils.exitApp()
        }

        fun setBackgroundColor(jsonParams: String?) {
            LogHelper.d(TAG, "setBackgroundColor params = $jsonParams")
            // Expects JSON such as {"colorString":"#80000000"}. Bad JSON, a missing or empty
            // colorString, or a string that Color.parseColor rejects is logged or skipped and
            // leaves the background unchanged.
            runCatching { JSONObject(jsonParams) }
                .onFailure { LogHelper.e(TAG, "setBackgroundColor JSON parse failed", it) }
                .getOrNull()
                ?.optString("colorString")
                ?.takeIf { it.isNotEmpty() }
                ?.let { colorString ->
                    runCatching { Color.parseColor(colorString) }
                        .onSuccess { color -> flContentView.setBackgroundColor(color) }
                        .onFailure { LogHelper.e(TAG, "Invalid color format: $colorString", it) }
                }
        }

        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            // Tracks the agreement with the page URL before handing on to the parent
            // implementation.
            loginPresenter.trackPrivacyCustomDialog("agree", customUrl)
            super.viewProtocolFinish(jsonParams)
        }
    }
}
