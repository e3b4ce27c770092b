/*
 * Shows a permission-request dialog whose views are found by resource name at runtime, then
 * forwards the user's choice to a DialogCallback. Each of the three clickable views is tracked,
 * closes the dialog and triggers exactly one matching callback.
 */
package com.valtelin.sdk.global.floatview.view

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog

class GlobalApplyPermissionDialog(
    context: Context,
    private val listener: DialogCallback
) : BaseDialog(context), View.OnClickListener {

    private val ivClose: ImageView
    private val btnCommit: Button
    private val tvNeverShow: TextView

    init {
        val contentView = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(
                    context,
                    "g1_sdk_floatview_apply_permission_dialog"
                ),
                null
            )
        setContentView(contentView)

        ivClose = contentView.findViewById(ResourceUtils.getResourceId(context, "iv_close"))
        btnCommit = contentView.findViewById(ResourceUtils.getResourceId(context, "btn_commit"))
        tvNeverShow = contentView.findViewById(ResourceUtils.getResourceId(context, "tv_never_show"))
        // Assigning flags replaces every existing paint flag with underline alone, so
        // anti-aliasing is switched back on in the next line.
        tvNeverShow.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvNeverShow.paint.isAntiAlias = true
        ivClose.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
        tvNeverShow.setOnClickListener(this)
        // Taps outside the dialog are ignored, so only the three views below close it through
        // onClick.
        setCanceledOnTouchOutside(false)
    }

    /**
     * The click is recorded and the dialog dismissed before the callback runs, so listener code
     * always sees the dialog already closed.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this,v)
        dismiss()
        when (v) {
            ivClose -> {
                listener.onCancel()
            }

            btnCommit -> {
                listener.onConfirm()
            }

            tvNeverShow -> {
                listener.onNeverShow()
            }
        }
    }
}
