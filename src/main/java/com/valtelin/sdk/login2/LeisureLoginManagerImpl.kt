/*
 * Logs a player in through Facebook, Google or anonymous login, and falls back to cached login
 * results when the device is offline. doLoginAction is the entry point. It records the chosen user
 * type, then either sends the request through inherited helpers or, when there is no network, goes
 * to handleNetworkInvalidedLogin. That path re-runs the platform sign-in only to learn the account
 * id, then replays a cached result through handleLoginCache. onFacebookAuth and onGoogleAuth build
 * signed request bundles for requestServerByCoroutine, while logout, handleLoginFailed and
 * handleNetworkError share the login cache and the user type stored by GlobalLoginDao.
 */
package com.valtelin.sdk.login2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.datastore2.DatastorePlugin
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.NetworkUtils
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.entrance.LoginManager2
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.globalbind.GlobalLoginManager
import com.valtelin.sdk.listener.RequestListener
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.logincache.LoginCacheHelper
import com.valtelin.sdk.result.MapResponse
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

/**
 * Subclass of BaseLoginManager that overrides its hooks. showWelcomeDialog is left empty, so this
 * manager shows no welcome dialog.
 */
class LeisureLoginManagerImpl : BaseLoginManager() {

    override fun showWelcomeDialog(activity: Activity, callback: WelcomeDialog.OnFinishedCallback) {
        // do nothing
    }

    override fun doLoginAction(activity: Activity, loginType: UserType, dataBundle: DataBundle?, callback: RequestCallback<Map<String, String>>) {
        LogHelper.i(TAG, "doLoginAction")

        // The type is stored before the network check, so the offline path and later handlers see
        // the type the user chose.
        UserInformation.getInstance().curUserType = loginType
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // Offline attempts are not rejected outright. Error code 10001 and the localized
            // notice only reach the caller if no cached login can be replayed.
            handleNetworkInvalidedLogin(
                activity,
                loginType,
                dataBundle,
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice"),
                callback
            )
            return
        }

        LogHelper.i(TAG, "doLoginAction chooseLoginOrReportAction")

        trackRequestLogin(loginType)
        // Types other than these three make no request and are reported as a user cancel (-1).
        when (loginType) {
            UserType.FACEBOOK_TYPE -> {
                // The flag defaults to false when unset and is passed to the Facebook flow under
                // the bundle key FB_EXTEND_PERMISSIONS.
                val enableFacebookBusiness = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.FB_EXTEND_PERMISSIONS, false)
                // A new Bundle is used when the caller gave no dataBundle or its data is null, so
                // the flag can always be added.
                var bundle: Bundle? = dataBundle?.data
                if (null == bundle) {
                    bundle = Bundle()
                }
                bundle.putBoolean("FB_EXTEND_PERMISSIONS", enableFacebookBusiness)
                trackThirdAuth(loginType)
                doLoginWithBundle(activity, loginType, bundle, callback)
            }

            UserType.GOOGLE_TYPE -> {
                // The stored setting is kept in GlobalUserInformation.googleLoginLib and also
                // passed in the bundle as GOOGLE_LOGIN_LIB.
                val useGoogleLib = GlobalUserInformation.loadGlobalSettings(activity).googleLoginLib
                GlobalUserInformation.googleLoginLib = useGoogleLib
                var bundle: Bundle? = dataBundle?.data
                if (null == bundle) {
                    bundle = Bundle()
                }
                bundle.putString("GOOGLE_LOGIN_LIB", useGoogleLib)
                trackThirdAuth(loginType)
                doLoginWithBundle(activity, loginType, bundle, callback)
            }

            UserType.ANYNOMOUS_TYPE -> {
                // Anonymous login takes no bundle; any caller dataBundle is ignored.
                directLogin(activity, callback)
            }

            else -> {
                val cancelError = ResourceUtils.getString(activity, "r1_user_cancel")
                callback.onFailure(-1, cancelError)
            }
        }
    }

    /**
     * Resumes the last saved login type. An empty value or the NULL_TYPE string becomes anonymous;
     * for example, a stored "" leads to ANYNOMOUS_TYPE. MIGRATE_CODE also becomes anonymous and
     * that type is saved, so later fallbacks no longer see MIGRATE_CODE.
     */
    override fun onLoginFallback(activity: Activity, callback: RequestCallback<Map<String, String>>) {
        LogHelper.i(TAG, "autoLogin")

        val loginDao = GlobalLoginDao
        val userTypeStr: String = loginDao.getUserTypeString(activity)
        var loginType: UserType = UserType.toUserType(userTypeStr)
        if (StringUtils.isEmpty(userTypeStr) || UserType.NULL_TYPE.toString() == userTypeStr) {
            loginType = UserType.ANYNOMOUS_TYPE
        } else if (loginType == UserType.MIGRATE_CODE) {
            loginType = UserType.ANYNOMOUS_TYPE
            loginDao.saveUserType(activity, loginType)
        }

        // A null dataBundle makes the Facebook and Google branches start from an empty Bundle.
        doLoginAction(activity, loginType, null, callback)
    }

    override fun onFacebookAuth(activity: Activity, userId: String?, accessToken: String?, businessToken: String?,
                                isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("fb")

        // real request
        val timeStamp = CommonUtils.currentTimestamp()
        val fbAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        val autoLoginId = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")
        val currentUserId = UserInformation.getInstance().userId

        // The signature input is plain concatenation in fixed order: app id, business token,
        // access token, current uid, game code, timestamp, secret key. A null token adds the text
        // "null". The secret key goes into the signature only and is never put in the bundle.
        val expStr = fbAppId + businessToken + accessToken + currentUserId + gameCode + timeStamp + secretKey
        val sign = SignUtil.sign(expStr)

        // The capacity of 9 matches the nine keys put below.
        val bundle = Bundle(9)
        bundle.putString("autoLoginId", autoLoginId)
        bundle.putString("uid", currentUserId)
        bundle.putString("accessToken", accessToken)
        bundle.putString("appId", fbAppId)
        bundle.putString("businessToken", businessToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)

        // The uid in the bundle is the SDK's current user id, while the userId argument from
        // Facebook is passed separately.
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.getFacebookLoginV2Path(), bundle, UserType.FACEBOOK_TYPE, userId, callback)
    }

    override fun onGoogleAuth(activity: Activity, userId: String?, authCode: String?, idToken: String?,
                              isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>) {
        UserInformation.getInstance().setThirdPlatform("google")

        // real request
        val timeStamp = CommonUtils.currentTimestamp()

        // Google signing also starts with the Facebook app id from config.
        val fbAppId = SDKInformation.getInstance().getConfigMap().getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY")

        val autoLoginId = buildAutoLoginId(activity)
        val currentUserId = UserInformation.getInstance().userId

        // Order: Facebook app id, id token, auth code, current uid, game code, timestamp, secret
        // key. The server-side check only matches if this order is kept.
        val expStr = fbAppId + idToken + authCode + currentUserId + gameCode + timeStamp + secretKey
        val sign = SignUtil.sign(expStr)

        // The capacity of 8 matches the eight keys put below.
        val bundle = Bundle(8)
        bundle.putString("uid", currentUserId)
        bundle.putString("code", authCode)
        bundle.putString("autoLoginId", autoLoginId)
        bundle.putString("idToken", idToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)

        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.getGoogleLoginV2Path(), bundle, UserType.GOOGLE_TYPE, userId, callback)
    }

    /**
     * Anonymous logins and types with no cache entry are refused with -1 and the cancel text
     * before any platform call is made.
     */
    override suspend fun logout(context: Context, type: UserType): MapResponse {
        LogHelper.i(TAG, "logout userType:${type.getName()}")
        if (!LoginCacheHelper.hasCache(type) || UserType.ANYNOMOUS_TYPE === type) {
            val errorInfo = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            return MapResponse(-1, errorInfo)
        }

        // If the platform logout fails, its response is returned as is and the cache entry is
        // kept.
        val cancelLoginResponse = this.platformLogout(context, type)
        if (!cancelLoginResponse.isSuccess) {
            return cancelLoginResponse
        }

        //请求成功后执行
        LoginCacheHelper.removeCache(context, type)

        val userId = UserInformation.getInstance().userId
        // After removing the entry, the cached types still linked to the current uid decide what
        // happens next. An empty list means no login remains for this uid, so the login state is
        // cleared and the uid is reported as changed.
        val cacheTypes = LoginCacheHelper.findTypesForUser(userId)
        val isUidChanged = cacheTypes.isEmpty()
        if (!isUidChanged) {
            // The first non-anonymous cached type is saved as the current type. For example,
            // [ANYNOMOUS_TYPE, GOOGLE_TYPE] saves GOOGLE_TYPE, and [ANYNOMOUS_TYPE] alone saves
            // ANYNOMOUS_TYPE.
            val findType: UserType? =
                cacheTypes.find { onceType -> onceType !== UserType.ANYNOMOUS_TYPE }
                    ?: UserType.ANYNOMOUS_TYPE
            LogHelper.i(TAG, "logout cacheUserType:${findType?.getName()}")
            GlobalLoginDao.saveUserType(context, findType);
        } else {
            clearLoginState(context)
        }
        val bundleMap = mutableMapOf<String, String>()
        // USERTYPE holds the type that was logged out, not the type saved above. isUidChanged is
        // "1" or "0".
        bundleMap["USERTYPE"] = type.getName()
        bundleMap["isUidChanged"] = if (isUidChanged) "1" else "0"
        bundleMap[BaseLoginManager2.CACHE_LOGIN_TYPES] = LoginCacheHelper.joinThirdPlatformTypes(cacheTypes)
        return MapResponse(1, "success", bundleMap)
    }

    override fun handleLoginFailed(activity: Activity, loginType: UserType, directRegister: Boolean,
                                   errorCode: Int, msg: String?, error: JSONObject?, callback: RequestCallback<Map<String, String>>) {
        // track login event
        if (directRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, 10002, msg)
            RiverDataMonitor.getInstance().trackLoginFailed(loginType, "request_login_api", 10002, msg)
        }

        // Every failure below goes through the wrapped callback, never straight through callback.
        val realCallback = wrapFailureCallback(errorCode, msg, error, callback)
        if (error != null) {
            // The stored type is checked, not loginType. ERROR_CODE "1" with a stored third-party
            // type hands off to handleLoginFallbackCode and skips the rest.
            val code = error.optString("ERROR_CODE")
            var userType = UserType.toUserType(GlobalLoginDao.getUserTypeString(activity))
            if ("1" == code && LoginManager2.isThirdPartyUser(userType)) {
                handleLoginFallbackCode(activity, userType, realCallback)
                return
            }
            val hintCode = error.optString("ERROR_CODE_V2")
            val isAutoLogin = GlobalLoginDao.isAutoLoginV2(activity)
            // ERROR_CODE_V2 "200" recovers in one of two ways. If the auto-login flag was set, it
            // is cleared and directRecover is false; for example, true becomes saved false and
            // passes false. Otherwise directRecover is true.
            if ("200" == hintCode) {
                val directRecover = if (isAutoLogin) {
                    GlobalLoginDao.saveAutoLoginV2(activity, false)
                    false
                } else {
                    true
                }

                handleThirdTypeFailure(activity, userType, directRecover, msg, realCallback)
            } else {
                // 登录错次数太多
                if (errorCode == BaseLoginManager2.ERROR_CODE_LOGIN_REJECTED && userType === UserType.NORMAL_TYPE) {
                    GlobalLoginManager.showTooManyLoginFailDialog(activity)
                }
                // Failures are passed on with code 0, not errorCode.
                realCallback.onFailure(0, msg)
            }
        } else {
            realCallback.onFailure(0, msg)
        }
    }

    override fun handleNetworkError(activity: Activity, userType: UserType, loginAccount: String?, requestEntity: RequestEntity,
                                    errorCode: Int, msg: String?, callback: RequestCallback<Map<String, String>>) {
        LogHelper.i(TAG, "handleCallbackNetError")
        // Login caching is on by default. When it is turned off, the original network error
        // reaches the caller unchanged.
        val enableLoginCache = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.OPEN_LOGIN_CACHE, true)
        if (!enableLoginCache) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, msg)
            return
        }
        // MIGRATE_CODE is never served from cache.
        if (userType === UserType.MIGRATE_CODE) {
            // 网络错误，未迁移到新登录，提示错误
            callback.onError(errorCode, msg)
            return
        }
        val loginHelper = LoginCacheHelper
        // The cache is looked up by type and account. On a hit, the cached data is written into
        // requestEntity and stored before the success callback runs, and the cache use is reported
        // last.
        val lastCache = loginHelper.getCache(userType, loginAccount)
        if (lastCache != null) {
            // network error, fall back to the cached login result
            //  obtain the stored data to fill the reqEntry
            saveLoginCache(lastCache.loginResult, requestEntity)
            LogHelper.d(TAG, "use cache:" + StringUtils.toJson(lastCache))
            handleCallbackSuccess(activity, lastCache.loginType, loginAccount, lastCache.loginResult, callback, true)
            loginHelper.reportCacheUse(loginAccount, userType, msg, lastCache)
        } else {
            callback.onError(errorCode, msg)
        }
    }

    /**
     * Offline login dispatch. Anonymous logins look up the cache by the device uuid. Facebook
     * re-runs Facebook auth and Google re-runs Google auth, only to get a userId for the cache
     * lookup. Any other type is answered as a user cancel (-1). callback may be null, so each
     * branch guards it.
     */
    private fun handleNetworkInvalidedLogin(activity: Activity, userType: UserType, dataBundle: DataBundle?,
                                            errorCode: Int, msg: String?, callback: RequestCallback<Map<String, String>>?) {
        LogHelper.i(TAG, "handleNetworkInvalidedLogin")

        val appContext = activity.applicationContext

        val enableLoginCache = SDKInformation.getInstance().getDataBundle().getBoolData(LaasGlobalKeys.OPEN_LOGIN_CACHE, true)
        if (!enableLoginCache) {
            LogHelper.d(TAG, "handleNetworkInvalidedLogin use cache not open!!")
            callback?.onError(errorCode, msg)
            return
        }
        when (userType) {
            UserType.ANYNOMOUS_TYPE -> {
                handleLoginCache(activity, userType, SDKInformation.getInstance().getUuid(), dataBundle, errorCode, msg, callback)
            }

            UserType.FACEBOOK_TYPE -> {
                val bundle = if (dataBundle == null) Bundle() else dataBundle.data
                // Wraps the caller's callback so a successful Facebook auth goes on to the cache
                // lookup, while cancel or failure reaches the caller.
                val fbListener: RetryLoginCallback = RetryLoginCallback(callback, appContext, activity, dataBundle, userType, errorCode, msg)
                requestFacebookAuth(activity, 0, bundle, fbListener)
            }

            UserType.GOOGLE_TYPE -> {
                loginByLibrary(activity, userType, dataBundle, errorCode, msg, callback)
            }

            else -> {
                // user cancel
                val cancelError = ResourceUtils.getString(appContext, "r1_user_cancel")
                if (callback != null) {
                    callback.onFailure(-1, cancelError)
                }
            }
        }
    }

    private fun loginByLibrary(activity: Activity, userType: UserType, dataBundle: DataBundle?, errorCode: Int, msg: String?,
                               callback: RequestCallback<Map<String, String>>?) {
        // The lib value defaults to "1" when there is no bundle or no key. Here dataBundle is the
        // caller's original one, so the value is "1" unless the caller set GOOGLE_LOGIN_LIB
        // itself. "1" selects requestGoogleAuth; any other value selects
        // requestGoogleCredentialAuth.
        val lib = dataBundle?.getStringData("GOOGLE_LOGIN_LIB", "1") ?: "1"
        val appContext = activity.getApplicationContext()
        var realCallback = CacheLoginCallback(callback, activity, userType, dataBundle, errorCode, msg, appContext)
        if ("1" == lib) {
            requestGoogleAuth(activity, 0, realCallback)
        } else {
            requestGoogleCredentialAuth(activity, 0, realCallback)
        }
    }

    /**
     * 网络断开，尝试使用上次登录成功的缓存
     */
    fun handleLoginCache(activity: Activity, userType: UserType, loginAccount: String?, dataBundle: DataBundle?,
                         errorCode: Int, msg: String?, callback: RequestCallback<Map<String, String>>?) {
        // Logs every argument at debug level, using a literal tag instead of TAG.
        LogHelper.d("LeisureLoginImpl", ("handleLoginCache activity=" + activity + " type=" + userType + " uniqueId=" + loginAccount
                + " bundle=" + dataBundle + " errorCode=" + errorCode + " errorMsg=" + msg + " callback=" + callback))
        LogHelper.i(TAG, "handleLoginCache")
        val loginHelper = LoginCacheHelper
        val cache = loginHelper.getCache(userType, loginAccount)
        if (cache != null) {
            val loginResult = cache.loginResult
            LogHelper.d(TAG, "use cache:" + StringUtils.toJson(cache))
            // Passes the cached login type, not the requested one, with the final flag set to
            // true, the same as in handleNetworkError.
            handleCallbackSuccess(activity, cache.loginType, loginAccount, loginResult, callback, true)
            loginHelper.reportCacheUse(loginAccount, userType, msg, cache)
        } else {
            callback?.onError(errorCode, msg)
        }
    }

    /**
     * Copies six fields from the cached result's "data" object into requestEntity. Missing keys
     * become empty strings through optString. With no "data" object, the entity is saved unchanged
     * under the "login" key.
     */
    private fun saveLoginCache(loginResult: JSONObject, requestEntity: RequestEntity) {
        val data = loginResult.optJSONObject("data")
        if (data != null && requestEntity != null) {
            requestEntity.put("uid", data.optString("UID"))
            requestEntity.put("loginAccount", data.optString("LOGIN_ACCOUNT"))
            requestEntity.put("pid", data.optString("PID"))
            requestEntity.put("originUserType", data.optString("ORIGIN_USER_TYPE"))
            requestEntity.put("registerTime", data.optString("REGISTER_TIME"))
            requestEntity.put("remark", data.optString("REMARK"))
        }

        LogHelper.d(TAG, "saveLoginCacheEntry: " + StringUtils.toJson(requestEntity))
        DatastorePlugin.getInstance().saveBizData("login", requestEntity)
    }

    /**
     * Google adapter: only onSuccess is overridden. Other outcomes are left to BaseAuthListener,
     * which receives the same callback. The fields keep the constructor values for the later
     * handleLoginCache call.
     */
    inner class CacheLoginCallback(callback: RequestCallback<Map<String, String>>?, activity: Activity, userType: UserType,
                                   dataBundle: DataBundle?, errorCode: Int, msg: String?, applicationContext: Context) :
        BaseAuthListener(applicationContext, callback) {
        private val activity: Activity
        private val userType: UserType
        private val dataBundle: DataBundle?
        private val errorCode: Int
        private val msg: String?
        private val callback: RequestCallback<Map<String, String>>?


        init {
            this.activity = activity
            this.userType = userType
            this.dataBundle = dataBundle
            this.errorCode = errorCode
            this.msg = msg
            this.callback = callback
        }

        override fun onSuccess(params: Bundle) {
            // getString returns null when "userId" is missing, so the cache lookup then runs with
            // a null account.
            val loginAccount = params.getString("userId")
            handleLoginCache(activity, userType, loginAccount, dataBundle, errorCode, msg, callback)
        }
    }

    /**
     * Facebook adapter with the same success path as CacheLoginCallback, but it handles cancel,
     * failure and error itself. When callback is null, these outcomes are dropped.
     */
    inner class RetryLoginCallback(callback: RequestCallback<Map<String, String>>?, applicationContext: Context, activity: Activity,
                                   dataBundle: DataBundle?, userType: UserType, errorCode: Int, msg: String?) : RequestListener<Bundle> {
        private val callback: RequestCallback<Map<String, String>>?
        private val dataBundle: DataBundle?
        private val applicationContext: Context
        private val activity: Activity
        private val userType: UserType
        private val errorCode: Int
        private val msg: String?


        init {
            this.callback = callback
            this.applicationContext = applicationContext
            this.activity = activity
            this.dataBundle = dataBundle
            this.userType = userType
            this.errorCode = errorCode
            this.msg = msg
        }

        override fun onSuccess(params: Bundle?) {
            val loginAccount = params!!.getString("userId")
            handleLoginCache(activity, userType, loginAccount, dataBundle, errorCode, msg, callback)
        }

        override fun onCancel() {
            // A cancel is reported as failure -1 with the localized cancel text.
            val cancelUserInfo = ResourceUtils.getString(applicationContext, "r1_user_cancel")
            onFailure(-1, cancelUserInfo)
        }

        override fun onFailure(errorCode: Int, msg: String?) {
            if (callback != null) {
                callback.onFailure(errorCode, msg)
            }
        }

        /**
         * Errors are reported through onFailure rather than onError, and the data map is dropped.
         */
        override fun onError(errorCode: Int, msg: String?, data: Map<String?, String?>?) {
            onFailure(errorCode, msg)
        }
    }

    companion object {
        /**
         * Log tag for this class. handleLoginCache's first log line uses its own literal tag
         * instead.
         */
        private const val TAG: String = "LeisureLoginManagerImpl"
    }
}
