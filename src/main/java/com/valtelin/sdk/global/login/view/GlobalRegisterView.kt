/*
 * Builds an account registration form from the g1_sdk_register_view_layout layout and passes its
 * actions to LoginPresenter. The init block inflates the layout and binds the three input fields,
 * the register button and the decline link. It then shows one of two things: the privacy section,
 * with an agree toggle and clickable agreement text, or, when mBundle has HIDE_PRIVACY set to
 * true, the password rules. Taps reach onClick, which flips the agree state, starts registration
 * or goes back. The agree state is shared between onClick and clickRegister and decides whether
 * registration may start.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.IView
import com.valtelin.sdk.core.view.OnAbortFastClickListener
import com.valtelin.sdk.login.presenter.LoginPresenter

class GlobalRegisterView(activity: Activity, bundle: Bundle?,
                                 private val presenter: LoginPresenter) : IView(activity) {

    private val etAccount: EditText
    private val etPassword: EditText
    private val etConfirmPassword: EditText
    private val btnRegister: Button

    private val tvDecline: TextView
    /**
     * Stay null when the privacy section is hidden; the !! uses below run only in the branch that
     * assigns them.
     */
    private var ivAgree: ImageView? = null
    private var tvAgreement: TextView? = null
    /**
     * Starts true, so the agreement is preselected; with the privacy section hidden nothing can
     * toggle it, so clickRegister is not blocked by it.
     */
    private var isAgree = true

    init {
        // Must run first: every findViewById below searches the children this inflation adds.
        View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"),
                this)

        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        setEditTextPwdInputType(etPassword)
        etConfirmPassword = findViewById(ResourceUtils.getResourceId(context, "et_confirm_password"))
        setEditTextPwdInputType(etConfirmPassword)
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))
        // Register clicks go through OnAbortFastClickListener built with 1000 and this view; this
        // override only logs too-fast clicks, and onClick holds the btnRegister branch.
        btnRegister.setOnClickListener(object : OnAbortFastClickListener(1000, this) {
            override fun onClickTooFast(v: View?) {
                LogHelper.d(TAG, "$v click too fast!")
            }
        })
        tvDecline = findViewById(ResourceUtils.getResourceId(context, "tv_decline"))
        tvDecline.setOnClickListener(this)
        tag = TAG

        // A null mBundle and a missing key both count as not hiding, so the privacy section is
        // shown by default.
        if (mBundle?.getBoolean("HIDE_PRIVACY", false) != true) {
            findViewById<View>(ResourceUtils.getResourceId(context, "ll_privacy_container"))
                    .visibility = View.VISIBLE
            ivAgree = findViewById(ResourceUtils.getResourceId(context, "iv_agree"))
            ivAgree!!.isSelected = isAgree
            ivAgree!!.setOnClickListener(this)

            tvAgreement = findViewById(ResourceUtils.getResourceId(context, "tv_agreement"))
            initAgreementTextView()
        } else {
            // With no agreement to accept, the password rules are shown and the password hint is
            // swapped instead.
            findViewById<View>(ResourceUtils.getResourceId(context, "tv_pwd_rules"))
                    .visibility = View.VISIBLE
            etPassword.setHint(ResourceUtils.getStringId(context, "g1_sdk_enter_pwd_text"))
        }
    }

    /**
     * 点击注册
     */
    private fun clickRegister() {
        // While the toggle is off, a toast is shown and the fields are not read at all.
        if (!isAgree) {
            presenter.showToastRes(mActivity,"g1_sdk_register_agreement_text")
            return
        }

        // Values are only trimmed before being handed on; the presenter gets both passwords, and
        // the result goes to a GlobalLoginView.LoginCallback.
        val account = etAccount.text.toString().trim()
        val password = etPassword.text.toString().trim()
        val confirmPassword = etConfirmPassword.text.toString().trim()

        presenter.registerAccount(mActivity, account, password, confirmPassword, GlobalLoginView.LoginCallback(mActivity, presenter))
    }

    /**
     * 初始化协议文字
     */
    private fun initAgreementTextView() {
        var agreePre = ResourceUtils.getString(context, "g1_sdk_register_agree_text1", "")
        // For the VGM brand the prefix is read through the overload without a fallback argument.
        if (BrandConfig.isVGM) {
            agreePre = ResourceUtils.getString(context, "g1_sdk_register_agree_text1")
        }
        val agreeMid = ResourceUtils.getString(context, "g1_sdk_register_agree_text2")
        val agreeServiceText = ResourceUtils.getString(context, "g1_sdk_register_agree_service")
        val agreePrivacyText = ResourceUtils.getString(context, "g1_sdk_register_agree_privacy")

        val showText = StringBuilder()
        showText.append("$agreePre ")
        val intStValue = showText.length

        showText.append("$agreeServiceText ")
        val serviceEdValue = showText.length

        showText.append("$agreeMid ")
        val privacyStValue = showText.length

        showText.append(agreePrivacyText)
        val privacyEdValue = showText.length

        val appLanguage = UserInformation.getInstance().appLanguage
        // The closing text for these two languages is appended after privacyEdValue, so it stays
        // outside both clickable spans.
        if (arrayOf("ko-KR", "tr-TR").contains(appLanguage)) {
            showText.append(ResourceUtils.getString(context, "g1_sdk_register_agree_text"))
        }

        val span = SpannableStringBuilder(showText.toString())
        span.setSpan(AgreementClickText(SERVICE_TAG), intStValue,
                serviceEdValue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(AgreementClickText(PRIVACY_TAG), privacyStValue,
                privacyEdValue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight removes the press tint.
        tvAgreement!!.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        tvAgreement!!.setText(span, TextView.BufferType.SPANNABLE)
    }

    /**
     * One clickable link in the agreement text. PRIVACY_TAG opens startEmailLoginWeb, and any
     * other tag opens startRegisterWeb.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            if (PRIVACY_TAG == tag) {
                presenter.startEmailLoginWeb(mActivity)
            } else {
                presenter.startRegisterWeb(mActivity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The colour is looked up by resource name on each draw, and the underline is turned
            // off.
            ds.color = ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, "g1_sdk_register_agree_highlight_color"))
            ds.isUnderlineText = false
        }
    }

    /**
     * IView lifecycle callbacks; this view has no work in any of them.
     */
    override fun onStart(activity: Activity) {

    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onStop(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun onCreate(activity: Activity) {

    }

    override fun onRestart(activity: Activity) {

    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Views are matched by identity, so a null ivAgree never matches; other views are only
     * tracked.
     */
    override fun onClick(v: View) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)
        if (v === ivAgree) {
            isAgree = !isAgree
            ivAgree?.isSelected = isAgree
        } else if (v === btnRegister) {
            clickRegister()

        } else if (v === tvDecline) {
            presenter.goBack()
        }
    }

    companion object GlobalRegisterViewFactory {
        const val SERVICE_TAG = "SERVICE_TAG"
        const val PRIVACY_TAG = "PRIVACY_TAG"
        const val TAG = "GlobalRegisterView"

        /**
         * Sets the same tag that init assigns and returns the new view.
         */
        fun newInstance(activity: Activity, bundle: Bundle?, presenter: LoginPresenter): GlobalRegisterView {
            val v = GlobalRegisterView(activity, bundle, presenter)
            v.tag = TAG
            return v
        }
    }
}
