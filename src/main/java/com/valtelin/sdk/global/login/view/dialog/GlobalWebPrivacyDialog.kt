/*
 * Shows a full-screen privacy dialog that cannot be cancelled by touch, with a pooled SDKWebView
 * loading WebViewHelper's web page URL and Decline and Accept buttons below it. Decline reports a
 * cancel straight away but leaves the dialog open. Accept does not confirm directly: it asks the
 * page to run "showNextProtocol". Only when the page later calls viewProtocolFinish on the
 * "sdkCtrl" bridge does PrivacyJSMethod pass the call through the callback, which dismisses the
 * dialog once and calls clickListener.onConfirm(). PrivacyJSMethod is open so that
 * GlobalWebDMADialog can extend it.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.global.webview.model.GlobalJSMethod
import com.valtelin.sdk.agreement.WebViewHelper

class GlobalWebPrivacyDialog(private val activity: Activity, private val clickListener: DialogCallback?) : BaseDialog(
    activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")
), View.OnClickListener {
    companion object {
        const val TAG: String = "GlobalWebPrivacyDialog"
        const val SHOWNEXTPROTOCOL: String = "showNextProtocol"
        const val JS_METHOD: String = "callJavascriptMethod"
    }

    //拒绝
    private val btnDecline: Button

    //继续
    private val btnAccept: Button

    //接受
    private var accept: Boolean = false

    private val flContentView: FrameLayout
    private val progressBar: ProgressBar

    //icon
    private val ivSdkIcon: ImageView?
    private var sdkWebView: SDKWebView? = null
    /**
     * Both buttons go through this wrapper, which is built with 1000 and this dialog as the click
     * target; onClickTooFast only logs the tag of the view.
     */
    private val abortFastClickListener = object : OnAbortFastClickListener(1000, this) {
        override fun onClickTooFast(v: View?) {
            LogHelper.i(TAG, "onClickTooFast v = ${v?.tag}")
        }
    }

    /**
     * The view fields are vals, so all of them must be looked up here before initView, which uses
     * them, including progressBar inside initWebView.
     */
    init {
        val layoutView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_webview_privacy_layout"), null)
        setContentView(layoutView)
        //第一步：找到所需控件
        btnDecline = layoutView.findViewById(ResourceUtils.getResourceId(context, "btn_decline"))
        btnAccept = layoutView.findViewById(ResourceUtils.getResourceId(context, "btn_accept"))
        flContentView = layoutView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = layoutView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"))
        ivSdkIcon = layoutView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        initView()
        fullScreen()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // 监测
        RiverDataMonitor.getInstance().trackShowPrivacy()
    }

    private fun initView() {
        btnDecline.setText(ResourceUtils.getString(context, "g1_sdk_dialog_decline_btn_text"))
        btnAccept.setText(ResourceUtils.getString(context, "g1_sdk_dialog_accept_btn_text"))
        btnDecline.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        // 设置图标
        ivSdkIcon?.setImageResource(
            ResourceUtils.getDrawableId(
                activity.applicationContext, "g1_sdk_icon"
            )
        )
        initWebView()
        // This addView has to come after initWebView, which is where sdkWebView is assigned.
        flContentView.addView(sdkWebView)
        sdkWebView?.loadUrl(WebViewHelper.INSTANCE.getWebPageUrl())
    }

    override fun dismiss() {
        sdkWebView?.destroy()
        super.dismiss()
    }

    fun initWebView() {
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView?.let {
            it.setProgressBar(progressBar)
            //添加js调用方法
            val sdkJSMethod: SDKJSMethod = PrivacyJSMethod(object : DialogCallback() {
                // The page's JSON is dropped here, and both confirm paths share the no-argument
                // version.
                override fun onConfirm(params: String?) {
                    onConfirm()
                }

                override fun onConfirm() {
                    // Bridge calls come off the UI thread, and the accept flag stops a second
                    // viewProtocolFinish from dismissing or notifying again.
                    activity.runOnUiThread {
                        if (!accept) {
                            accept = true
                            dismiss()
                            clickListener?.onConfirm()
                        }
                    }
                }

                override fun onCancel() {
                }
            })
            sdkJSMethod.setWebView(it)
            it.addJavascriptInterface(sdkJSMethod, "sdkCtrl")
        }
    }

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v) {
            //拒绝条约
            btnDecline -> {
                // The dialog is not dismissed here, so the caller decides what happens after a
                // decline.
                accept = false
                clickListener?.onCancel()
            }

            //接受条约
            btnAccept -> {
                // The argument text becomes "showNextProtocol","", which is two quoted script
                // arguments; confirmation waits for the page's viewProtocolFinish call.
                sdkWebView?.invokeJSMethod(JS_METHOD, "\"" + SHOWNEXTPROTOCOL + "\",\"\"", null)
            }
        }
    }

    /**
     * listener is protected so that subclasses such as DMAPrivacyJSMethod can reach it from their
     * own bridge methods.
     */
    open class PrivacyJSMethod(protected val listener: DialogCallback?) : GlobalJSMethod() {
        companion object {
            private const val TAG: String = "PrivacyJSMethod"
        }

        @JavascriptInterface
        override fun viewProtocolFinish(jsonParams: String) {
            LogHelper.i(TAG, "viewProtocolFinish params = $jsonParams")
            // The raw JSON is forwarded unchanged; each dialog's callback decides whether to parse
            // it or ignore it.
            listener?.onConfirm(jsonParams)
        }
    }
}
