/*
 * Full-screen login host that dims the screen, inflates a frame with icon and logo, and shows one
 * child login view at a time inside that frame. ViewFactory creates children lazily through the UI
 * adapter, and they are found again later by their view tag. Each newly shown child moves to the
 * top of viewStack, which lets back presses return to the one before. Lifecycle and
 * activity-result callbacks reach only the showing child. Email and phone login open separate
 * GlobalPlatformLoginDialog instances that stay off the stack. Touches feed an AutoClickDetector,
 * whose tap points are reported in onStop.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.AutoClickDetector
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.login.presenter.LoginPresenter

import java.util.Stack

class GlobalLoginContentView : IView, LoginNavigator {
    private inner class ViewFactory {
        /**
         * Maps a tag to a new view; only the register view also gets the bundle. An unknown tag
         * gives null, which addChild ignores.
         */
        fun createLoginView(tag: String?, bundle: Bundle?): IView? {
            if (tag == "GlobalLoginView") {
                return GlobalResourceProvider.INSTANCE.uiAdapter.createLoginView(
                    mActivity,
                    presenter
                )
            } else if (tag == "GlobalRegisterView") {
                return GlobalResourceProvider.INSTANCE.uiAdapter.createRegisterView(
                    mActivity,
                    bundle,
                    presenter
                )
            }
            return null
        }
    }

    private val autoClickDetector: AutoClickDetector
    private var rlContainer: RelativeLayout? = null
    private var ivSdkIcon: ImageView? = null
    private var ivSdkLogo: ImageView? = null
    private var flContentView: FrameLayout? = null
    private var presenter: LoginPresenter = LoginPresenter(this)
    /**
     * The most recently shown view sits on top, and a view appears at most once because
     * putView2Stack removes an earlier entry before pushing.
     */
    private val viewStack = Stack<IView>()
    private val viewFactory = ViewFactory()
    private var showingView: IView? = null

    constructor(activity: Activity?) : this(activity, null) {}
    constructor(activity: Activity?, bundle: Bundle? = null) : super(activity, bundle) {
        autoClickDetector = AutoClickDetector(activity)
        tag = TAG
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        params.gravity = Gravity.CENTER
        layoutParams = params
        // #80000000 is black at alpha 0x80 (128 of 255), so the screen behind is dimmed by about
        // half.
        setBackgroundColor(Color.parseColor("#80000000"))
        inflate(
            context, ResourceUtils.getLayoutId(
                context, "g1_sdk_login_content_view_layout"
            ), this
        )
        // rl_container and fl_content_view use non-null casts and must exist in the layout; icon
        // and logo use nullable casts and may be absent.
        rlContainer = findViewById<View>(
            ResourceUtils.getResourceId(
                context,
                "rl_container"
            )
        ) as RelativeLayout
        ivSdkIcon =
            findViewById<View>(ResourceUtils.getResourceId(context, "iv_sdk_icon")) as ImageView?
        ivSdkLogo =
            findViewById<View>(ResourceUtils.getResourceId(context, "iv_sdk_logo")) as ImageView?
        flContentView = findViewById<View>(
            ResourceUtils.getResourceId(
                context, "fl_content_view"
            )
        ) as FrameLayout
        modifySDKRes()
        // Icon and logo are hidden unless the showSDKLogo setting is exactly "1"; INVISIBLE keeps
        // their layout space.
        if (SDKInformation.getInstance().getRiverSDKSettings(activity).showSDKLogo != "1") {
            ivSdkIcon?.visibility = INVISIBLE
            ivSdkLogo?.visibility = INVISIBLE
        }
        // Must come after flContentView is looked up, since it adds the login view into that
        // frame.
        addDefaultView()
        autoClickDetector.setTargetView(rlContainer)
        // The detector's return value decides whether each touch on this container is consumed.
        setOnTouchListener { v, event ->
            autoClickDetector.onTouchEvent(event)
        }
        showLoginErrorDialogIfNeed()
    }

    private fun addChild(view: IView?) {
        if (null != view) {
            flContentView!!.addView(view)
        }
    }
    private fun addDefaultView() {
        showLoginView()
    }

    private fun findChild(tag: String): View? {
        return flContentView!!.findViewWithTag(tag)
    }

    private fun modifySDKRes() {
        ivSdkIcon?.setImageResource(
            ResourceUtils.getDrawableId(context, "g1_sdk_icon")
        )
        ivSdkLogo?.setImageResource(
            ResourceUtils.getDrawableId(
                context,
                "g1_sdk_default_logo"
            )
        )
    }

    private fun peekViewFormStack(): IView? {
        return if (!viewStack.empty()) viewStack.peek() else null
    }

    private fun popViewFormStack(): IView? {
        return if (!viewStack.empty()) viewStack.pop() else null
    }

    /**
     * Example: with stack [Login, Register], showing Login again turns it into [Register, Login].
     */
    private fun putView2Stack(iView: IView) {
        if (viewStack.contains(iView)) {
            viewStack.remove(iView)
        }
        viewStack.add(iView)
    }

    private fun removeChild(view: View?) {
        if (null != view) {
            flContentView!!.removeView(view)
        }
    }

    private fun showLoginErrorDialogIfNeed() {
        val bundle = mBundle ?: return

        // The dialog appears only when the constructor bundle holds a LOGIN_FAIL_INFO string; both
        // lambdas passed to it are empty.
        val info = bundle.takeIf { it.containsKey(LOGIN_FAIL_INFO) }?.getString(LOGIN_FAIL_INFO)
            ?: return

        GlobalLoginManager.showLoginErrorDialog(mActivity, info, {}) {}
    }

    private fun showView(tag: String) {
        val view = findChild(tag)
        // A missing tag or a view that is already showing changes nothing, so repeat calls leave
        // the stack order alone. Children come only from addChild, which takes IView, so the cast
        // holds for them.
        if (null != view && view !== showingView) {
            showingView?.visibility = GONE
            view.visibility = VISIBLE
            showingView = view as IView
            putView2Stack(showingView!!)
        }
    }

    /**
     * Only the showing child gets results and lifecycle calls; hidden children on the stack get
     * none.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        showingView?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Trace: stack [Login, Register] pops Register, peeks Login and shows it. When the last entry
     * is popped, showingView is still set, so the back press goes to that view itself. The
     * activity is finished only if nothing has ever been shown.
     */
    override fun onBackPressed() {
        popViewFormStack()
        val iView = peekViewFormStack()
        if (null != iView) {
            showView(iView.tag.toString())
        } else {
            when (showingView) {
                null -> {
                    presenter.finishActivity(mActivity)
                }
                else -> {
                    showingView?.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(activity: Activity) {
        showingView?.onCreate(activity)
    }

    override fun onDestroy(activity: Activity) {
        showingView?.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        showingView?.onPause(activity)
    }

    override fun onRestart(activity: Activity) {
        showingView?.onRestart(activity)
    }

    override fun onResume(activity: Activity) {
        showingView?.onResume(activity)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onStart(activity: Activity) {
        showingView?.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        showingView?.onStop(activity)
        // Tap points are reported after the child has handled its stop.
        autoClickDetector.reportTapPoints()
    }

    override fun showEmailLoginView() {
        // A new dialog is built on each call and nothing goes onto viewStack, so back presses here
        // do not return to it.
        val dialog = GlobalPlatformLoginDialog(mActivity, presenter, UserType.EMAIL_TYPE)
        dialog.show()
    }

    override fun showLoginView() {
        // The view is created only on first request. Later calls find it by the tag
        // "GlobalLoginView", so the adapter's view must carry that tag for showView to display it.
        if (null == findChild("GlobalLoginView")) {
            addChild(
                viewFactory.createLoginView(
                    "GlobalLoginView",
                    mBundle
                )
            )
        }
        showView("GlobalLoginView")
    }

    override fun showPhoneLoginView() {
        val dialog = GlobalPlatformLoginDialog(mActivity, presenter, UserType.PHONE_TYPE)
        dialog.show()
    }

    override fun showRegisterView() {
        if (null == findChild("GlobalRegisterView")) {
            // Same lazy pattern for registration, passing the constructor bundle to the factory.
            addChild(viewFactory.createLoginView("GlobalRegisterView", mBundle))
        }
        showView("GlobalRegisterView")
    }

    /**
     * Neither addChild overload shows the view or touches viewStack; this one also does nothing
     * when layoutParams is null.
     */
    fun addChild(view: IView?, layoutParams: FrameLayout.LayoutParams?) {
        if (null == view || null == layoutParams) {
            return
        }
        flContentView!!.addView(view, layoutParams)
    }

    /**
     * Clicks on this container are only reported for tracking.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
    }

    companion object {
        const val TAG = "GlobalLoginContentView"
        const val LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO"
    }
}
