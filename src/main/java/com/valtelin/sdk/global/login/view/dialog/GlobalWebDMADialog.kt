/*
 * Shows a full-screen dialog that cannot be cancelled by touch and holds a pooled SDKWebView,
 * which loads the DMA consent page and waits for that page to answer through the "sdkCtrl"
 * JavaScript bridge. When the page calls viewProtocolFinish, the bridge calls the callback's
 * onConfirm with the JSON text. The dialog then closes once and passes only the extracted
 * consentMode to clickListener. When the page calls exitApp, the result is a cancel. Load failures
 * swap the WebView for a tagged retry view, and successful loads swap it back.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

/**
 * The page-load listener lets SDKWebViewClient report failures and successes back here, which
 * drives the swap between the error view and the WebView.
 */
class GlobalWebDMADialog(private val activity: Activity, private val clickListener: DialogCallback?) : BaseDialog(
    activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")
), SDKWebViewClient.PageLoadResultListener {
    companion object {
        val TAG = "GlobalWebDMADialog"
        /**
         * The tag is how onPageLoadFail and onPageLoadSuc tell whether the error view is currently
         * inside flContentView.
         */
        val ERROR_RETRY_TAG = "errorRetryView"
        val MAX_RETRY_NUM = 3
    }

    private var flContentView: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var sdkWebView: SDKWebView? = null
    private var errorRetryView: View? = null
    /**
     * The count is kept for the whole life of the dialog and is not reset after a successful load.
     */
    private var retryNum = 0
    /**
     * This flag makes sure repeated confirm calls from the page only close the dialog and notify
     * once.
     */
    private var accept: Boolean = false
    private var url: String? = null

    /**
     * initView must run first, because it inflates the layout and sets the content view that
     * fullScreen and the window settings then act on.
     */
    init {
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    private fun addChild(view: View?) {
        if (view != null && flContentView != null) {
            // A view can have only one parent, so it is detached before it is added again, which
            // also moves it to the top of flContentView.
            if (view.parent != null) {
                val parent: ViewGroup = view.parent as ViewGroup
                parent.removeView(view)
            }
            flContentView?.addView(view)
        }
    }

    private fun createSDKErrorView() {
        // The error view is inflated only once and reused after onPageLoadSuc removes it.
        if (errorRetryView == null) {
            errorRetryView =
                View.inflate(activity, ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"), null)
            errorRetryView?.setTag(Companion.ERROR_RETRY_TAG)
            val ivRetry =
                errorRetryView?.findViewById<View>(ResourceUtils.getResourceId(getContext(), "iv_retry"))
            ivRetry?.setOnClickListener {
                retryNum++
                sdkWebView?.let {
                    if (sdkWebView != null) {
                        sdkWebView?.reload()
                    }
                }
                // Clicks one to three only reload. The fourth click reloads and then dismisses the
                // dialog.
                if (retryNum > MAX_RETRY_NUM) {
                    //反复尝试重新加载，依然无效则退出
                    dismiss()
                }
            }
        }
    }

    private fun initView() {
        // 监测
        RiverDataMonitor.getInstance().trackShowPrivacy()

        val view = LayoutInflater.from(getContext())
            .inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_korea_privacy_layout"), null)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        flContentView =
            view.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"))
        progressBar =
            view.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"))
        // progressBar must already be found here, because initWebView hands it to the WebView;
        // initWebView must also run before addView, since that is where sdkWebView is assigned.
        initWebView()
        flContentView?.addView(sdkWebView)
        setContentView(view)
        loadUrl()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView?.setProgressBar(progressBar)
        val sdkWebViewClient: SDKWebViewClient = object : SDKWebViewClient(activity) {
            override fun onPageFinished(view: WebView?, url: String) {
                LogHelper.d(
                    "SDKWebViewClient",
                    "GlobalWebViewClient:$url"
                )
                super.onPageFinished(view, url)
            }
        }
        sdkWebViewClient.setOnPageLoadResultListener(this)
        sdkWebView?.webViewClient = sdkWebViewClient
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        //添加js调用方法
        val sdkJSMethod: SDKJSMethod = DMAPrivacyJSMethod(object : DialogCallback() {

            override fun onConfirm() {

            }

            // Bridge calls arrive off the UI thread, so the work is posted back to it before the
            // dialog is dismissed.
            override fun onConfirm(params: String?) {
                activity.runOnUiThread {
                    if (!accept) {
                        accept = true
                        dismiss()
                        if (clickListener != null) {
                            // Only the consentMode value is forwarded, not the raw JSON from the
                            // page.
                            val getConsentModeResult = getConsentModeResult(params)
                            clickListener?.onConfirm(getConsentModeResult)
                        }
                    }
                }
            }

            override fun onCancel() {
                activity.runOnUiThread {
                    clickListener?.onCancel()
                }
            }
        })
        sdkJSMethod.setWebView(sdkWebView)
        // The page script reaches DMAPrivacyJSMethod under the name "sdkCtrl".
        sdkWebView?.addJavascriptInterface(sdkJSMethod, "sdkCtrl")
    }

    private fun loadUrl() {
        // url starts as null and is assigned only here, so the first load always falls back to
        // WebViewHelper's dmaUrl.
        if (StringUtils.isBlankUrl(url)) {
            url = WebViewHelper.INSTANCE.dmaUrl
        }
        sdkWebView?.loadUrl(url ?: "")
    }

    override fun dismiss() {
        // The WebView is destroyed before the dialog closes, so it must not be used after dismiss.
        sdkWebView?.destroy()
        super.dismiss()
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the dialog itself; it reports a cancel only
        // when canReturn answers false.
        sdkWebView?.canReturn { canReturn ->
            if (!canReturn) {
                clickListener?.onCancel()
            }
        }
    }

    override fun onPageLoadStart(url: String?) {

    }

    override fun onPageLoadFail(url: String?, description: String?, errorCode: Int) {
        val errorView = flContentView?.findViewWithTag<View>(Companion.ERROR_RETRY_TAG)
        if (errorView == null) {
            //创建一个SDKErrorView
            createSDKErrorView()
        }
        addChild(errorRetryView)
        // The WebView stays in the layout while hidden, so a retry reload can bring it back
        // through onPageLoadSuc.
        sdkWebView?.visibility = View.GONE
    }

    override fun onPageLoadSuc(url: String?) {
        val errorView = flContentView?.findViewWithTag<View>(Companion.ERROR_RETRY_TAG)
        if (errorView != null) {
            //移除错误表
            removeChild(errorRetryView)
        }
        sdkWebView?.visibility = View.VISIBLE
    }

    fun removeChild(view: View?) {
        if (view != null) {
            flContentView?.removeView(view)
        }
    }

    public override fun show() {
        super.show()
    }

    /**
     * Example: '{"consentMode":"1"}' gives "1"; valid JSON without that key gives an empty string;
     * null or malformed text throws and falls back to "2".
     */
    private fun getConsentModeResult(jsonParams: String?): String {
        try {
            val jsonObject = JSONObject(jsonParams)
            return jsonObject.optString("consentMode")
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(Companion.TAG, "openBrowser Exception = $e")
            return "2"
        }
    }

    private inner class DMAPrivacyJSMethod(listener: DialogCallback?) :
        GlobalWebPrivacyDialog.PrivacyJSMethod(listener) {
        //拒绝条款
        @JavascriptInterface
        fun exitApp(jsonParams: String) {
            LogHelper.i(GlobalWebDMADialog.TAG, "exitApp params = $jsonParams")
            // This listener is the callback from initWebView, so exitApp ends in
            // clickListener.onCancel on the UI thread.
            listener?.onCancel()
        }

        //接受条款
        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            // The base method forwards the raw JSON to listener.onConfirm(params), which starts
            // the single confirm path.
            super.viewProtocolFinish(jsonParams)
        }
    }
}
