/*
 * Shows a cancelable dialog, built from a layout resolved by name, whose tip text and background
 * callers can set. showDialog displays it and posts a dismiss on the main looper for two seconds
 * later. Detaching from the window clears any pending dismiss.
 */
package com.valtelin.sdk.core.score.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.util.CommonUtils

/**
 * It'll show a dialog for 2 seconds after reported the feedback successfully
 */
class GameFeedbackSucDialog(val mActivity: Activity) : BaseDialog(mActivity) {
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var mContainLayout: ViewGroup? = null
    private var mMsgTv: TextView? = null

    init {
        setBackgroundAlpha(0.8f)
        setCancelable(true)
        // The layout is inflated with no parent and then set as content. The two views below are
        // looked up in it, so the setters do nothing if those ids are missing.
        val view = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(
                mActivity,
                "r1_sdk_feedback_success_layout"
            ), null
        )
        setContentView(view)
        mContainLayout = view.findViewById(
            ResourceUtils.getResourceId(
                mActivity,
                "complain_success_layout"
            )
        )
        mMsgTv = view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_success_tip"))
    }

    fun setBackgroundResource(resid: Int) {
        mContainLayout?.setBackgroundResource(resid)
    }

    fun setMsg(msg: String?) {
        mMsgTv?.text = msg
    }

    fun setMsgColor(color: Int) {
        mMsgTv?.setTextColor(color)
    }

    /**
     * Nothing is shown or scheduled when the activity is not valid.
     */
    fun showDialog() {
        if (CommonUtils.isValidActivity(mActivity)) {
            show()
            handler.postDelayed({
                // Both checks run again when the delay ends, because the activity may have
                // finished or the user may have cancelled the dialog within those 2000 ms.
                if (CommonUtils.isValidActivity(mActivity) && isShowing) {
                    this@GameFeedbackSucDialog.dismiss()
                }
            }, DELAY_TIME)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing null removes every pending callback, so the delayed dismiss cannot run after the
        // dialog has left the window.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val DELAY_TIME = 2000L
    }
}
