/*
 * Shows a non-cancelable dialog in which the user types a one-time code sent to an email address
 * or phone number, accepts the terms, and logs in through LoginPresenter. Clicks on the back,
 * privacy, subscribe, login and resend controls go through one onClick. The login request reports
 * to VerifyLoginCallback. Some failure codes open a create-account prompt, whose confirm repeats
 * the code login through AccountCreateCallback. The resend button is governed by a 60-second
 * countdown held in companion state: one Handler, one Runnable and one counter shared by every
 * instance, started on creation and again after each successful resend, and torn down in dismiss.
 */
package com.valtelin.sdk.global.login.view

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.view.BaseDialog
import com.valtelin.sdk.global.dialog.CommonDialog
import com.valtelin.sdk.global.dialog.DialogParams
import com.valtelin.sdk.global.login.view.BasePlatformLoginView.LoginSuccessListener
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.userinfo.VerifyCodeData

import java.lang.ref.SoftReference

import org.json.JSONObject

/**
 * The constructor's init block builds the whole view, so the dialog is ready to show as soon as it
 * is constructed. type picks the email or phone branch in every request method, and areaCode is
 * only sent on the phone branch.
 */
class GlobalVerifyCodeDialog(
    private val activity: Activity,
    private val presenter: LoginPresenter?,
    private val type: VerifyCodeType,
    private val areaCode: String,
    private val account: String,
    private val callback: LoginSuccessListener?
) : BaseDialog(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style")),
    View.OnClickListener {

    /**
     * These are looked up once in initView and initSubscribeView, and onClick tells them apart by
     * identity (===).
     */
    private var ivBack: ImageView? = null
    private var ivPrivacyAgree: ImageView? = null
    private var ivSubscribeEmailAgree: ImageView? = null
    private var tvAgreement: TextView? = null
    private var etVerifyCode: EditText? = null
    private var btnLogin: Button? = null
    private var btnRetrySendCode: Button? = null
    private var llSubscribeEmail: LinearLayout? = null

    /**
     * Each flag is flipped only by onClick and mirrored into its icon's selected state.
     * isAgreePrivacy gates loginVerify, and isAgreeSubscribeEmail is sent only with phone logins.
     */
    private var isAgreePrivacy = false
    private var isAgreeSubscribeEmail = false
    /**
     * This holds the trimmed code from the last loginVerify and is read by login() to build the
     * request.
     */
    private var verifyCode: String? = null

    /**
     * Cancel and outside-touch are disabled, so ivBack's dismiss (or a callback's dismiss) is the
     * way out, and it also stops the countdown.
     */
    init {
        initView()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * This must run after initView has found ivPrivacyAgree, because it syncs that icon's selected
     * state before building the clickable terms text.
     */
    private fun initArgeementTextView(view: View) {
        tvAgreement = view.findViewById(ResourceUtils.getResourceId(context, "tv_agreement"))
        tvAgreement?.visibility = View.VISIBLE
        ivPrivacyAgree?.isSelected = isAgreePrivacy

        val agree =
            ResourceUtils.getString(context, "g1_sdk_register_agree_text1", "").toString()
        val agreeAnd = ResourceUtils.getString(context, "g1_sdk_register_agree_text2").toString()
        val agreeService =
            ResourceUtils.getString(context, "g1_sdk_register_agree_service").toString()
        val agreePrivacy =
            ResourceUtils.getString(context, "g1_sdk_register_agree_privacy").toString()

        // Each span offset is taken before a piece is appended, so a span covers the piece plus
        // its trailing space. For example, if agree is 5 chars, the service span starts at 6 (5 +
        // space).
        val explain = StringBuilder()
        explain.append(agree).append(" ")
        val firstBegin = explain.length
        explain.append(agreeService).append(" ")
        val firstEnd = explain.length
        explain.append(agreeAnd).append(" ")
        val secondBegin = explain.length
        explain.append(agreePrivacy)
        val secondEnd = explain.length
        val language = UserInformation.getInstance().getAppLanguage()
        // The extra sentence for these two languages is appended after secondEnd was captured, so
        // it never shifts or joins either link span.
        if ("ko-KR" == language || "tr-TR" == language) {
            explain.append(ResourceUtils.getString(context, "g1_sdk_register_agree_text"))
        }
        val spannableStringBuilder = SpannableStringBuilder(explain.toString())
        spannableStringBuilder.setSpan(
            AgreementClickText(SERVICE_TAG),
            firstBegin, firstEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            AgreementClickText(PRIVACY_TAG),
            secondBegin, secondEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Spans only receive clicks with LinkMovementMethod set, and the transparent highlight
        // hides the press flash.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
        tvAgreement?.highlightColor = Color.TRANSPARENT
        tvAgreement?.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
    }

    /**
     * Each span routes on its tag: PRIVACY_TAG opens startEmailLoginWeb, and any other tag opens
     * startRegisterWeb. Both open on the dialog's activity.
     */
    inner class AgreementClickText(private val tag: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget)
            if (PRIVACY_TAG == tag) {
                presenter?.startEmailLoginWeb(activity)
            } else {
                presenter?.startRegisterWeb(activity)
            }
        }

        /**
         * The base call sets the default link style first, and then the theme color and underline
         * override it.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)

            ds.color = ContextCompat.getColor(
                context,
                ResourceUtils.getColorId(context, "g1_sdk_theme_color")
            )
            ds.isUnderlineText = true
        }
    }

    private fun initSubscribeView(view: View) {
        llSubscribeEmail = view.findViewById(ResourceUtils.getResourceId(activity, "ll_subscribe_email_container"))
        ivSubscribeEmailAgree = view.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_subscribe"))
        ivSubscribeEmailAgree?.setOnClickListener(this)

        // The subscribe row is only shown for phone login, which is the only branch that sends
        // isAgreeSubscribeEmail.
        llSubscribeEmail?.visibility = if (type == VerifyCodeType.PHONE_LOGIN) View.VISIBLE
            else View.GONE
    }

    /**
     * The order here matters: views and listeners come first, then the text and subscribe setup
     * that use them, then setContentView. The countdown starts last, so the resend button opens
     * disabled.
     */
    private fun initView() {
        val view: View =
            LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_verify_code_view_layout"), null)
        ivBack = view.findViewById(ResourceUtils.getResourceId(activity, "iv_back"))
        ivPrivacyAgree = view.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_privacy"))
        etVerifyCode = view.findViewById(ResourceUtils.getResourceId(activity, "et_verify_code"))
        btnLogin = view.findViewById(ResourceUtils.getResourceId(activity, "btn_login"))
        btnRetrySendCode =
            view.findViewById(ResourceUtils.getResourceId(activity, "btn_retry_send_code"))

        ivBack?.setOnClickListener(this)
        ivPrivacyAgree?.setOnClickListener(this)
        btnLogin?.setOnClickListener(this)
        btnRetrySendCode?.setOnClickListener(this)

        initArgeementTextView(view)
        initSubscribeView(view)
        setContentView(view)

        startCountDown(activity, btnRetrySendCode)
    }

    /**
     * Without privacy consent, nothing is sent and a toast asks for it. With consent, the code is
     * trimmed, stored and sent unless it is empty.
     */
    private fun loginVerify() {
        if (isAgreePrivacy) {
            var etCode = etVerifyCode?.text.toString()
            // Strip leading and trailing characters up to and including the space
            val len = etCode.length
            var st = 0
            var off = 0
            var isStart = false
            // The loop drops every char <= ' ' from both ends. For " 12 " (len 4), st becomes 1,
            // off becomes 1, and the result is subSequence(1, 3) = "12". For all-blank or empty
            // input the loop stops with st == len - off, so the result is "".
            while ((st <= len - 1 - off)) {
                val index = if (isStart) len - 1 - off else st
                val isEmptyCode = etCode.get(index) <= ' '
                if (isStart) {
                    if (!isEmptyCode) break
                    off++
                } else {
                    if (!isEmptyCode) {
                        isStart=true
                    } else {
                        st++
                    }
                }
            }
            
            etCode = etCode.subSequence(st, len-off).toString()
            verifyCode = etCode
            // This catches input that was blank before trimming, as well as empty input.
            if (TextUtils.isEmpty(etCode)) {
                presenter?.showToastRes(activity, "g1_sdk_verify_code_title_tip")
                return
            }

            login()
        } else {
            presenter?.showToastRes(activity, "g1_sdk_register_agreement_text")
        }
    }

    /**
     * Both branches pass true for the fourth argument. verifyAccount later repeats the same call
     * with false after the user confirms account creation. The callback gets the data needed for
     * that retry: an empty areaCode and no subscription on the email branch.
     */
    private fun login() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter?.loginWithEmailCode(
                activity, account, verifyCode, true,
                VerifyLoginCallback(
                    activity,
                    presenter,
                    this,
                    type,
                    account,
                    "",
                    verifyCode,
                    false,
                    callback
                )
            )
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.loginWithPhoneCode(
                activity, account, areaCode,
                verifyCode, true,
                isAgreeSubscribeEmail, VerifyLoginCallback(
                    activity,
                    presenter,
                    this,
                    type,
                    account,
                    areaCode,
                    verifyCode,
                    isAgreeSubscribeEmail,
                    callback
                )
            )
        }
    }

    /**
     * A resend reuses the initial login request for the same account. SendCodeCallback restarts
     * the countdown only when that request succeeds.
     */
    private fun sendCode() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter?.loginWithEmail(
                activity, account,
                SendCodeCallback(activity, presenter, type, btnRetrySendCode)
            )
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter?.loginWithPhone(
                activity, account, areaCode,
                SendCodeCallback(activity, presenter, type, btnRetrySendCode)
            )
        }
    }

    /**
     * This clears the pending tick and drops the shared Handler and Runnable. The next
     * startCountDown then builds a new Runnable bound to the button and activity passed to it.
     */
    override fun dismiss() {
        verifyCodeHandler?.removeCallbacksAndMessages(null)
        verifyCodeHandler = null
        verifyCodeRunnable = null
        super.dismiss()
    }

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        if (v === ivBack) {
            dismiss()
        } else if (v === ivPrivacyAgree) {
            isAgreePrivacy = !isAgreePrivacy
            ivPrivacyAgree?.isSelected = isAgreePrivacy
        } else if (v === ivSubscribeEmailAgree) {
            isAgreeSubscribeEmail = !isAgreeSubscribeEmail
            ivSubscribeEmailAgree?.isSelected = isAgreeSubscribeEmail
        } else if (v === btnLogin) {
            loginVerify()
        } else if (v === btnRetrySendCode) {
            sendCode()
        }
    }

    /**
     * This handles the code-login result. On success it hands params to the listener and closes
     * the dialog. On failure it either offers account creation or shows an error. The dialog
     * reference lets the create-account prompt close it later.
     */
    class VerifyLoginCallback(
        activity: Activity,
        private val presenter: LoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?,
        private val type: VerifyCodeType,
        private val account: String,
        private val areaCode: String,
        private val verifyCode: String?,
        private val isSubEmail: Boolean,
        private val callback: LoginSuccessListener?
    ) : ResultCallback2<Map<String, String>> {
        /**
         * The activity is held softly, so the error paths check for null before showing a toast.
         * onSuccess does not need the activity.
         */
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
            callback?.onLoginSuccess(params)
            dialog?.dismiss()
        }

        override fun onError(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null || presenter == null) return
            presenter.showToast(ac, errorMessage.orEmpty())
        }

        override fun onFailure(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null) return

            // These status codes lead to the create-account prompt
            if (-901201 == statusCode || -901301 == statusCode) {
                val verifyCodeData = VerifyCodeData(account, areaCode, verifyCode, isSubEmail)
                showCreateAccountDialog(ac, presenter, type, verifyCodeData, dialog, callback)
            } else {
                // This prefers the "msg" field of a JSON error body. Non-JSON or null input makes
                // JSONObject throw, which runCatching turns into null. For example, {"msg":"x"}
                // gives "x", while plain text, or an empty msg, falls back to the raw
                // errorMessage.
                val message = kotlin.run {
                    runCatching { JSONObject(errorMessage).optString("msg") }.getOrNull()
                        ?.takeIf { StringUtils.isNotEmpty(it) }
                } ?: run {
                    errorMessage
                }

                presenter?.showToast(ac, message.orEmpty())
            }
        }
    }

    /**
     * This is the result handler for the create-account retry. Its success path matches
     * VerifyLoginCallback, but its failures show the raw message without JSON parsing or a further
     * prompt.
     */
    private class AccountCreateCallback(
        activity: Activity,
        private val callback: LoginSuccessListener?,
        private val presenter: LoginPresenter?,
        private val dialog: GlobalVerifyCodeDialog?
    ) : ResultCallback2<Map<String, String>> {
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
            callback?.onLoginSuccess(params)
            dialog?.dismiss()
        }

        override fun onError(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null || presenter == null) return
            presenter.showToast(ac, errorMessage.orEmpty())
        }

        override fun onFailure(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null || presenter == null) return
            presenter.showToast(ac, errorMessage.orEmpty())
        }
    }

    /**
     * This only toasts and restarts the countdown. It takes the button instead of the dialog
     * because startCountDown is a companion function.
     */
    private class SendCodeCallback(
        activity: Activity,
        private val presenter: LoginPresenter?,
        private val type: VerifyCodeType,
        private val sendCodeButton: Button?
    ) : ResultCallback2<Map<String, String>> {
        private val activityRef = SoftReference(activity)

        override fun onSuccess(statusCode: Int, params: Map<String, String>?) {
            val ac = activityRef.get()
            if (ac == null) return

            // The success toast needs the presenter, but the countdown restart below runs even
            // when the presenter is null.
            presenter?.let {
                if (type == VerifyCodeType.EMAIL_LOGIN) {
                    presenter.showToastRes(ac, "g1_sdk_send_email_code_success_tip")
                } else if (type == VerifyCodeType.PHONE_LOGIN) {
                    presenter.showToastRes(ac, "g1_sdk_send_phone_code_success_tip")
                }
            }

            startCountDown(ac, sendCodeButton)
        }

        override fun onError(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null || presenter == null) return
            presenter.showToast(ac, errorMessage.orEmpty())
        }

        override fun onFailure(statusCode: Int, errorMessage: String?) {
            val ac = activityRef.get()
            if (ac == null || presenter == null) return
            presenter.showToast(ac, errorMessage.orEmpty())
        }
    }

    enum class VerifyCodeType {
        EMAIL_LOGIN,
        PHONE_LOGIN
    }

    companion object {
        const val TAG: String = "GlobalVerifyCodeDialog"
        const val PRIVACY_TAG = "PRIVACY_TAG"
        const val SERVICE_TAG = "SERVICE_TAG"
        /**
         * This is the countdown length in seconds. The button shows VERIFY_CODE_VALID_PERIOD - 1
         * first, because startCountDown counts the first second as already elapsed.
         */
        private const val VERIFY_CODE_VALID_PERIOD: Int = 60

        /**
         * The countdown state is companion-level, so it is shared by every dialog instance and
         * only reset by dismiss.
         */
        private var verifyCodeHandler: Handler? = null
        private var verifyCodeRunnable: Runnable? = null
        private var countDownTime = 0

        /**
         * The Runnable is built only when none exists, so it keeps the activity and button from
         * the call that created it until dismiss clears it. Each call resets the counter to 59,
         * schedules one tick a second later, and disables the button at once.
         */
        private fun startCountDown(activity: Activity, btnRetrySendCode: Button?) {
            if (verifyCodeHandler == null) {
                verifyCodeHandler = Handler(Looper.getMainLooper())
            }

            if (verifyCodeRunnable == null) {
                verifyCodeRunnable = Runnable {
                    tickCountDown(activity, btnRetrySendCode)
                }
            }

            countDownTime = VERIFY_CODE_VALID_PERIOD - 1
            verifyCodeHandler?.postDelayed(verifyCodeRunnable, 1000)
            updateRetryButton(activity, btnRetrySendCode)
        }

        private fun updateRetryButton(activity: Activity, btnRetrySendCode: Button?) {
            // While more than one second remains, the button shows the retry text plus the count,
            // is not clickable, and uses the placeholder color. At 1 or less it shows the plain
            // retry text and becomes clickable again.
            if (countDownTime > 1) {
                btnRetrySendCode?.text = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip") +
                        ResourceUtils.getString(activity, "g1_sdk_retry_send_code_count_down_tip", countDownTime)
                btnRetrySendCode?.isClickable = false
                btnRetrySendCode?.setTextColor(
                    ResourceUtils.getColor(
                        activity,
                        "g1_sdk_place_holder_color_config"
                    )
                )
            } else {
                btnRetrySendCode?.text =
                    ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip")
                btnRetrySendCode?.isClickable = true
                btnRetrySendCode?.setTextColor(
                    ResourceUtils.getColor(
                        activity,
                        "g1_sdk_text_color_config"
                    )
                )
            }
        }

        /**
         * Each tick lowers the counter and redraws the button, and it schedules itself again only
         * while the counter stays above 1. Starting from 59, the 58th tick reaches 1, re-enables
         * the button, and ends the chain.
         */
        private fun tickCountDown(
            activity: Activity,
            btnRetrySendCode: Button?,
        ) {
            countDownTime--
            updateRetryButton(activity, btnRetrySendCode)
            if (countDownTime > 1) {
                verifyCodeHandler?.postDelayed(verifyCodeRunnable, 1000)
            } else {
                verifyCodeHandler?.removeCallbacks(verifyCodeRunnable)
            }
        }

        /**
         * Confirm sends the stored code again through verifyAccount and closes only this prompt,
         * leaving the code dialog for AccountCreateCallback to dismiss on success. Cancel closes
         * both dialogs.
         */
        private fun showCreateAccountDialog(
            activity: Activity,
            presenter: LoginPresenter?,
            type: VerifyCodeType,
            verifyCodeData: VerifyCodeData,
            globalVerifyCodeDialog: GlobalVerifyCodeDialog?,
            callback: LoginSuccessListener?
        ) {
            val createAccountDialog = CommonDialog(activity)
            createAccountDialog.setTag("createAccountDialog")
            createAccountDialog
                .setMessageContent(
                    if (type == VerifyCodeType.EMAIL_LOGIN)
                        ResourceUtils.getString(
                            activity,
                            "g1_sdk_create_email_account_tip"
                        )
                    else ResourceUtils.getString(activity, "g1_sdk_create_phone_account_tip")
                )
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_create_account_comfirm_tip"))
                .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_create_account_cancel_tip"))
                .setConfirmListener(object : DialogParams.ConfirmListener {
                    override fun onConfirm() {
                        verifyAccount(
                            activity, presenter, type, verifyCodeData, globalVerifyCodeDialog,
                            callback
                        )
                        createAccountDialog.dismiss()
                    }
                })
                .setCancelListener(object : DialogParams.CancelListener {
                    override fun onCancel() {
                        createAccountDialog.dismiss()
                        globalVerifyCodeDialog?.dismiss()
                    }
                })
                .show()
        }

        /**
         * This repeats the login that failed, with the fourth argument false, using the account,
         * area code, code and subscription choice kept in VerifyCodeData.
         */
        private fun verifyAccount(
            activity: Activity,
            presenter: LoginPresenter?,
            type: VerifyCodeType,
            verifyCodeData: VerifyCodeData,
            globalVerifyCodeDialog: GlobalVerifyCodeDialog?,
            callback: LoginSuccessListener?
        ) {
            if (type == VerifyCodeType.EMAIL_LOGIN) {
                presenter?.loginWithEmailCode(
                    activity, verifyCodeData.account, verifyCodeData.verifyCode,
                    false,
                    AccountCreateCallback(activity, callback, presenter, globalVerifyCodeDialog)
                )
            } else if (type == VerifyCodeType.PHONE_LOGIN) {
                presenter?.loginWithPhoneCode(
                    activity, verifyCodeData.account, verifyCodeData.areaCode,
                    verifyCodeData.verifyCode, false,
                    verifyCodeData.isSubEmail,
                    AccountCreateCallback(activity, callback, presenter, globalVerifyCodeDialog)
                )
            }
        }
    }

}
