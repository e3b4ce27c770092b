/*
 * Shows a transient welcome banner over an activity. show(text) fills in the text, slides the
 * content down from above, and starts a background DismissTimer that waits time milliseconds
 * before posting hide() to the main thread. The overridden hide() slides the content back up. When
 * that animation ends, it dismisses the dialog and then notifies callback. Touches pass through to
 * the activity and Back is ignored.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.view.BaseDialog

class WelcomeDialog(
        private val activity: Activity,
        private val welcomeDialogAlpha: Float,
        internal val callback: OnFinishedCallback?
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style")) {
    /**
     * Delay in milliseconds before auto-hide; DismissTimer reads it when it starts sleeping, so
     * setTime must precede show to affect that run.
     */
    private var time = 1500
    private val tvWelcome: TextView
    private val contentView: RelativeLayout
    private val dismissTimer: DismissTimer = DismissTimer()

    interface OnFinishedCallback {
        fun onFinished()
    }

    /**
     * Starts the slide-out only; actual dismissal happens later in the animation's end listener.
     */
    override fun hide() {
        invokeAnim(false)
    }

    private fun hideInMainThread() {
        ExecutorManager.getInstance().runOnMainThread { hide() }
    }

    /**
     * Runs on an executor worker so the blocking sleep does not freeze the UI; an interrupted
     * sleep simply hides early.
     */
    private inner class DismissTimer : Runnable {
        override fun run() {
            try {
                Thread.sleep(time.toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // hide starts a view animation, so it is posted to the main thread rather than run
            // here.
            hideInMainThread()
        }
    }

    fun setTime(time: Int) {
        this.time = time
    }

    fun show(text: String) {
        // Empty text or an unusable activity returns silently: no timer starts and callback never
        // fires for that call.
        if (!StringUtils.isNotEmpty(text) || !CommonUtils.isValidActivity(activity)) {
            return
        }
        show()
        // Localized welcome-back prefix followed directly by text, with no separator.
        tvWelcome.text = String.format("%s%s", ResourceUtils.getString(activity, "g1_sdk_welcome_back"), text)
        invokeAnim(true)
        ExecutorManager.getInstance().executeTask(dismissTimer)
    }

    /**
     * Forwards every touch to the activity, so the screen underneath stays interactive while the
     * banner is up.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return activity.dispatchTouchEvent(event)
    }

    /**
     * 调用动画
     */
    private fun invokeAnim(isShow: Boolean) {
        // Y offsets are fractions of parent height: slide-out goes 0 to -1 (one height above),
        // slide-in -1 to 0.
        val translate: TranslateAnimation = if (!isShow) {
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F)
        } else {
            TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F)
        }
        // Keeps the end position so slid-out content stays off-screen until dismissal instead of
        // snapping back.
        translate.fillAfter = true
        translate.duration = 500
        translate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Only the slide-out end dismisses and notifies; slide-in end does nothing.
                if (!isShow) {
                    CommonUtils.dismissDialog(this@WelcomeDialog)
                    if (callback != null) {
                        callback.onFinished()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        contentView.startAnimation(translate)
    }

    /**
     * 欢迎弹窗透明度
     */
    private fun setWindowBgAlpha(alpha: Float) {
        // Only values strictly between 0 and 1 change the dim; others keep the style default.
        if (alpha < 1.0 && alpha > 0.0) {
            if (window != null) {
                window!!.setDimAmount(alpha)
            }
        }
    }

    /**
     * 屏幕顶部异性适配
     */
    private fun adaptCoutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (window != null) {
                window!!.decorView.setOnApplyWindowInsetsListener { _, insets ->
                    if (insets != null && insets.displayCutout != null) {
                        val attributes = window!!.attributes
                        attributes.gravity = Gravity.CENTER
                        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
                        // In portrait, padding by the safe top inset keeps the banner below the
                        // notch; landscape gets none.
                        if (DisPlayUtil.isScreenPortrait(activity)) {
                            window!!.decorView.setPadding(0, insets.displayCutout!!.safeInsetTop, 0, 0)
                        }
                        window!!.attributes = attributes
                    }

                    insets?.consumeSystemWindowInsets() ?: insets
                }
            }
        }
    }

    /**
     * contentView and tvWelcome are assigned here, before any show or invokeAnim can use them.
     */
    init {
        //设置窗口背景透明度
        setWindowBgAlpha(welcomeDialogAlpha)
        val view = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null)
        setContentView(view)

        contentView = view.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"))
        tvWelcome = view.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"))
        setCanceledOnTouchOutside(false)

        if (window != null && window!!.attributes != null) {
            window!!.attributes.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }

        fullScreen()
        adaptCoutout()
    }

    /**
     * Empty so Back cannot dismiss the banner early.
     */
    override fun onBackPressed() {}

    companion object {
        const val TAG = "WelcomeDialog"
    }
}
