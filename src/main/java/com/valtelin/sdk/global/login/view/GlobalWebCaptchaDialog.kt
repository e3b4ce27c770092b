/*
 * Shows a full-screen, non-cancelable dialog that hosts a pooled SDKWebView loading a bundled
 * captcha page, with a JavaScript bridge attached as "sdkCtrl". Construction runs initView, which
 * gets and sets up the web view, puts it in the container and starts the load. Load results flow
 * from SDKWebViewClientCallback through a PageLoadListener. A main-frame failure hides the web
 * view and shows a shared retry view, and a later clean finish removes that view again. Each retry
 * click reloads and counts; past MAX_RETRY_NUM a retry-later prompt closes the dialog, and dismiss
 * destroys the web view.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.global.dialog.CommonDialog
import com.valtelin.sdk.global.dialog.DialogParams
import com.valtelin.sdk.global.webview.model.GlobalJSMethod
import com.valtelin.sdk.locale.CaptchaManager as LanguageHelper
import com.valtelin.sdk.util.StringUtils

/**
 * 国际版验证码弹窗
 */
class GlobalWebCaptchaDialog(
    private val activity: Activity,
    styleId: Int = ResourceUtils.getStyleId(activity, "g1_dialog_style")
) : BaseDialog(activity, styleId) {
    /**
     * WebView容器
     */
    private var flContentView: FrameLayout? = null

    /**
     * 进度条
     */
    private var progressBar: ProgressBar? = null

    /**
     * sdkWebview
     */
    private var sdkWebView: SDKWebView? = null

    /**
     * 失败重试容器
     */
    private var errorRetryView: View? = null

    /**
     * 重试按钮点击次数
     */
    private var retryNum = 0

    /**
     * Back presses and outside touches are both disabled, so the dialog closes only through an
     * explicit dismiss call, such as the retry-later confirm.
     */
    init {
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * 初始化窗口
     */
    private fun initView() {
        val contentView = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_webview_captcha_layout"),
                null
            )
        //设置Window透明背景
        window?.setBackgroundDrawableResource(ResourceUtils.getColorId(activity, "r1_transparent"))
        flContentView = contentView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = contentView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        // Order matters: progressBar is looked up above before initWebView hands it to the web
        // view, and the web view must exist before it is added to flContentView and before loadUrl
        // starts the load.
        initWebView()
        flContentView?.addView(sdkWebView)
        setContentView(contentView)
        loadUrl()
    }

    /**
     * 初始化webview
     */
    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView?.setProgressBar(progressBar)
        val sdkWebViewClientCallback = SDKWebViewClientCallback(
            activity,
            object : PageLoadListener {
                // On a main-frame failure the error view is built once and reused. addChild
                // detaches it from any parent first, so repeated failures leave a single copy in
                // the container. The web view is hidden rather than removed, so the retry button
                // can still reload it.
                override fun onPageLoadFail(
                    errUrl: String,
                    description: String,
                    errorCode: Int
                ) {
                    //判断是否已添加错误页，没有则创建
                    var errorRetryView = flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG)
                    if (errorRetryView == null) {
                        createSDKErrorView(activity)
                    }
                    addChild(this@GlobalWebCaptchaDialog.errorRetryView)
                    sdkWebView?.visibility = View.GONE

                    // Each main-frame failure is also reported with its URL, error code and
                    // description.
                    RiverDataMonitor.getInstance()
                        .trackCaptchaLoadHtmlFailed(errUrl, errorCode, description)
                }

                // Runs when a load finishes with no main-frame error since its start. The error
                // view is removed only if it is currently in the container, and then the web view
                // is shown again.
                override fun onPageLoadSuc(url: String) {
                    if (flContentView != null && flContentView?.findViewWithTag<View>(
                            ERROR_RETRY_TAG
                        ) != null
                    ) {
                        removeChild(errorRetryView)
                    }
                    sdkWebView?.visibility = View.VISIBLE
                }
            }
        )
        sdkWebView?.setWebViewClient(sdkWebViewClientCallback)
        //设置透明背景
        sdkWebView?.setBackgroundColor(Color.TRANSPARENT)
        // The bridge object is given the web view reference and is exposed to the page's
        // JavaScript under the name "sdkCtrl".
        val jsMethod: SDKJSMethod = GlobalJSMethod()
        jsMethod.setWebView(sdkWebView)
        sdkWebView?.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    /**
     * 加载验证码链接
     */
    private fun loadUrl() {
        // The captcha page is a bundled asset, and the app locale, converted by getLocaleCode,
        // goes in the userLanguage query parameter; a code of "en" gives
        // captcha.html?userLanguage=en.
        val language = LanguageHelper.getLocaleCode(UserInformation.getInstance().getAppLocale())
        val url = "file:///android_asset/captcha/captcha.html?userLanguage=$language"
        sdkWebView?.loadUrl(url)
    }

    /**
     * 移除传入的页面
     */
    fun removeChild(view: View?) {
        if (view != null && flContentView != null) {
            flContentView?.removeView(view)
        }
    }

    /**
     * 根据tag在传入页面上查找内部view
     */
    private fun findChild(viewTag: String): View? {
        return if (StringUtils.isNotEmpty(viewTag) && flContentView != null) {
            flContentView?.findViewWithTag(viewTag)
        } else {
            null
        }
    }

    /**
     * 添加传入的页面
     */
    private fun addChild(view: View?) {
        // Does nothing when there is no view to add or no container to hold it.
        if (view == null || flContentView == null) {
            return
        }
        // A View can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so it is first removed from wherever it sits.
        if (view.parent != null) {
            val decorParent = view.parent as ViewGroup
            decorParent.removeView(view)
        }
        flContentView?.addView(view)
    }

    /**
     * 重新创建加载错误View页面
     */
    private fun createSDKErrorView(activity: Activity) {
        // The error view is inflated only once. Later failures reuse the same instance and its
        // click listener, so retryNum keeps counting across failures.
        if (errorRetryView == null) {
            errorRetryView = View.inflate(
                activity,
                ResourceUtils.getLayoutId(activity, "g1_sdk_webview_error_layout"),
                null
            )
            errorRetryView?.tag = ERROR_RETRY_TAG
            val ivRetry = errorRetryView?.findViewById<View>(
                ResourceUtils.getResourceId(context, "iv_retry")
            )
            ivRetry?.setOnClickListener {
                retryNum++
                if (sdkWebView != null) {
                    sdkWebView?.reload()
                }
                // The reload runs on every click before this check. With MAX_RETRY_NUM at 3, the
                // first three clicks only reload, and the fourth and later clicks also open the
                // retry-later prompt.
                if (retryNum > MAX_RETRY_NUM) {
                    showRetryLaterDialog(activity)
                }
            }
        }
    }

    /**
     * 显示重试错误框
     */
    private fun showRetryLaterDialog(activity: Activity) {
        val commonDialog = CommonDialog(activity)
        val confirmListener = object : DialogParams.ConfirmListener {
            override fun onConfirm() {
                // Resets the counter and takes the error view out of the container. It then closes
                // this dialog, which destroys the web view, and finally closes the prompt itself.
                retryNum = 0
                removeChild(findChild(ERROR_RETRY_TAG))
                this@GlobalWebCaptchaDialog.dismiss()
                commonDialog.dismiss()
            }
        }
        val msg = ResourceUtils.getString(activity, "g1_sdk_webview_retry_later_tip")
        // The prompt shows no close button, just a single confirm button wired to the listener
        // above.
        commonDialog
            .setShowCloseBtn(false)
            .setMessageContent(msg)
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener(confirmListener)
            .show()
    }

    /**
     * Destroys the web view acquired in initWebView each time the dialog is dismissed, including
     * from the retry-later confirm.
     */
    override fun dismiss() {
        if (null != sdkWebView) {
            sdkWebView?.destroy()
        }
        super.dismiss()
    }

    interface PageLoadListener {
        fun onPageLoadFail(url: String, description: String, errCode: Int)
        fun onPageLoadSuc(url: String)
    }

    /**
     * Turns WebView load callbacks into one PageLoadListener outcome per load, using isLoadFailed
     * as the flag that links the error and finish callbacks.
     */
    class SDKWebViewClientCallback(
        activity: Activity?,
        onSinglePageLoadResultListener: PageLoadListener?
    ) : SDKWebViewClient(activity) {
        /**
         * 当前页面是否加载失败
         */
        private var isLoadFailed = false
        /**
         * Reports at most one outcome per load: a failure for each main-frame error, and a success
         * at finish only if no main-frame error came after the last start.
         */
        private val onSinglePageLoadResultListener: PageLoadListener?

        /**
         * {@see android.webkit.WebViewClient#onPageFinished(WebView, String)}
         */
        override fun onPageFinished(view: WebView, url: String) {
            LogHelper.d("SDKWebViewClient", "GlobalWebViewClient:$url")
            super.onPageFinished(view, url)
            // WebView still calls onPageFinished after a main-frame error, so this flag keeps a
            // failed load from also being reported as a success.
            if (!isLoadFailed) {
                onSinglePageLoadResultListener?.onPageLoadSuc(url)
            }
        }

        /**
         * 页面开始加载时的回调
         * {@see android.webkit.WebViewClient#onPageStarted(WebView, String, Bitmap)}
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Clears the flag so that a reload after a failure can report success.
            isLoadFailed = false
        }

        /**
         * onReceivedError 废弃
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // This legacy overload does nothing beyond super; outcomes are decided in the
            // request-based overload below.
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // Sub-resource failures, such as a missing image, are ignored; only the main document
            // decides the outcome.
            if (!request.isForMainFrame) {
                return
            }
            val errUrl = StringUtils.valueOf(request.url)
            val description = StringUtils.valueOf(error.description)
            val errCode = error.errorCode
            onSinglePageLoadResultListener?.onPageLoadFail(errUrl, description, errCode)
            // Stays true until the next onPageStarted, which suppresses the success report for
            // this load.
            isLoadFailed = true
        }

        init {
            this.onSinglePageLoadResultListener = onSinglePageLoadResultListener
        }
    }

    /**
     * ERROR_RETRY_TAG marks the error view so that findViewWithTag can locate it inside the
     * container.
     */
    companion object {
        const val TAG = "GlobalWebCaptchaDialog"
        const val ERROR_RETRY_TAG = "errorRetryView"
        const val MAX_RETRY_NUM = 3
    }
}
