/*
 * Asks the user to confirm refusing the privacy terms in a dimmed, non-cancelable dialog with a
 * cancel button and a confirm button. Both buttons share one throttled click listener that
 * forwards accepted clicks to onClick. onClick tracks the click, closes the dialog and then tells
 * the DialogCallback which button was pressed.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.util.StringUtils

class RefusePrivacyDialog : BaseDialog, View.OnClickListener {

    private val TAG = "RefusePrivacyDialog"
    private val btnCancel: Button
    private val btnConfirm: Button
    private val clickListener: DialogCallback?
    private var tvRefuseContent: TextView
    private val refuseContent: String?
    private val abortFastClickListener = object : OnAbortFastClickListener(2000, this) {
        override fun onClickTooFast(v: View?) {
            LogHelper.i(TAG, "onClickTooFast:" + v?.id)
        }

    }
    private val activity: Activity

    /**
     * Delegates with null content, so tv_refuse_content keeps the layout's own text.
     */
    constructor(
        activity: Activity,
        clickListener: DialogCallback?
    ) : this(activity, null, clickListener)

    constructor(
        activity: Activity,
        refuseContent: String?,
        clickListener: DialogCallback?
    ) : super(activity) {
        this.activity = activity
        this.refuseContent = refuseContent
        this.clickListener = clickListener
        val view = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_refuse_privacy_layout"),
                null
            )
        setContentView(view)
        btnCancel = view.findViewById(ResourceUtils.getResourceId(context, "btn_cancel"))
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(context, "btn_confirm"))
        btnCancel.setOnClickListener(abortFastClickListener)
        btnConfirm.setOnClickListener(abortFastClickListener)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvRefuseContent =
            view.findViewById(ResourceUtils.getResourceId(context, "tv_refuse_content"))
        // Only non-empty content replaces the layout text; null or empty content keeps the
        // default.
        if (StringUtils.isNotEmpty(refuseContent)) {
            tvRefuseContent.text = refuseContent
        }
        // Darkens the content behind the dialog with dimAmount 0.4, on a scale from 0 (no dimming)
        // to 1 (fully dark); the flag added next makes the window apply it.
        window?.attributes?.dimAmount = 0.4f
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onClick(v: View?) {
        v?.let { RiverDataMonitor.getInstance().trackViewClick(this, it) }
        // The dialog is dismissed before the callback runs for either button; a click from any
        // other view closes the dialog without notifying the callback.
        dismiss()
        if (v == btnCancel) {
            clickListener?.onCancel()
        } else if (v == btnConfirm) {
            clickListener?.onConfirm()
        }
    }

}
