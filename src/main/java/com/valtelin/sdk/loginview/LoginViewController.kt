/*
 * Connects the login screens to navigation, web pages and GlobalLoginManager requests. Navigation
 * calls go to an optional LoginNavigator and do nothing when none was given. Input checks show a
 * toast by resource name and stop before any request is made. Valid account, email-code and
 * phone-code logins are packed into a DataBundle and sent through launchLoginRequest, which awaits
 * doLoginAction on the main dispatcher and maps the response to one of the three RequestCallback
 * methods. cancelLogin reports a user cancel and then finishes the activity.
 */
package com.valtelin.sdk.loginview

import android.app.Activity
import android.view.Gravity
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.callback.CallbackUtils
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.global.login.view.LoginNavigator
import com.valtelin.sdk.globalbind.GlobalLoginManager
import com.valtelin.sdk.globalwebparams.WebViewLauncher
import com.valtelin.sdk.util.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class LoginViewController {
    /**
     * Null when the no-argument constructor is used; every navigation method then does nothing.
     */
    private val mContainer: LoginNavigator?

    constructor(container: LoginNavigator?) {
        this.mContainer = container
    }

    constructor() {
        this.mContainer = null
    }

    fun handleBack() {
        mContainer?.onBackPressed()
    }

    fun showToastByResName(activity: Activity?, resName: String?) {
        ToastUtil.toastByResName(activity, resName, Gravity.CENTER)
    }

    fun showLoginView() {
        mContainer?.showLoginView()
    }

    fun openServicePage(activity: Activity?) {
        // The VGM brand opens getServerHost and other brands open getPublicParamsUrl. With a null
        // activity the method returns after choosing the URL and opens nothing.
        val url = if (BrandConfig.isVGM)
            WebViewHelper.INSTANCE.getServerHost()
        else
            WebViewHelper.INSTANCE.getPublicParamsUrl()
        WebViewLauncher.instance.openUrl(activity ?: return, url, null)
    }

    /**
     * Reports code -1 with the localized user-cancel text, then closes the activity.
     */
    fun cancelLogin(activity: Activity?) {
        val callback =
            SDKCallbackInstance.getInstance()
                .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
        val sdkCallback =
            if (callback is SDKCallback) callback else null
        CallbackUtils.dispatchResult(
            -1,
            ResourceUtils.getString(activity, "r1_user_cancel"),
            sdkCallback
        )
        finishActivity(activity)
    }

    open fun showPhoneLoginView() {
        mContainer?.showPhoneLoginView()
    }

    fun launchLoginRequest(
        activity: Activity?,
        userType: UserType?,
        params: DataBundle?,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Runs on the main dispatcher, so the callback methods are called on the main thread after
        // doLoginAction returns.
        GlobalScope.launch(Dispatchers.Main) {
            val response =
                GlobalLoginManager.doLoginAction(activity, userType, params)
            // Success is checked first. A response that did not succeed goes to onError when it is
            // a network error and to onFailure otherwise.
            if (response.isSuccess) {
                callback.onSuccess(response.code, response.data)
            } else if (response.isNetError) {
                callback.onError(response.code, response.msg)
            } else {
                callback.onFailure(response.code, response.msg)
            }
        }
    }

    fun registerWithPassword(activity: Activity?,
        account: String,
        pwd: String,
        repeatPwd: String,
        callback: RequestCallback<Map<String, String>>
    ) {
        // The first failing check wins. For example, account "a", pwd "x" and repeatPwd "y" give
        // the mismatch message, and an empty account is reported even when the passwords are also
        // empty.
        val error = when {
            StringUtils.isEmpty(account) -> "g1_sdk_enter_account_text"
            StringUtils.isEmpty(pwd) || StringUtils.isEmpty(repeatPwd) -> "g1_sdk_enter_pwd_text"
            !StringUtils.isEqual(pwd, repeatPwd) -> "g1_sdk_password_not_match"
            else -> null
        }
        if (error != null) {
            // Validation failures only show a toast; the callback is not invoked.
            showToastByResName(activity, error)
        } else {
            GlobalLoginManager.register(activity, account, pwd, callback)
        }
    }

    open fun loginWithPhone(activity: Activity?,
        phone: String,
        areaCode: String,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Only requests a verification code; the actual login is done by loginWithPhoneCode.
        GlobalLoginManager.sendPhoneVerifyCode(activity, phone, areaCode, callback)
    }

    fun openWebLogin(activity: Activity?) {
        WebViewLauncher.instance.openUrl(activity ?: return, WebViewHelper.INSTANCE.getUserCenterUrl(), null)
    }

    fun openTermsPage(activity: Activity?) {
        // Same brand switch as openServicePage, with different URL sources.
        val url = if (BrandConfig.isVGM)
            WebViewHelper.INSTANCE.getSdkVersion()
        else
            WebViewHelper.INSTANCE.getSkinUrl()
        WebViewLauncher.instance.openUrl(activity ?: return, url, null)
    }

    fun showRegisterView() {
        mContainer?.showRegisterView()
    }

    fun showEmailLoginView() {
        mContainer?.showEmailLoginView()
    }

    fun loginWithAccount(activity: Activity?, account: String, pwd: String, callback: RequestCallback<Map<String, String>>) {
        // The account is checked before the password; a failure only shows a toast.
        val error = when {
            StringUtils.isEmpty(account) -> "g1_sdk_enter_account_text"
            StringUtils.isEmpty(pwd) -> "g1_sdk_enter_pwd_text"
            else -> null
        }
        if (error != null) {
            showToastByResName(activity, error)
        } else {
            // Uses the same LOGIN_USERNAME and LOGIN_PWD keys that the base manager's auto-login
            // fills and normalLogin reads.
            val params = DataBundle().apply {
                putStringData("LOGIN_USERNAME", account)
                putStringData("LOGIN_PWD", pwd)
            }
            launchLoginRequest(activity, UserType.NORMAL_TYPE, params, callback)
        }
    }

    fun loginWithEmail(activity: Activity?, email: String, callback: RequestCallback<Map<String, String>>) {
        // Both checks must pass; an invalid address shows a toast with the default gravity rather
        // than centered.
        if (!StringUtils.isEmpty(email) && StringUtils.isValidEmail(email)) {
            GlobalLoginManager.sendEmailVerifyCode(activity, email, callback)
        } else {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
        }
    }

    fun loginWithEmailCode(activity: Activity?,
        email: String,
        code: String,
        isCheckBind: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Booleans are sent as the strings "1" or "0"; for example, isCheckBind false gives
        // LOGIN_CHECK_IS_BIND "0".
        val params = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", email)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
        }
        launchLoginRequest(activity, UserType.EMAIL_TYPE, params, callback)
    }

    open fun loginWithPhoneCode(activity: Activity?,
        phone: String,
        areaCode: String,
        code: String,
        isCheckBind: Boolean,
        isSubNews: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Same encoding as the email login, adding the area code and the subscription flag.
        val params = DataBundle().apply {
            putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            putStringData("LOGIN_VERIFY_CODE", code)
            putStringData("LOGIN_AREA_CODE", areaCode)
            putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
            putStringData("LOGIN_SUB_NEWS", if (isSubNews) "1" else "0")
        }
        launchLoginRequest(activity, UserType.PHONE_TYPE, params, callback)
    }

    /**
     * 显示Toast
     *
     * @param activity 显示Toast的Activity
     * @param tip      Toast提示内容
     */
    fun showToast(activity: Activity?, tip: String?) {
        ToastUtil.toastByData(activity, tip, Gravity.CENTER)
    }

    fun finishActivity(activity: Activity?) {
        // Skips a null or already finishing activity, so repeated calls finish it only once.
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }
}
