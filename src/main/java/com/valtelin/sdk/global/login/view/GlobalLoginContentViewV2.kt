/*
 * Shows a dimmed full-screen login container that inflates a layout with a close button and a
 * content frame, and switches between login and register child views inside that frame. Each child
 * is created once by a local factory and found again by its tag. Showing a child hides the
 * previous one and moves the new one to the top of a stack, which back presses pop to return to
 * the earlier view. Lifecycle callbacks and activity results go to the child that is currently
 * showing. Email and phone login open separate dialogs instead of child views.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.AutoClickDetector
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.util.StringUtils
import java.util.Stack

class GlobalLoginContentViewV2 : IView, LoginNavigator {

    companion object {
        const val TAG = "GlobalLoginContentViewV2"

        /**
         * Bundle key read during init; when it holds a non-null string, a login error dialog is
         * shown with it.
         */
        const val LOGIN_FAIL_INFO = "LOGIN_FAIL_INFO"
    }

    private var rlContainer: ConstraintLayout? = null
    private var ivSdkClose: ImageView? = null
    private var ivSdkBg: ImageView? = null
    private var flContentView: FrameLayout? = null

    private var showingView: IView? = null
    /**
     * The top of the stack is the most recently shown child, and putView2Stack keeps each child in
     * it at most once.
     */
    private val viewStack = Stack<IView>()

    /**
     * Property initializers such as this one and viewFactory run before the secondary constructor
     * body, so both exist when initView uses them.
     */
    private var presenter: LoginPresenter = LoginPresenter(this)

    /**
     * This constructor never calls initView, so no layout is inflated and no child view is
     * created.
     */
    constructor(activity: Activity) : super(activity)

    constructor(activity: Activity, data: Bundle?) : super(activity, data) {
        initView()
    }

    private fun addDefaultView() {
        showLoginView()
    }

    /**
     * An empty tag gives null, and so does a search made before the layout is inflated.
     */
    private fun findChild(tag: String): View? {
        return if (StringUtils.isNotEmpty(tag)) {
            flContentView?.findViewWithTag<View>(tag)
        } else {
            null
        }
    }

    private fun initView() {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        this.layoutParams = layoutParams
        // Semi-transparent black scrim behind the dialog content.
        setBackgroundColor(Color.parseColor("#80000000"))
        View.inflate(
            mActivity,
            ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_content_view_layout_v2"), this
        )

        rlContainer = findViewById(ResourceUtils.getResourceId(context, "rl_container"))
        ivSdkClose = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_close"))
        ivSdkBg = findViewById(ResourceUtils.getResourceId(context, "iv_sdk_top_bg"))
        flContentView = findViewById(ResourceUtils.getResourceId(context, "fl_content_view"))

        // Tags the container itself so it can be located by TAG.
        tag = TAG
        // Runs before the detector and close button are set up, and puts the login child on the
        // stack as the first entry.
        addDefaultView()
        autoClickDetector = AutoClickDetector(mActivity).apply {
            setTargetView(rlContainer)
        }
        // The touch is consumed only when the detector reports that it handled it.
        setOnTouchListener { _, event ->
            autoClickDetector?.onTouchEvent(event) == true
        }
        ivSdkClose?.setOnClickListener(this)
        // The close button is hidden only when the setting equals "0"; any other value, including
        // null, shows it.
        val isCloseButteBtnHide = "0" == SDKInformation.getInstance()
            .getRiverSDKSettings(activity).showSDKLoginCloseBtn
        ivSdkClose?.visibility = if (isCloseButteBtnHide) View.GONE else View.VISIBLE
        showLoginErrorDialogIfNeed()
    }

    /**
     * The null initializer runs before the constructor body, so the detector assigned in initView
     * is kept.
     */
    private var autoClickDetector: AutoClickDetector? = null

    /**
     * Both dialog callbacks are empty, so closing the dialog only dismisses it.
     */
    private fun showLoginErrorDialogIfNeed() {
        (mBundle?.takeIf { it.containsKey(LOGIN_FAIL_INFO) })?.let {
            it.getString(LOGIN_FAIL_INFO)?.let { failInfo ->
                GlobalLoginManager.showLoginErrorDialog(mActivity, failInfo, {}, {})
            }
        }
    }

    fun addChild(child: IView?) {
        flContentView?.addView(child)
    }

    /**
     * When layoutParams is null, nothing is added.
     */
    fun addChild(child: IView?, layoutParams: FrameLayout.LayoutParams?) {
        layoutParams?.let {
            flContentView?.addView(child, it)
        }

    }

    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        showingView?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * With stack [login, register] and register showing, the pop removes register and the peek
     * returns login, which showView then displays. If the stack is left empty, the showing child
     * handles back itself, and the activity is finished only when nothing was ever shown.
     */
    override fun onBackPressed() {
        popViewFormStack()
        peekViewFormStack()?.let {
            showView(it.tag.toString())
        } ?: if (showingView != null) {
            showingView?.onBackPressed()
        } else {
            presenter?.finishActivity(activity)
        }
    }

    override fun onClick(view: View) {
        // Every click is tracked, but only the close button triggers an action.
        RiverDataMonitor.getInstance().trackViewClick(this, view)

        if (view == ivSdkClose) {
            presenter?.cancelLogin(getActivity())
        }
    }

    override fun onCreate(activity: Activity?) {
        showingView?.onCreate(activity)
    }

    override fun onDestroy(activity: Activity?) {
        showingView?.onDestroy(activity)
    }

    override fun onPause(activity: Activity?) {
        showingView?.onPause(activity)
    }

    override fun onRestart(activity: Activity?) {
        showingView?.onRestart(activity)
    }

    override fun onResume(activity: Activity?) {
        showingView?.onResume(activity)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onStart(activity: Activity?) {
        showingView?.onStart(activity)
    }

    override fun onStop(activity: Activity?) {
        showingView?.onStop(activity)
        // Tap points are reported on each stop, after the showing child has been notified.
        autoClickDetector?.reportTapPoints()
    }

    fun peekViewFormStack(): IView? {
        return if (!viewStack.empty()) {
            viewStack.peek()
        } else {
            null
        }
    }

    fun popViewFormStack(): IView? {
        return if (!viewStack.empty()) {
            viewStack.pop()
        } else {
            null
        }
    }


    /**
     * With stack [login, register], pushing login removes it and appends it, which gives
     * [register, login].
     */
    fun putView2Stack(iView: IView?) {
        if (iView == null) return
        if (viewStack.contains(iView)) {
            viewStack.remove(iView)
        }
        viewStack.add(iView)
    }

    fun removeChild(child: View?) {
        child?.let {
            flContentView?.removeView(it)
        }
    }

    /**
     * The dialog is never added to the stack, so back presses here do not reach it.
     */
    override fun showEmailLoginView() {
        GlobalPlatformLoginDialog(mActivity, presenter, UserType.EMAIL_TYPE).show()
    }

    /**
     * The child is created only once. showView finds it only if the created view carries this tag,
     * and if the factory returns null, showView returns without changes.
     */
    override fun showLoginView() {
        if (findChild("GlobalLoginViewV2") == null) {
            val loginView = viewFactory.createLoginView("GlobalLoginViewV2", mBundle)
            loginView?.let {
                addChild(it)
            }
        }
        showView("GlobalLoginViewV2")
    }

    override fun showPhoneLoginView() {
        GlobalPlatformLoginDialog(mActivity, presenter, UserType.PHONE_TYPE).show()
    }

    override fun showRegisterView() {
        if (findChild(
                "GlobalRegisterViewV2"
            ) == null
        ) {
            val loginView = viewFactory.createLoginView(
                "GlobalRegisterViewV2",
                mBundle
            )
            addChild(loginView)
        }
        showView(
            "GlobalRegisterViewV2"
        )
    }

    /**
     * A tag that matches no child, or the child already showing, leaves visibility and the stack
     * unchanged.
     */
    fun showView(tag: String) {
        val iView: View = findChild(tag) ?: return
        if (iView != showingView) {
            showingView?.takeIf { it != iView }?.let {
                (it as View).visibility = View.GONE
            }
            iView.visibility = View.VISIBLE
            showingView = iView as IView
            putView2Stack(showingView)
        }
    }

    /**
     * Unknown tags return null. Only the register view receives the bundle.
     */
    private val viewFactory = object {
        fun createLoginView(tag: String, data: Bundle?): IView? {
            return when (tag) {
                "GlobalLoginViewV2" -> GlobalLoginViewV2.newInstance(
                    activity, presenter
                )
                "GlobalRegisterViewV2" -> GlobalRegisterViewV2.newInstance(
                    activity,
                    data,
                    presenter
                )
                else -> null
            }
        }
    }
}
