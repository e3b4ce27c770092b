/*
 * Shows a non-cancelable consent dialog for the terms and privacy agreements and reports the
 * user's choice through DialogCallback. All four clickable views share one fast-click guard built
 * with this dialog, whose onClick handles each view. Accept and close dismiss the dialog and then
 * call onConfirm or onCancel. The terms and privacy buttons open their pages and keep the dialog
 * open. A show event is tracked as soon as the dialog is built.
 */
package com.valtelin.sdk.global.login.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.callback.DialogCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.core.view.OnAbortFastClickListener

/**
 * 国际版隐私协议对话框
 */
class GlobalPrivacyDialog(
    private val activity: Activity,
    private val clickListener: DialogCallback?
) : BaseDialog(activity), View.OnClickListener {
    /**
     * 防止快速重复点击的监听器
     */
    private val abortFastClickListener =
        object : OnAbortFastClickListener(1000, this) {
            // Clicks that the guard judges too fast are only logged here, together with the view's
            // tag.
            override fun onClickTooFast(v: View?) {
                LogHelper.i("GlobalWebPrivacyDialog", "onClickTooFast v = " + v?.tag)
            }
        }

    private val ivCloseBtn: ImageView
    private val tvAgreementTip: TextView
    private val btnAccept: TextView
    private val btnTerms: TextView
    private val btnPrivacy: TextView

    init {
        // Tracked at construction, so an instance that is built but never shown still counts as a
        // show.
        RiverDataMonitor.getInstance().trackShowPrivacy()
        val contentView = LayoutInflater.from(context)
            .inflate(
                ResourceUtils.getLayoutId(context, "g1_sdk_privacy_layout"),
                null as ViewGroup?
            )
        ivCloseBtn = contentView.findViewById(
            ResourceUtils.getResourceId(context, "iv_close_btn")
        )
        tvAgreementTip = contentView.findViewById(
            ResourceUtils.getResourceId(context, "tv_agreements_tips")
        )
        btnAccept = contentView.findViewById(
            ResourceUtils.getResourceId(context, "btn_accept")
        )
        btnTerms = contentView.findViewById(
            ResourceUtils.getResourceId(context, "btn_terms")
        )
        btnPrivacy = contentView.findViewById(
            ResourceUtils.getResourceId(context, "btn_privacy")
        )
        // The guard, not the dialog itself, is set as the listener on all four views.
        ivCloseBtn.setOnClickListener(abortFastClickListener)
        btnAccept.setOnClickListener(abortFastClickListener)
        btnTerms.setOnClickListener(abortFastClickListener)
        btnPrivacy.setOnClickListener(abortFastClickListener)
        setContentView(contentView)
        val brand = ResourceUtils.getString(getContext(), "g1_sdk_brand")
        // When BrandConfig.isVGM is true the tip string is used as is; otherwise the g1_sdk_brand
        // string is passed as its format argument.
        tvAgreementTip.text =
            if (BrandConfig.isVGM) ResourceUtils.getString(getContext(), "g1_sdk_agreements_tips") else ResourceUtils.getString(
                getContext(),
                "g1_sdk_agreements_tips",
                brand
            )
        // Back presses and outside taps cannot close it, so the user has to choose accept or
        // close.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    /**
     * Every click is tracked before it is handled. Accept and close dismiss the dialog before
     * calling the callback, so the callback runs with the dialog already closed.
     */
    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v == btnAccept) {
            dismiss()
            clickListener?.onConfirm()
        } else if (v == ivCloseBtn) {
            dismiss()
            clickListener?.onCancel()
        } else if (v == btnTerms) {
            WebViewHelper.openUrl(activity, WebViewHelper.INSTANCE.skinUrl)
        } else if (v == btnPrivacy) {
            WebViewHelper.openUrl(activity, WebViewHelper.INSTANCE.publicParamsUrl)
        }
    }
}
