/*
 * Builds an account registration form from g1_sdk_register_view_layout_v2 and passes its actions
 * to LoginPresenter. initView runs from init and binds every view. It registers this class as the
 * TextWatcher of all three fields, then sets up either the privacy section or the password rules,
 * depending on HIDE_PRIVACY in mBundle. Each text change refreshes all three field icons between a
 * highlight and a dim drawable; isTextEmpty decides, ignoring surrounding blanks. onClick toggles
 * the agree state, starts registration or goes back. The agreement text holds two clickable spans
 * that open presenter web pages.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.TextUtils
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

class GlobalRegisterViewV2(activity: Activity, bundle: Bundle?,
                           private val presenter: LoginPresenter) : IView(activity), TextWatcher {

    /**
     * Nullable and filled in by initView; most uses go through ?., so a view absent from the
     * layout is skipped there.
     */
    private var etAccount: EditText? = null
    private var etPassword: EditText? = null
    private var etConfirmPassword: EditText? = null
    private var ivAccount: ImageView? = null
    private var ivPassword: ImageView? = null
    private var ivConfirmPassword: ImageView? = null
    private var ivAgree: ImageView? = null
    private var btnRegister: Button? = null

    private var tvDecline: TextView? = null
    private var tvAgreement: TextView? = null
    /**
     * Starts true, so the agreement is preselected; when HIDE_PRIVACY hides the toggle it stays
     * true and never blocks clickRegister.
     */
    private var isAgree = true

    init {
        initView()
    }

    /**
     * 点击注册
     */
    private fun clickRegister() {
        // With the toggle off, a toast replaces the request and the fields are not read.
        if (!isAgree) {
            presenter.showToastRes(mActivity,"g1_sdk_register_agreement_text")
            return
        }

        // Trimmed field contents go to the presenter with both passwords, and the outcome to a
        // GlobalLoginView.LoginCallback.
        presenter.registerAccount(activity, etAccount?.text.toString().trim(),
                etPassword?.text.toString().trim(),
                etConfirmPassword?.text.toString().trim(), GlobalLoginView.LoginCallback(mActivity, presenter))
    }

    /**
     * 初始化协议文字
     */
    private fun initArgeementTextView() {
        // Looked up and made visible here, because this method runs only when the privacy section
        // is shown.
        tvAgreement = findViewById(ResourceUtils.getResourceId(context, "tv_agreement"))
        tvAgreement?.visibility = View.VISIBLE

        var agreePre = ResourceUtils.getString(context, "g1_sdk_register_agree_text1", "")
        // For the VGM brand the prefix comes from the overload without a fallback argument.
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
        // The extra closing text sits after privacyEdValue, outside both spans.
        if ("ko-KR" == appLanguage || "tr-TR" == appLanguage) {
            showText.append(ResourceUtils.getString(context, "g1_sdk_register_agree_text"))
        }

        val span = SpannableStringBuilder(showText.toString())
        span.setSpan(AgreementClickText(GlobalRegisterViewV2.SERVICE_TAG), intStValue,
                serviceEdValue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(AgreementClickText(GlobalRegisterViewV2.PRIVACY_TAG), privacyStValue,
                privacyEdValue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets the spans receive taps; the transparent highlight hides the
        // press tint.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement?.highlightColor = Color.TRANSPARENT
        tvAgreement?.setText(span, TextView.BufferType.SPANNABLE)
    }

    private fun initView() {
        // The layout must be inflated into this view before any lookup, since findViewById
        // searches only its children.
        val layoutId = ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout_v2")
        inflate(mActivity, layoutId, this)
        etAccount = findViewById(ResourceUtils.getResourceId(context, "et_account"))
        ivAccount = findViewById(ResourceUtils.getResourceId(context, "iv_account_icon"))
        etPassword = findViewById(ResourceUtils.getResourceId(context, "et_password"))
        ivPassword = findViewById(ResourceUtils.getResourceId(context, "iv_password_icon"))
        setEditTextPwdInputType(etPassword)
        etConfirmPassword = findViewById(ResourceUtils.getResourceId(context, "et_confirm_password"))
        ivConfirmPassword = findViewById(ResourceUtils.getResourceId(context, "iv_confirm_password_icon"))
        setEditTextPwdInputType(etConfirmPassword)
        btnRegister = findViewById(ResourceUtils.getResourceId(context, "btn_register"))

        tvDecline = findViewById(ResourceUtils.getResourceId(context, "tv_decline"))
        // The same watcher serves all three fields, so afterTextChanged cannot tell which one
        // changed and refreshes every icon.
        etAccount?.addTextChangedListener(this)
        etPassword?.addTextChangedListener(this)
        etConfirmPassword?.addTextChangedListener(this)
        btnRegister?.setOnClickListener(object :OnAbortFastClickListener(1000,this){
            override fun onClickTooFast(v: View?) {
                LogHelper.d(TAG, "btnRegister click too fast!")
            }
        })
        tvDecline?.setOnClickListener(this)
        tag = TAG

        // A null mBundle or missing key counts as false, so the privacy section shows by default.
        if (mBundle?.getBoolean("HIDE_PRIVACY",false) != true) {
            findViewById<View>(ResourceUtils.getResourceId(context, "ll_privacy_container")).visibility = View.VISIBLE
            ivAgree = findViewById(ResourceUtils.getResourceId(context, "iv_agree"))
            ivAgree?.isSelected = isAgree
            ivAgree?.setOnClickListener(this)

            //init agreement
            initArgeementTextView()
        } else {
            // Without the agreement, the password rules are shown and the password hint is
            // swapped.
            findViewById<View>(ResourceUtils.getResourceId(context, "tv_pwd_rules"))
                    .visibility = View.VISIBLE
            etPassword?.setHint(ResourceUtils.getStringId(context, "g1_sdk_enter_pwd_text"))
        }
    }

    /**
     * Strips characters at or below the space code from both ends, the same rule as Java
     * String.trim, and reports whether nothing remains; a null field counts as empty. Example: "
     * a " moves st to 2, then index from 3 to 2, leaving "a", so false. "   " ends with st 3 and
     * index 2, an empty range, so true.
     */
    private fun isTextEmpty(et: EditText?): Boolean {
        if (et == null) {
            return true
        }

        val text = et.text.toString()
        val len = text.length
        var st = 0
        var isChecked = false
        var index = len - 1
        // The first phase moves st past leading blanks; the first non-blank sets isChecked, and
        // index then walks back from the end until it meets a non-blank.
        while (st <= index) {
            val value = if (isChecked) index else st
            val cPass = text[value].toInt() <= ' '.toInt()

            if (isChecked) {
                if (!cPass) {
                    break
                }
                index--
            } else {
                if (cPass) {
                    st++
                } else {
                    isChecked = true
                }
            }
        }

        // For an empty string index starts at -1, the loop never runs and subSequence(0, 0) is
        // empty, so the result is true.
        return TextUtils.isEmpty(text.subSequence(st, index + 1).toString())
    }

    /**
     * Clickable link in the agreement text: PRIVACY_TAG opens startEmailLoginWeb, and every other
     * tag opens startRegisterWeb.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            if (GlobalRegisterViewV2.PRIVACY_TAG == tag) {
                presenter.startEmailLoginWeb(activity)
            } else {
                presenter.startRegisterWeb(activity)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Links are drawn in the warning colour, looked up by name on each draw, and
            // underlined.
            ds.color = ContextCompat.getColor(context, ResourceUtils.getColorId(context, "g1_sdk_warning_color"))
            ds.isUnderlineText = true
        }
    }

    /**
     * Only the after-change hook is used; these two are required by TextWatcher and do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Runs after any edit in any field. Each icon follows its own field, so whitespace-only input
     * keeps the dim drawable.
     */
    override fun afterTextChanged(s: Editable?) {
        ivAccount?.setBackgroundResource(
                if (!isTextEmpty(etAccount)) ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_highlight_icon")
                else ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_dim_icon"))

        ivPassword?.setBackgroundResource(
                if (!isTextEmpty(etPassword)) ResourceUtils.getDrawableId(mActivity,  "g1_sdk_key_highlight_icon")
                else ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_dim_icon"))

        ivConfirmPassword?.setBackgroundResource(
                if (!isTextEmpty(etConfirmPassword)) ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_highlight_icon")
                else ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_dim_icon"))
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
     * Views are matched by identity; a null ivAgree never matches, and any other view is only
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

    companion object GlobalRegisterViewV2Factory {
        const val SERVICE_TAG = "SERVICE_TAG"
        const val PRIVACY_TAG = "PRIVACY_TAG"
        const val TAG = "GlobalRegisterViewV2"

        /**
         * Lets Java callers write GlobalRegisterViewV2.newInstance without naming the companion;
         * the tag set here repeats the one from initView.
         */
        @JvmStatic
        fun newInstance(activity: Activity, bundle: Bundle?, presenter: LoginPresenter): GlobalRegisterViewV2 {
            val v = GlobalRegisterViewV2(activity, bundle, presenter)
            v.tag = TAG
            return v
        }
    }
}
