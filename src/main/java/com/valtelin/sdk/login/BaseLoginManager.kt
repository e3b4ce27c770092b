/*
 * Drives account login for the SDK. doLoginAction picks a flow for each UserType, and each flow
 * builds a signed request Bundle from the configured game code, product id, secret key and a
 * timestamp; requestServerByCoroutine then posts it in a main-dispatcher coroutine. A server
 * answer goes to handleCallbackSuccess. On result 1 that method stores account data through
 * AccountStore, saves a login cache entry and hands the game a flat result map; any other answer
 * goes to loginFailedCallback, which tracks it, may redo the platform login or fall back to
 * anonymous login, and reports through WrappedFailureCallback. Network failures are answered from
 * LoginCacheHelper when caching is on. State shared across calls lives in the UserInformation and
 * SDKInformation singletons, the AccountStore prefs and the login cache, while subclasses fill in
 * open hooks such as normalLogin and onLoginHook.
 */
package com.valtelin.sdk.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.base.LoginTypeChecker
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.logincache.LoginCache
import com.valtelin.sdk.logincache.LoginCacheHelper
import com.valtelin.sdk.logincache.LoginCacheHelper.toThirdPlatformLoginTypeString
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback3.ContinuationCallback
import com.valtelin.sdk.callback3.LoginResult
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DeviceUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.fbweblogin.FBWebLoginImpl
import com.valtelin.sdk.global.login.view.GlobalPlatformLoginDialog
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.globalpgs.GlobalPgsManager
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.json.DeviceIdGenerator
import com.valtelin.sdk.json.DeviceInfo
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.loginui.LoginViewFactory
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.login.presenter.LoginPresenter
import com.valtelin.sdk.twitterweblogin.TwitterWebLoginImpl
import com.valtelin.sdk.customdialog.CustomDialogManager
import com.valtelin.sdk.userinfo.UserInfoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.request.ServerRequest
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/**
 * Subclasses inherit the request builders and the success and failure handling, and override the
 * open hooks near the end, which have empty bodies here; NORMAL_TYPE dispatch reaches normalLogin
 * and so depends entirely on the subclass.
 */
abstract class BaseLoginManager : LoginTypeChecker() {

    companion object {
        /**
         * Result-map key under which buildLoginResultMap stores the cached login types; it is
         * declared var, so reassigning it changes the key for every later login result.
         */
        var CACHE_LOGIN_TYPES: String = "cachedLoginTypes"

        const val TAG = "GlobalBaseLoginManager"
        /**
         * Request code whose activity results onActivityResult forwards to the Twitter web login
         * helper.
         */
        const val REQUEST_CODE_LOGIN = 14138
        private const val REQUEST_CODE_AUX_FLOW = 14135
        const val REQUEST_CODE_PLATFORM_DIALOG = 14136
        /**
         * Request code of the completion page; onActivityResult tracks an event on result 100 and
         * shows the full-screen dialog on any other result.
         */
        const val REQUEST_CODE_COMPLETE_VN_INFO = 14137
        const val REQUEST_CODE_ACCOUNT_CENTER = 14139
        const val KEY_SHOW_TRANSPARENT_VIEW = "show_transparent_view"
        const val KEY_SHOW_USERINFO_TIP_DIALOG = "show_userinfo_tip_dialog"
        const val KEY_FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR"
        const val KEY_LOGIN_AREA_CODE = "LOGIN_AREA_CODE"
        const val KEY_LOGIN_PWD = "LOGIN_PWD"
        const val KEY_LOGIN_VERIFY_CODE = "LOGIN_VERIFY_CODE"
        const val KEY_LOGIN_USERNAME = "LOGIN_USERNAME"
        const val KEY_USER_TYPE = "USERTYPE"
        /**
         * Key under which handleCallbackSuccess stores the login unique id in Facebook login data;
         * buildLoginResultMap reads it back as the fbid entry.
         */
        const val KEY_FBID = "fbid"
        const val KEY_LOGIN_EMAIL = "LOGIN_EMAIL_KEY"
        /**
         * DataBundle key of the account value: the phone number in the phone flows and the email
         * address in the email flows.
         */
        const val KEY_LOGIN_PLATFORM_ACCOUNT = "LOGIN_PLATFORM_ACCOUNT"
        /**
         * DataBundle keys of the migrate code and its password, read by migrateCodeLogin and sent
         * as code and pw.
         */
        const val KEY_MIGRATE_CODE = "MIGRATE_CODE"
        const val KEY_MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD"
        /**
         * Result-map key that is "0" when the new UID equals UserInformation.preUid and "1"
         * otherwise.
         */
        const val KEY_IS_UID_CHANGED = "isUidChanged"
        /**
         * DataBundle key whose value the phone login sends as isSubGameNews.
         */
        const val KEY_LOGIN_SUB_NEWS = "LOGIN_SUB_NEWS"
        /**
         * DataBundle key whose value the email and phone logins send as checkIsBind.
         */
        const val KEY_LOGIN_CHECK_IS_BIND = "LOGIN_CHECK_IS_BIND"
        const val KEY_LOGIN_EMAIL_CODE = "LOGIN_EMAIL_CODE"

        /**
         * Server error codes that handleCallbackSuccess treats apart: they leave the login cache
         * in place, and loginFailedCallback does not track them as failures.
         */
        const val ERROR_CODE_LOGIN_RESTRICTED = -901301
        const val ERROR_CODE_BIND_REQUIRED = -901201
        const val ERROR_CODE_TOKEN_EXPIRED = -900245
        /**
         * Result codes of the platform dialog, checked in onActivityResult.
         */
        const val RESULT_CODE_ACCOUNT_SWITCH = 301
        const val RESULT_CODE_CLOSE = 302
        /**
         * Compared by loginFailedCallback against the failure code; for NORMAL_TYPE a match shows
         * the too-many-failures dialog.
         */
        const val ERROR_CODE_NEED_REBIND = -900209
        /**
         * Status passed to onLoginStatus when a Play Games login fails with ERROR_CODE "300".
         */
        const val ERROR_CODE_GOOGLE_RETRY = 300
        const val ERROR_CODE_ACCOUNT_LOCKED = -901203
        /**
         * Platform error codes, compared as strings by handleFacebookRequestFailed and
         * handleTwitterRequestFailed to decide whether the platform login is run again.
         */
        const val ERROR_FACEBOOK_REQUEST = "190"
        const val ERROR_TWITTER_REQUEST = "89"
        /**
         * Event key and event name tracked when the completion page returns result 100.
         */
        const val EVENT_COMPLETE_USER_INFO = "complete_user_info"
        const val EVENT_COMPLETE_VN_USER_INFO = "complete_vn_user_info"
    }

    /**
     * Kept for the manager's lifetime: requestTwitterLogin starts web logins with it, and
     * onActivityResult forwards REQUEST_CODE_LOGIN results to it.
     */
    private val twitterWebLoginImpl = TwitterWebLoginImpl()

    /**
     * Web Facebook login helper, used by requestProxyLogin when the Facebook config's login type
     * is 2.
     */
    private val fbWebLoginImpl = FBWebLoginImpl()

    /**
     * Default success action of requestServerByCoroutine. It passes the answer on with isReuse
     * false, so a successful answer is written to the login cache, and with callbackToGame true.
     */
    private fun onUserTypeLoginSuccess(activity: Activity, userType: UserType, loginUniqueId: String, callback: ResultCallback2<Map<String, String>>, result: JSONObject) {
        this.handleCallbackSuccess(activity, userType, loginUniqueId, result, callback, false, true)
    }

    /**
     * Success path of the Facebook web flow; the login unique id comes from buildAutoLoginId, so
     * its cache entry is keyed by device and package rather than by a platform user id.
     */
    private fun onFacebookLoginSuccess(activity: Activity, callback: ResultCallback2<Map<String, String>>, result: JSONObject) {
        val newAutoLoginId = buildAutoLoginId(activity)
        this.handleCallbackSuccess(activity, UserType.FACEBOOK_TYPE, newAutoLoginId, result, callback)
    }

    /**
     * Success path of the Twitter web flow, keyed by the auto-login id in the same way as the
     * Facebook one.
     */
    private fun onTwitterLoginSuccess(activity: Activity, callback: ResultCallback2<Map<String, String>>, result: JSONObject) {
        val newAutoLoginId = buildAutoLoginId(activity)
        this.handleCallbackSuccess(activity, UserType.TWITTER_TYPE, newAutoLoginId, result, callback)
    }

    /**
     * Success action that migrateCodeLogin passes in place of the default one.
     */
    private fun onMigrateCodeSuccess(activity: Activity, callback: ResultCallback2<Map<String, String>>, result: JSONObject) {
        this.handleMigrateCodeLoginSuccess(activity, result, callback)
    }

    /**
     * On result 1 it marks the stored account as a migrate login and turns auto login off before
     * the common handling; the empty unique id means the cache entry saved there (as
     * ANYNOMOUS_TYPE, see saveLoginCache) carries an empty id.
     */
    private fun handleMigrateCodeLoginSuccess(activity: Activity, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc result = " + StringUtils.toJson(result))
        // optInt reads a missing result field as 0, which skips both flags.
        if (result.optInt("result") == 1) {
            AccountStore.Prefs.setMigrateLogin(activity, true)
            AccountStore.Prefs.setAutoLogin(activity, false)
        }
        this.handleCallbackSuccess(activity, UserType.MIGRATE_CODE, "", result, callback)
    }

    /**
     * Builds the device-scoped auto-login id as the package name, an underscore and a device id.
     * Each part falls back when empty: the SDK package name to the activity's own, and the SDK
     * device UUID to a digest of DeviceInfo's device id. Example: package "com.example.game" and
     * UUID "u42" give "com.example.game_u42". Most login requests send this as autoLoginId, and
     * many fold it into their sign.
     */
    fun buildAutoLoginId(activity: Activity): String {
        val builder = StringBuilder()
        var packageName = SDKInformation.getInstance().packageName
        if (StringUtils.isEmpty(packageName)) {
            packageName = activity.packageName
        }
        builder.append(packageName).append("_")
        var deviceUuid = SDKInformation.getInstance().deviceUuid
        if (StringUtils.isEmpty(deviceUuid)) {
            deviceUuid = SignUtils.digest(DeviceInfo.getDeviceId(activity))
        }
        builder.append(deviceUuid)
        return builder.toString()
    }

    /**
     * Common signed fields for the web login flows. The sign is the digest of gameCode, timeStamp,
     * secret key and autoLoginId, joined in that order with no separator; changing the order or
     * any part changes the value sent as sign.
     */
    private fun buildBaseBundle(activity: Activity): Bundle {
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        return reqBundle
    }

    /**
     * phone 获取验证码接口
     */
    open fun sendPhoneVerifyCode(activity: Activity, dataBundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        // Requests a phone verification code. After the values are read, a missing network reports
        // 10001 with a localized message, and an empty phone only logs. The request carries phone,
        // area code, timestamp, game code and product id with no sign, and postVerifyCodeRequest
        // maps the reply onto the callback.
        val phone = dataBundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        val areaCode = dataBundle?.getStringData(KEY_LOGIN_AREA_CODE, "") ?: ""
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        LogHelper.i(TAG, "sendVerifyCode activity = $activity phone = $phone areaCode = $areaCode")
        if (StringUtils.isEmpty(phone)) {
            LogHelper.i(TAG, "sendVerifyCode the phone is empty!")
            return
        }
        // Records the platform label before the request; the email code, phone login and anonymous
        // login set the same label.
        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val reqBundle = Bundle()
        reqBundle.putString("phone", phone)
        reqBundle.putString("phoneCode", areaCode)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        val url = ApiEndpoints.INSTANCE.phoneSendEblPath
        // The post runs in a coroutine on the main dispatcher, so this method returns before the
        // callback fires.
        GlobalScope.launch(Dispatchers.Main) {
            sendPhoneCodeRequest(activity, url, reqBundle, callback)
        }
    }

    /**
     * email 发送验证码接口
     */
    open fun sendEmailVerifyCode(activity: Activity, dataBundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        // Same shape as sendPhoneVerifyCode but for an email address: the request holds email,
        // timestamp, game code and product id and goes to emailSendUrl.
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        val email = dataBundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        LogHelper.i(TAG, "sendVerifyCode activity = $activity email = $email")
        if (StringUtils.isEmpty(email)) {
            LogHelper.i(TAG, "sendVerifyCode the email is empty!")
            return
        }
        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val reqBundle = Bundle(4)
        reqBundle.putString("email", email)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        val url = ApiEndpoints.INSTANCE.emailSendUrl
        GlobalScope.launch(Dispatchers.Main) {
            sendEmailCodeRequest(activity, url, reqBundle, callback)
        }
    }

    /**
     * email 获取二次验证码接口
     */
    open fun sendSecureLoginEmailCode(activity: Activity, emailKey: String, callback: ResultCallback2<Map<String, String>>) {
        // Requests a second-step email code for an existing emailKey. It posts to the same
        // emailSendUrl as sendEmailVerifyCode but sends only gameId and emailKey, with no
        // timestamp or sign; an empty emailKey ends the call after a warning.
        if (!DeviceUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        if (StringUtils.isEmpty(emailKey)) {
            LogHelper.w(TAG, "sendSecureLoginEmailCode the emailKey is empty!")
            return
        }
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val reqBundle = Bundle(2)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("emailKey", emailKey)
        val url = ApiEndpoints.INSTANCE.emailSendUrl
        GlobalScope.launch(Dispatchers.Main) {
            sendSecureEmailCodeRequest(activity, url, reqBundle, callback)
        }
    }

    /**
     * Returns the id used as the anonymous login id. An empty gpid is replaced by a newly
     * generated device id, which is also stored as the SDK ad id so later calls read it back. With
     * LOGIN_SALT configured, the result is the digest of id plus salt: id "g7" and salt "s" give
     * digest("g7s"), and with no salt "g7" is returned as is.
     */
    protected fun resolveGpid(context: Context, gpid: String?): String? {
        var resolvedGpid = gpid
        if (StringUtils.isEmpty(gpid)) {
            val deviceIdGenerator = DeviceIdGenerator(context)
            resolvedGpid = deviceIdGenerator.generate().toString()
            SDKInformation.getInstance().setAdId(context, resolvedGpid)
        }
        val salt = SDKInformation.getInstance().dataMap.getStringData("LOGIN_SALT", "")
        return if (StringUtils.isNotEmpty(salt)) SignUtils.digest(resolvedGpid + salt) else resolvedGpid
    }

    /**
     * Entry point for a login of loginType. It first records the type in
     * UserInformation.curUserType, which logout later compares against. Network availability is
     * only tracked with the login_start event, and the flow proceeds either way.
     */
    open fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "doLoginAction activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle + " callback=" + callback)
        UserInformation.getInstance().curUserType = loginType
        val isNetworkWork = DeviceUtil.isNetworkAvailable(activity)
        // markLoginStart runs before dispatch, so each call, including one with an unsupported
        // type, is tracked.
        markLoginStart(loginType, isNetworkWork)
        if (!isNetworkWork) {
            LogHelper.w(TAG, "doLoginAction network check unavailable, continue request")
        }
        when (loginType) {
            // Dispatch: the account flows call their own builders; Google, Facebook and Twitter go
            // through loginWithPlatformData with any bundle data; the other listed platforms go
            // through platformLogin without data. prepareThirdPartyLogin runs before each platform
            // call.
            UserType.NORMAL_TYPE -> normalLogin(activity, dataBundle, callback)
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            UserType.MIGRATE_CODE -> migrateCodeLogin(activity, dataBundle!!, callback)
            UserType.GOOGLE_TYPE -> {
                // Google needs GOOGLE_LOGIN_LIB from the global settings. It is saved in
                // UserInfoManager (as empty when missing), where logoutByType reads it back, and
                // added to the data handed to the platform, in a new Bundle when none came in.
                val data = dataBundle?.getData() ?: Bundle()
                val needIdToken = UserInfoManager.loadGlobalSettings(activity).googleLoginLib
                UserInfoManager.setGoogleLoginLib(needIdToken ?: "")
                data.putString("GOOGLE_LOGIN_LIB", needIdToken)
                prepareThirdPartyLogin(UserType.GOOGLE_TYPE)
                loginWithPlatformData(activity, loginType, data, callback)
            }
            UserType.FACEBOOK_TYPE -> {
                prepareThirdPartyLogin(UserType.FACEBOOK_TYPE)
                loginWithPlatformData(activity, loginType, dataBundle?.getData(), callback)
            }
            UserType.TWITTER_TYPE -> {
                prepareThirdPartyLogin(UserType.TWITTER_TYPE)
                loginWithPlatformData(activity, loginType, dataBundle?.getData(), callback)
            }
            UserType.LINE_TYPE -> {
                prepareThirdPartyLogin(loginType)
                platformLogin(activity, loginType, callback)
            }
            UserType.NAVER_TYPE -> {
                prepareThirdPartyLogin(loginType)
                platformLogin(activity, loginType, callback)
            }
            UserType.DMM_TYPE -> {
                prepareThirdPartyLogin(loginType)
                platformLogin(activity, loginType, callback)
            }
            UserType.HUAWEI_TYPE -> {
                prepareThirdPartyLogin(loginType)
                platformLogin(activity, loginType, callback)
            }
            UserType.VK_TYPE -> {
                prepareThirdPartyLogin(loginType)
                platformLogin(activity, loginType, callback)
            }
            UserType.EMAIL_TYPE -> loginWithEmail(activity, dataBundle, callback)
            UserType.PHONE_TYPE -> phoneLogin(activity, dataBundle, callback)
            else -> {
                // Any other type fails at once with code 0 and a message built from the type's
                // name followed by " Login Unsupported!!!".
                val msg = loginType.getName() + " Login Unsupported!!!"
                LogHelper.e(TAG, msg)
                callback.onFailure(0, msg)
            }
        }
    }

    /**
     * Suspending form of doLoginAction. It hands the continuation to a ContinuationCallback and
     * stays suspended until that callback resumes it, so the result is whatever the chosen flow
     * finally reports.
     */
    suspend fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?): LoginResult {
        LogHelper.d("BaseLoginImpl", "doLoginAction activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle)
        return suspendCoroutine { continuation ->
            doLoginAction(activity, loginType, dataBundle, ContinuationCallback(continuation))
        }
    }

    /**
     * Fallback that loginFailedCallback uses for third-party types with ERROR_CODE "1". It starts
     * an anonymous login with the caller's callback and then a platform logout whose outcome
     * NoOpResultCallback discards. Subclasses may override it.
     */
    protected open fun handleLoginErrorCode(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "handleLoginErrorCode1 activity=" + activity + " userType=" + userType + " callback=" + callback)
        directLogin(activity, callback)
        platformLogout(activity, userType, NoOpResultCallback())
    }

    /**
     * Clears each layer of local login state: in-memory user data, UserInfoManager, stored login
     * data, the login flag, the saved user type (set to NULL_TYPE) and auto login. logout calls it
     * only after a successful platform logout.
     */
    protected fun resetLoginState(context: Context) {
        UserInformation.getInstance().resetUserInformation()
        UserInfoManager.clear()
        AccountStore.Prefs.clearLoginData(context)
        AccountStore.Prefs.setLoginFlag(context, false)
        AccountStore.Prefs.saveUserType(context, UserType.NULL_TYPE)
        AccountStore.Prefs.setAutoLogin(context, false)
    }

    /**
     * 匿名登录
     */
    protected fun directLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        // Anonymous login. The login id comes from resolveGpid, so it may be generated or salted,
        // while the raw ad id is still sent separately as gpid. The resolved id is also the cache
        // key, so a later network failure can be answered from the entry cached for this device.
        LogHelper.d("BaseLoginImpl", "directLogin activity=" + activity + " loginCallback=" + callback)
        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val gpid = SDKInformation.getInstance().adId
        val resolvedGpid = resolveGpid(activity, gpid)
        // Sign is digest(loginId + gameCode + timeStamp + secret key), with the resolved id first.
        val sign = SignUtils.digest(resolvedGpid + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle(8)
        reqBundle.putString("loginId", resolvedGpid)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gpid", gpid)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        // A null resolved id is passed on as an empty unique id.
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.directLoginPath, reqBundle, UserType.ANYNOMOUS_TYPE, resolvedGpid ?: "", callback)
    }

    /**
     * facebook 登录接口
     */
    override fun requestServerForFacebook(activity: Activity, userId: String, accessToken: String, businessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // Facebook server login. The sign joins app id, business token, access token, game code,
        // timestamp, secret key and autoLoginId in that order. The platform userId is not sent but
        // becomes the cache key of this login.
        LogHelper.d("BaseLoginImpl", "requestServerForFacebook activity=" + activity + " userId=" + userId + " accessToken=***" + " businessToken=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("fb")
        val timeStamp = ActivityUtils.getTimeStamp()
        val fbConnectAppid = SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val sign = SignUtils.digest(fbConnectAppid + businessToken + accessToken + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("accessToken", accessToken)
        reqBundle.putString("appId", fbConnectAppid)
        reqBundle.putString("businessToken", businessToken)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.facebookLoginPath, reqBundle, UserType.FACEBOOK_TYPE, userId, loginCallback)
    }

    /**
     * google 登录接口
     */
    override fun requestServerForGoogle(activity: Activity, userId: String, authCode: String, idToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // Google server login: the auth code is sent as code together with the id token, and the
        // sign is digest(authCode + idToken + gameCode + timeStamp + secret key + autoLoginId).
        // userId serves only as the cache key.
        LogHelper.d("BaseLoginImpl", "requestServerForGoogle activity=" + activity + " userId=" + userId + " authCode=***" + " idToken=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("google")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(authCode + idToken + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("code", authCode)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("idToken", idToken)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.googleLoginPath, reqBundle, UserType.GOOGLE_TYPE, userId, loginCallback)
    }

    /**
     * line 登录接口
     */
    override fun requestServerForLine(activity: Activity, userId: String, accessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // LINE_TYPE login: the sign puts the access token ahead of game code, timestamp, secret
        // key and autoLoginId, and userId serves only as the cache key.
        LogHelper.d("BaseLoginImpl", "requestServerForLine activity=" + activity + " userId=" + userId + " accessToken=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("line")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(accessToken + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("accessToken", accessToken)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.lineLoginPath, reqBundle, UserType.LINE_TYPE, userId, loginCallback)
    }

    /**
     * naver 登录接口
     */
    override fun requestServerForNaver(activity: Activity, accessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // NAVER_TYPE login, built like the LINE_TYPE one. The method takes no user id, so the
        // empty string is the cache key and a cached fallback is looked up under it.
        LogHelper.d("BaseLoginImpl", "requestServerForNaver activity=" + activity + " accessToken=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("naver")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(accessToken + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("accessToken", accessToken)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.naverLoginPath, reqBundle, UserType.NAVER_TYPE, "", loginCallback)
    }

    /**
     * twitter 登录接口
     */
    override fun requestServerForTwitter(activity: Activity, userId: String, userName: String, token: String, secret: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // Twitter login: token and secret are sent as authToken and authSecret and lead the sign,
        // followed by game code, timestamp, secret key and autoLoginId; userId is the cache key.
        LogHelper.d("BaseLoginImpl", "requestServerForTwitter activity=" + activity + " userId=" + userId + " userName=" + userName + " token=***" + " secret=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("tw")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(token + secret + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(8)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("authToken", token)
        reqBundle.putString("authSecret", secret)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.twitterLoginPath, reqBundle, UserType.TWITTER_TYPE, userId, loginCallback)
    }

    /**
     * Huawei 登录接口
     */
    override fun requestServerForHuawei(activity: Activity, ts: String, playerId: String, playerLevel: String, playerSign: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // Huawei login: the app id comes from the SDK data bundle rather than dataMap, and the
        // sign joins app id, ts, playerId, playerLevel, playerSign, game code, timestamp, secret
        // key and autoLoginId in that order. playerId is the cache key, and the Bundle is sized
        // for its ten entries.
        LogHelper.d("BaseLoginImpl", "requestServerForHuawei activity=" + activity + " ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel + " playerSign=***" + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("huawei")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val huaweiAppId = SDKInformation.getInstance().dataBundle.getStringData(PrefKeys.HUAWEI_APP_ID)
        val sign = SignUtils.digest(huaweiAppId + ts + playerId + playerLevel + playerSign + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle = Bundle(10)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("appId", huaweiAppId)
        reqBundle.putString("ts", ts)
        reqBundle.putString("playerId", playerId)
        reqBundle.putString("playerLevel", playerLevel)
        reqBundle.putString("playerSign", playerSign)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.hwLoginPath, reqBundle, UserType.HUAWEI_TYPE, playerId, loginCallback)
    }

    override fun requestServerForVK(activity: Activity, accessToken: String, vkUserId: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
        // VK login: the sign covers only vkUserId, game code, timestamp and secret key, while
        // autoLoginId and the access token are sent unsigned. vkUserId is also the cache key.
        LogHelper.d("BaseLoginImpl", "requestServerForVK activity=" + activity + " accessToken=***" + " vkUserId=" + vkUserId + " isAutoLogin=" + (if (isAutoLogin) 1 else 0) + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("vk")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(vkUserId + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("accessToken", accessToken)
        reqBundle.putString("vkUid", vkUserId)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.vkLoginPath, reqBundle, UserType.VK_TYPE, vkUserId, loginCallback)
    }

    /**
     * Play Games login, reported as GOOGLE_GAME_TYPE. The sign covers pgsId, game code, timestamp
     * and secret key, and serverAuthToken and autoLoginId are sent unsigned. On success
     * handleCallbackSuccess also hands the answer to GlobalPgsManager.
     */
    override fun requestServerForGooglePlayGames(activity: Activity, userId: String, authCode: String, idToken: String, isAutoLogin: Boolean, pgsId: String, serverAuthToken: String, callback: ResultCallback2<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("google_game")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val sign = SignUtils.digest(pgsId + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle()
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("pgsId", pgsId)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        reqBundle.putString("serverAuthToken", serverAuthToken)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.pgsLoginPath, reqBundle, UserType.GOOGLE_GAME_TYPE, userId, callback)
    }

    /**
     * 缓存登录
     */
    protected fun serverCacheLogin(activity: Activity, userType: UserType, loginCallback: ResultCallback2<Map<String, String>>) {
        // Auto login against autoLoginV2Path using only device data. This sign alone starts with
        // gameId: digest(gameId + gameCode + timeStamp + secret key + autoLoginId). The caller's
        // userType labels the result, and autoLoginId is the cache key.
        LogHelper.d("BaseLoginImpl","serverCacheLogin activity=" + activity + " type=" + userType + " loginCallback=" + loginCallback)
        UserInformation.getInstance().setThirdPlatform("auto_login")
        val timeStamp: String = ActivityUtils.getTimeStamp()
        val gameCode: String = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId: String = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey: String = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val gpid: String? = SDKInformation.getInstance().adId
        val autoLoginId: String = buildAutoLoginId(activity)
        val sign: String = SignUtils.digest(gameId + gameCode + timeStamp + secretKey + autoLoginId)
        val reqBundle: Bundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gpid", gpid)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity = activity,
            url = ApiEndpoints.INSTANCE.autoLoginV2Path,
            requestBundle = reqBundle,
            userType = userType,
            userId = autoLoginId,
            callback = loginCallback)
    }

    /**
     * email 验证码登录
     */
    open fun loginWithEmail(activity: Activity, dataBundle: DataBundle?, loginCallback: ResultCallback2<Map<String, String>>) {
        // Email code login. When email and code are both empty there is nothing to send: if the
        // email login view is not offered, userMode "1" hands over to onLoginHook and any other
        // mode falls back to anonymous login; otherwise the email login dialog is shown. If only
        // one of the two is empty, the request is still sent.
        val email = dataBundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        val code = dataBundle?.getStringData(KEY_LOGIN_VERIFY_CODE, "") ?: ""
        val isAccountRecovery = dataBundle?.getStringData(KEY_LOGIN_CHECK_IS_BIND, "") ?: ""
        LogHelper.i(TAG, "emailLogin activity = $activity email = $email code = *** checkIsBind = $isAccountRecovery")
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(code)) {
            val hasEmailLogin = LoginViewFactory.isShowEmailLogin(activity)
            if (!hasEmailLogin) {
                if ("1" == SDKInformation.getInstance().getRiverSDKSettings(activity).userMode) {
                    onLoginHook(activity)
                } else {
                    directLogin(activity, loginCallback)
                }
                return
            }
            showLoginDialog(activity, UserType.EMAIL_TYPE)
            return
        }
        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        // The sign covers only email, game code, timestamp and secret key, so code and checkIsBind
        // are sent unsigned; the email is the cache key.
        val sign = SignUtils.digest(email + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle(8)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("email", email)
        reqBundle.putString("code", code)
        reqBundle.putString("checkIsBind", isAccountRecovery)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.emailLoginPath, reqBundle, UserType.EMAIL_TYPE, email, loginCallback)
    }

    /**
     * migrate code
     */
    protected fun migrateCodeLogin(activity: Activity, dataBundle: DataBundle, loginCallback: ResultCallback2<Map<String, String>>) {
        // Migrate code login. The login id is the ad id or, when that is empty, the stored login
        // id. The sign is digest(code + loginId + gameCode + timeStamp + secret key), and the
        // password is sent as pw without being signed.
        LogHelper.d("BaseLoginImpl", "migrateCodeLogin activity=" + activity + " bundle=" + dataBundle + " loginCallback=" + loginCallback)
        val code = dataBundle.getStringData(KEY_MIGRATE_CODE)
        val pwd = dataBundle.getStringData(KEY_MIGRATE_CODE_PWD)
        UserInformation.getInstance().setThirdPlatform("migrate_code")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        var loginId = SDKInformation.getInstance().adId
        if (StringUtils.isEmpty(loginId)) {
            loginId = AccountStore.Prefs.getLoginId(activity)
        }
        val sign = SignUtils.digest(code + loginId + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle(8)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("code", code)
        reqBundle.putString("pw", pwd)
        reqBundle.putString("loginId", loginId)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        // Its own success action makes handleMigrateCodeLoginSuccess set the migrate flags before
        // the common handling, and the empty userId means a network failure is never looked up in
        // the cache (handleCallbackNetError stops at MIGRATE_CODE).
        requestServerByCoroutine(activity = activity, url = ApiEndpoints.INSTANCE.migrateCodePath, requestBundle = reqBundle, userType = UserType.MIGRATE_CODE, userId = "", callback = loginCallback, callbackSuccessAction = {
            onMigrateCodeSuccess(activity, loginCallback, it)
        })
    }

    /**
     * Facebook web login for login type 2: the web helper gets the base signed bundle and a fixed
     * proxy name, and its answer goes to onFacebookLoginSuccess.
     */
    private fun requestProxyLogin(activity: Activity, loginCallback: ResultCallback2<Map<String, String>>) {
        val baseBundle = buildBaseBundle(activity)
        fbWebLoginImpl.webLogin(activity, "laasglobalproxy", ApiEndpoints.INSTANCE.webFacebookLoginPath, baseBundle) {
            onFacebookLoginSuccess(activity, loginCallback, it)
        }
    }

    /**
     * Twitter web login for login type 2; the proxy comes from TWITTER_PROXY in the SDK data
     * bundle, and the answer goes to onTwitterLoginSuccess.
     */
    private fun requestTwitterLogin(activity: Activity, loginCallback: ResultCallback2<Map<String, String>>) {
        val twitterProxy = SDKInformation.getInstance().dataBundle.getStringData(PrefKeys.TWITTER_PROXY)
        val baseBundle = buildBaseBundle(activity)
        twitterWebLoginImpl.webLogin(activity, twitterProxy, ApiEndpoints.INSTANCE.webTwitterLoginPath, baseBundle) {
            onTwitterLoginSuccess(activity, loginCallback, it)
        }
    }

    /**
     * Phone code login, mirroring loginWithEmail. The empty-input branch needs phone, code and
     * area code all empty; otherwise the request is sent with area code, checkIsBind and the
     * news-subscription flag. The sign is digest(phone + gameCode + timeStamp + secret key), and
     * the phone is the cache key.
     */
    open fun phoneLogin(activity: Activity, dataBundle: DataBundle?, callback: ResultCallback2<Map<String, String>>) {
        val phone = dataBundle?.getStringData(KEY_LOGIN_PLATFORM_ACCOUNT, "") ?: ""
        val code = dataBundle?.getStringData(KEY_LOGIN_VERIFY_CODE, "") ?: ""
        // Unlike phone and code, these two stay null when no bundle is given.
        val phoneArea = dataBundle?.getStringData(KEY_LOGIN_AREA_CODE, "")
        val isAccountRecovery = dataBundle?.getStringData(KEY_LOGIN_CHECK_IS_BIND, "")
        val isSubEmail = dataBundle?.getStringData(KEY_LOGIN_SUB_NEWS, "") ?: ""
        LogHelper.i(TAG, "phoneLogin activity = $activity phone = $phone code = *** areaCode = $phoneArea checkIsBind = $isAccountRecovery isSubEmail = $isSubEmail")
        if (StringUtils.isEmpty(phone) && StringUtils.isEmpty(code) && StringUtils.isEmpty(phoneArea)) {
            val hasPhoneLogin = LoginViewFactory.isShowPhoneLogin(activity)
            if (!hasPhoneLogin) {
                if ("1" == SDKInformation.getInstance().getRiverSDKSettings(activity).userMode) {
                    onLoginHook(activity)
                } else {
                    directLogin(activity, callback)
                }
                return
            }
            showLoginDialog(activity, UserType.PHONE_TYPE)
            return
        }
        UserInformation.getInstance().setThirdPlatform("mac")
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val autoLoginId = buildAutoLoginId(activity)
        val sign = SignUtils.digest(phone + gameCode + timeStamp + secretKey)
        val reqBundle = Bundle(10)
        reqBundle.putString("autoLoginId", autoLoginId)
        reqBundle.putString("phone", phone)
        reqBundle.putString("code", code)
        reqBundle.putString("phoneCode", phoneArea)
        reqBundle.putString("checkIsBind", isAccountRecovery)
        reqBundle.putString("isSubGameNews", isSubEmail)
        reqBundle.putString("timeStamp", timeStamp)
        reqBundle.putString("gameCode", gameCode)
        reqBundle.putString("gameId", gameId)
        reqBundle.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.phoneLoginPath, reqBundle, UserType.PHONE_TYPE, phone, callback)
    }

    private fun isPhoneOrEmailType(userType: UserType): Boolean {
        return userType == UserType.PHONE_TYPE || userType == UserType.EMAIL_TYPE
    }

    /**
     * Restarts an account login with no input; given a null bundle, loginWithEmail takes its
     * empty-input branch and so shows the dialog or falls back as described there.
     */
    private fun loginByPhoneOrEmail(activity: Activity, userType: UserType, loginCallback: ResultCallback2<Map<String, String>>) {
        if (userType == UserType.PHONE_TYPE) {
            phoneLogin(activity, null, loginCallback)
        } else if (userType == UserType.EMAIL_TYPE) {
            loginWithEmail(activity, null, loginCallback)
        }
    }

    /**
     * Central failure handler. Restricted and bind-required codes are not tracked, nor is a Play
     * Games failure with ERROR_CODE "300"; other failures count as a register or login failure
     * with code 10002. The caller's callback is then wrapped so that a failure reported through it
     * carries the server code and popup fields.
     */
    protected open fun loginFailedCallback(activity: Activity, userType: UserType, isRegister: Boolean, code: Int, msg: String?, data: JSONObject?, originCallback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "loginFailedCallback activity=" + activity + " type=" + userType + " isRegister=" + (if (isRegister) 1 else 0) + " code=" + code + " msg=" + msg + " data=" + data + " callback=" + originCallback)
        if (code == ERROR_CODE_LOGIN_RESTRICTED || code == ERROR_CODE_BIND_REQUIRED) {
            // these codes are not reported as login failures
        } else if (data == null || "300" != data.optString("ERROR_CODE") || userType != UserType.GOOGLE_GAME_TYPE) {
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, 10002, msg)
                RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10002, msg)
            }
        }
        val callback = wrapFailureCallback(code, msg, data, originCallback)
        // Without data, only the wrapped onFailure at the end runs. With data, the ERROR_CODE and
        // ERROR_CODE_V2 fields choose a recovery path, checked in the order below.
        if (data != null) {
            val error = data.optString("ERROR_CODE")
            var type = userType
            // With NV_LOGOUT_SWITCH on, the recovery paths use the saved user type instead of the
            // one that failed; the Play Games check below still uses the original type.
            val nvLogoutSwitch = SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.NV_LOGOUT_SWITCH, false)
            if (nvLogoutSwitch) {
                type = UserType.toUserType(AccountStore.Prefs.getSavedUserType(activity))
            }
            // ERROR_CODE "1" for a third-party type replaces the failure with
            // handleLoginErrorCode, so the caller receives the anonymous login's outcome through
            // the wrapper.
            if ("1" == error && LoginTypeChecker.isThirdPartyType(type)) {
                handleLoginErrorCode(activity, type, callback)
                return
            }
            // A Play Games "300" only notifies onLoginStatus and then goes on to the checks below.
            if ("300" == error && userType == UserType.GOOGLE_GAME_TYPE) {
                onLoginStatus(activity, ERROR_CODE_GOOGLE_RETRY)
            }
            // ERROR_CODE_V2 "200" redoes the platform login through handleThirdTypeRequestFailed.
            // If auto login was on, it is turned off and the platform token is kept (clearToken
            // false); otherwise a platform logout clears the token first. Example: with auto login
            // on, this calls setAutoLogin(false) and then platformLogin directly.
            var clearToken = true
            val errorV2 = data.optString("ERROR_CODE_V2")
            val isFBAutoLogin = AccountStore.Prefs.isAutoLogin(activity)
            if ("200" == errorV2) {
                if (isFBAutoLogin) {
                    AccountStore.Prefs.setAutoLogin(activity, false)
                    clearToken = false
                }
                handleThirdTypeRequestFailed(activity, type, clearToken, msg, callback)
                return
            } else if (code == ERROR_CODE_NEED_REBIND && type == UserType.NORMAL_TYPE) {
                GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
            }
        }
        // WrappedFailureCallback ignores the 0 and msg given here and sends its stored code and
        // message.
        callback.onFailure(0, msg)
    }

    /**
     * Used by loginFailedCallback so that each failure path, recovery ones included, reports the
     * server code it was given.
     */
    protected fun wrapFailureCallback(code: Int, msg: String?, data: JSONObject?, originCallback: ResultCallback2<Map<String, String>>): ResultCallback2<Map<String, String>> {
        return WrappedFailureCallback(originCallback, data, code, msg)
    }

    /**
     * Redoes a platform login after a failed server login. With clearToken, the platform session
     * is logged out first and platformLogin runs only after that logout succeeds, while logout
     * errors and failures go straight to the callback. Without it, platformLogin runs at once.
     * Phone and email types also restart their own login with no input.
     */
    protected fun handleThirdTypeRequestFailed(activity: Activity, userType: UserType, clearToken: Boolean, msg: String?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "handleThirdTypeRequestFailed activity=" + activity + " type=" + userType + " clearToken=" + (if (clearToken) 1 else 0) + " msg=" + msg + " callback=" + callback)
        if (clearToken) {
            platformLogout(activity, userType, object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(code: Int, params: Map<String, String>) {
                    this@BaseLoginManager.platformLogin(activity, userType, callback)
                }

                override fun onError(code: Int, msg: String?) {
                    callback.onError(code, msg)
                }

                override fun onFailure(code: Int, msg: String?) {
                    callback.onFailure(code, msg)
                }
            })
        } else {
            platformLogin(activity, userType, callback)
        }
        if (isPhoneOrEmailType(userType)) {
            loginByPhoneOrEmail(activity, userType, callback)
        }
    }

    /**
     * Twitter error "89" resets the stored platform login and runs the platform login again; any
     * other error fails with code 0 and msg.
     */
    protected fun handleTwitterRequestFailed(activity: Activity, errorCode: String, msg: String?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "handleTwitterRequestFailed activity=" + activity + " errorCode=" + errorCode + " msg=" + msg + " callback=" + callback)
        if (ERROR_TWITTER_REQUEST == errorCode) {
            resetPlatformLogin(activity, UserType.TWITTER_TYPE, null)
            platformLogin(activity, UserType.TWITTER_TYPE, callback)
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Facebook error "190" logs out of the platform and logs in again only if that logout
     * succeeds; any other error fails with code 0 and msg.
     */
    protected fun handleFacebookRequestFailed(activity: Activity, errorCode: String, msg: String?, callback: ResultCallback2<Map<String, String>>) {
        LogHelper.d("BaseLoginImpl", "handleFacebookRequestFailed activity=" + activity + " errorCode=" + errorCode + " msg=" + msg + " callback=" + callback)
        if (ERROR_FACEBOOK_REQUEST == errorCode) {
            platformLogout(activity, UserType.FACEBOOK_TYPE, object : ResultCallback2<Map<String, String>> {
                override fun onSuccess(code: Int, params: Map<String, String>) {
                    this@BaseLoginManager.platformLogin(activity, UserType.FACEBOOK_TYPE, callback)
                }

                override fun onError(code: Int, msg: String?) {
                    callback.onError(code, msg)
                }

                override fun onFailure(code: Int, msg: String?) {
                    callback.onFailure(code, msg)
                }
            })
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Shared sender for the server login builders in this class. prepareServerRequest tracks the
     * attempt before the post, which then runs in a GlobalScope coroutine on the main dispatcher,
     * so this method returns before the callback fires. userId is the cache key used after a
     * network failure; isRegister only changes how that failure is tracked.
     */
    fun requestServerByCoroutine(activity: Activity, url: String, requestBundle: Bundle, userType: UserType, userId: String, callback: ResultCallback2<Map<String, String>>,
                                 callbackSuccessAction: ((JSONObject) -> Unit) = {
                                     onUserTypeLoginSuccess(activity, userType, userId, callback, it)
                                 }, isRegister: Boolean = false) {
        prepareServerRequest(userType)
        GlobalScope.launch(Dispatchers.Main) {
            performServerRequest(activity,
                url,
                requestBundle,
                callbackSuccessAction,
                isRegister,
                userType,
                this@BaseLoginManager,
                userId,
                callback)
        }
    }

    /**
     * 登录成功的处理
     * @param activity
     * @param userType
     * @param loginUniqueId
     * @param result
     * @param callback
     * @param isReuse
     */
    fun handleCallbackSuccess(activity: Activity, userType: UserType, loginUniqueId: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>, isReuse: Boolean = false, callbackToGame: Boolean = true) {
        // Handles a server login answer: success needs result 1 and a data object, and anything
        // else is a failure. On success, a Facebook login writes the unique id into data as fbid,
        // the previous user id is kept in preUid for the UID-changed flag, and account data is
        // stored before the game is called. isReuse true (a cache replay) skips re-saving the
        // cache; callbackToGame false skips the callback on both paths.
        LogHelper.i(TAG, " handleCallbackSuccess userType=" + userType + " result= " + StringUtils.toJson(result))
        val apCtx = activity.applicationContext
        val resultCode = result.optInt("result")
        val msg = result.optString("msg")
        val dataEL = result.optJSONObject("data")
        if (resultCode == 1 && dataEL != null) {
            if (userType == UserType.FACEBOOK_TYPE) {
                dataEL.put(KEY_FBID, loginUniqueId)
            }
            // preUid is updated only when a user id is already set, so on a first login it keeps
            // its earlier value.
            if (UserInformation.getInstance().userId.isNotEmpty()) {
                LogHelper.i(TAG, "handleCallbackSuccess preUid = " + UserInformation.getInstance().userId)
                UserInformation.getInstance().preUid = UserInformation.getInstance().userId
            }
            AccountStore.Prefs.saveUserInfo(apCtx, userType, dataEL)
            AccountStore.Prefs.saveAccount(apCtx, "", "", userType)
            AccountStore.Prefs.saveLoginData(apCtx, userType, dataEL)
            val isFirst = dataEL.optString("FIRST_PLAY")
            // Only types that LoginTypeChecker counts as third-party switch auto login on here.
            if (LoginTypeChecker.isThirdPartyType(userType)) {
                AccountStore.Prefs.setAutoLogin(apCtx, true)
            }
            // FIRST_PLAY "1" is tracked as a new registration.
            if ("1" == isFirst) {
                RiverDataMonitor.getInstance().trackSDKRegister(userType)
            }
            if (!isReuse) {
                saveLoginCache(apCtx, userType, loginUniqueId, result)
            }
            if (callbackToGame) {
                buildLoginResultMap(activity, userType, msg, dataEL, callback)
            }
            if (userType == UserType.GOOGLE_GAME_TYPE) {
                GlobalPgsManager.saveLoginResult(result)
            }
            return
        }
        // On failure, the error_code field decides whether the cache survives. Restricted and
        // bind-required codes keep the cache and report that code; any other failure removes this
        // type's cache entry and reports the result field as the code, so result 0 with error_code
        // -900209 is reported as 0.
        val errorCode = result.optInt("error_code")
        if (errorCode == ERROR_CODE_LOGIN_RESTRICTED || errorCode == ERROR_CODE_BIND_REQUIRED) {
            if (callbackToGame) {
                loginFailedCallback(activity, userType, false, errorCode, msg, dataEL, callback)
            }
        } else {
            clearLoginCache(apCtx, userType)
            if (callbackToGame) {
                loginFailedCallback(activity, userType, false, resultCode, msg, dataEL, callback)
            }
        }
    }

    /**
     * 登录成功后缓存一些信息
     *
     * @param context
     * @param loginType
     * @param result
     */
    protected fun saveLoginCache(context: Context, loginType: UserType, loginUniqueId: String, result: JSONObject) {
        // Stores the full server answer as a cache entry unless USE_LOGIN_CACHE is false (it
        // defaults to true).
        val cacheOpen = SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.USE_LOGIN_CACHE, true)
        if (!cacheOpen) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!")
            return
        }
        var tmpType = loginType
        // Migrate-code logins are stored as ANYNOMOUS_TYPE entries, so an anonymous lookup with
        // the same unique id can find them.
        if (tmpType == UserType.MIGRATE_CODE) {
            tmpType = UserType.ANYNOMOUS_TYPE
        }
        val entry = LoginCache.Builder()
            .setLoginType(tmpType)
            .setLoginUniqueId(loginUniqueId)
            .setLoginResult(result)
        LoginCacheHelper.saveCache(tmpType, entry.build())
    }

    /**
     * Removes the cached entry of loginType.
     */
    protected fun clearLoginCache(context: Context, loginType: UserType) {
        LoginCacheHelper.removeCache(context, loginType)
    }

    /**
     * 登录失败获取设备上的缓存信息
     *
     * @param activity
     * @param loginType
     * @param loginUniqueId
     * @param callback
     */
    protected open fun handleCallbackNetError(activity: Activity, loginType: UserType, loginUniqueId: String, requestEntity: RequestEntity?, reason: Int, errorMsg: String?, callback: ResultCallback2<Map<String, String>>) {
        // Network-failure fallback. With caching off, or for a migrate-code login, it reports
        // onError with the original reason. Otherwise an entry cached for the type and unique id
        // is replayed through handleCallbackSuccess with isReuse true, so the game gets a normal
        // success built from the cached answer without the cache being rewritten, and the cache
        // use is reported afterwards. With no entry it reports onError.
        LogHelper.d("BaseLoginImpl", "handleCallbackNetError activity=" + activity + " type=" + loginType + " uniqueId=" + loginUniqueId + " requestEntity=" + requestEntity + " errorCode=" + reason + " errorMsg=" + errorMsg + " callback=" + callback)
        val cacheOpen = SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.USE_LOGIN_CACHE, true)
        if (!cacheOpen) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(reason, errorMsg)
            return
        }
        if (loginType == UserType.MIGRATE_CODE) {
            callback.onError(reason, errorMsg)
            return
        }
        val cacheInfo = LoginCacheHelper.getCache(loginType, loginUniqueId)
        if (cacheInfo != null) {
            LogHelper.d(TAG, "use cache:" + StringUtils.toJson(cacheInfo))
            handleCallbackSuccess(activity, cacheInfo.loginType, loginUniqueId, cacheInfo.loginResult, callback, true)
            LoginCacheHelper.reportCacheUse(loginUniqueId, loginType, errorMsg, cacheInfo)
        } else {
            callback.onError(reason, errorMsg)
        }
    }

    /**
     * Builds the flat map the game receives from the data object; optString turns missing fields
     * into empty strings. USER_TYPE is the type's string form, and the map goes to onSuccess with
     * code 1.
     */
    open fun buildLoginResultMap(activity: Activity, loginType: UserType, msg: String, result: JSONObject, callback: ResultCallback2<Map<String, String>>) {
        val map = HashMap<String, String>(32)
        map["USER_TYPE"] = loginType.toString()
        map["UID"] = result.optString("UID")
        map["msg"] = msg
        map["TIMESTAMP"] = result.optString("TIMESTAMP")
        map["LOGIN_ACCOUNT"] = result.optString("LOGIN_ACCOUNT")
        map["GAME_TOKEN"] = result.optString("GAME_TOKEN")
        map["LOGIN_TOKEN"] = result.optString("LOGIN_TOKEN")
        map["SID"] = result.optString("SID")
        map["PID"] = result.optString("PID")
        map["NEED_COMPLETE"] = result.optString("NEED_COMPLETE")
        map["REMARK"] = result.optString("REMARK")
        map["IS_UPGRADE"] = result.optString("IS_UPGRADE")
        map["UPGRADE_NAME"] = result.optString("UPGRADE_NAME")
        map["AREA"] = result.optString("AREA")
        map["REGISTER_TIME"] = result.optString("REGISTER_TIME")
        map["fbid"] = result.optString("fbid")
        val list = LoginCacheHelper.findTypesForUser(result.optString("UID"))
        // Lists the platform login types cached for the same UID, converted to a string by the
        // cache helper.
        map[CACHE_LOGIN_TYPES] = list.toThirdPlatformLoginTypeString()
        // Example: preUid "1001" and UID "1001" give "0"; a different or empty preUid gives "1".
        map[KEY_IS_UID_CHANGED] = if (UserInformation.getInstance().preUid == result.optString("UID")) "0" else "1"
        map["AGREEMENT_URLS"] = result.optString("AGREEMENT_URLS")
        callback.onSuccess(1, map)
    }

    /**
     * Routes activity results after the superclass has handled them; request codes not listed here
     * are ignored at this level.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_LOGIN -> twitterWebLoginImpl.onActivityResult(activity, requestCode, resultCode, data)
            // 301 opens the write-user-info page and 302 requests the custom dialog. Any other result code
            // does nothing.
            REQUEST_CODE_PLATFORM_DIALOG -> if (resultCode == RESULT_CODE_ACCOUNT_SWITCH) {
                GlobalLoginManager.showWriteUserInfoPage(activity)
            } else if (resultCode == RESULT_CODE_CLOSE) {
                CustomDialogManager.getInstance().requestDialog(activity)
            }
            REQUEST_CODE_COMPLETE_VN_INFO -> {
                // Result 100 tracks the completion event with key complete_user_info; any other
                // result shows the full-screen dialog.
                if (resultCode == 100) {
                    val extras = HashMap<String, Any>(4)
                    extras["key"] = EVENT_COMPLETE_USER_INFO
                    RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EVENT_COMPLETE_VN_USER_INFO, extras)
                } else {
                    GlobalLoginManager.showTransFullScreenDialog(activity)
                }
            }
        }
    }

    /**
     * Hands a failure on with the popup fields of [data] (NEED_POPUP, POPUP_BTN_URL,
     * POPUP_BTN_TEXT and msg) as the message, and with the server [code]. Without data only the
     * code and message replace the incoming ones. Success and error pass through unchanged.
     */
    private class WrappedFailureCallback(private val originCallback: ResultCallback2<Map<String, String>>,
                                         private val data: JSONObject?, private val code: Int, private val message: String?) :
        ResultCallback2<Map<String, String>> {

        override fun onSuccess(code: Int, params: Map<String, String>) {
            originCallback.onSuccess(code, params)
        }

        override fun onError(code: Int, msg: String?) {
            originCallback.onError(code, msg)
        }

        /**
         * The incoming code and msg are ignored. Example: data with NEED_POPUP "1" and stored
         * message "denied" reports the stored code with a JSON text holding NEED_POPUP "1", empty
         * POPUP_BTN_URL and POPUP_BTN_TEXT, and msg "denied".
         */
        override fun onFailure(code: Int, msg: String?) {
            if (data == null) {
                originCallback.onFailure(this.code, message)
                return
            }
            try {
                val paramsStr = JSONObject().apply {
                    put("NEED_POPUP", data.optString("NEED_POPUP"))
                    put("POPUP_BTN_URL", data.optString("POPUP_BTN_URL"))
                    put("POPUP_BTN_TEXT", data.optString("POPUP_BTN_TEXT"))
                    put("msg", message)
                }.toString()
                originCallback.onFailure(this.code, paramsStr)
            } catch (e: JSONException) {
                e.printStackTrace()
                originCallback.onFailure(this.code, message)
            }
        }
    }

    /**
     * Tracks the start of a login of [loginType], with whether the network was found available.
     */
    protected fun markLoginStart(loginType: UserType, isNetworkAvailable: Boolean) {
        // The login_start event carries the type string and network as "1" or "0".
        val params: MutableMap<String, Any> = HashMap(4)
        params["userType"] = loginType.toString()
        params["network"] = if (isNetworkAvailable) "1" else "0"
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", params)
    }

    /** Tracks the login request of [userType] before it is sent. */
    private fun prepareServerRequest(userType: UserType) {
        trackRequestLogin(userType)
    }

    /**
     * Posts a login request and hands the server's answer to [callbackSuccessAction]. A network
     * failure is tracked as a register or login failure (code 10001) and then answered from the
     * login cache when one is stored.
     */
    private suspend fun performServerRequest(activity: Activity, url: String, requestBundle: Bundle,
                                             callbackSuccessAction: (JSONObject) -> Unit, isRegister: Boolean,
                                             userType: UserType, manager: BaseLoginManager, userId: String,
                                             callback: ResultCallback2<Map<String, String>>) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            // Each parsed response, success or not, goes to the success action, and
            // handleCallbackSuccess tells them apart by the result field.
            callbackSuccessAction(response)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e(TAG, "login requestNetError[$url] error=$error")
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10001, error)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, error)
            }
            // The bundle is wrapped by RequestEntity.obtain again for the fallback, and userId is
            // the cache key it uses.
            manager.handleCallbackNetError(activity, userType, userId, RequestEntity.obtain(requestBundle), 10001, error, callback)
        }
    }

    /**
     * Posts a verify-code request. Result 1 reports success with an empty map; any other result
     * goes to onFailure with the server msg, and a network failure to onError with 10001.
     */
    private suspend fun postVerifyCodeRequest(activity: Activity, url: String, requestBundle: Bundle,
                                              callback: ResultCallback2<Map<String, String>>) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            val result = response.optInt("result")
            val msg = response.optString("msg")
            // Only result 1 counts as sent; a missing result reads as 0 and goes to onFailure.
            if (result == 1) {
                callback.onSuccess(1, mapOf())
            } else {
                callback.onFailure(result, msg)
            }
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e(TAG, "sendVerifyCode requestNetError[$url] error=$error")
            callback.onError(10001, error)
        }
    }

    /**
     * Phone, email and secure-email codes all go through postVerifyCodeRequest; the three names
     * differ only in their callers.
     */
    private suspend fun sendPhoneCodeRequest(activity: Activity, url: String, requestBundle: Bundle,
                                             callback: ResultCallback2<Map<String, String>>) {
        postVerifyCodeRequest(activity, url, requestBundle, callback)
    }

    private suspend fun sendEmailCodeRequest(activity: Activity, url: String, requestBundle: Bundle,
                                             callback: ResultCallback2<Map<String, String>>) {
        postVerifyCodeRequest(activity, url, requestBundle, callback)
    }

    private suspend fun sendSecureEmailCodeRequest(activity: Activity, url: String, requestBundle: Bundle,
                                                   callback: ResultCallback2<Map<String, String>>) {
        postVerifyCodeRequest(activity, url, requestBundle, callback)
    }

    /**
     * Callback that discards every outcome; handleLoginErrorCode uses it for the platform logout.
     */
    private class NoOpResultCallback : ResultCallback2<Map<String, String>> {
        override fun onSuccess(code: Int, params: Map<String, String>) {
        }

        override fun onError(code: Int, msg: String?) {
        }

        override fun onFailure(code: Int, msg: String?) {
        }
    }

    /**
     * Hands the work to TaskExecutor.execute and returns at once; welcomeCallback is called from
     * there when the dialog is skipped.
     */
    open fun showWelcomeDialog(activity: Activity, welcomeCallback: WelcomeDialog.OnFinishedCallback?) {
        TaskExecutor.getInstance().execute {
            showWelcomeDialogInternal(activity, welcomeCallback)
        }
    }

    private fun showWelcomeDialogInternal(activity: Activity, welcomeCallback: WelcomeDialog.OnFinishedCallback?) {
        // The showWelcomeDialog setting is read as a float and passed to the dialog. Empty,
        // missing or unparsable text means 1, while zero, a negative value or NaN skip the dialog
        // and call onFinished at once. Example: "2.5" shows the dialog with 2.5, and "0" finishes
        // immediately.
        val showTimeStr = SDKInformation.getInstance().getRiverSDKSettings(activity).showWelcomeDialog
        var show = 1f
        if (!showTimeStr.isNullOrEmpty()) {
            try {
                show = showTimeStr.toFloat()
            } catch (e: NumberFormatException) {
                show = 1f
            }
        }
        if (!(show > 0f)) {
            welcomeCallback?.onFinished()
            return
        }
        // The dialog is shown only while ActivityUtils reports the activity as valid.
        val isActivityValid = ActivityUtils.isActivityValid(activity)
        if (isActivityValid) {
            // The dialog is built on the main thread; only the settings above are read off it.
            TaskExecutor.getInstance().runOnMainThread {
                val welcomeDialog = WelcomeDialog(activity, show, welcomeCallback)
                // The name is read when the dialog is built, and a null name is shown as empty.
                welcomeDialog.show(getWelcomeDisplayName().orEmpty())
            }
        }
    }

    /**
     * Prefers UserInfoManager's display name and falls back to the login account. A value
     * containing a colon is reduced to its second colon-separated part when that part is not
     * empty: "mail:nick" gives "nick", "a:b:c" gives "b", and "mail:" stays "mail:".
     */
    protected fun getWelcomeDisplayName(): String? {
        var displayName: String?
        if (UserInfoManager.getDisplayName().isNullOrEmpty()) {
            displayName = UserInformation.getInstance().loginAccount
        } else {
            displayName = UserInfoManager.getDisplayName()
        }
        try {
            if (displayName != null && displayName.contains(":")) {
                val split = displayName.split(":")
                if (split.size >= 2) {
                    val nickname = split[1]
                    if (nickname.isNotEmpty()) {
                        displayName = nickname
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "getWelcomeDisplayName failed: ${e.message}")
        }
        return displayName
    }

    /**
     * Facebook and Twitter use their web login when the matching config's login type is 2; other
     * values and all other types go to the superclass login.
     */
    override fun requestLoginByType(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                val fbLoginBehavior = SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType
                if (fbLoginBehavior == 2) {
                    requestProxyLogin(activity, callback)
                } else {
                    super.requestLoginByType(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                val twitterLoginBehavior = SDKInformation.getInstance().getTwitterConfig(activity).twLoginType
                if (twitterLoginBehavior == 2) {
                    requestTwitterLogin(activity, callback)
                } else {
                    super.requestLoginByType(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> {
                super.requestLoginByType(activity, userType, isAutoLogin, extra, callback)
            }
        }
    }

    /**
     * Logout mirrors requestLoginByType: web-login Facebook or Twitter report success with an
     * empty map without calling the superclass. Google logout goes through googleLogout with the
     * GOOGLE_LOGIN_LIB value stored during doLoginAction, added to extra or to a new Bundle.
     */
    override fun logoutByType(activity: Activity, userType: UserType, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {
                    callback?.onSuccess(1, LinkedHashMap<String, String>())
                } else {
                    super.logoutByType(activity, userType, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {
                    callback?.onSuccess(1, LinkedHashMap<String, String>())
                } else {
                    super.logoutByType(activity, userType, extra, callback)
                }
            }
            UserType.GOOGLE_TYPE -> {
                val needIdToken = UserInfoManager.getGoogleLoginLib()
                val data = extra ?: Bundle(1)
                data.putString("GOOGLE_LOGIN_LIB", needIdToken)
                googleLogout(activity, data, callback)
            }
            else -> {
                super.logoutByType(activity, userType, extra, callback)
            }
        }
    }

    /**
     * Reads only the stored login flag; no request is made.
     */
    fun isLoggedInLocally(context: Context): Boolean {
        return AccountStore.Prefs.hasLogin(context)
    }

    /**
     * Suspending wrapper of the callback form of platformLogout; it resumes with whatever
     * ContinuationCallback builds from the outcome.
     */
    suspend fun platformLogout(context: Context, userType: UserType): LoginResult {
        LogHelper.d("BaseLoginImpl", "platformLogout context=" + context + " userType=" + userType)
        return suspendCoroutine { continuation ->
            platformLogout(context, userType, ContinuationCallback(continuation))
        }
    }

    /**
     * 登出
     */
    open suspend fun logout(context: Context, userType: UserType): LoginResult {
        // Logs out only the type now in use: any other type returns -1 with the localized cancel
        // text and changes nothing. Local state is reset only when the platform logout succeeds,
        // and the platform result is returned in both cases.
        LogHelper.d("BaseLoginImpl", "logout context=" + context + " userType=" + userType)
        if (UserInformation.getInstance().curUserType != userType) {
            return LoginResult(-1, ResourceUtils.getString(context, "g1_sdk_cancel_text"))
        }
        val result = platformLogout(context, userType)
        if (result.isSuccess()) {
            resetLoginState(context)
        }
        return result
    }

    /**
     * Turns auto login off before showing the platform login dialog for the given type; the email
     * and phone logins call this from their empty-input branch.
     */
    protected open fun showLoginDialog(activity: Activity, userType: UserType) {
        AccountStore.Prefs.setAutoLogin(activity, false)
        GlobalPlatformLoginDialog(activity, LoginPresenter(), userType).show()
    }

    /**
     * Open hook with an empty body; loginFailedCallback calls it with ERROR_CODE_GOOGLE_RETRY.
     */
    open fun onLoginStatus(activity: Activity, statusCode: Int) {
    }

    open fun onLoginError(activity: Activity, code: Int, msg: String?, callback: SDKCallback?) {
    }

    open fun onPreLogin(activity: Activity, callback: ResultCallback2<Map<String, String>>) {}

    /**
     * Handles NORMAL_TYPE from doLoginAction; the body here is empty.
     */
    open fun normalLogin(activity: Activity, dataBundle: DataBundle?, loginCallback: ResultCallback2<Map<String, String>>) {}

    /**
     * User-mode fallback of the email and phone logins and the body of presentLoginView; the body
     * here is empty.
     */
    open fun onLoginHook(activity: Activity) {
    }

    /** Shows the login view of this login flow. */
    fun presentLoginView(activity: Activity) {
        onLoginHook(activity)
    }

    /** Releases the platform auth flow that is running, if any. */
    fun dispose(context: Context?) {
        onContextDestroy(context)
    }

    open fun onPostLogin(activity: Activity, dataBundle: DataBundle?, loginCallback: ResultCallback2<Map<String, String>>) {}
}
