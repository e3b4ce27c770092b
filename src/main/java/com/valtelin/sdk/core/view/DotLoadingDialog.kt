/*
 * Built once in init. Callers pair showDialog and hideDialog around the wait, since neither back
 * presses nor outside touches can close it.
 */
package com.valtelin.sdk.core.view

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import com.valtelin.sdk.common.utils.DisPlayUtil
import com.valtelin.sdk.util.CommonUtils

/**
 * A modal loading indicator: a DotLoadingView in the middle of a dimmed, untouchable window.
 */
class DotLoadingDialog(private val activity: Activity) :
    BaseDialog(activity, com.valtelin.sdk.common.utils.ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style")) {

    init {
        // Side of the square indicator: 48 passed through DisPlayUtil.toDp, centred in a
        // FrameLayout container.
        val size = DisPlayUtil.toDp(activity, 48)
        val container = FrameLayout(activity)
        container.addView(DotLoadingView(activity), FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        setContentView(container)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun showDialog() {
        // Shows only when CommonUtils.isValidActivity accepts the host activity; otherwise the
        // call does nothing.
        if (CommonUtils.isValidActivity(activity)) {
            show()
        }
    }

    fun hideDialog() {
        // The isShowing check makes a repeated call, or one before any show, do nothing.
        if (isShowing) {
            dismiss()
        }
    }
}
