/*
 * Shows a web page inside a non-cancelable dialog, using an SDKWebView borrowed from WebViewPool.
 * The constructor does all of the setup: it inflates the toolbar layout, acquires the web view and
 * exposes a JavaScript bridge that can close the dialog, then loads the url and sizes the window.
 * show() and dismiss() report to the callback registered under callbackTag. dismiss() is the
 * single exit path, whether it comes from the toolbar, the page's bridge or an empty url, and it
 * hands the web view back to the pool.
 */
package com.valtelin.sdk.global.webview.view

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.dialog2.DialogWebViewParams
import com.valtelin.sdk.util.StringUtils

class CommonDialogWebView(val activity: Activity, val url: String, val params: DialogWebViewParams, private val callbackTag: String? = null) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style")), View.OnClickListener {
    private val TAG: String = "CommonDialogWebView"
    private var ivLogo: ImageView? = null
    private lateinit var headerToolBar: RelativeLayout
    private lateinit var ivBack: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var flContentView: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var sdkWebView: SDKWebView

    init {
        initView()
    }

    /**
     * A zoom factor strictly between 0 and 1 scales the real screen size, and any other value
     * falls back to MATCH_PARENT. For example, a 1080-pixel width with zoomSizeForLandscape 0.8
     * gives 864, while 0 or 1.2 gives MATCH_PARENT.
     */
    private fun getLayoutParams(): ViewGroup.LayoutParams {
        val sizeSize = DisPlayUtil.getRealScreenSize(activity)

        val width = if (params.zoomSizeForLandscape > 0 &&
            params.zoomSizeForLandscape < 1) {
            (sizeSize[0] * params.zoomSizeForLandscape).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }

        val height = if (params.zoomSizeForPortrait > 0 &&
            params.zoomSizeForPortrait < 1) {
            (sizeSize[1] * params.zoomSizeForPortrait).toInt()
        } else {
            WindowManager.LayoutParams.MATCH_PARENT
        }
        return ViewGroup.LayoutParams(width, height)
    }

    private fun initDialog() {
        val lp = getLayoutParams()
        // Full screen is used only when neither side was scaled. If just one side is scaled, the
        // other side reaches the window attributes as MATCH_PARENT.
        if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            fullScreen()
        } else {
            val windowLayoutParams = window?.attributes
            window?.setGravity(Gravity.CENTER)
            windowLayoutParams?.gravity = Gravity.CENTER
            windowLayoutParams?.width = lp.width
            windowLayoutParams?.height = lp.height
            window?.attributes = windowLayoutParams
        }
    }

    private fun initView() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val contentView = View.inflate(activity, ResourceUtils.getLayoutId(activity,"g1_sdk_webview_content_layout"), null)
        headerToolBar = contentView.findViewById(ResourceUtils.getResourceId(activity, "rl_container"))
        ivBack = contentView.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivClose = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        ivLogo = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_icon"))
        ivBack.setOnClickListener(this)
        ivClose.setOnClickListener(this)

        headerToolBar.visibility = if (params.showToolBar) View.VISIBLE else View.GONE
        // The logo and icons become INVISIBLE and keep their space in the toolbar, whereas a
        // hidden toolbar is GONE and takes no space.
        ivLogo?.visibility = if (params.showLogo) View.VISIBLE else View.INVISIBLE
        ivClose.visibility = if (params.showCloseIcon) View.VISIBLE else View.INVISIBLE
        ivBack.visibility = if (!params.showBackIcon) View.INVISIBLE else View.VISIBLE

        flContentView = contentView.findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))
        progressBar = contentView.findViewById(ResourceUtils.getResourceId(context, "pb_progress"));
        tag = TAG
        // initWebView must run before addView, because sdkWebView is lateinit and reading it
        // earlier would throw.
        initWebView()
        flContentView.addView(sdkWebView)
        setContentView(contentView)
        // With an empty url, this call dismisses the dialog while it is still being constructed,
        // which also releases the web view and fires the dismiss callback.
        loadUrl()
        initDialog()
    }

    private fun initWebView() {
        sdkWebView = WebViewPool.getInstance().acquire(activity)
        sdkWebView.setProgressBar(progressBar)
        // The lambda lets page script close the dialog through the bridge, taking the same path as
        // the close icon.
        val jsMethod: SDKJSMethod = DialogWebViewJSMethod {
            this@CommonDialogWebView.dismiss()
        }
        jsMethod.setWebView(sdkWebView)
        // Page JavaScript reaches jsMethod under the global name sdkCtrl.
        sdkWebView.addJavascriptInterface(jsMethod, "sdkCtrl")
    }

    private fun loadUrl() {

        if (StringUtils.isEmpty(url)) {
            dismiss()
        } else {
            sdkWebView.loadUrl(url)
        }
    }

    private fun destroyWebView() {
        WebViewPool.getInstance().release(sdkWebView)
    }

    /**
     * The callback is removed here rather than just read, as showCallback does. The safe call
     * tolerates a tag that has no callback.
     */
    private fun dismissCallback() {
        SDKCallbackInstance.getInstance().removeWebViewCallback2(callbackTag)?.onViewDismiss()
    }

    private fun showCallback() {
        SDKCallbackInstance.getInstance().getWebViewCallback2(callbackTag)?.onViewShow()
    }

    override fun dismiss() {
        // An exception from super.dismiss is swallowed, so the dismiss callback and the web view
        // release still run.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismissCallback()
        destroyWebView()
    }

    override fun show() {
        // An empty url has already closed the dialog in initView, so it is not shown.
        if (StringUtils.isEmpty(url)) return
        super.show()
        showCallback()
    }

    override fun onClick(v: View) {
        // The click is tracked before dispatch, so clicks on both icons are recorded.
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        when (v.id) {
            ivBack.id -> {
                // Back walks the page's own history first and closes the dialog only when there is
                // nothing left to go back to.
                if (sdkWebView.canGoBack()) {
                    sdkWebView.goBack()
                } else {
                    dismiss()
                }
            }
            ivClose.id -> {
                dismiss()
            }
        }
    }
}
