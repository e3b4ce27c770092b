/*
 * Builds signed login requests for anonymous device, email, phone, migration-code and third-party
 * logins, posts them from coroutines on the main dispatcher, and turns the server JSON into the
 * string map handed to the game callback. Most login methods follow one order: set the platform
 * name, read GAMECODE, PRODUCTID and SECRETKEY, derive a login id, digest a concatenation into the
 * sign, then call requestServerByCoroutine. Success goes through handleCallbackSuccess, which
 * persists the profile and login cache. Network failures go to handleNetworkError, which may
 * replay that cache. Server failures go to loginFailedCallback, which wraps the callback in
 * JsonPopupCallback and may restart login.
 */
package com.valtelin.sdk.login2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.customdialog.CustomDialogManager
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.entrance.LoginManager2
import com.valtelin.sdk.fbweblogin.FBWebLoginImpl
import com.valtelin.sdk.global.login.view.GlobalPlatformLoginDialog
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.globalbind.GlobalLoginManager
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.login3.LoginHelper
import com.valtelin.sdk.login4.PgsManagerImpl
import com.valtelin.sdk.logincache.LoginCache
import com.valtelin.sdk.logincache.LoginCacheHelper
import com.valtelin.sdk.loginview.LoginViewController
import com.valtelin.sdk.result.LoginResponseCallback
import com.valtelin.sdk.result.MapResponse
import com.valtelin.sdk.twitterweblogin.TwitterWebLoginImpl
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.DeviceInfoUtil
import com.valtelin.sdk.util.DeviceUuid
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.StringUtils
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.request.ServerRequest
import org.json.JSONException

abstract class BaseLoginManager2 :LoginManager2(){
    /**
     * The result helpers here take the manager as an explicit argument and forward to its instance
     * methods. The Twitter and Facebook helpers and handleLoginServerResult reach
     * handleCallbackSuccess; onMigrateLoginResult reaches handleMigrateCodeLoginSuccess.
     */
    companion object {

        /**
         * Called only from loginViaTwitterProxy. The unique id recorded for the login is the
         * auto-login id built from package name and client key hash, not a Twitter user id, so a
         * cache entry from this path is saved under that id.
         */
        @JvmStatic
        private fun onTwitterServerResult(
            manager: BaseLoginManager2, activity: Activity,
            callback: RequestCallback<Map<String, String>>?, result: JSONObject
        ) {
            handleLoginServerResult(
                manager,
                activity,
                UserType.TWITTER_TYPE,
                manager.buildAutoLoginId(activity),
                callback,
                result
            )
        }

        /**
         * Called only from loginViaGlobalProxy. The auto-login id is passed as the unique id, and
         * handleCallbackSuccess writes the unique id into fbid for FACEBOOK_TYPE, so the fbid the
         * game receives on this path is the auto-login id.
         */
        @JvmStatic
        private fun onFacebookServerResult(
            manager: BaseLoginManager2, activity: Activity,
            callback: RequestCallback<Map<String, String>>?, result: JSONObject
        ) {
            handleLoginServerResult(
                manager,
                activity,
                UserType.FACEBOOK_TYPE,
                manager.buildAutoLoginId(activity),
                callback,
                result
            )
        }

        /**
         * Used by migrateCodeLogin in place of the default success action of
         * requestServerByCoroutine.
         */
        @JvmStatic
        private fun onMigrateLoginResult(
            manager: BaseLoginManager2, activity: Activity,
            loginCallback: RequestCallback<Map<String, String>>?, result: JSONObject
        ) {
            manager.handleMigrateCodeLoginSuccess(activity, result, loginCallback)
        }

        /**
         * Default success route: handleCallbackSuccess runs with isReuse false and callbackToGame
         * left at true, so a successful fresh answer is eligible for the login cache and is
         * reported to the game.
         */
        @JvmStatic
        private fun handleLoginServerResult(
            manager: BaseLoginManager2, activity: Activity,
            userType: UserType,
            userId: String, callback: RequestCallback<Map<String, String>>?, data: JSONObject
        ) {
            var isReuse = false
            manager.handleCallbackSuccess(activity, userType, userId, data, callback, isReuse)
        }

        /**
         * Reads the welcome setting as a float. Null or empty gives 1.0, and an unparsable string
         * such as "abc" keeps 1.0. "0" or "-1" gives a value not above zero, which finishes the
         * callback at once with no dialog. The negated comparison also treats "NaN" as not
         * showing, since NaN > 0 is false. A positive value is passed to WelcomeDialog together
         * with the name from getWelcomeDisplayName.
         */
        @JvmStatic
        private fun showWelcomeDialogInternal(
            activity: Activity,
            callback: WelcomeDialog.OnFinishedCallback?,
            manager: BaseLoginManager2
        ) {
            val settings = SDKInformation.getInstance().getRiverSDKSettings(activity)
            val showWelcomeStr = settings.getShowWelcomeDialog()
            var dialog: WelcomeDialog
            var show = 1.0f
            if (showWelcomeStr == null || showWelcomeStr.isEmpty()) {
                show = 1.0f
            } else {
                try {
                    show = showWelcomeStr.toFloat()
                } catch (e: NumberFormatException) {
                }
            }
            if (!(show > 0)) {
                if (callback != null) {
                    callback.onFinished()
                }
                return
            }
            // With an invalid activity, neither the dialog nor the finish callback runs, so a
            // caller waiting on onFinished is not notified.
            if (CommonUtils.isValidActivity(activity)) {
                dialog = WelcomeDialog(activity, show, callback)
                dialog.show(manager.getWelcomeDisplayName())
            }
        }

        /**
         * 缓存的登录方式列表
         */
        var CACHE_LOGIN_TYPES: String = "cachedLoginTypes"

        const val LOG_TAG: String = "GlobalBaseLoginManager"

        const val FB_LOGIN_BEHAVIOR_KEY = "FB_LOGINBEHAVIOR"

        /**
         * Key under which handleCallbackSuccess stores the unique login id in the response data
         * for Facebook logins; buildLoginResultMap copies it into the game result. For other
         * types, the result entry is empty unless the server sent the key.
         */
        const val FBID_KEY = "fbid"

        const val LOGIN_USERNAME_KEY = "LOGIN_USERNAME"
        const val LOGIN_PWD_KEY = "LOGIN_PWD"
        /**
         * Read by migrateCodeLogin from a bundle that must not be null. The code is signed, while
         * the password is sent unsigned.
         */
        const val MIGRATE_CODE_KEY = "MIGRATE_CODE"
        const val MIGRATE_CODE_PWD_KEY = "MIGRATE_CODE_PWD"

        /**
         * Read by phoneLogin and emailLogin and sent as the code field; it is not part of either
         * sign.
         */
        const val LOGIN_VERIFY_CODE_KEY = "LOGIN_VERIFY_CODE"

        /**
         * Holds the phone number or the email address, depending on which method reads it. That
         * value is also the unique id under which phone and email logins are cached.
         */
        const val LOGIN_PLATFORM_ACCOUNT_KEY = "LOGIN_PLATFORM_ACCOUNT"

        /**
         * Sent as phoneCode by phoneLogin and sendPhoneVerifyCode; a missing value becomes an
         * empty string in sendPhoneVerifyCode.
         */
        const val LOGIN_AREA_CODE_KEY = "LOGIN_AREA_CODE"

        /**
         * Forwarded unchanged as checkIsBind by phoneLogin and emailLogin.
         */
        const val LOGIN_CHECK_IS_BIND_KEY = "LOGIN_CHECK_IS_BIND"

        const val USERTYPE_KEY = "USERTYPE"

        /**
         * onActivityResult forwards only this request code to the Twitter web proxy.
         */
        const val REQUEST_CODE_PROXY_LOGIN = 14138

        const val COMPLETE_VN_USER_INFO_EVENT: String = "complete_vn_user_info"

        /**
         * Read by phoneLogin only and sent as isSubGameNews; emailLogin sends no such field.
         */
        const val LOGIN_SUB_NEWS_KEY: String = "LOGIN_SUB_NEWS"

        /**
         * Compared as strings with the errorCode in handleTwitterRequestFailed and
         * handleFacebookRequestFailed. Any other code makes those handlers fail with status 0 and
         * the message.
         */
        const val TWITTER_ERROR_CODE: String = "89"
        const val FACEBOOK_ERROR_CODE: String = "190"
        const val COMPLETE_USER_INFO_EVENT: String = "complete_user_info"
        const val SHOW_USERINFO_TIP_DIALOG_EVENT: String = "show_userinfo_tip_dialog"

        private const val REQUEST_CODE_SUPPORT = 14135

        const val SHOW_TRANSPARENT_VIEW_EVENT: String = "show_transparent_view"

        /**
         * Under this request code, onActivityResult shows the user info page for
         * RESULT_CODE_SHOW_DIALOG and requests a custom dialog for
         * RESULT_CODE_SHOW_PLATFORM_DIALOG; other result codes are ignored.
         */
        const val REQUEST_CODE_PLATFORM_ACTION: Int = 14136

        /**
         * Under this request code, result 100 records the complete-user-info event; any other
         * result shows the transparent full-screen dialog.
         */
        const val REQUEST_CODE_COMPLETE_INFO: Int = 14137

        /**
         * loginFailedCallback shows the too-many-failures dialog only when this code arrives
         * together with NORMAL_TYPE, in addition to the failure callback.
         */
        const val ERROR_CODE_LOGIN_REJECTED: Int = -900209

        const val RESULT_CODE_SHOW_DIALOG: Int = 301

        const val REQUEST_CODE_ADDITIONAL: Int = 14139

        const val RESULT_CODE_SHOW_PLATFORM_DIALOG: Int = 302

        /**
         * google登录失败error code.
         */
        const val ERROR_CODE_GOOGLE_GAME_RETRY: Int = 300

        /**
         * handleCallbackSuccess reports this code and ERROR_CODE_TOKEN_INVALID without clearing
         * the login cache for the type. Every other failure clears it.
         */
        const val ERROR_CODE_ACCOUNT_BOUND = -901301

        const val ERROR_CODE_SESSION_EXPIRED = -900245

        /**
         * uid变化
         */
        const val IS_UID_CHANGED_KEY = "isUidChanged"

        const val ERROR_CODE_TOKEN_INVALID = -901201
    }

    /**
     * proxy handlers for facebook and twitter web authorization.
     */
    private val webLoginProxy = TwitterWebLoginImpl()
    /**
     * Drives the Facebook web login in loginViaGlobalProxy. The Twitter proxy above also receives
     * REQUEST_CODE_PROXY_LOGIN activity results; this one receives none in onActivityResult.
     */
    private val globalLoginProxy = FBWebLoginImpl()




    /**
     * Signs vkUserId, game code, timestamp and secret key in that order. The auto-login id is sent
     * but left out of the sign. The VK user id is the unique id, so a cached VK login is kept per
     * VK account.
     */
    override fun onVkAuth(
        act: Activity, accessToken: String, vkUserId: String,
        isAutoLogin: Boolean, loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForVK activity=" + act +
                    " accessToken=***" + " vkUserId=" + vkUserId +
                    " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )

        UserInformation.getInstance().setThirdPlatform("vk")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)

        val sign = SignUtil.digest(vkUserId + gamecode + time + secret)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("vkUid", vkUserId)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)

        val serverLoginPath = ApiEndpoints.INSTANCE.vkLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.VK_TYPE,
            vkUserId,
            loginCallback
        )
    }

    /**
     * Anonymous device login. The login id is the gpid after resolveGpid, which is the salted
     * digest when LOGIN_SALT is set. That id is signed, sent as loginId and used as the unique id.
     * The gpid field carries the value read from SDKInformation before resolution.
     */
    protected fun directLogin(
        act: Activity,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "directLogin activity=" + act + " loginCallback=" + loginCallback
        )
        val gpid = SDKInformation.getInstance().uuid
        val clientKeyHash = resolveGpid(act, gpid)
        UserInformation.getInstance().setThirdPlatform("mac")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val sign = SignUtil.digest(clientKeyHash + gamecode + time + secret)

        val requestBundle = Bundle()
        requestBundle.putString("loginId", clientKeyHash)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gpid", gpid)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverLoginPath = ApiEndpoints.INSTANCE.directLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.ANYNOMOUS_TYPE,
            clientKeyHash,
            loginCallback
        )
    }

    /**
     * Checks the network first and reports 10001 with the localized notice through onError. A
     * missing or empty account value is only logged, and the method returns without calling the
     * callback. No sign is computed: the bundle carries only email, timestamp, game code and game
     * id.
     */
    open fun sendEmailVerifyCode(
        activity: Activity?, bundle: DataBundle?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        val invalidNet = !NetworkUtils.isNetworkAvailable(activity)
        if (invalidNet) {
            callback?.onError(
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice")
            )
            return
        }

        var email = ""
        if (bundle != null) {
            val temp = bundle.getStringData(LOGIN_PLATFORM_ACCOUNT_KEY, "")
            if (temp != null) {
                email = temp
            }
        }
        LogHelper.i(
            LOG_TAG,
            "sendVerifyCode activity = " + activity + " email = " + email
        )
        if (StringUtils.isEmpty(email)) {
            LogHelper.i(LOG_TAG, "sendVerifyCode the email is empty!")
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val requestBundle = Bundle()
        requestBundle.putString("email", email)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        val serverRequestPath = ApiEndpoints.INSTANCE.emailSendUrl

        // Returns before the request runs; any callback result arrives from the launched
        // coroutine, not from this call.
        GlobalScope.launch(Dispatchers.Main) {
            postEmailVerifyCode(activity, serverRequestPath, requestBundle, callback)
        }
    }

    /**
     * Server-side auto-login, started by BaseLoginManager.onLoginFallback. Its sign starts with
     * game id, then game code, timestamp, secret key and login id, an order unlike the platform
     * methods. The caller's type is passed on, so success handling and any cache replay are
     * attributed to the stored type, with the auto-login id as the unique id.
     */
    protected fun serverCacheLogin(
        activity: Activity,
        type: UserType,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "serverCacheLogin activity=" + activity +
                    " type=" + type + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("auto_login")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val gpid = SDKInformation.getInstance().uuid
        val loginid = buildAutoLoginId(activity)

        val sign = SignUtil.digest(
            gameid + gamecode + time + secret + loginid
        )

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginid)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gpid", gpid)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverCacheLoginPath = ApiEndpoints.INSTANCE.autoLoginV2Path

        requestServerByCoroutine(
            activity,
            serverCacheLoginPath,
            requestBundle,
            type,
            loginid,
            loginCallback
        )
    }

    /**
     * Same shape as sendEmailVerifyCode: network check first, then an empty phone is logged and
     * the method returns without a callback. A missing area code is sent as an empty phoneCode,
     * and no sign is attached.
     */
    open fun sendPhoneVerifyCode(
        activity: Activity, bundle: DataBundle?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        val hasAvailableNet = NetworkUtils.isNetworkAvailable(activity)
        if (!hasAvailableNet) {
            callback?.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"))
            return
        }
        var areaCode = ""
        var phone = ""
        if (bundle != null) {
            phone = bundle.getStringData(LOGIN_PLATFORM_ACCOUNT_KEY, "") ?: ""
            val temp = bundle.getStringData(LOGIN_AREA_CODE_KEY, "")
            if (temp != null) {
                areaCode = temp
            }
        }

        LogHelper.i(
            LOG_TAG,
            "sendVerifyCode activity = " + activity + " phone = " + phone + " areaCode = " + areaCode
        )
        if (StringUtils.isEmpty(phone)) {
            LogHelper.i(LOG_TAG, "sendVerifyCode the phone is empty!")
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")

        val requestBundle = Bundle()
        requestBundle.putString("phone", phone)
        requestBundle.putString("phoneCode", areaCode)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)

        val serverRequestPath = ApiEndpoints.INSTANCE.phoneSendEblPath

        GlobalScope.launch(Dispatchers.Main) {

            postPhoneVerifyCode(activity, serverRequestPath, requestBundle, callback)
        }
    }

    /**
     * Signs auth code, id token, game code, timestamp, secret key and auto-login id, in that
     * order. The Google uid from the caller, not the auto-login id, is the unique id used for
     * caching.
     */
    override fun onGoogleAuth(
        act: Activity, uid: String, code: String,
        idToken: String, isAutoLogin: Boolean, loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForGoogle activity=" + act +
                    " userId=" + uid + " authCode=***" + " idToken=***" +
                    " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("google")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)

        val sign = SignUtil.digest(
            code + idToken + gamecode + time + secret + loginId
        )

        val requestBundle = Bundle()
        requestBundle.putString("code", code)
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("idToken", idToken)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)

        val serverLoginPath = ApiEndpoints.INSTANCE.googleLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.GOOGLE_TYPE,
            uid,
            loginCallback
        )
    }

    /**
     * Dispatches the login to the handler of the given login type.
     */
    open fun doLoginAction(
        activity: Activity, loginType: UserType, dataBundle: DataBundle?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d("BaseLoginImpl",
            "doLoginAction activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle + " callback=" + callback
        )
        if (loginType != null) {
            // The current user type is set before the network check, so it changes even when this
            // attempt fails; logout later compares against this value.
            UserInformation.getInstance().setCurUserType(loginType)
        }
        // Offline attempts go straight to handleNetworkError with an empty unique id. The cache
        // lookup therefore uses the type with an empty id. In this class the logins saved with an
        // empty id are Naver and migration-code logins, and migration-code logins are saved as
        // anonymous.
        val networkUnavailable = !NetworkUtils.isNetworkAvailable(activity)
        if (networkUnavailable) {
            handleNetworkError(
                activity, loginType, "", null, 10001,
                ResourceUtils.getString(activity, "g1_network_error_notice"),
                callback
            )
            return
        }

        when (loginType) {
            UserType.NORMAL_TYPE -> normalLogin(activity, dataBundle, callback)
            UserType.ANYNOMOUS_TYPE -> directLogin(activity, callback)
            // A null bundle throws here through !!, so the migration code must arrive in a bundle.
            UserType.MIGRATE_CODE -> migrateCodeLogin(activity, dataBundle!!, callback)
            UserType.GOOGLE_TYPE -> {
                // The chosen Google login library is stored globally and added to the bundle under
                // GOOGLE_LOGIN_LIB. signOutPlatformWithExtra later reads the stored value and adds
                // it the same way.
                val bundle = if (dataBundle == null) Bundle() else dataBundle.getData()
                /*
                 * update GOOGLE_LOGIN_LIB.
                 */
                val mode: String = GlobalUserInformation.loadGlobalSettings(activity)
                    .getGoogleLoginLib()
                GlobalUserInformation.setGoogleLoginLib(mode)
                bundle.putString("GOOGLE_LOGIN_LIB", mode)
                trackThirdAuth(UserType.GOOGLE_TYPE)
                performLogout(activity, loginType, bundle, callback)
            }

            UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE -> {
                trackThirdAuth(loginType)
                performLogout(
                    activity, loginType, if (dataBundle == null) null else dataBundle.getData(),
                    callback
                )
            }

            UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.DMM_TYPE, UserType.HUAWEI_TYPE, UserType.VK_TYPE -> {
                trackThirdAuth(loginType)
                performLogout(activity, loginType, callback)
            }

            UserType.EMAIL_TYPE -> emailLogin(activity, dataBundle, callback)

            UserType.PHONE_TYPE -> phoneLogin(activity, dataBundle, callback)

            else -> {
                // Types without a branch here, including GOOGLE_GAME_TYPE in this class, fail with
                // status 0 and a message built from the type name, such as "X Login
                // Unsupported!!!".
                val err = loginType.getName() + " Login Unsupported!!!"
                LogHelper.e(LOG_TAG, err)
                callback?.onFailure(0, err)
            }
        }
    }

    /**
     * Facebook web login through FBWebLoginImpl, using a fixed proxy name, the web Facebook path
     * and a freshly signed bundle from buildLoginBundle. Its JSON result enters
     * onFacebookServerResult.
     */
    private fun loginViaGlobalProxy(
        activity: Activity,
        callback: RequestCallback<Map<String, String>>?
    ) {
        globalLoginProxy.webLogin(
            activity,
            "laasglobalproxy",
            ApiEndpoints.INSTANCE.webFacebookLoginPath,
            buildLoginBundle(activity)
        ) { result ->
            onFacebookServerResult(
                this@BaseLoginManager2,
                activity, callback, result
            )
        }
    }

    /**
     * Sends both the token and the token secret. The sign covers token, token secret, game code,
     * timestamp, secret key and auto-login id, in that order. The Twitter user id is the unique id
     * for caching.
     */
    override fun onTwitterAuth(
        act: Activity, userId: String, userName: String, token: String,
        secret: String, isAutoLogin: Boolean,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForTwitter activity=" + act + " userId=" + userId + " userName=" + userName + " token=***" + " secret=***" + " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("tw")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)

        val sign = SignUtil
            .digest(token + secret + gamecode + time + secretKey + loginId)

        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("authToken", token)
        requestBundle.putString("authSecret", secret)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("sign", sign)

        val serverLoginPath = ApiEndpoints.INSTANCE.twitterLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.TWITTER_TYPE,
            userId,
            loginCallback
        )
    }

    /**
     * Runs when the server reports ERROR_CODE "1" for a third-party type. An anonymous directLogin
     * starts with the given callback, then the platform is logged out with EmptyCallback, so the
     * logout outcome is not reported. The second call does not wait for the first.
     */
    protected open fun handleLoginFallbackCode(
        activity: Activity, type: UserType,
        callback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleLoginErrorCode1 activity=" + activity + " userType=" + type + " callback=" + callback
        )
        directLogin(activity, callback)
        logoutPlatform(activity, type, EmptyCallback())
    }

    /**
     * Wipes in-memory user data first, then persisted account state. The two setThirdPartyLogin
     * calls are different overloads: one stores NULL_TYPE and one clears the flag. logout calls
     * this only after the platform logout reports success.
     */
    protected fun clearLoginState(context: Context?) {
        UserInformation.getInstance().resetUserInformation()
        GlobalUserInformation.clearAll()

        val LoginDao: GlobalLoginDao = GlobalLoginDao
        LoginDao.clearAccount(context)
        LoginDao.setAutoLogon(context, false)
        LoginDao.setThirdPartyLogin(context, UserType.NULL_TYPE)
        LoginDao.setThirdPartyLogin(context, false)
    }

    /**
     * Twitter web login using the configured DEEP_LINK value, the web Twitter path and a freshly
     * signed bundle; the JSON result enters onTwitterServerResult.
     */
    private fun loginViaTwitterProxy(
        activity: Activity,
        callback: RequestCallback<Map<String, String>>
    ) {
        webLoginProxy.webLogin(
            activity, SDKInformation.getInstance().dataBundle.getStringData(
                LaasGlobalKeys.DEEP_LINK
            ), ApiEndpoints.INSTANCE.webTwitterLoginPath,
            buildLoginBundle(activity)
        ) { result ->
            onTwitterServerResult(
                this@BaseLoginManager2,
                activity, callback, result
            )
        }
    }

    /**
     * Reads phone, verify code, area code, bind flag and news flag from the bundle. Only when
     * phone, code and area code are all empty is the request skipped. If phone login is hidden and
     * user mode is "1", onLoginRedirect runs. If it is hidden otherwise, directLogin runs with the
     * same callback. If it is visible, the platform login dialog opens. Any other combination,
     * even a phone with no code, is sent to the server.
     */
    open fun phoneLogin(
        act: Activity, bundle: DataBundle?,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        var isSubEmail = ""
        var phone = ""
        var code = ""
        var isCheckBind: String? = ""
        var phoneCode: String? = ""
        var temp: String? = null

        temp =
            if (bundle == null) null else bundle.getStringData(LOGIN_PLATFORM_ACCOUNT_KEY, "")
        if (temp != null) {
            phone = temp
        }

        temp = if (bundle == null) null else bundle.getStringData(LOGIN_VERIFY_CODE_KEY, "")
        if (temp != null) {
            code = temp
        }

        phoneCode =
            if (bundle == null) null else bundle.getStringData(LOGIN_AREA_CODE_KEY, "")

        isCheckBind =
            if (bundle == null) null else bundle.getStringData(LOGIN_CHECK_IS_BIND_KEY, "")

        temp = if (bundle == null) null else bundle.getStringData(LOGIN_SUB_NEWS_KEY, "")
        if (temp != null) {
            isSubEmail = temp
        }

        LogHelper.i(
            LOG_TAG,
            "phoneLogin activity = " + act + " phone = " + phone + " code = ***" + " areaCode = " + phoneCode + " checkIsBind = " + isCheckBind + " isSubEmail = " + isSubEmail
        )

        val isPhoneEmpty = StringUtils.isEmpty(phone)
        val isCodeEmpty = StringUtils.isEmpty(code)
        val isAreaCodeEmpty = StringUtils.isEmpty(phoneCode)
        if (isPhoneEmpty && isCodeEmpty && isAreaCodeEmpty) {
            if (!LoginHelper.isShowPhoneLogin(act)) {
                if (SDKInformation.getInstance().getRiverSDKSettings(act).getUserMode() == "1") {
                    onLoginRedirect(act)
                } else {
                    directLogin(act, loginCallback)
                }
            } else {
                showPlatformLoginDialog(act, UserType.PHONE_TYPE)
            }
            // The dialog and redirect paths return without invoking loginCallback, so a caller
            // such as doLoginActionSuspend gets no result from this call.
            return
        }

        UserInformation.getInstance().setThirdPlatform("mac")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)
        // Only the phone number is signed here; verify code, area code and auto-login id travel
        // unsigned. The phone is the unique id, so each number has its own cache entry.
        val sign = SignUtil.digest(phone + gamecode + time + secret)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("phone", phone)
        requestBundle.putString("code", code)
        requestBundle.putString("phoneCode", phoneCode)
        requestBundle.putString("checkIsBind", isCheckBind)
        requestBundle.putString("isSubGameNews", isSubEmail)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)

        val serverLoginPath = ApiEndpoints.INSTANCE.phoneLoginPath
        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.PHONE_TYPE,
            phone,
            loginCallback
        )
    }

    /**
     * Prefers the global display name and falls back to the login account. A name containing a
     * colon keeps the second segment when that segment is non-empty. For example, "g:player1"
     * becomes "player1", "a:b:c" becomes "b", and "g:" stays "g:".
     */
    protected fun getWelcomeDisplayName(): String {
        val globalUserInfo = GlobalUserInformation
        val displayName = globalUserInfo.getDisplayName()
        var name = if (displayName == null || displayName
                .length == 0
        ) UserInformation.getInstance().getLoginAccount() else displayName
        try {
            if (name.contains(":")) {
                val loginAccounts = name.split(":")
                if (loginAccounts.size >= 2) {
                    if (loginAccounts[1].length > 0) {
                        name = loginAccounts[1]
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.e(LOG_TAG, "getWelcomeDisplayName failed: " + e.message)
        }
        return name
    }

    /**
     * Signs access token, game code, timestamp, secret key and auto-login id, in that order; the
     * uid from the caller is the unique id for caching.
     */
    override fun onUserAccessAuth(
        act: Activity, uid: String,
        accessToken: String, isAutoLogin: Boolean,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForLine activity=" + act + " userId=" + uid +
                    " accessToken=***" + " isAutoLogin=" + isAutoLogin +
                    " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("line")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)
        val sign = SignUtil.digest(accessToken + gamecode + time + secret + loginId)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverLoginPath = ApiEndpoints.INSTANCE.lineLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.LINE_TYPE,
            uid,
            loginCallback
        )
    }

    /**
     * Suspending variant of [doLoginAction].
     */
    suspend fun doLoginActionSuspend(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?
    ): MapResponse {
        LogHelper.d(
            "BaseLoginImpl",
            "doLoginAction activity=" + activity + " loginType=" + loginType + " dataBundle=" + dataBundle
        )

        // The coroutine stays suspended until the continuation wrapped in LoginResponseCallback is
        // resumed. Paths of doLoginAction that never touch the callback, such as the dialog
        // branches of phoneLogin and emailLogin and the empty normalLogin, do not resume it from
        // this call.
        return suspendCoroutine { continuation ->
            doLoginAction(
                activity, loginType, dataBundle,
                LoginResponseCallback(continuation)
            )
        }
    }

    /**
     * Joins the package name and client key hash with an underscore; for example, package "a.b"
     * and hash "h1" give "a.b_h1". An empty package falls back to the activity's package. An empty
     * hash falls back to a digest of the Android id, recomputed on each call.
     */
    fun buildAutoLoginId(act: Activity): String {
        var pkg = SDKInformation.getInstance().packageName
        if (StringUtils.isEmpty(pkg)) {
            pkg = act.getPackageName()
        }
        var clientKeyHash = SDKInformation.getInstance().clientKeyHash
        if (StringUtils.isEmpty(clientKeyHash)) {
            var loginId = DeviceInfoUtil.getAndroidId(act)
            loginId = SignUtil.digest(loginId)
            clientKeyHash = loginId
        }
        return "$pkg${'_'}$clientKeyHash"
    }

    /**
     * An empty gpid is replaced by a DeviceUuid value, which is written back through setUuid. With
     * a non-empty LOGIN_SALT the result is the digest of gpid plus salt; without a salt the gpid
     * itself is returned.
     */
    protected fun resolveGpid(context: Context?, gpid: String?): String {
        var gpid = gpid
        if (StringUtils.isEmpty(gpid)) {
            gpid = DeviceUuid(context).uuid.toString()
            SDKInformation.getInstance().setUuid(context, gpid)
        }
        val salt = SDKInformation.getInstance().configMap.getStringData("LOGIN_SALT", "")
        if (StringUtils.isNotEmpty(salt)) {
            return SignUtil.digest(gpid + salt)
        }
        return gpid!!
    }


    /**
     * The login id is the SDK uuid, or a stored migration login id when that is empty. The sign
     * covers code, login id, game code, timestamp and secret key. The request passes an empty
     * unique id and its own success action, so results skip handleLoginServerResult and reach
     * handleMigrateCodeLoginSuccess. On network failure, handleNetworkError reports the error
     * without consulting the cache.
     */
    protected fun migrateCodeLogin(
        activity: Activity, dataBundle: DataBundle,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "migrateCodeLogin activity=" + activity + " bundle=" + dataBundle + " loginCallback=" + loginCallback
        )
        val mgCode = dataBundle.getStringData(MIGRATE_CODE_KEY)
        val mgPwd = dataBundle.getStringData(MIGRATE_CODE_PWD_KEY)
        UserInformation.getInstance().setThirdPlatform("migrate_code")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        var loginId = SDKInformation.getInstance().uuid
        if (StringUtils.isEmpty(loginId)) {
            loginId = GlobalLoginDao.migrateCodeLoginId(activity)
        }
        val sign = SignUtil.digest(
            mgCode + loginId + gamecode + time + secret
        )

        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("code", mgCode)
        requestBundle.putString("pw", mgPwd)
        requestBundle.putString("loginId", loginId)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverLoginPath = ApiEndpoints.INSTANCE.migrateCodePath


        requestServerByCoroutine(
            activity, serverLoginPath,
            requestBundle, UserType.MIGRATE_CODE, "", loginCallback,
            { result ->
                BaseLoginManager2.onMigrateLoginResult(
                    this@BaseLoginManager2, activity, loginCallback, result
                )
            }, false
        )
    }

    /**
     * Signs the Facebook app id, business token, access token, game code, timestamp, secret key
     * and auto-login id, in that order. The uid becomes the unique id, which handleCallbackSuccess
     * also copies into the fbid field.
     */
    override fun onFacebookAuth(
        act: Activity, uid: String, accessToken: String,
        fbToken: String, isAutoLogin: Boolean,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForFacebook activity=" + act + " userId=" + uid + " accessToken=***" + " businessToken=***" +
                    " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("fb")

        val time = CommonUtils.currentTimestamp()
        val facebookAppid =
            SDKInformation.getInstance().configMap.getStringData("FACEBOOK_APP_ID")
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val loginId = buildAutoLoginId(act)
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val sign = SignUtil.digest(
            facebookAppid + fbToken + accessToken + gamecode + time + secret + loginId
        )

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("appId", facebookAppid)
        requestBundle.putString("businessToken", fbToken)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)

        val serverLoginPath = ApiEndpoints.INSTANCE.facebookLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.FACEBOOK_TYPE,
            uid,
            loginCallback
        )
    }

    private fun isAccountLoginType(type: UserType): Boolean {
        return type === UserType.PHONE_TYPE || type === UserType.EMAIL_TYPE
    }

    /**
     * Restarts phone or email login with a null bundle, which takes the empty-input branch of
     * phoneLogin or emailLogin: dialog, redirect or anonymous login. Other types do nothing.
     */
    private fun dispatchAccountLogin(
        activity: Activity,
        type: UserType,
        callback: RequestCallback<Map<String, String>>
    ) {
        if (type === UserType.PHONE_TYPE) {
            phoneLogin(activity, null, callback)
            return
        }
        if (type === UserType.EMAIL_TYPE) {
            emailLogin(activity, null, callback)
        }
    }

    /**
     * For Twitter error "89", the platform is signed out and performLogout starts with the same
     * callback, without waiting for the sign-out. Any other code fails with status 0 and the
     * message.
     */
    protected fun handleTwitterRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleTwitterRequestFailed activity=" + activity +
                    " errorCode=" + errorCode + " msg=" + msg + " callback=" + callback
        )
        if (errorCode == TWITTER_ERROR_CODE) {
            signOutPlatform(activity, UserType.TWITTER_TYPE, null)
            performLogout(activity, UserType.TWITTER_TYPE, callback)
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Signs access token, game code, timestamp, secret key and auto-login id. The unique id passed
     * on is empty, so every login of this type is saved and looked up in the cache under the same
     * empty id.
     */
    override fun onAccessTokenAuth(
        act: Activity, accessToken: String, isAutoLogin: Boolean,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForNaver activity=" + act + " accessToken=***" + " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform("naver")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)

        val sign = SignUtil.digest(accessToken + gamecode + time + secret + loginId)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverLoginPath = ApiEndpoints.INSTANCE.naverLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.NAVER_TYPE,
            "",
            loginCallback
        )
    }

    fun isCacheEnabled(context: Context?): Boolean {
        return GlobalLoginDao.isCacheEnabled(context)
    }

    /**
     * Wraps logoutPlatform in a suspension; the returned response is whatever
     * LoginResponseCallback resumes with.
     */
    suspend fun platformLogout(context: Context?, type: UserType?): MapResponse? {
        LogHelper.d(
            "BaseLoginImpl",
            "platformLogout context=" + context + " userType=" + type
        )

        return suspendCoroutine { continuation ->
            logoutPlatform(context, type, LoginResponseCallback(continuation))
        }
    }

    /**
     * Base signed bundle for the web proxies. The sign covers game code, timestamp, secret key and
     * auto-login id, and a new timestamp and sign are produced on each call.
     */
    private fun buildLoginBundle(activity: Activity): Bundle {
        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(activity)
        val sign = SignUtil.digest(gamecode + time + secret + loginId)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        return requestBundle
    }

    /**
     * For Facebook and Twitter in loginMode 2, the mode in which performLogout uses the web
     * proxies, sign-out reports success code 1 with an empty map at once, without calling the
     * superclass.
     */
    override fun signOutPlatformWithExtra(
        activity: Activity,
        userType: UserType,
        extra: Bundle?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        if (userType == UserType.FACEBOOK_TYPE) {
            if (SDKInformation.getInstance().getFacebookConfig(activity).loginMode == 2) {
                callback?.onSuccess(1, LinkedHashMap<String, String>())
            } else {
                super.signOutPlatformWithExtra(activity, userType, extra, callback)
            }
        } else if (userType == UserType.TWITTER_TYPE) {
            if (SDKInformation.getInstance().getTwitterConfig(activity).loginMode == 2) {
                callback?.onSuccess(1, LinkedHashMap<String, String>())
            } else {
                super.signOutPlatformWithExtra(activity, userType, extra, callback)
            }
        } else if (userType == UserType.GOOGLE_TYPE) {
            // The stored Google login library is added under GOOGLE_LOGIN_LIB. When extra is not
            // null, this writes into the caller's bundle; otherwise it writes into a new bundle.
            val googleLoginLib = GlobalUserInformation.getGoogleLoginLib()
            val bundle = extra ?: Bundle(1)
            bundle.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
            signOutGoogle(activity, bundle, callback)
        } else {
            super.signOutPlatformWithExtra(activity, userType, extra, callback)
        }
    }

    /**
     * Clears the third-party flag before opening the dialog with a new LoginViewController; no
     * login callback is passed to the dialog.
     */
    protected open fun showPlatformLoginDialog(
        activity: Activity,
        type: UserType?
    ) {
        val dao = GlobalLoginDao
        dao.setThirdPartyLogin(activity, false)
        GlobalPlatformLoginDialog(activity, LoginViewController(), type).show()
    }

    /**
     * Success requires result == 1 and a data object; anything else takes the failure branch. With
     * callbackToGame false, profile and cache are still written but nothing reaches the callback.
     * With isReuse true, as used by the cache replay in handleNetworkError, the cache is not
     * written again.
     */
    fun handleCallbackSuccess(
        activity: Activity,
        type: UserType,
        loginUniqueId: String,
        result: JSONObject,
        callback: RequestCallback<Map<String, String>>?,
        isReuse: Boolean = false,
        callbackToGame: Boolean = true
    ) {
        LogHelper.i(
            "GlobalBaseLoginManager",
            " handleCallbackSuccess userType=" + type + " result= " + StringUtils.toJson(result)
        )
        val context = activity.getApplicationContext()
        val successCode = result.optInt("result")
        val msg = result.optString("msg")
        val resultData = result.optJSONObject("data")
        if (successCode == 1 && resultData != null) {
            // The unique id is written into the data object inside result. It therefore reaches
            // the saved profile, the cached result and the fbid entry of the game result.
            if (type === UserType.FACEBOOK_TYPE) {
                resultData.put(FBID_KEY, loginUniqueId)
            }

            // The current user id is saved as preUid before the profile update.
            // buildLoginResultMap compares it with the new UID to fill isUidChanged. With no
            // current user id, preUid keeps whatever it held before.
            if (UserInformation.getInstance().getUserId().length > 0) {
                LogHelper.i(
                    "GlobalBaseLoginManager",
                    "handleCallbackSuccess preUid = " + UserInformation.getInstance().getUserId()
                )
                UserInformation.getInstance()
                    .setPreUid(UserInformation.getInstance().getUserId())
            }
            // Profile, credentials (empty username and password) and binding info are persisted in
            // this order before any callback runs.
            GlobalLoginDao.updateUserProfile(context, type, resultData)
            GlobalLoginDao.saveLoginCredentials(context, "", "", type)
            GlobalLoginDao.saveBindInfo(context, type, resultData)

            val isFirst = resultData.optString("FIRST_PLAY")
            val isThirdType = LoginManager2.isThirdPartyType(type)
            if (isThirdType) {
                GlobalLoginDao.setThirdPartyLogin(context, true)
            }
            // A FIRST_PLAY of "1" from the server records a register event for the type.
            if ("1" == isFirst) {
                //首次登录上报事件
                RiverDataMonitor.getInstance().trackSDKRegister(type)
            }

            if (!isReuse) {
                saveLoginCache(context, type, loginUniqueId, result)
            }
            if (callbackToGame) {
                buildLoginResultMap(activity, type, msg, resultData, callback)
            }

            // Google Play Games logins also pass the whole response to PgsManagerImpl, after the
            // game callback.
            if (type == UserType.GOOGLE_GAME_TYPE) {
                PgsManagerImpl.instance.setUserProfile(result)
            }
        } else {
            // error_code is read from the outer JSON. For the two codes checked here, it becomes
            // the failure code and the cache entry survives. Other failures clear the cache for
            // the type and pass the result value as the code; a missing result gives 0.
            val errorMsgCode = result.optInt("error_code")
            if (errorMsgCode == ERROR_CODE_ACCOUNT_BOUND || errorMsgCode == ERROR_CODE_TOKEN_INVALID) {
                if (callbackToGame) {
                    loginFailedCallback(
                        activity, type, false, errorMsgCode, msg, resultData,
                        callback
                    )
                }
                return
            }
            clearCachedLogin(context, type)
            if (callbackToGame) {
                loginFailedCallback(activity, type, false, successCode, msg, resultData, callback)
            }
        }
    }

    /**
     * Skipped when OPEN_LOGIN_CACHE is false (default true). Migration-code logins are stored as
     * anonymous, under the unique id they came with.
     */
    protected fun saveLoginCache(
        context: Context?, userType: UserType,
        uniqueId: String, loginResult: JSONObject
    ) {
        if (!SDKInformation.getInstance().dataBundle.getBoolData(
                LaasGlobalKeys.OPEN_LOGIN_CACHE, true
            )
        ) {
            LogHelper.d("GlobalBaseLoginManager", "saveLoginCache use cache not open!!")
            return
        }
        var type = userType
        if (type === UserType.MIGRATE_CODE) {
            //迁移码登录也缓存为匿名登录
            type = UserType.ANYNOMOUS_TYPE
        }
        val builder: LoginCache.Builder = LoginCache.Builder()
            .setLoginType(type)
            .setLoginUniqueId(uniqueId)
            .setLoginResult(loginResult)
        LoginCacheHelper.saveCache(type, builder.build())
    }

    protected fun clearCachedLogin(context: Context?, loginType: UserType) {
        LoginCacheHelper.removeCache(context, loginType)
    }

    /**
     * Copies a fixed set of keys from the response data; missing keys become empty strings through
     * optString. Success is reported with status 1 whatever the content. cachedLoginTypes joins
     * the types LoginCacheHelper finds for the UID. isUidChanged is "0" only when preUid equals
     * the new UID.
     */
    open fun buildLoginResultMap(
        activity: Activity,
        userType: UserType, msg: String,
        loginResult: JSONObject,
        callback: RequestCallback<Map<String, String>>?
    ) {
        val result: MutableMap<String, String> = HashMap(32)
        result["USER_TYPE"] = userType.toString()
        result["UID"] = loginResult.optString("UID")
        result["msg"] = msg
        result["TIMESTAMP"] = loginResult.optString("TIMESTAMP")
        result["LOGIN_ACCOUNT"] = loginResult.optString("LOGIN_ACCOUNT")

        result["GAME_TOKEN"] = loginResult.optString("GAME_TOKEN")
        result["LOGIN_TOKEN"] = loginResult.optString("LOGIN_TOKEN")
        result["SID"] = loginResult.optString("SID")
        result["PID"] = loginResult.optString("PID")
        result["NEED_COMPLETE"] = loginResult.optString("NEED_COMPLETE")
        result["REMARK"] = loginResult.optString("REMARK")
        result["IS_UPGRADE"] = loginResult.optString("IS_UPGRADE")
        result["UPGRADE_NAME"] = loginResult.optString("UPGRADE_NAME")
        result["AREA"] = loginResult.optString("AREA")

        result[FBID_KEY] = loginResult.optString(FBID_KEY)

        val thirdTypes: List<UserType> =
            LoginCacheHelper.findTypesForUser(loginResult.optString("UID"))
        result[CACHE_LOGIN_TYPES] = LoginCacheHelper.joinThirdPlatformTypes(thirdTypes)
        result[IS_UID_CHANGED_KEY] =
            if ((UserInformation.getInstance().getPreUid() == loginResult.optString("UID"))) "0" else "1"
        result["AGREEMENT_URLS"] = loginResult.optString("AGREEMENT_URLS")
        callback?.onSuccess(1, result)
    }

    /**
     * Decides whether a network failure can be answered from the login cache. When the cache is
     * disabled, or for a migration-code login, onError reports the given code. Otherwise a cached
     * entry for the type and unique id is replayed through handleCallbackSuccess with isReuse
     * true, so the game sees a normal success. The replay is then reported to LoginCacheHelper.
     * With no entry, onError is reported. requestEntity is only logged.
     */
    protected open fun handleNetworkError(
        activity: Activity,
        type: UserType,
        uniqueId: String,
        requestEntity: RequestEntity?,
        errorCode: Int, errorMsg: String,
        callback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleCallbackNetError activity=" + activity + " type=" + type +
                    " uniqueId=" + uniqueId + " requestEntity=" + requestEntity +
                    " errorCode=" + errorCode + " errorMsg=" + errorMsg + " callback=" + callback
        )
        if (!SDKInformation.getInstance().dataBundle.getBoolData(
                LaasGlobalKeys.OPEN_LOGIN_CACHE, true
            )
        ) {
            LogHelper.d("GlobalBaseLoginManager", "handleCallbackNetError use cache not open!!")
            callback?.onError(errorCode, errorMsg)
            return
        }
        //迁移码登不存在缓存
        if (type === UserType.MIGRATE_CODE) {
            callback?.onError(errorCode, errorMsg)
            return
        }

        // read from cache
        val cache: LoginCache? = LoginCacheHelper.getCache(type, uniqueId)

        if (cache != null) {
            LogHelper.d("GlobalBaseLoginManager", "use cache:" + StringUtils.toJson(cache))
            handleCallbackSuccess(
                activity, cache.getLoginType(), uniqueId,
                cache.getLoginResult(), callback, true
            )
            LoginCacheHelper.reportCacheUse(uniqueId, type, errorMsg, cache)
        } else {
            callback?.onError(errorCode, errorMsg)
        }
    }

    /**
     * Records the failure in analytics with the fixed code 10002, then wraps the callback in
     * JsonPopupCallback bound to code and msg. JsonPopupCallback ignores the arguments passed to
     * onFailure, so each cb.onFailure(0, msg) below delivers this method's code, not 0.
     */
    protected open fun loginFailedCallback(
        activity: Activity,
        type: UserType, isRegister: Boolean,
        code: Int, msg: String,
        data: JSONObject?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "loginFailedCallback activity=" + activity + " type=" + type +
                    " isRegister=" + isRegister + " code=" + code + " msg=" + msg +
                    " data=" + data + " callback=" + callback
        )
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, msg)
        }
        val cb = wrapFailureCallback(code, msg, data, callback)
        if (data != null) {
            var platformLoginjson = data.optString("ERROR_CODE")

            var loginTp = type
            // With OPEN_LEISURE_MODE on, the stored user type replaces the request type for the
            // fallback check, for handleThirdTypeFailure and for the rejected-login check below.
            if (SDKInformation.getInstance().dataBundle.getBoolData(
                    LaasGlobalKeys.OPEN_LEISURE_MODE,
                    false
                )
            ) {
                loginTp = UserType.toUserType(GlobalLoginDao.getUserTypeString(activity))
            }
            // ERROR_CODE "1" for a third-party type hands over to handleLoginFallbackCode with the
            // wrapped callback, and no failure is reported here.
            if ("1" == platformLoginjson && LoginManager2.isThirdPartyType(loginTp)) {
                handleLoginFallbackCode(activity, loginTp, cb)
                return
            }
            // ERROR_CODE "300" on a Google Play Games login only notifies onLoginStatusChanged;
            // the failure is still reported further down.
            if (data.optString("ERROR_CODE") == "300" && type == UserType.GOOGLE_GAME_TYPE) {
                onLoginStatusChanged(activity, 300)
            }

            var loginv2Strjson = data.optString("ERROR_CODE_V2")
            var autologin = GlobalLoginDao.isAutoLoginV2(activity)
            // ERROR_CODE_V2 "200" goes to handleThirdTypeFailure. If auto-login v2 is stored, the
            // token is kept, so there is no platform logout first, and the third-party flag is
            // cleared. Otherwise the platform is logged out first. This method itself then returns
            // without calling onFailure.
            if ("200" == loginv2Strjson) {
                var tokenInvalid = true
                if (autologin) {
                    tokenInvalid = false
                    GlobalLoginDao.setThirdPartyLogin(activity, false)
                }
                handleThirdTypeFailure(
                    activity, loginTp, tokenInvalid, msg, cb
                )
                return
            }
            if (code == ERROR_CODE_LOGIN_REJECTED && loginTp === UserType.NORMAL_TYPE) {
                GlobalLoginManager.showTooManyLoginFailDialog(activity)
            }
            cb.onFailure(0, msg)
        } else {
            cb.onFailure(0, msg)
        }
    }

    /**
     * A null callback becomes EmptyCallback, so the returned wrapper is never null and can be
     * called without checks.
     */
    protected fun wrapFailureCallback(
        code: Int, message: String,
        data: JSONObject?, originCallback: RequestCallback<Map<String, String>>?
    ): RequestCallback<Map<String, String>> {
        return JsonPopupCallback(originCallback ?: EmptyCallback(), data, code, message)
    }

    /**
     * With clearToken, the platform is logged out first, and performLogout restarts login only
     * after a successful logout; logout errors and failures are forwarded to the callback. Without
     * clearToken, performLogout starts at once. For phone and email types, dispatchAccountLogin
     * also runs right after, whichever branch was taken.
     */
    protected fun handleThirdTypeFailure(
        activity: Activity,
        type: UserType, clearToken: Boolean,
        msg: String,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleThirdTypeRequestFailed activity=" + activity +
                    " type=" + type + " clearToken=" + clearToken + " msg=" + msg +
                    " callback=" + callback
        )

        if (clearToken) {
            logoutPlatform(
                activity, type,
                object : RequestCallback<Map<String, String>> {

                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        //Redo login
                        performLogout(activity, type, callback)
                    }

                    override fun onError(statusCode: Int, msg: String) {
                        callback.onError(statusCode, msg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        callback.onFailure(statusCode, errorMsg)
                    }
                })
        } else {
            performLogout(activity, type, callback)
        }
        if (isAccountLoginType(type)) {
            dispatchAccountLogin(activity, type, callback)
        }
    }

    protected fun handleFacebookRequestFailed(
        activity: Activity,
        errorCode: String,
        msg: String,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "handleFacebookRequestFailed activity=" + activity + " errorCode=" + errorCode + " msg=" + msg + " callback=" + callback
        )
        // For Facebook error "190", the platform is logged out, and performLogout restarts with
        // the same callback once logout succeeds. Other codes fail with status 0 and the message.
        if (errorCode == FACEBOOK_ERROR_CODE) {
            logoutPlatform(
                activity, UserType.FACEBOOK_TYPE,
                object : RequestCallback<Map<String, String>> {
                    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
                        performLogout(activity, UserType.FACEBOOK_TYPE, callback)
                    }

                    override fun onError(statusCode: Int, msg: String) {
                        callback.onError(statusCode, msg)
                    }

                    override fun onFailure(statusCode: Int, errorMsg: String) {
                        callback.onFailure(statusCode, errorMsg)
                    }
                })
        } else {
            callback.onFailure(0, msg)
        }
    }

    open suspend fun logout(context: Context, type: UserType): MapResponse? {
        LogHelper.d(
            "BaseLoginImpl",
            "logout context=" + context + " userType=" + type
        )

        // Logging out a type that is not the current one returns -1 with the cancel text and
        // changes nothing.
        if (UserInformation.getInstance().getCurUserType() !== type) {
            return MapResponse(
                -1, ResourceUtils.getString(
                    context, "g1_sdk_cancel_text"
                )
            )
        }
        // Waits for platformLogout and clears local login state only when it reports success; the
        // platform response is returned either way.
        val response = platformLogout(context, type)
        if (response!!.isSuccess) {
            clearLoginState(context)
        }
        return response
    }


    override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The superclass sees every result before the codes below are checked.
        super.onActivityResult(activity, requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PLATFORM_ACTION -> when (resultCode) {
                RESULT_CODE_SHOW_DIALOG -> {
                    GlobalLoginManager.showWriteUserInfoPage(activity)
                }

                RESULT_CODE_SHOW_PLATFORM_DIALOG -> {
                    CustomDialogManager.getInstance().requestDialog(activity)
                }
            }
            REQUEST_CODE_COMPLETE_INFO -> {
                if (resultCode == 100) {
                    val data = HashMap<String, Any>(4)
                    data["key"] = COMPLETE_USER_INFO_EVENT
                    RiverDataMonitor.getInstance()
                        .trackEvent(
                            "custom_sdk_func",
                            COMPLETE_VN_USER_INFO_EVENT, data
                        )
                } else {
                    GlobalLoginManager.showTransFullScreenDialog(activity)
                }
            }
            // Only this request code is forwarded to the Twitter web proxy.
            REQUEST_CODE_PROXY_LOGIN -> webLoginProxy.onActivityResult(
                activity, requestCode, resultCode, data
            )
        }
    }

    /**
     * The Huawei app id comes from the data bundle, not the config map. The sign covers app id,
     * ts, player id, player level, player sign, game code, timestamp, secret key and auto-login
     * id, in that order. The player id is the unique id for caching.
     */
    override fun requestHuaweiServerLogin(
        act: Activity, ts: String, playerId: String,
        playerLevel: String, playerSign: String, isAutoLogin: Boolean,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.d(
            "BaseLoginImpl",
            "requestServerForHuawei activity=" + act + " ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel +
                    " playerSign=" + playerSign + " isAutoLogin=" + isAutoLogin + " loginCallback=" + loginCallback
        )
        UserInformation.getInstance().setThirdPlatform(
            "huawei"
        )

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginId = buildAutoLoginId(act)

        val hwAppId = SDKInformation.getInstance().dataBundle.getStringData(
            LaasGlobalKeys.HUAWEI_APP_ID
        )

        val sign = SignUtil.digest(
            hwAppId + ts + playerId
                    + playerLevel + playerSign + gamecode + time + secret + loginId
        )

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("appId", hwAppId)
        requestBundle.putString("ts", ts)
        requestBundle.putString("playerId", playerId)
        requestBundle.putString("playerLevel", playerLevel)
        requestBundle.putString("playerSign", playerSign)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        val serverLoginPath = ApiEndpoints.INSTANCE.hwLoginPath

        requestServerByCoroutine(
            act,
            serverLoginPath,
            requestBundle,
            UserType.HUAWEI_TYPE,
            playerId,
            loginCallback
        )
    }

    override fun onGooglePlayAuth(
        act: Activity, uid: String, authCode: String,
        idToken: String, isAutoLogin: Boolean,
        pgsId: String, serverAuthToken: String,
        callback: RequestCallback<Map<String, String>>?
    ) {
        UserInformation.getInstance().setThirdPlatform("google_game")

        val time = CommonUtils.currentTimestamp()
        val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val loginId = buildAutoLoginId(act)

        val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        // Only pgsId, game code, timestamp and secret key are signed; the auto-login id and
        // serverAuthToken travel unsigned. The uid from the caller is the unique id for caching.
        val sign = SignUtil.digest(pgsId + gamecode + time + secret)

        val requestBundle = Bundle()
        requestBundle.putString("autoLoginId", loginId)
        requestBundle.putString("pgsId", pgsId)
        requestBundle.putString("timeStamp", time)
        requestBundle.putString("gameCode", gamecode)
        requestBundle.putString("gameId", gameid)
        requestBundle.putString("sign", sign)
        requestBundle.putString("serverAuthToken", serverAuthToken)

        val serverLoginPath = ApiEndpoints.INSTANCE.pgsLoginPath

        requestServerByCoroutine(
            act, serverLoginPath, requestBundle, UserType.GOOGLE_GAME_TYPE,
            uid, callback
        )
    }

    open fun showWelcomeDialog(
        activity: Activity,
        callback: WelcomeDialog.OnFinishedCallback?
    ) {
        // Posts to the main thread through ExecutorManager; the dialog or the finish callback
        // follows from that posted task.
        ExecutorManager.getInstance().runOnMainThread {
            showWelcomeDialogInternal(
                activity,
                callback,
                this@BaseLoginManager2
            )
        }
    }

    /**
     * Common sender for the login requests. The default success action may refer to the earlier
     * parameters: it sends the JSON to handleLoginServerResult with this call's type, login id and
     * callback. migrateCodeLogin replaces that action. trackLoginRequest runs synchronously before
     * the coroutine is launched on the main dispatcher, and the method returns before the request
     * runs.
     */
    fun requestServerByCoroutine(
        activity: Activity,
        url: String,
        bundle: Bundle,
        userType: UserType,
        loginId: String,
        callback: RequestCallback<Map<String, String>>?,
        callbackSuccessAction: ((JSONObject) -> Unit)? = { result ->
            handleLoginServerResult(
                this@BaseLoginManager2,
                activity,
                userType,
                loginId,
                callback,
                result
            )
        },
        isRegister: Boolean = false
    ) {
        trackLoginRequest(userType)
        GlobalScope.launch(Dispatchers.Main) {
            postLoginRequest(activity, url, bundle, callbackSuccessAction, isRegister, userType, loginId, callback)
        }
    }

    /**
     * On result 1, marks the first migration-code login and clears the third-party flag before the
     * shared success handling. Failures also pass through handleCallbackSuccess, which clears the
     * cache and reports them. The empty unique id matches the one migrateCodeLogin passed.
     */
    private fun handleMigrateCodeLoginSuccess(
        activity: Activity,
        result: JSONObject,
        callback: RequestCallback<Map<String, String>>?
    ) {
        LogHelper.i(
            LOG_TAG,
            " handleMgCodeLoginCallbackSucc result = " + StringUtils.toJson(result)
        )
        if (result.optInt("result") == 1) {
            GlobalLoginDao.setFirstMigrateCodeLogin(activity, true)
            GlobalLoginDao.setThirdPartyLogin(activity, false)
        }
        handleCallbackSuccess(
            activity,
            UserType.MIGRATE_CODE,
            "",
            result,
            callback,
            false
        )
    }

    /**
     * Empty here: a NORMAL_TYPE login does nothing in this class, not even call the callback.
     */
    open fun normalLogin(
        activity: Activity,
        bundle: DataBundle?,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
    }

    /**
     * Called by phoneLogin and emailLogin when their login UI is hidden and user mode is "1";
     * empty here.
     */
    open fun onLoginRedirect(activity: Activity?) {
    }

    open fun onLoginFallback(
        activity: Activity?,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
    }


    open fun onLoginError(
        activity: Activity?,
        errorCode: Int,
        error: String?,
        callback: SDKCallback?
    ) {
    }

    open fun onEmailLoginStart(
        activity: Activity,
        bundle: DataBundle?,
        loginCallback: RequestCallback<Map<String, String>>?
    ) {
    }

    /**
     * Called by loginFailedCallback with status 300 for Google Play Games; empty here.
     */
    open fun onLoginStatusChanged(activity: Activity?, statusCode: Int) {
    }

    /**
     * Only email and code are checked. When both are empty, the same hidden-or-visible choice as
     * in phoneLogin applies, using the email login setting. Otherwise the request is sent even if
     * one of them is empty. Only the email is signed, the email is the unique id for caching, and
     * no news-subscription flag is sent.
     */
    open fun emailLogin(
    activity: Activity, bundle: DataBundle?,
    loginCallback: RequestCallback<Map<String, String>>?
) {
    var isCheckBind = ""
    var email = ""
    var code = ""
    var temp: String? = null

    temp = if (bundle == null) null else bundle.getStringData(LOGIN_PLATFORM_ACCOUNT_KEY, "")
    if (temp != null) {
        email = temp
    }

    temp = if (bundle == null) null else bundle.getStringData(LOGIN_VERIFY_CODE_KEY, "")
    if (temp != null) {
        code = temp
    }

    temp = if (bundle == null) null else bundle.getStringData(LOGIN_CHECK_IS_BIND_KEY, "")
    if (temp != null) {
        isCheckBind = temp
    }

    LogHelper.i(
        LOG_TAG,
        "emailLogin activity = " + activity + " email = " + email + " code = ***" + " checkIsBind = " + isCheckBind
    )

    val emailEmpty = StringUtils.isEmpty(email)
    val codeEmpty = StringUtils.isEmpty(code)
    if (emailEmpty && codeEmpty) {
        if (!LoginHelper.isShowEmailLogin(activity)) {
            if (SDKInformation.getInstance().getRiverSDKSettings(activity)
                    .getUserMode() == "1"
            ) {
                onLoginRedirect(activity)
            } else {
                directLogin(activity, loginCallback)
            }
        } else {
            showPlatformLoginDialog(activity, UserType.EMAIL_TYPE)
        }
        return
    }

    //记录邮箱登录
    UserInformation.getInstance().setThirdPlatform("mac")

    val time = CommonUtils.currentTimestamp()
    val gamecode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
    val gameid = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
    val secret = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")

    val loginId = buildAutoLoginId(activity)
    val sign = SignUtil.digest(email + gamecode + time + secret)

    val requestBundle = Bundle()
    requestBundle.putString("autoLoginId", loginId)
    requestBundle.putString("email", email)
    requestBundle.putString("code", code)
    requestBundle.putString("checkIsBind", isCheckBind)
    requestBundle.putString("timeStamp", time)
    requestBundle.putString("gameCode", gamecode)
    requestBundle.putString("gameId", gameid)
    requestBundle.putString("sign", sign)

    val serverLoginPath = ApiEndpoints.INSTANCE.emailLoginPath
    requestServerByCoroutine(
        activity,
        serverLoginPath,
        requestBundle,
        UserType.EMAIL_TYPE,
        email,
        loginCallback
    )

}

    /**
     * Facebook and Twitter with loginMode 2 go to the web proxies instead of the superclass; every
     * other type and mode uses the superclass.
     */
    override fun performLogout(
        activity: Activity,
        type: UserType, isAutoLogin: Boolean,
        extra: Bundle?,
        callback: RequestCallback<Map<String, String>>
    ) {
        when (type) {
            UserType.FACEBOOK_TYPE -> if (SDKInformation.getInstance()
                    .getFacebookConfig(activity).loginMode == 2
            ) {
                loginViaGlobalProxy(activity, callback)
            } else {
                super.performLogout(activity, type, isAutoLogin, extra, callback)
            }

            UserType.TWITTER_TYPE -> if (SDKInformation.getInstance()
                    .getTwitterConfig(activity).loginMode == 2
            ) {
                loginViaTwitterProxy(activity, callback)
            } else {
                super.performLogout(activity, type, isAutoLogin, extra, callback)
            }

            else -> super.performLogout(activity, type, isAutoLogin, extra, callback)
        }
    }


    /**
     * 统一使用一个callback处理弹窗请求
     */
    class JsonPopupCallback(private val originCallback: RequestCallback<Map<String, String>>,
                            private val data: JSONObject?, private val code: Int, private val message: String):
        RequestCallback<Map<String, String>> {

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            originCallback.onSuccess(statusCode, params)
        }

        override fun onError(statusCode: Int, msg: String?) {
            originCallback.onError(statusCode, msg)
        }


        /**
         * Ignores statusCode and errorMsg and reports the code and message captured at
         * construction. For example, data {"NEED_POPUP":"1"}, code -5 and message "m" give
         * onFailure(-5, {"NEED_POPUP":"1","POPUP_BTN_URL":"","POPUP_BTN_TEXT":"","msg":"m"}), with
         * missing fields becoming empty strings.
         */
        override fun onFailure(statusCode: Int, errorMsg: String?) {
            // 1. 如果data为空则直接改变msg走原有逻辑
            if (data == null) {
                originCallback.onFailure(code, message)
                return
            }

            // 2. 否则需要将弹窗需要的参数加入以str形式返回
            try {
                val originData = data
                val paramsStr = JSONObject().apply {
                    put("NEED_POPUP", originData.optString("NEED_POPUP"))
                    put("POPUP_BTN_URL", originData.optString("POPUP_BTN_URL"))
                    put("POPUP_BTN_TEXT", originData.optString("POPUP_BTN_TEXT"))
                    put("msg", message)
                }.toString()
                originCallback.onFailure(code, paramsStr)
            } catch (e: JSONException) {
                e.printStackTrace()
                originCallback.onFailure(code, message)
            }
        }
    }

    /**
     * Discards every outcome. It is used where a callback is required but the result does not
     * matter, such as the platform logout in handleLoginFallbackCode, and in place of a null
     * callback in wrapFailureCallback.
     */
    class EmptyCallback: RequestCallback<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        }

        override fun onError(statusCode: Int, msg: String?) {
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
        }
    }

    /**
     * Empty here; DmmLoginManager overrides it with the DMM request.
     */
    override fun onGamesAuth(activity: Activity, dmmGamesId: String?, dmmGamesIdSignature: String,
        isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>) {
    }


    /**
     * Posts the bundle and hands the response, which may be null, to the success action. Only
     * CoroutineNetException is caught: it is tracked as a register or login failure with code
     * 10001, then passed to handleNetworkError, which may answer from the cache. Any other
     * exception propagates out of the coroutine.
     */
    private suspend fun loginRequestCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                      callbackSuccessAction: (JSONObject?) -> Unit, isRegister: Boolean,
                                      userType: UserType, userId: String, callback: RequestCallback<Map<String,String>>) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            callbackSuccessAction(response)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e("GlobalBaseLoginManager", "login requestNetError[$url] error=$error")
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10001, error)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api",
                    10001, error)
            }

            handleNetworkError(activity, userType, userId, RequestEntity.obtain(requestBundle),
                10001, error, callback)
        }
    }

    private suspend fun emailVerifyCodeCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                                 callback: RequestCallback<Map<String,String>>) {
       // Result 1 gives onSuccess(1, empty map), and any other value gives onFailure with that
       // value and msg. A null response calls nothing, and a network exception becomes
       // onError(10001, message).
       try {
           val requestEntity = RequestEntity.obtain(requestBundle)
           val response = ServerRequest.postRequestServer(activity, url, requestEntity)
           if (response != null) {
               val result = response.optInt("result")
               val msg = response.optString("msg")
               if (result == 1) {
                   callback.onSuccess(1, mapOf())
               } else {
                   callback.onFailure(result, msg)
               }
           }
       } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
           val error = e.message
           LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$error")
           callback.onError(10001, error)
       }
   }

    private suspend fun postRequestCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                             callback: RequestCallback<Map<String,String>>) {
        // Same outcome mapping as emailVerifyCodeCoroutine, including no callback for a null
        // response.
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            if (response != null) {
                val result = response.optInt("result")
                val msg = response.optString("msg")
                if (result == 1) {
                    callback.onSuccess(1, mapOf())
                } else {
                    callback.onFailure(result, msg)
                }
            }
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$error")
            callback.onError(10001, error)
        }
    }
}
