/*
 * Hosts a popup web page inside an activity. The constructor builds a dimmed full-screen
 * container, obtains a WebView from WebViewPool and stacks it under an optional close button. It
 * also attaches a page-load client whose callbacks report start, success and failure to the
 * subclass's PopupListener. A session token from the DataBundle is checked against that listener
 * on resume and when the SDK lifecycle reports destroy, and an inactive session finishes the
 * activity silently. isCallbackClose records that this view closed itself, so onDestroy reports a
 * finish only when the close came from elsewhere, and on a configuration change with an active
 * session the WebView goes back to the pool instead of being torn down.
 */
package com.valtelin.sdk.core.popup.view

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.config3.OverlayColors
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.ClickEffectedImageView
import com.valtelin.sdk.core.webveiew.SDKWebViewClient
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.core.webveiew.view.IContentView
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.webstyle.WebViewStyleHelper
import com.valtelin.sdk.popup.PopupListener

/**
 * 弹窗式WebView的内容View，内部含一个WebView
 */
abstract class PopupWebContentView(activity: Activity, bundle: DataBundle) :
    IContentView(activity, bundle), SDKWebViewClient.PageLoadResultListener {
    private val TAG = "PopupWebContentView"
    protected var flContentView: FrameLayout? = null

    /**
     * Read once at construction; these strings identify the popup in every listener callback, and
     * only tcaActionId is sent with onPopupPageCreate.
     */
    protected var tcaActionId: String = dataBundle.getStringData("tcaActionId")
    protected var eventName: String = dataBundle.getStringData("popupEvent")
    protected var eventValue: String = dataBundle.getStringData("popupEventValue")
    /**
     * A value of -1 means no animation was supplied, and closePopup then falls back to the named
     * anim resources.
     */
    protected var enterAnimId: Int = dataBundle.getIntData("POPUP_WBVIEW_ENTER_ANIM")
    protected var exitAnimId: Int = dataBundle.getIntData("POPUP_WBVIEW_EXIT_ANIM")

    /**
     * Becomes true once this view has finished the activity itself, through closePopup or a silent
     * session close. It makes closeIfSessionExpired return at once and stops onDestroy from
     * reporting a second finish.
     */
    protected var isCallbackClose = false

    private var ivClose: ClickEffectedImageView? = null

    /**
     * Set by createSDKWebView; when it is empty, onDestroy never returns the WebView to the pool.
     */
    private var webViewTag: String = ""

    /**
     * Passed to the listener's isPopupPageActive to decide whether this popup is still wanted; it
     * is empty when the bundle lacks the key.
     */
    private val sessionToken: String = dataBundle?.getStringData("POPUP_SESSION_TOKEN") ?: ""

    /**
     * Lifecycle callbacks post their work here so the session check runs on the main thread;
     * onDestroy drops anything still queued.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var hasDispatchedResume = false

    /**
     * Of the SDK lifecycle events, only onDestroy is acted on: it queues a session check that can
     * finish the activity.
     */
    private val sdkLifecycleCallback = object : LAASGlobalApplicationProxy.SDKLifecycleCallback {
        override fun onInit() {}
        override fun onLogin() {}
        override fun onLogout() {}
        override fun onEnterServer() {}
        override fun onDestroy() {
            mainHandler.post { closeIfSessionExpired("onGameSessionDestroy") }
        }
    }

    /**
     * webview加载弹窗的地址
     */
    private var popupLoadUrl: String

    /**
     * 子类通过此方法提供自己的 WebViewClient
     * @return 子类的 WebViewClient 实例，或 null 使用默认实现
     */
    abstract fun getPlatWebViewClient(): SDKWebViewClient?

    /**
     * 子类通过此方法提供Popup页面状态监听器
     * @return PopupListener 实例
     */
    abstract fun getOnPopupPageStatusListener(): PopupListener

    /**
     * Order matters: initView creates flContentView and createSDKWebView sets sdkWebView before
     * initWebView puts the WebView into that container and attaches the client. popupLoadUrl
     * starts empty, so onPageLoadFail reports nothing until onPageLoadStart records a URL.
     */
    init {
        initView()
        createSDKWebView()
        initWebView()
        LAASGlobalApplicationProxy.registerSDKLifecycleCallbacks(sdkLifecycleCallback)
        popupLoadUrl = ""
    }

    /**
     * 检查弹窗会话是否已过期；如果过期则静默关闭自身。
     * @return true 表示已过期并已触发关闭，调用方应停止执行后续业务
     */
    private fun closeIfSessionExpired(from: String): Boolean {
        // A popup that already closed itself counts as expired, so callers stop here too.
        if (isCallbackClose) return true
        if (getOnPopupPageStatusListener().isPopupPageActive(sessionToken)) {
            return false
        }
        LogHelper.w(TAG, "$from: popup session expired, close silently. tcaActionId=$tcaActionId")
        // Set before finishing so onDestroy does not send onPopupPageFinish for a silent close.
        isCallbackClose = true
        if (ActivityUtils.isActivityAlive(activity)) {
            activity?.finish()
        }
        return true
    }

    private fun initView() {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        this.layoutParams = layoutParams
        // The dim overlay fills the screen around the web content unless transparent mode clears
        // it below.
        setBackgroundColor(Color.parseColor(OverlayColors.DIM))
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        flContentView = FrameLayout(context)
        addView(flContentView)
        tag = TAG
    }

    private fun initWebView() {
        //透明webview
        if (options.isTransparent) {
            // Transparent mode clears both the WebView's and this container's background, removing
            // the dim overlay set in initView.
            sdkWebView.setBackgroundColor(Color.TRANSPARENT)
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            WebViewStyleHelper.applyStyle(mActivity, this)
        }
        sdkWebView.setWebviewScroolCallback(this)
        //初始化js bridge数据
        initJSData()
        // The WebView is added at index 0 so the close button added after it draws on top; the
        // button exists only when isHideCloseButton is not true.
        flContentView?.apply {
            //将webView添加至更底层
            addView(sdkWebView, 0)
            if (options?.isHideCloseButton != true) {
                // 初始化关闭按钮
                ivClose = ClickEffectedImageView(context).apply {
                    tag = "SdkInnerCloseButton"
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(
                        ResourceUtils.getDrawableId(
                            this.context,
                            "r1_iv_sdk_popup_close"
                        )
                    )
                    setOnClickListener(this@PopupWebContentView)
                    visibility = if (options.isHideCloseButton) GONE else VISIBLE
                }
                // Converted sizes: a default margin of 20, a button of 30, and an extra gap of 5
                // added beyond a display cutout.
                val defaultPadding = DisPlayUtil.toDp(context, 20)
                val closeButtonWidth = DisPlayUtil.toDp(context, 30)
                val safeAreaPadding = DisPlayUtil.toDp(context, 5)//元素在安全区外的边距

                val closeLayout = LayoutParams(
                    closeButtonWidth,
                    closeButtonWidth
                ).apply {
                    gravity = Gravity.END
                    topMargin = defaultPadding
                    rightMargin = defaultPadding
                }
                this@apply.addView(ivClose, closeLayout)
                // 兼容P+ 安全区问题
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On API 28 and above a cutout moves the button: a 90 px top inset gives
                    // topMargin 90 plus the toDp(5) gap, while a zero inset keeps the toDp(20)
                    // default. The insets are passed on unchanged.
                    this@apply.setOnApplyWindowInsetsListener { view, insets ->
                        val topSafeAreaPadding = insets.displayCutout?.safeInsetTop ?: 0
                        val rightSafeAreaPadding = insets.displayCutout?.safeInsetRight ?: 0
                        // 设置顶部加上安全区域的padding
                        closeLayout.topMargin =
                            if (topSafeAreaPadding > 0) topSafeAreaPadding + safeAreaPadding else defaultPadding
                        // 设置右侧加上安全区域的padding
                        closeLayout.rightMargin =
                            if (rightSafeAreaPadding > 0) rightSafeAreaPadding + safeAreaPadding else defaultPadding
                        ivClose?.layoutParams = closeLayout
                        return@setOnApplyWindowInsetsListener insets
                    }
                }
            }
        }
        //webView设置
        var client = getPlatWebViewClient()
        // A null from the subclass falls back to a plain SDKWebViewClient. Either way this view
        // becomes the load listener that drives the onPageLoad callbacks below.
        if (client == null) {
            client = SDKWebViewClient(context)
        }
        sdkWebView.setWebViewClient(client)
        client.setOnPageLoadResultListener(this)

    }

    /**
     * Detaches the child from any current parent first, since Android throws when a view that
     * already has a parent is added again; null children are ignored.
     */
    override fun addChild(child: View?) {
        if (child == null || flContentView == null) return
        if (child.parent != null) {
            (child.parent as ViewGroup).removeView(child)
        }
        flContentView!!.addView(child)
    }

    /**
     * Does nothing once the activity is no longer alive.
     */
    open fun closePopup() {
        if (ActivityUtils.isActivityAlive(activity)) {
            // Local copies leave the fields untouched; -1 is replaced by the r1_webview anims,
            // which are applied right after finish.
            var enterAnimId = enterAnimId
            if (enterAnimId == -1) {
                enterAnimId =
                    ResourceUtils.getAnimId(activity, "r1_webview_enter_anim")
            }
            var exitAnimId = exitAnimId
            if (exitAnimId == -1) {
                exitAnimId =
                    ResourceUtils.getAnimId(activity, "r1_webview_hide_anim")
            }
            activity?.finish()
            activity?.overridePendingTransition(enterAnimId, exitAnimId)

            //记录自己关闭的
            isCallbackClose = true
            // isCallbackClose is already true here, so the later onDestroy skips a duplicate
            // onPopupPageFinish.
            getOnPopupPageStatusListener().onPopupPageFinish(
                tcaActionId,
                eventName,
                eventValue,
                popupLoadUrl
            )
        }
    }

    /**
     * Called from init. The WebView comes from WebViewPool keyed by WEBVIEW_TAG, and
     * USE_WEBVIEW_CACHE defaults to true when missing. The tag is kept for onDestroy.
     */
    override fun createSDKWebView() {
        val webviewTag: String = dataBundle?.getStringData("WEBVIEW_TAG") ?: ""
        val usedWebViewCache: Boolean =
            dataBundle?.getBoolData("USE_WEBVIEW_CACHE", true) ?: true
        LogHelper.i(TAG, "createSDKWebView webviewTag = $webviewTag usedWebViewCache = $usedWebViewCache")
        webViewTag = webviewTag
        sdkWebView = WebViewPool.getInstance().obtainWebView(
            mActivity, webviewTag, usedWebViewCache
        )
    }

    fun findChild(tag: String?): View? {
        // Returns null for a null or empty tag; otherwise it searches flContentView, which
        // initView always creates.
        return if (StringUtils.isNotEmpty(tag)) flContentView!!.findViewWithTag(tag) else null
    }

    fun removeChild(child: View?) {
        if (child != null) {
            flContentView?.removeView(child)
        }
    }

    /**
     * Every click is tracked, but only the close button closes the popup.
     */
    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == ivClose) {
            closePopup()
        }
    }

    override fun onDestroy(activity: Activity?) {
        // Unregistering and clearing mainHandler first keeps a queued session check from running
        // after destroy.
        LAASGlobalApplicationProxy.unregisterSDKLifecycleCallbacks(sdkLifecycleCallback)
        mainHandler.removeCallbacksAndMessages(null)
        // The WebView is kept only when all three hold: the activity is being recreated for a
        // configuration change, a pool tag exists, and the session is still active. In that case
        // it is detached, stored in the pool under its tag, and the super teardown is skipped.
        val displayWebView = if (
            activity?.isChangingConfigurations == true
            && webViewTag.isNotEmpty()
            && getOnPopupPageStatusListener().isPopupPageActive(sessionToken)
        ) {
            releaseWebViewOwnership()
        } else {
            null
        }
        if (displayWebView != null) {
            (displayWebView.parent as? ViewGroup)?.removeView(displayWebView)
            WebViewPool.getInstance().putTaggedWebView(webViewTag, displayWebView)
            LogHelper.i(TAG, "onDestroy: isChangingConfigurations, WebView kept alive. tag=$webViewTag")
            return
        }
        super.onDestroy(activity)
        // If the activity went away without closePopup or a silent close, the finish is still
        // reported here.
        if (!isCallbackClose) {
            LogHelper.i(TAG, "Activity onDestroyed (not finishing): Likely due to singleTask/singleInstance clear.")
            getOnPopupPageStatusListener().onPopupPageFinish(
                tcaActionId,
                eventName,
                eventValue,
                popupLoadUrl
            )
        }
    }

    override fun onPageLoadFail(url: String?, description: String?, errorCode: Int) {
        // Only failures of URLs that start with the recorded popup URL are reported, through
        // onPopupPageStartWithCode; other failures are ignored.
        if (!popupLoadUrl.isNullOrEmpty() && url?.startsWith(popupLoadUrl) == true) {
            getOnPopupPageStatusListener().onPopupPageStartWithCode(
                tcaActionId,
                eventName,
                eventValue,
                url,
                errorCode,
                description
            )
        }
    }

    override fun onPageLoadStart(loadUrl: String) {
        // Blank URLs are skipped. Any other start replaces popupLoadUrl, which the finish and
        // failure reports then use.
        if (WebViewUtil.isBlankUrl(loadUrl)) return
        popupLoadUrl = loadUrl
        getOnPopupPageStatusListener().onPopupPageStart(
            tcaActionId,
            eventName,
            eventValue,
            popupLoadUrl
        )
    }

    override fun onPageLoadSuc(loadUrl: String) {
        // Blank URLs are skipped here as well, so only real page loads count as a success.
        if (WebViewUtil.isBlankUrl(loadUrl)) return
        getOnPopupPageStatusListener().onPopupPageLoadSucceed(tcaActionId, eventName, eventValue, loadUrl)
    }

    override fun onResume(activity: Activity?) {
        super.onResume(activity)
        // super.onResume runs first; an expired session finishes the activity and skips the create
        // report.
        if (closeIfSessionExpired("onResume")) return

        // 首次 onResume 时上报弹窗创建，只上报一次
        if (!hasDispatchedResume) {
            // This flag makes onPopupPageCreate fire on the first resume only, not on later
            // returns to the foreground.
            hasDispatchedResume = true
            getOnPopupPageStatusListener().onPopupPageCreate(tcaActionId)
        }
    }
}
