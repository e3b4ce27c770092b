/*
 * Shows a full-screen overlay that hosts a pooled SDK web view in a layout with a toolbar, a
 * progress bar, an optional dot loader and an optional inner close button. The constructor
 * inflates the layout, wires the toolbar buttons and the logo, then builds and configures the web
 * view. Every click goes through onClick, which tracks it and then dispatches on which view was
 * clicked. The logo also works as a hidden log tool: a long press turns log mode on, and every
 * fifth tap starts a log upload that uploadFlag guards.
 */
package com.valtelin.sdk.global.webview.view

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.chunks.DownloadTask
import com.valtelin.sdk.core.view.ClickEffectedImageView
import com.valtelin.sdk.core.view.DotLoadingView
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.view.IContentView
import com.valtelin.sdk.global.webview.GlobalWebViewClient
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.download.listener.DownloadListener
import com.valtelin.sdk.log.upload.LogStrategy
import com.valtelin.sdk.webstyle.WebViewStyleHelper

open class GlobalWebContentView(activity: Activity, dataBundle: DataBundle): IContentView(activity, dataBundle) {

    private val TAG = "GlobalWebContentView"

    private val toolBar: RelativeLayout?
    private val ivBack: ImageView?
    private val ivClose: ImageView?
    private val ivLogo: ImageView?
    private val flContentView: FrameLayout
    private val progressBar: ProgressBar
    private var dotLoadingView: DotLoadingView? = null
    /**
     * Set when an upload starts and cleared by onError, onStop, or onFinished with a task; while
     * it is true, salvageLog declines to start another upload.
     */
    private var uploadFlag = false
    /**
     * Counts logo taps and resets to 0 on the fifth tap, so taps 5, 10 and 15 each trigger an
     * upload attempt.
     */
    private var clickLogoTime = 0
    private var ivInnerClose: ClickEffectedImageView? = null

    init {
        setTag("GlobalWebContentView")
        this.layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).also { it.gravity = Gravity.CENTER }
        // ARGB backdrop with alpha 0x80 (128 of 255, about half opaque) behind the content;
        // initWebView later replaces it with transparent or with a style.
        setBackgroundColor(Color.parseColor("#80000000"))
        // Inflated with this view as the root, so the findViewById lookups below search the
        // inflated layout; all ids are resolved by name at runtime.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this)
        toolBar = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivBack = findViewById(ResourceUtils.getResourceId(context, "iv_back"))
        ivClose = findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivLogo?.setImageResource(ResourceUtils.getDrawableId(this.activity, "g1_sdk_icon"))
        ivBack?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        ivLogo?.setOnClickListener(this)
        // Returning true consumes the long press, so no click is delivered and the tap counter is
        // not advanced.
        ivLogo?.setOnLongClickListener{
            LogHelper.saveLogMode(mActivity, 1)
            LogHelper.d(TAG, "成功开启log！")
            true
        }

        // The logo stays visible only when showSDKLogo equals "1"; any other value hides it with
        // INVISIBLE, which keeps its space in the toolbar.
        if (SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo != "1"){
            ivLogo?.visibility = View.INVISIBLE
        }

        toolBar?.tag = "NavigationContainer"
        if (options.isHideToolbar) {
            toolBar?.visibility = View.GONE
        }
        // The same isBackToFinish flag also decides in onBackPressed whether an empty history may
        // finish the activity.
        if (!options.isBackToFinish) {
            ivBack?.visibility = View.GONE
            ivClose?.visibility = View.GONE
        }
        flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        dotLoadingView = findViewById(ResourceUtils.getResourceId(context, "dot_loading_view"))
        // 初始化WebView
        createSDKWebView()
        initWebView()
        // Both !! assertions assume the setup above left sdkWebView and sdkJSMethod non-null;
        // otherwise construction throws a NullPointerException.
        sdkWebView!!.setExtraData(dataBundle)
        sdkJSMethod!!.setExtraData(dataBundle)
    }

    /**
     * Starts a log upload through LogStrategy unless one is already running; a repeat trigger
     * while the flag is set only logs a warning.
     */
    private fun salvageLog() {
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!")
            return
        }
        uploadFlag = true
        LogStrategy.startUpload(object : DownloadListener {
            override fun onReady(task: DownloadTask?) {
                task?.let { Log.i(TAG, "salvageLog onReady task=" + it.getName()) }
            }

            override fun onProgress(completedSize: Long, totalSize: Long) {
                Log.i(
                    TAG,
                    "salvageLog onProgress" + " completedSize=" + completedSize + " totalSize=" + totalSize
                )
            }

            override fun onError(code: Int, task: DownloadTask?, e: Exception?) {
                // Clearing the flag on error lets the next fifth tap try again.
                uploadFlag = false
                Log.e(TAG, "salvageLog onError code=" + code)
                Log.e(TAG, "salvageLog onError task=" + task?.getName())
                Log.e(TAG, "salvageLog onError Exception=" + e)
            }

            override fun onStart(task: DownloadTask?) {
                task?.let { Log.i(TAG, "salvageLog onStart ttask=" + it.getName()) }
            }

            override fun onStop(task: DownloadTask?) {
                uploadFlag = false
                task?.let { Log.i(TAG, "salvageLog onStop task=" + it.getName()) }
            }

            // The flag is cleared only when a task is passed. After that the uploaded log file is
            // deleted and the task's handler is stopped.
            override fun onFinished(task: DownloadTask?) {
                task?.let {
                    Log.i(TAG, "salvageLog onFinished task=" + it.getName())
                    uploadFlag = false
                    LogStrategy.deleteLogFile(it.getFilePath())
                    it.getHandler().stop2()
                }
            }
        })
    }

    /**
     * Children go into the content frame rather than into this view; a null view is ignored.
     */
    override fun addChild(view: View?) {
        view?.let {
            flContentView.addView(view)
        }
    }

    /**
     * Takes a web view from the shared pool keyed by the bundle's WEBVIEW_TAG and
     * USE_WEBVIEW_CACHE entries, with fixed defaults when the bundle or the entries are missing.
     */
    override fun createSDKWebView() {
        val tag = dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        val isUseCache  = dataBundle?.getBoolData("USE_WEBVIEW_CACHE") ?: false
        sdkWebView = WebViewPool.getInstance()
            .obtainWebView(mActivity, tag, isUseCache)
    }

    /**
     * Open so that subclasses can change the setup; it expects sdkWebView to be set already.
     */
    protected open fun initWebView() {
        sdkWebView!!.setProgressBar(progressBar)
        if (options.isShowDotLoadingView) {
            dotLoadingView?.let {
                sdkWebView!!.setDotLoadingView(it)
            }
        }
        // Transparent mode clears both the web view and this container, which overrides the
        // backdrop set in init.
        if (options.isTransparent) {
            sdkWebView!!.setBackgroundColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            WebViewStyleHelper.applyStyle(mActivity, this)
        }
        if (!options.isHideCloseButton) {
            ivInnerClose = ClickEffectedImageView(context).apply {
                tag = "SdkInnerCloseButton"
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(ResourceUtils.getDrawableId(context, "r1_iv_sdk_popup_close"))
                setOnClickListener(this@GlobalWebContentView)
                visibility = View.VISIBLE
            }
            // A value of -1 means unset: size -1 becomes DisPlayUtil.toDp(context, 30) and margin
            // -1 becomes DisPlayUtil.toDp(context, 20); any other value goes to LayoutParams as
            // pixels.
            var innnerBtnSize = options.innerCloseButtonSize;
            if (innnerBtnSize == -1) {
                innnerBtnSize = DisPlayUtil.toDp(context, 30)
            }
            var innnerBtnMargin = options.innerCloseButtonMargin;
            if (innnerBtnMargin == -1) {
                innnerBtnMargin = DisPlayUtil.toDp(context, 20)
            }
            // Gravity.END with top and right margins places the button in the upper corner of the
            // content frame.
            flContentView.addView(ivInnerClose, FrameLayout.LayoutParams(innnerBtnSize,innnerBtnSize).apply{
                gravity = Gravity.END
                topMargin = innnerBtnMargin
                rightMargin = innnerBtnMargin
            })
        }
        sdkWebView!!.setWebviewScroolCallback(this)
        initJSData()
        // Index 0 puts the web view beneath children that are already in the frame, such as the
        // inner close button, so they draw on top of it.
        flContentView.addView(sdkWebView, 0)
        // A new client is built for each content view and gets the web view back through
        // setSDKWebView.
        val webViewClient = GlobalWebViewClient(mActivity)
        sdkWebView!!.setWebViewClient(webViewClient)
        webViewClient.setSDKWebView(sdkWebView!!)
    }

    /**
     * canHideDialog reports through its callback whether a dialog in the page took the back press;
     * if not, history goes back one step, and the activity finishes only when history is empty and
     * both ActivityUtils.canFinish and isBackToFinish hold.
     */
    override fun onBackPressed() {
        sdkWebView!!.canHideDialog { isHide ->
            if (isHide as Boolean) {
                return@canHideDialog
            }
            if (sdkWebView?.canGoBack()== true) {
                sdkWebView?.goBack()
            } else {
                if (ActivityUtils.canFinish(activity) && options.isBackToFinish) {
                    activity.finish()
                }
            }
        }

    }

    override fun onClick(v: View?) {
        // Each click is tracked first, including clicks that match no branch below.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        // Dispatch compares identity (===) against the stored views.
        if (v === ivBack) {
            onBackPressed()
        } else if (v === ivClose) {
            mActivity?.finish()
        } else if (v === ivLogo) {
            clickLogoTime++
            if (clickLogoTime == 5) {
                salvageLog()
                clickLogoTime = 0
            }
        } else if (v === ivInnerClose) {
            mActivity?.finish()
        }
    }
}
