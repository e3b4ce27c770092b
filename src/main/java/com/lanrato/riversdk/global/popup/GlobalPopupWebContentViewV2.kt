/*
 * Shows popup web content with an inline error-and-retry screen. When a page load fails,
 * onPageLoadFail inflates a tagged error layout if needed, shows it in place of the hidden web
 * view and reports the failure as a webview_retry event. onPageLoadSuc removes that layout and
 * shows the web view again. Each tap on the retry button reloads the page and counts the attempt
 * in retryNum. Once the count passes MAX_RETRY_NUM, a dialog asks the user to retry later, and
 * confirming it resets the counter and finishes the activity.
 */
package com.lanrato.riversdk.global.popup

import android.app.Activity
import android.view.View
import com.lanrato.riversdk.b7.c
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.model.DataBundle
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil
import com.lanrato.riversdk.core.popup.view.PopupWebContentView
import com.lanrato.riversdk.core.webveiew.SDKWebViewClient
import com.lanrato.riversdk.global.dialog.CommonDialog
import com.lanrato.riversdk.global.dialog.DialogParams
import com.lanrato.riversdk.global.webview.GlobalWebViewClient
import com.lanrato.riversdk.v2.a_2

class GlobalPopupWebContentViewV2(activity: Activity, bundle: DataBundle) : PopupWebContentView(activity, bundle) {

    private val TAG = "GPopupWebContentViewV2"

    private var errorRetryView: View? = null
    private val ERROR_RETRY_TAG = "errorRetryView"


    //错误重试
    private var retryNum: Int = 0
    private val MAX_RETRY_NUM = 3

    override fun getPlatWebViewClient(): SDKWebViewClient {
        return GlobalWebViewClient(activity)
    }

    override fun getOnPopupPageStatusListener(): a_2 {
        return c.D0
    }

    private fun createSDKErrorView() {
        // The layout is inflated once and then reused, so the click listener is attached only when
        // it is first created.
        if (errorRetryView == null) {

            errorRetryView = View.inflate(
                mActivity,
                ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_error_layout"),
                null
            )
            errorRetryView?.tag = ERROR_RETRY_TAG
            errorRetryView?.apply {
                var retryBtn = findViewById<View>(ResourceUtils.getResourceId(this@GlobalPopupWebContentViewV2.context, "iv_retry"))
                retryBtn?.setOnClickListener {
                    retryNum++
                    sdkWebView?.reload()

                    // The check runs after the reload is issued, so with MAX_RETRY_NUM at 3 the
                    // fourth tap both reloads and opens the dialog, and so does every later tap.
                    if (retryNum > MAX_RETRY_NUM) {
                        showRetryLaterDialog()
                    }
                }
            }
        }
    }


    /**
     * 日志上报, 网页重试次数
     */
    private fun reportWebRetry(url: String?, msg: String, errorCode: Int) {
        // The common fields from getSuitableMap are extended with url, msg and errorCode, then
        // tracked under the custom_sdk_ui category.
        val commonMap: MutableMap<String, Any?> = TrackEventUtil.getSuitableMap()
        commonMap["url"] = url
        commonMap["msg"] = msg
        commonMap["errorCode"] = errorCode
        RiverDataMonitor.getInstance()
            .trackEvent(
                "custom_sdk_ui",
                "webview_retry",
                commonMap
            )
    }


    private fun showRetryLaterDialog() {
        var commonDialog = CommonDialog(mActivity)
        commonDialog
            .setShowCloseBtn(false)
            .setMessageContent(
                ResourceUtils.getString(
                    mActivity, "g1_sdk_webview_retry_later_tip"
                )
            )
            .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
            .setConfirmListener(object : DialogParams.c() {
                override fun onConfirm() {
                    retryNum = 0
                    // The error layout is detached before the activity is finished.
                    removeChild(findChild(ERROR_RETRY_TAG))
                    activity.finish()
                    commonDialog.dismiss()
                }
            })
            .show()
    }

    override fun onPageLoadSuc(url: String?) {
        if (getFlContentView()?.findViewWithTag<View>(ERROR_RETRY_TAG) != null) {
            removeChild(errorRetryView)
        }
        sdkWebView.visibility = View.VISIBLE
    }

    override fun onPageLoadFail(url: String?, description: String, errorCode: Int) {
        // The tag lookup searches the content container, so the layout is only built when it is
        // not already shown there.
        if (getFlContentView()?.findViewWithTag<View>(ERROR_RETRY_TAG) == null) {
            createSDKErrorView()
        }
        // The !! relies on errorRetryView having been set by createSDKErrorView, either just now
        // or on an earlier failure.
        addChild(errorRetryView!!)
        sdkWebView.visibility = View.GONE

        reportWebRetry(url, description, errorCode)
    }
}
