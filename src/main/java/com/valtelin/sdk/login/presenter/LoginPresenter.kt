/*
 * Sits between an optional LoginNavigator view and GlobalLoginManager for account, email and phone
 * login, registration and cancel. Form input is checked first; a missing or mismatched field shows
 * a centred toast hint and stops there, while valid input is forwarded. Credential, email-code and
 * phone-code logins pack fields into a DataBundle under string keys and all pass through
 * launchLogin, which runs GlobalLoginManager.doLoginAction in a coroutine on the main dispatcher
 * and maps the result to onSuccess, onError or onFailure. Code-sending and registration calls go
 * straight to GlobalLoginManager, and the web entry points open WebViewLauncher URLs, choosing one
 * by BrandConfig.isVGM.
 */
package com.valtelin.sdk.login.presenter

import android.app.Activity
import android.view.Gravity

import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback.ResultDispatcher
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.brand.BrandConfig
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.global.login.view.LoginNavigator
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.globalwebparams.WebViewLauncher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every view call uses a safe call, so with a null view the navigation methods do nothing.
 */
open class LoginPresenter(private val view: LoginNavigator?) {

    /**
     * Creates a presenter with no view, for callers that only need the login, register and cancel
     * actions.
     */
    constructor() : this(null)


    /**
     * 调整验证布局
     */
    fun adjustVerifyLayout() {
        view?.adjustAccountVerifyLayout()
    }


    fun goBack() {
        view?.onBackPressed()
    }


    /**
     * 跳转到web登录
     */
    fun startLoginWeb(activity: Activity) {
        // Opens the user center URL without extra parameters.
        val webLauncher = WebViewLauncher.instance
        webLauncher.openUrl(activity, webLauncher.userCenterUrl, null)
    }


    /**
     * 切换登录页面
     */
    fun showLoginView() {
        view?.showLoginView()
    }


    /**
     * 切换注册页面
     */
    fun showRegisterView() {
        view?.showRegisterView()
    }


    fun startRegisterWeb(activity: Activity) {
        // For the VGM brand the value passed to openUrl is WebViewLauncher's channelId; other
        // brands get buildAccountUrl().
        val channelId = if (BrandConfig.isVGM) {
            WebViewLauncher.instance.channelId
        } else {
            WebViewLauncher.instance.buildAccountUrl()
        }
        WebViewLauncher.instance.openUrl(activity, channelId, null)
    }


    /**
     * Passes null email key and code, so the bundle holds only the username and password.
     */
    fun loginWithAccount(
        activity: Activity,
        account: String?,
        pwd: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        loginWithCredentials(activity, account, pwd, null, null, callback)
    }


    fun bindEmailAccount(
        activity: Activity,
        emailKey: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // An empty key returns with no toast and no callback call.
        if (StringUtils.isEmpty(emailKey)) {
            return
        }
        GlobalLoginManager.sendSecureLoginEmailCode(activity, emailKey, callback)
    }


    fun showEmailLoginView() {
        view?.showEmailLoginView()
    }


    fun startEmailLoginWeb(activity: Activity) {
        // The VGM brand opens serviceUrl; other brands open the URL from buildHomeUrl().
        val channelId = if (BrandConfig.isVGM) {
            WebViewLauncher.instance.serviceUrl
        } else {
            WebViewLauncher.instance.buildHomeUrl()
        }
        WebViewLauncher.instance.openUrl(activity, channelId, null)
    }

    /**
     * 登录
     */
    fun loginWithCredentials(
        activity: Activity,
        account: String?,
        pwd: String?,
        emailKey: String?,
        emailCode: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Account is checked before password, so with both empty only the account prompt is shown.
        val toastResKey = when {
            StringUtils.isEmpty(account) -> "g1_sdk_enter_account_text"
            StringUtils.isEmpty(pwd) -> "g1_sdk_enter_pwd_text"
            else -> null
        }
        if (toastResKey != null) {
            showToastRes(activity, toastResKey)
            return
        }

        val bundle = DataBundle()
        bundle.putStringData("LOGIN_USERNAME", account)
        bundle.putStringData("LOGIN_PWD", pwd)
        // Email key and code are added only when non-empty, so a plain account login sends just
        // two entries.
        if (StringUtils.isNotEmpty(emailKey)) {
            bundle.putStringData("LOGIN_EMAIL_KEY", emailKey)
        }
        if (StringUtils.isNotEmpty(emailCode)) {
            bundle.putStringData("LOGIN_EMAIL_CODE", emailCode)
        }
        launchLogin(activity, UserType.NORMAL_TYPE, bundle, callback)

    }


    fun showToastRes(activity: Activity, resName: String) {
        ToastUtil.toastByResName(activity, resName, Gravity.CENTER)
    }


    fun cancelLogin(activity: Activity) {
        // Removing the LOGIN callback before dispatching reports the cancel to it with code -1 and
        // the r1_user_cancel text; the cast yields null if the stored object is not an
        // SDKCallback.
        val callback = SDKCallbackInstance.getInstance()
            .removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN) as? SDKCallback
        ResultDispatcher.dispatch(
            -1,
            ResourceUtils.getString(activity, "r1_user_cancel"),
            callback
        )

        // The activity is finished only after the cancel has been dispatched.
        finishActivity(activity)
    }


    open fun showPhoneLoginView() {
        view?.showPhoneLoginView()
    }


    open fun loginWithPhone(
        activity: Activity,
        phone: String,
        areaCode: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Only requests a verification code; the actual login happens later through
        // loginWithPhoneCode.
        GlobalLoginManager.sendPhoneVerifyCode(activity, phone, areaCode, callback)
    }


    fun launchLogin(
        activity: Activity,
        userType: UserType,
        dataBundle: DataBundle,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // GlobalScope is not tied to the activity, so the callback may run after the activity has
        // closed; it runs on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val result = GlobalLoginManager.doLoginAction(activity, userType, dataBundle)
            when {
                // isSuccess is checked first; among failures a network error goes to onError and
                // every other result to onFailure.
                result.isSuccess -> {
                    callback.onSuccess(result.code, result.data)
                }
                result.isNetError -> {
                    callback.onError(result.code, result.message)
                }
                else -> {
                    callback.onFailure(result.code, result.message)
                }
            }
        }
    }


    fun registerAccount(
        activity: Activity,
        account: String?,
        pwd: String?,
        confirmPwd: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Checks run in order: account, then either password empty, then mismatch; e.g. pwd "a"
        // with confirmPwd "b" shows the not-match hint.
        val toastResKey = when {
            StringUtils.isEmpty(account) -> "g1_sdk_enter_account_text"
            StringUtils.isEmpty(pwd) || StringUtils.isEmpty(confirmPwd) -> "g1_sdk_enter_pwd_text"
            !StringUtils.isEqual(pwd, confirmPwd) -> "g1_sdk_password_not_match"
            else -> null
        }

        if (toastResKey != null) {
            showToastRes(activity, toastResKey)
        } else {
            //注册账号
            GlobalLoginManager.register(activity, account.orEmpty(), pwd.orEmpty(), callback)
        }
    }


    fun finishActivity(activity: Activity?) {
        // Null activities and ones already finishing are skipped, so finish is not called twice.
        activity?.takeIf { !it.isFinishing }?.finish()
    }


    fun loginWithEmail(
        activity: Activity,
        email: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {

        // Null, empty or malformed emails show a hint without centred gravity and never reach
        // GlobalLoginManager.
        if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip")
            return
        }
        GlobalLoginManager.sendEmailVerifyCode(activity, email.orEmpty(), callback)
    }


    fun loginWithEmailCode(
        activity: Activity,
        email: String?,
        code: String?,
        isCheckBind: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // isCheckBind is sent as "1" or "0" because the bundle holds strings only.
        val dataBundle = DataBundle().also {
            it.putStringData("LOGIN_PLATFORM_ACCOUNT", email)
            it.putStringData("LOGIN_VERIFY_CODE", code)
            it.putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
        }
        launchLogin(activity, UserType.EMAIL_TYPE, dataBundle, callback)
    }


    open fun loginWithPhoneCode(
        activity: Activity,
        phone: String?,
        areaCode: String?,
        code: String?,
        isCheckBind: Boolean,
        isSubNews: Boolean,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Like loginWithEmailCode, but also sends the area code and the subscription flag as "1"
        // or "0".
        val dataBundle = DataBundle().also {
            it.putStringData("LOGIN_PLATFORM_ACCOUNT", phone)
            it.putStringData("LOGIN_VERIFY_CODE", code)
            it.putStringData("LOGIN_AREA_CODE", areaCode)
            it.putStringData("LOGIN_CHECK_IS_BIND", if (isCheckBind) "1" else "0")
            it.putStringData("LOGIN_SUB_NEWS", if (isSubNews) "1" else "0")
        }
        launchLogin(activity, UserType.PHONE_TYPE, dataBundle, callback)
    }


    /**
     * Shows the message text as given, unlike showToastRes, which takes a resource name.
     */
    fun showToast(activity: Activity, message: String) {
        ToastUtil.toastByData(activity, message, Gravity.CENTER)
    }
}
