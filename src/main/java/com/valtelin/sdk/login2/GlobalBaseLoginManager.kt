/*
 * Runs the global SDK's login flow on top of BaseLoginManager2. It opens the login screen, tries
 * automatic login from stored data, and sends username/password login and registration requests.
 * Auto-login reads the stored user type and credentials from GlobalLoginDao, then chooses either
 * server-cache login or a fresh login action. Login and registration each build a signed post
 * bundle for requestServerByCoroutine, and the JSON reply comes back through the companion
 * adapters into handleLoginResult. That method saves the profile and credentials on success, or
 * clears the cached login and reports a failure code; when automatic login can't go ahead, control
 * falls back to opening the login view.
 */
package com.valtelin.sdk.login2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.activity.SDKLoginActivity
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.entrance.LoginManager2
import com.valtelin.sdk.global.utils.GlobalResourceProvider
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Open so that a subclass can replace login; the remaining entry points override hooks of
 * BaseLoginManager2.
 */
open class GlobalBaseLoginManager : BaseLoginManager2() {
    /**
     * Ignores every outcome; it is handed to logoutPlatform where the result is not needed.
     */
    class EmptyLoginCallback : RequestCallback<Map<String, String>> {
        override fun onSuccess(status: Int, t: Map<String, String>) {
        }

        override fun onError(status: Int, errorMsg: String) {
        }

        override fun onFailure(errorCode: Int, errorMsg: String) {
        }
    }

    /**
     * Opens SDKLoginActivity directly with the UI adapter's view class path. Unlike
     * startLoginView, it sets no IS_CLOSE flag and leaves the bind state unchanged; the result
     * returns to the caller activity under REQUEST_CODE_LOGIN.
     */
    private fun startLoginActivity(activity: Activity, extra: Bundle?) {
        val intent = Intent(activity, SDKLoginActivity::class.java)
        intent.putExtra("IVIEW_CLASS_PATH", GlobalResourceProvider.getUiAdapter().getViewClassPath())
        if (extra != null) {
            // Caller extras are merged after the class path, so an extra keyed IVIEW_CLASS_PATH
            // would replace it.
            intent.putExtras(extra)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN)
    }

    /**
     * IS_CLOSE becomes true whenever the allowCloseLoginView setting is anything other than "1",
     * including an empty value, and false only for "1".
     */
    open fun login(activity: Activity, mLoginExtra: Bundle?) {
        val sdkSetting = SDKInformation.getInstance().getRiverSDKSettings(activity)
        val isClose = sdkSetting.allowCloseLoginView != "1"
        startLoginView(activity, isClose, mLoginExtra)
    }

    /**
     * Every fallback path in this class ends here, opening the login view with no extras.
     */
    override fun onLoginRedirect(activity: Activity) {
        login(activity, null)
    }

    /**
     * When canAutoLogin is false the user goes straight to the login view, and callback is not
     * called by this method.
     */
    override fun onLoginFallback(activity: Activity, callback: RequestCallback<Map<String, String>>) {
        val canAutoLogin = canAutoLogin(activity)
        if (!canAutoLogin) {
            LogHelper.i(TAG, "doAutoLoginAction canAutoLogin=$canAutoLogin")
            onLoginRedirect(activity)
            return
        }
        val loginDao = GlobalLoginDao
        // 其他方式自动登录
        val userTypeStr = loginDao.getUserTypeString(activity)
        val loginType: UserType
        // The stored type is used only when it is non-empty and not the NULL_TYPE text; for
        // example, an empty value yields NORMAL_TYPE.
        if (StringUtils.isNotEmpty(userTypeStr) && userTypeStr != UserType.NULL_TYPE.toString()) {
            loginType = UserType.toUserType(userTypeStr)
        } else {
            // 兼容老版本，默认给普通类型
            loginType = UserType.NORMAL_TYPE
        }
        val params = DataBundle(4)
        // Only the normal account type loads the stored username and password; other types send an
        // empty params bundle.
        if (loginType == UserType.NORMAL_TYPE) {
            val username = loginDao.getUsername(activity)
            val pwd = loginDao.getPassword(activity)
            params.putStringData("LOGIN_USERNAME", username)
            params.putStringData("LOGIN_PWD", pwd)
        }

        val sdkInformation = SDKInformation.getInstance()
        val isOpen = sdkInformation.dataBundle
            .getBoolData(LaasGlobalKeys.OPEN_SERVER_CACHE, true)
        // OPEN_SERVER_CACHE defaults to true when absent, so server-cache login is chosen whenever
        // the DAO reports V2 auto-login, and the params built above are not passed on.
        if (isOpen && loginDao.isAutoLoginV2(activity)) {
            serverCacheLogin(activity, loginType, callback)
        } else {
            doLoginAction(activity, loginType, params, callback)
        }
    }

    override fun onEmailLoginStart(
        activity: Activity,
        params: DataBundle,
        loginCallback: RequestCallback<Map<String, String>>
    ) {
        // The network check comes first. When offline, the callback receives error 10001 with the
        // localized notice and no request is sent.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            loginCallback.onError(10001, ResourceUtils.getString(activity, TAG_ERROR_NETWORK_NOTICE))
            return
        }
        val userName = params.getStringData("LOGIN_USERNAME", "")
        val userPwd = params.getStringData("LOGIN_PWD", "")
        LogHelper.i(TAG, "register activity = " + activity + " username = " + userName)
        // Empty username or password returns without calling loginCallback, whereas normalLogin
        // redirects to the login view in that case.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userPwd)) {
            LogHelper.w(TAG, "register the username or pwd is empty!")
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")
        val timestamp = CommonUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameAppId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        // The sign input is username, password, game code, timestamp and secret key joined in that
        // order with no separators, so changing the order or any part changes the sign.
        val waitEncrypt = (userName + userPwd) + gameCode + timestamp + secret
        val sign = SignUtil.generateSign(waitEncrypt)

        // This method posts to the register endpoint. The trailing true argument to
        // requestServerByCoroutine is passed here and not in normalLogin.
        val registerPath = ApiEndpoints.INSTANCE.getRegisterPath()
        val postParams = Bundle(8)
        // 注册
        postParams.putString("loginName", userName)
        postParams.putString("loginPwd", userPwd)
        postParams.putString("timeStamp", timestamp)
        postParams.putString("gameCode", gameCode)
        postParams.putString("gameId", gameAppId)
        postParams.putString("sign", sign)
        // The reply goes through onRegisterResult, which marks it as a registration so that no
        // login cache is written.
        requestServerByCoroutine(
            activity,
            registerPath,
            postParams,
            UserType.NORMAL_TYPE,
            userName,
            loginCallback,
            { result -> onRegisterResult(this, activity, userName, userPwd, loginCallback, result) },
            true
        )
    }

    override fun normalLogin(
        activity: Activity,
        params: DataBundle,
        loginCallback: RequestCallback<Map<String, String>>
    ) {
        val userName = params.getStringData("LOGIN_USERNAME", "")
        val userPwd = params.getStringData("LOGIN_PWD", "")
        LogHelper.i(TAG, "normalLogin activity = " + activity + " username = " + userName)
        // Missing credentials, such as a stored account with no saved password, open the login
        // view instead of calling loginCallback.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userPwd)) {
            LogHelper.w(TAG, "normalLogin the username or pwd is empty!")
            onLoginRedirect(activity)
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")
        val timestamp = CommonUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameAppId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        // Same signature layout as registration, so both endpoints share one sign format.
        val waitEncrypt = (userName + userPwd) + gameCode + timestamp + secret
        val sign = SignUtil.generateSign(waitEncrypt)

        val loginPath = ApiEndpoints.INSTANCE.getLoginPath()
        val postParams = Bundle(8)
        postParams.putString("loginName", userName)
        postParams.putString("loginPwd", userPwd)
        postParams.putString("timeStamp", timestamp)
        postParams.putString("gameCode", gameCode)
        postParams.putString("gameId", gameAppId)
        postParams.putString("sign", sign)
        requestServerByCoroutine(
            activity,
            loginPath,
            postParams,
            UserType.NORMAL_TYPE,
            userName,
            loginCallback,
            { result -> onNormalLoginResult(this, activity, userName, userPwd, loginCallback, result) }
        )
    }

    /**
     * Parses errorMsg as JSON; a valid object is re-serialized and passed to the login activity
     * under LOGIN_FAIL_INFO. The callback argument is not used here.
     */
    override fun onLoginError(activity: Activity,
        errorCode: Int,
        errorMsg: String,
        callback: SDKCallback
    ) {
        LogHelper.i(TAG, "handleAutoLoginFailed errorCode = $errorCode errorMsg=$errorMsg")
        try {
            val bundle = Bundle(4)
            bundle.putString("LOGIN_FAIL_INFO", JSONObject(errorMsg).toString())
            startLoginActivity(activity, bundle)
        } catch (e: JSONException) {
            e.printStackTrace()
            ToastUtil.toastByData(activity, errorMsg, Gravity.CENTER)
            onLoginRedirect(activity)
        }
    }

    /**
     * Opens the login view first, then logs out the platform for userType and discards that result
     * through EmptyLoginCallback; callback is not invoked.
     */
    override fun handleLoginFallbackCode(
        activity: Activity,
        userType: UserType,
        callback: RequestCallback<Map<String, String>>
    ) {
        onLoginRedirect(activity)
        // 清除第三方登录
        logoutPlatform(activity, userType, EmptyLoginCallback())
    }

    /**
     * Resets the bind state to false before each display; only a third-party success in
     * handleLoginResult sets it back to true.
     */
    private fun startLoginView(activity: Activity, forbidClose: Boolean, extra: Bundle?) {
        GlobalLoginDao.setBindState(activity, false)
        var bundle = extra
        if (bundle == null) {
            // A fresh bundle is created when no extras are given, so IS_CLOSE can always be set.
            bundle = Bundle()
        }
        bundle.putBoolean("IS_CLOSE", forbidClose)
        SDKLoginActivity.startActivityForResult(
            activity,
            GlobalResourceProvider.getUiAdapter().getViewClassPath(),
            bundle,
            REQUEST_CODE_LOGIN
        )
    }

    /**
     * Success needs both result == 1 and a non-null data object; for example, result 1 with no
     * data goes down the failure path.
     */
    private fun handleLoginResult(
        activity: Activity,
        type: UserType,
        isRegister: Boolean,
        account: String,
        pwd: String,
        jsonObject: JSONObject,
        callback: RequestCallback<Map<String, String>>
    ) {
        val result = jsonObject.optInt("result")
        val msg = jsonObject.optString("msg")
        val obj = jsonObject.optJSONObject("data")
        if (result == 1 && obj != null) {
            GlobalLoginDao.updateUserProfile(activity, type, obj)
            // Profile and credentials are both written before the callback result is built, so
            // later GlobalLoginDao reads see the new user.
            GlobalLoginDao.saveLoginCredentials(activity, account, pwd, type)
            // 注册激活
            if ("1" == obj.optString("FIRST_PLAY")) {
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }
            // 只有登录（非注册）成功时才缓存登录信息
            if (!isRegister) {
                saveLoginCache(activity, type, account, jsonObject)
            }
            // Only third-party account types set the bind state; normal logins keep the false
            // value set by startLoginView.
            if (LoginManager2.isThirdPartyUser(type)) {
                GlobalLoginDao.setBindState(activity, true)
            }
            buildLoginResultMap(activity, type, msg, obj, callback)
        } else {
            //第三方登录登出
            if (!isRegister) {
                // Only a failed login, not a failed registration, clears the cached login for this
                // type.
                clearCachedLogin(activity, type)
            }
            val errorCode = jsonObject.optInt("error_code")
            // For this error_code the error_code itself is forwarded; for any other failure the
            // result value is used, e.g. result 0 with error_code 5 reports 0.
            if (errorCode == -900209) {
                // 手机未认证
                handleLoginFailed(activity, type, isRegister, errorCode, msg, obj, callback)
            } else {
                handleLoginFailed(activity, type, isRegister, result, msg, obj, callback)
            }
        }
    }

    companion object {
        private const val TAG = "GlobalBaseLoginManager"
        private const val TAG_ERROR_NETWORK_NOTICE = "g1_network_error_notice"
        /**
         * Shared by both ways of starting SDKLoginActivity, so results from either path arrive
         * with the same request code.
         */
        private const val REQUEST_CODE_LOGIN = 14136

        /**
         * These adapters fix the user type to NORMAL_TYPE and set the isRegister flag (false for
         * login, true for registration) before delegating to handleLoginResult.
         */
        private fun onNormalLoginResult(
            manager: GlobalBaseLoginManager,
            activity: Activity,
            userName: String,
            userPwd: String,
            loginCallback: RequestCallback<Map<String, String>>,
            jsonObject: JSONObject
        ) {
            manager.handleLoginResult(activity, UserType.NORMAL_TYPE, false, userName, userPwd, jsonObject, loginCallback)
        }

        private fun onRegisterResult(
            manager: GlobalBaseLoginManager,
            activity: Activity,
            userName: String,
            userPwd: String,
            loginCallback: RequestCallback<Map<String, String>>,
            jsonObject: JSONObject
        ) {
            manager.handleLoginResult(activity, UserType.NORMAL_TYPE, true, userName, userPwd, jsonObject, loginCallback)
        }
    }
}
