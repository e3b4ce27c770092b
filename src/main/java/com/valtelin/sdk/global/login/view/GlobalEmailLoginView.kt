/*
 * Email entry panel that inflates its layout into itself and routes the login and close buttons to
 * its own onClick. A login tap trims the typed text into the inherited account field. An empty
 * value shows a toast. Any other value goes to the presenter's loginWithEmail with this view as
 * the callback. The close button dismisses the inherited dialog, and getVerifyCodeType reports
 * EMAIL_LOGIN to the base class.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.global.login.view.GlobalVerifyCodeDialog.VerifyCodeType
import com.valtelin.sdk.login.presenter.LoginPresenter

open class GlobalEmailLoginView(context: Activity?, presenter: LoginPresenter?) :
    BasePlatformLoginView(context, presenter) {
    private var contentView: View? = null

    private var etAccount: EditText? = null

    private var btnLogin: Button? = null

    private var ivClose: ImageView? = null
    override fun getVerifyCodeType(): VerifyCodeType? {
        return VerifyCodeType.EMAIL_LOGIN
    }

    override fun initView() {
        contentView = LayoutInflater.from(mActivity).inflate(
            ResourceUtils.getLayoutId(
                mActivity, "g1_sdk_email_login_view_layout"
            ), this
        )

        // The casts are nullable, so an id missing from the layout leaves the field null and the
        // ?. calls below skip wiring it instead of throwing.
        etAccount = contentView?.findViewById<View>(
            ResourceUtils.getResourceId(
                context, "et_account"
            )
        ) as EditText?
        btnLogin = contentView?.findViewById<View>(
            ResourceUtils.getResourceId(
                context, "btn_login"
            )
        ) as Button?
        ivClose = contentView?.findViewById<View>(
            ResourceUtils.getResourceId(
                context, "iv_sdk_close"
            )
        ) as ImageView?
        btnLogin?.setOnClickListener(this)
        ivClose?.setOnClickListener(this)

        tag = TAG
    }

    private fun login() {
        // trim { it <= ' ' } drops spaces and control characters at both ends, so input of only
        // blanks becomes empty and is rejected below.
        account = etAccount?.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(account)) {
            mPresenter.showToastRes(mActivity, "g1_sdk_email_error_tip")
            return
        }

        mPresenter.loginWithEmail(mActivity, account, this)
    }

    /**
     * Every click is reported to RiverDataMonitor first; clicks from any view other than the two
     * buttons do nothing more.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === btnLogin) {
            login()
        } else if (v === ivClose) {
            // If mBaseDialog is null the close tap has no effect.
            mBaseDialog?.dismiss()
        }
    }

    companion object {
        const val TAG = "GlobalEmailLoginView"
    }
}
