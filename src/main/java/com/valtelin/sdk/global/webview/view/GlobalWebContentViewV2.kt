/*
 * Shows a full-screen overlay that hosts a pooled SDK web view and reacts to its page load
 * results. It registers itself as the web view client's PageLoadResultListener: on failure it
 * hides the web view behind an inflated error panel and reports a tracking event, and on success
 * it removes the panel and shows the web view again. Construction runs initView, createSDKWebView
 * and initWebView in that order, because initWebView needs both the views found by initView and
 * the pooled web view. The panel's retry button reloads the page, and once the retries pass
 * MAX_RETRY_NUM it also shows a dialog whose confirm button ends the activity.
 */
package com.valtelin.sdk.global.webview.view

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil
import com.valtelin.sdk.core.view.ClickEffectedImageView
import com.valtelin.sdk.core.view.DotLoadingView
import com.valtelin.sdk.core.view.SDKProgressDialog
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.view.IContentView
import com.valtelin.sdk.global.dialog.CommonDialog
import com.valtelin.sdk.global.dialog.DialogParams
import com.valtelin.sdk.global.webview.GlobalWebViewClient
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.webstyle.WebViewStyleHelper
import com.valtelin.sdk.tracking.EventTracker

open class GlobalWebContentViewV2(activity: Activity, dataBundle: DataBundle) :
    IContentView(activity, dataBundle), SDKWebViewClient.PageLoadResultListener {

    private var toolBar: RelativeLayout? = null
    private var ivBack: ImageView? = null
    private var ivClose: ImageView? = null
    private var flContentView: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var dotLoadingView: DotLoadingView? = null
    private var errorRetryView: View? = null
    private var ivInnerClose: ClickEffectedImageView? = null
    /**
     * Counts retry taps across all failures; only the dialog's confirm button resets it.
     */
    private var retryNum:Int = 0

    companion object{
        const val TAG = "GlobalWebContentView"
        /**
         * Marks the error panel so that onPageLoadSuc, onPageLoadFail and the dialog can find it
         * inside the content frame.
         */
        const val ERROR_RETRY_TAG = "errorRetryView"
        const val MAX_RETRY_NUM = 3
    }

    init {
        initView()
        createSDKWebView()
        initWebView()
    }

    private fun initView() {
        this.layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).also { it.gravity = Gravity.CENTER }
        // ARGB backdrop with alpha 0x80 (about half opaque); initWebView later replaces it with
        // transparent or with a style.
        setBackgroundColor(Color.parseColor("#80000000"))
        inflate(
            mActivity, ResourceUtils.getLayoutId(
                mActivity,
                "g1_sdk_webview_content_layout"
            ), this
        )
        toolBar = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivBack = findViewById(ResourceUtils.getResourceId(context, "iv_back"))
        ivClose = findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivBack?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)
        toolBar?.tag = "NavigationContainer"
        if (options.isHideToolbar) {
            toolBar?.visibility = GONE
        }
        // The same isBackToFinish flag also decides in onBackPressed whether an empty history may
        // finish the activity.
        if (!options.isBackToFinish) {
            ivBack?.visibility = GONE
            ivClose?.visibility = GONE
        }
        flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        dotLoadingView = findViewById(ResourceUtils.getResourceId(context, "dot_loading_view"))
        tag = TAG

    }

    /**
     * Dereferences sdkWebView with !!, so createSDKWebView must run before it.
     */
    private fun initWebView() {
        // When the progress bar is hidden, it is never attached to the web view.
        if (!options.isHideProgressBar){
            sdkWebView!!.setProgressBar(progressBar)
        }
        if (options.isShowDotLoadingView) {
            dotLoadingView?.let {
                sdkWebView!!.setDotLoadingView(it)
            }
        }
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
                setOnClickListener(this@GlobalWebContentViewV2)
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
            flContentView?.addView(
                ivInnerClose,
                FrameLayout.LayoutParams(innnerBtnSize, innnerBtnSize).apply {
                    gravity = Gravity.END
                    topMargin = innnerBtnMargin
                    rightMargin = innnerBtnMargin
                })
        }
        sdkWebView!!.setWebviewScroolCallback(this)
        initJSData()
        // Extra data is passed after initJSData; the !! assertions throw if sdkWebView or
        // sdkJSMethod is still null at this point.
        sdkWebView!!.setExtraData(dataBundle)
        sdkJSMethod!!.setExtraData(dataBundle)
        // Index 0 puts the web view beneath views that are already in the frame, such as the inner
        // close button.
        flContentView?.addView(sdkWebView, 0)
        // The client gets an SDKProgressDialog only when the options ask for one; otherwise it
        // uses the one-argument constructor.
        val webViewClient = if (options.isShowProgressDialog) {
            GlobalWebViewClient(mActivity, SDKProgressDialog(mActivity))
        } else {
            GlobalWebViewClient(mActivity)
        }
        sdkWebView!!.setWebViewClient(webViewClient)
        // Registers this view for the onPageLoadStart, onPageLoadSuc and onPageLoadFail callbacks
        // below.
        webViewClient.setOnPageLoadResultListener(this)
    }

    override fun createSDKWebView() {
        val tag = dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        val isUseCache = dataBundle?.getBoolData("USE_WEBVIEW_CACHE") ?: false
        sdkWebView = WebViewPool.getInstance()
            .obtainWebView(mActivity, tag, isUseCache)
        // Records the creation time in wall-clock milliseconds right after the web view is
        // obtained.
        EventTracker.markCreateTime(System.currentTimeMillis())
    }

    /**
     * A view that already has a parent is detached first, so the cached error panel can be added
     * again after each failure without addView rejecting it.
     */
    override fun addChild(view: View?) {
       if (view == null) return
        if (view.parent!=null){
            (view.parent as ViewGroup).removeView(view)
        }
        flContentView?.addView(view)
    }

    /**
     * Removes the view only from the content frame; a null view is ignored.
     */
    fun  removeChild(view:View?) {
       view?.let {
           flContentView?.removeView(it)
       }
    }

    /**
     * Searches the content frame and its descendants for a view whose tag equals the string; when
     * StringUtils.isNotEmpty rejects the tag, it returns null without searching.
     */
    fun findChild(tag:String): View?{
       if (StringUtils.isNotEmpty(tag)){
           return flContentView?.findViewWithTag(tag)
       }
        return null
    }

    /**
     * Inflates the error layout once and caches it, so later calls reuse the same panel and its
     * listener; with a null root, the panel gets layout params only when addChild adds it.
     */
    private fun createSDKErrorView(){
        if (errorRetryView == null) {
            errorRetryView = inflate(
                mActivity, ResourceUtils.getLayoutId(
                    mActivity,
                    "g1_sdk_webview_error_layout"
                ), null
            )
            errorRetryView?.tag = ERROR_RETRY_TAG
            errorRetryView?.findViewById<View>(
                ResourceUtils.getResourceId(
                    context,
                    "iv_retry"
                )
            )?.setOnClickListener {
                // Example with MAX_RETRY_NUM 3: taps 1 to 3 only reload, and tap 4 makes retryNum
                // 4 > 3, so it reloads and also shows the dialog.
                retryNum++
                sdkWebView?.reload()
                if (retryNum > MAX_RETRY_NUM){
                    showRetryLaterDialog()
                }

            }
        }
    }

    /**
     * The dialog has no close button and a single confirm button, so confirming is the only path
     * it offers.
     */
    private fun showRetryLaterDialog() {
        val dialog = CommonDialog(mActivity)
        dialog.setShowCloseBtn(false)
            .setMessageContent(ResourceUtils.getString(mActivity, "g1_sdk_webview_retry_later_tip"))
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener(object : DialogParams.ConfirmListener {
                // Resets the counter, removes the panel found by its tag, finishes the activity
                // and then dismisses the dialog.
                override fun onConfirm() {
                    retryNum = 0
                    removeChild(findChild(ERROR_RETRY_TAG))
                    activity.finish()
                    dialog.dismiss()

                }
            }).show()
    }

    /**
     * A dialog in the page takes the back press first; otherwise history goes back one step, and
     * the activity finishes only when history is empty and both ActivityUtils.canFinish and
     * isBackToFinish hold.
     */
    override fun onBackPressed() {
        sdkWebView!!.canHideDialog { isHide ->
            if (isHide as Boolean) {
                return@canHideDialog
            }
            if (sdkWebView?.canGoBack() == true) {
                sdkWebView?.goBack()
            } else {
                if (ActivityUtils.canFinish(activity) && options.isBackToFinish) {
                    activity.finish()
                }
            }
        }

    }

    /**
     * Each click is tracked first; back replays onBackPressed, while both close buttons finish the
     * activity.
     */
    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivBack) {
            onBackPressed()
        } else if (v === ivClose) {
            activity?.finish()
        } else if (v === ivInnerClose) {
            activity?.finish()
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroy(activity: Activity){
        super.onDestroy(activity)
    }

    override fun onPageLoadStart(url: String?) {
    }

    /**
     * Removes the error panel only when it is found in the content frame, then shows the web view
     * that onPageLoadFail hid.
     */
    override fun onPageLoadSuc(url: String?) {
       if (flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) != null) {
           removeChild(errorRetryView)
        }
        sdkWebView?.visibility = View.VISIBLE
    }

    /**
     * If the panel is not in the frame, createSDKErrorView inflates it or keeps the cached one;
     * addChild then detaches and appends it, so repeated failures leave one panel on top while the
     * web view is GONE.
     */
    override fun onPageLoadFail(url: String?,description: String?, errorCode: Int) {
        if (flContentView?.findViewWithTag<View>(ERROR_RETRY_TAG) == null) {
            createSDKErrorView()
        }
        addChild(errorRetryView)
        sdkWebView?.visibility = View.GONE
        reportWebRetry(url, description, errorCode)
    }

    private fun reportWebRetry(
        url: String?,
        description: String?,
        errorCode: Int
    ){
        // Every load failure is reported with url, msg and errorCode under those keys, whether or
        // not the user then retries.
        val attributes = TrackEventUtil.getSuitableMap()
        attributes["url"] = url
        attributes["msg"] = description
        attributes["errorCode"] = errorCode
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "webview_retry",
            attributes
        )
    }
}
