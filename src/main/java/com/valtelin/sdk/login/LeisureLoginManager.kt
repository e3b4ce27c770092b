/*
 * Routes SDK logins by user type (anonymous, Google, Facebook) and, when the KEY_USE_CACHE flag is
 * on (it defaults to true), falls back to a stored login result when the device is offline or the
 * login request fails with a network error. doLoginAction is the entry point, and onPreLogin calls
 * it with the last stored user type. With no network, handleInvalidNetworkLogin first runs the
 * platform's own sign-in to learn a user id, and handleLoginCache then looks up that id's cached
 * result. When online, the Facebook and Google server calls build a signed Bundle and pass it to
 * requestServerByCoroutine, and loginFailedCallback turns server errors into retries, dialogs or
 * failures. logout drops one type's cache and chooses which stored type the next automatic login
 * uses.
 */
package com.valtelin.sdk.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.listener.RequestListener
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback3.LoginResult
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.DeviceUtil
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.datastore2.DatastorePlugin
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.logincache.LoginCacheHelper
import com.valtelin.sdk.logincache.LoginCacheHelper.toThirdPlatformLoginTypeString
import com.valtelin.sdk.base.LoginTypeChecker
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.userinfo.UserInfoManager
import com.valtelin.sdk.bind.GlobalLoginManager
import org.json.JSONObject

/**
 * Works only by overriding hooks of DefaultLoginManager, so the base class decides when each
 * override runs.
 */
internal class LeisureLoginManager : DefaultLoginManager() {

    /** Welcome dialog is not shown. */
    override fun showWelcomeDialog(activity: Activity, callback: WelcomeDialog.OnFinishedCallback?) {
    }

    override fun doLoginAction(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "doLoginAction")
        // The type is recorded before the network check, so the offline path and the online path
        // both see it.
        UserInformation.getInstance().curUserType = loginType
        if (!DeviceUtil.isNetworkConnected(activity)) {
            // Offline logins report code 10001 with the network-error text, unless a cached result
            // can stand in for the server.
            handleInvalidNetworkLogin(
                activity, loginType, dataBundle,
                10001,
                ResourceUtils.getString(activity, "g1_network_error_notice"),
                callback
            )
        } else {
            LogHelper.i(TAG, "doLoginAction chooseLoginOrReportAction")
            markLoginStart(loginType, true)

            when (loginType) {
                UserType.ANYNOMOUS_TYPE -> {
                    // Anonymous login
                    directLogin(activity, callback)
                }
                UserType.GOOGLE_TYPE -> {
                    // The value may be null. UserInfoManager gets an empty string in that case,
                    // but the bundle gets the raw value.
                    val googleLoginLib = UserInfoManager.loadGlobalSettings(activity).googleLoginLib
                    UserInfoManager.setGoogleLoginLib(googleLoginLib ?: "")

                    // A fresh Bundle is used when the caller passed no DataBundle.
                    val bundle = dataBundle?.data ?: Bundle()
                    bundle.putString("GOOGLE_LOGIN_LIB", googleLoginLib)
                    prepareThirdPartyLogin(loginType)
                    loginWithPlatformData(activity, loginType, bundle, callback)
                }
                UserType.FACEBOOK_TYPE -> {
                    // Reads the KEY_FB_EXTEND_PERMISSIONS flag (false if unset) from the shared
                    // SDK settings and passes it to the platform login under its own key.
                    val extendPermissions = SDKInformation.getInstance().dataBundle.getBoolData(
                        PrefKeys.KEY_FB_EXTEND_PERMISSIONS, false
                    )
                    val bundle = dataBundle?.data ?: Bundle()
                    bundle.putBoolean("FB_EXTEND_PERMISSIONS", extendPermissions)
                    prepareThirdPartyLogin(loginType)
                    loginWithPlatformData(activity, loginType, bundle, callback)
                }
                else -> {
                    val msg = ResourceUtils.getString(activity, "r1_user_cancel")
                    // Any other type, for example NORMAL_TYPE or MIGRATE_CODE, fails at once with
                    // -1 and the user-cancel text.
                    callback.onFailure(-1, msg)
                }
            }
        }
    }

    override fun onPreLogin(
        activity: Activity,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "autoLogin")
        val lastUserTypeName = AccountStore.getLastUserType(activity)
        // An empty stored name or the NULL_TYPE name both mean anonymous. The stored value is left
        // unchanged in those cases.
        var lastUserType = UserType.toUserType(lastUserTypeName)
        if (StringUtils.isEmpty(lastUserTypeName) || UserType.NULL_TYPE.toString() == lastUserTypeName) {
            lastUserType = UserType.ANYNOMOUS_TYPE
        } else if (lastUserType == UserType.MIGRATE_CODE) {
            // A migrate-code type is replaced by anonymous and saved, so later automatic logins
            // also start as anonymous.
            lastUserType = UserType.ANYNOMOUS_TYPE
            AccountStore.saveLastUserType(activity, lastUserType)
        }
        doLoginAction(activity, lastUserType, null, callback)
    }

    // ═══════════════════════════════════════════════════════════
    // Network error handling
    // ═══════════════════════════════════════════════════════════

    private fun handleInvalidNetworkLogin(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "handleNetworkInvalidedLogin")
        val appContext = activity.applicationContext

        // With caching switched off, the caller gets onError with the original code (10001 from
        // doLoginAction) and no sign-in runs.
        if (!SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.KEY_USE_CACHE, true)) {
            LogHelper.d(TAG, "handleNetworkInvalidedLogin use cache not open!!")
            callback?.onError(errorCode, errorMsg)
        } else {
            when (loginType) {
                UserType.ANYNOMOUS_TYPE -> {
                    // Anonymous logins use the advertising id as the cache key, since no platform
                    // sign-in can supply a user id.
                    val uniqueId = SDKInformation.getInstance().adId
                    handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, errorMsg, callback)
                }
                UserType.GOOGLE_TYPE -> {
                    dispatchLoginByLib(activity, loginType, dataBundle, errorCode, errorMsg, callback)
                }
                UserType.FACEBOOK_TYPE -> {
                    val bundle = if (dataBundle != null) dataBundle.getData() else Bundle()
                    requestFacebookAuth(
                        activity, 0, bundle,
                        object : RequestListener<Bundle> {
                            override fun onCancel() {
                                val msg = ResourceUtils.getString(appContext, "r1_user_cancel")
                                callback?.onFailure(-1, msg)
                            }

                            override fun onError(code: Int, msg: String, userInfo: Map<String, String>?) {
                                callback?.onFailure(code, msg)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                callback?.onFailure(code, msg)
                            }

                            override fun onSuccess(result: Bundle) {
                                // The Facebook user id from the auth result becomes the cache key.
                                // A null id simply finds no entry in the cache.
                                val uniqueId = result.getString("userId")
                                handleLoginCache(activity, loginType, uniqueId, dataBundle, errorCode, errorMsg, callback)
                            }
                        }
                    )
                }
                else -> {
                    // Unsupported types fail with -1 and the user-cancel text, the same as in
                    // doLoginAction.
                    val msg = ResourceUtils.getString(appContext, "r1_user_cancel")
                    callback?.onFailure(-1, msg)
                }
            }
        }
    }

    private fun dispatchLoginByLib(
        activity: Activity,
        loginType: UserType,
        dataBundle: DataBundle?,
        errorCode: Int,
        errorMsg: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Default is "1". On the offline path this key is only present if the caller put it in the
        // DataBundle, because doLoginAction adds it only when online. So a null bundle always
        // takes startGoogleLogin.
        val googleLoginLib = if (dataBundle != null) dataBundle.getStringData("GOOGLE_LOGIN_LIB", "1") else "1"
        val appContext = activity.applicationContext

        // Only onSuccess is overridden. The other outcomes are left to LoginHelperCallback, which
        // is given the caller's callback.
        val loginCallback = object : LoginTypeChecker.LoginHelperCallback(appContext, callback) {
            override fun onSuccess(bundle: Bundle) {
                val userId = bundle.getString("userId")
                handleLoginCache(activity, loginType, userId, dataBundle, errorCode, errorMsg, callback)
            }
        }

        // "1" selects startGoogleLogin. Any other value, such as "2" or an empty string, selects
        // startGoogleLegacyLogin.
        if (googleLoginLib == "1") {
            startGoogleLogin(activity, 0, loginCallback)
        } else {
            startGoogleLegacyLogin(activity, 0, loginCallback)
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Login cache management
    // ═══════════════════════════════════════════════════════════

    fun handleLoginCache(
        activity: Activity,
        type: UserType,
        uniqueId: String?,
        bundle: DataBundle?,
        errorCode: Int,
        errorMsg: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.d("LeisureLoginImpl", "handleLoginCache activity=$activity type=$type uniqueId=$uniqueId bundle=$bundle errorCode=$errorCode errorMsg=$errorMsg callback=$callback")
        LogHelper.i(TAG, "handleLoginCache")

        // Entries are keyed by user type plus unique id, so the same id under another type misses.
        val entry = LoginCacheHelper.getCache(type, uniqueId)
        if (entry != null) {
            val data = entry.loginResult
            LogHelper.d(TAG, "use cache:" + StringUtils.toJson(entry))
            // The entry's own stored loginType is passed on, not the requested type. The final
            // true marks the result as coming from the cache. The success callback fires before
            // the cache use is reported.
            handleCallbackSuccess(activity, entry.loginType, uniqueId.orEmpty(), data, callback, true)
            LoginCacheHelper.reportCacheUse(uniqueId, type, errorMsg, entry)
        } else {
            // On a miss the caller sees the original error code and message, as if no cache
            // existed.
            callback?.onError(errorCode, errorMsg)
        }
    }

    override fun handleCallbackNetError(
        activity: Activity,
        type: UserType,
        uniqueId: String,
        requestEntity: RequestEntity?,
        errorCode: Int,
        errorMsg: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        LogHelper.i(TAG, "handleCallbackNetError")

        // Runs after a server request fails. The same KEY_USE_CACHE switch applies as on the
        // offline path.
        if (!SDKInformation.getInstance().dataBundle.getBoolData(PrefKeys.KEY_USE_CACHE, true)) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!")
            callback.onError(errorCode, errorMsg)
        } else if (type == UserType.MIGRATE_CODE) {
            // Migrate-code logins never fall back to the cache, even when caching is on.
            callback.onError(errorCode, errorMsg)
        } else {
            val entry = LoginCacheHelper.getCache(type, uniqueId)
            if (entry != null) {
                val data = entry.loginResult
                // Unlike handleLoginCache, this path also writes the cached account fields into
                // the request entity and stores it, before success is reported.
                saveLoginCache(data, requestEntity)

                LogHelper.d(TAG, "use cache:" + StringUtils.toJson(entry))
                handleCallbackSuccess(activity, entry.loginType, uniqueId, entry.loginResult, callback, true)
                LoginCacheHelper.reportCacheUse(uniqueId, type, errorMsg, entry)
            } else {
                callback.onError(errorCode, errorMsg)
            }
        }
    }

    private fun saveLoginCache(loginResult: JSONObject, entity: RequestEntity?) {
        // Field names are copied from the upper-case server keys to camel-case entity keys.
        // optString gives "" for any key that is absent.
        val data = loginResult.optJSONObject("data")
        if (data != null && entity != null) {
            entity.put("uid", data.optString("UID"))
            entity.put("loginAccount", data.optString("LOGIN_ACCOUNT"))
            entity.put("pid", data.optString("PID"))
            entity.put("originUserType", data.optString("ORIGIN_USER_TYPE"))
            entity.put("registerTime", data.optString("REGISTER_TIME"))
            entity.put("remark", data.optString("REMARK"))
        }
        LogHelper.d(TAG, "saveLoginCacheEntry: " + StringUtils.toJson(entity))
        // The save under the "login" key runs even when data or entity is null and nothing was
        // copied.
        DatastorePlugin.getInstance().saveBizData("login", entity)
    }

    // ═══════════════════════════════════════════════════════════
    // Server requests
    // ═══════════════════════════════════════════════════════════

    override fun requestServerForFacebook(
        activity: Activity,
        userId: String,
        accessToken: String,
        businessToken: String,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("fb")
        val timeStamp = ActivityUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        // autoLoginId comes from buildAutoLoginId, while uid is the SDK's current user id, which
        // can differ from the userId argument. That argument goes to requestServerByCoroutine
        // separately and is not sent in the params.
        val did = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId

        // Values are joined with no separators in this fixed order, so reordering or changing any
        // part changes the signature. The secret key only enters through sign and is never sent as
        // a parameter.
        val signData = appId + businessToken + accessToken + uid + gameCode + timeStamp + secretKey
        val sign = SignUtils.sign(signData)

        // Capacity 9 matches the nine parameters added below.
        val params = Bundle(9)
        params.putString("autoLoginId", did)
        params.putString("uid", uid)
        params.putString("accessToken", accessToken)
        params.putString("appId", appId)
        params.putString("businessToken", businessToken)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.getFacebookLoginV2Path(), params, UserType.FACEBOOK_TYPE, userId, loginCallback)
    }

    override fun requestServerForGoogle(
        activity: Activity,
        userId: String,
        authCode: String,
        idToken: String,
        isAutoLogin: Boolean,
        loginCallback: ResultCallback2<Map<String, String>>
    ) {
        UserInformation.getInstance().setThirdPlatform("google")
        val timeStamp = ActivityUtils.getTimeStamp()
        val appId = SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val did = buildAutoLoginId(activity)
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId

        // Here idToken precedes authCode. In the Facebook signature, businessToken likewise
        // precedes accessToken.
        val signData = appId + idToken + authCode + uid + gameCode + timeStamp + secretKey
        val sign = SignUtils.sign(signData)

        // Eight parameters follow. Unlike the Facebook request, appId is signed but not sent.
        val params = Bundle(8)
        params.putString("uid", uid)
        params.putString("code", authCode)
        params.putString("autoLoginId", did)
        params.putString("idToken", idToken)
        params.putString("timeStamp", timeStamp)
        params.putString("gameCode", gameCode)
        params.putString("gameId", gameId)
        params.putString("sign", sign)
        requestServerByCoroutine(activity, ApiEndpoints.INSTANCE.getGoogleLoginV2Path(), params, UserType.GOOGLE_TYPE, userId, loginCallback)
    }

    // ═══════════════════════════════════════════════════════════
    // Login failure handling
    // ═══════════════════════════════════════════════════════════

    override fun loginFailedCallback(
        activity: Activity,
        type: UserType,
        isRegister: Boolean,
        errorCode: Int,
        errorMsg: String?,
        resultInfo: JSONObject?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        // Failure tracking always uses the fixed code 10002, whatever errorCode the server
        // returned. Login failures are recorded twice, once with the "request_login_api" stage.
        if (isRegister) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, errorMsg)
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, errorMsg)
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, errorMsg)
        }

        // The real errorCode and resultInfo are captured by the wrapper. Later onFailure calls on
        // it pass 0 as the code.
        val resultCallback = wrapFailureCallback(errorCode, errorMsg, resultInfo, callback)

        var cachePending = false

        if (resultInfo != null) {
            val errorCodeV1 = resultInfo.optString("ERROR_CODE")
            // Branches depend on the last stored user type, not on the type that just failed.
            val lastUserType = UserType.toUserType(AccountStore.getLastUserType(activity))

            // ERROR_CODE "1" for a type that needs auth again hands off to handleLoginErrorCode,
            // and no further failure is reported here.
            if ("1" == errorCodeV1 && LoginTypeChecker.needsAuthRetry(lastUserType)) {
                handleLoginErrorCode(activity, lastUserType, resultCallback)
                return
            }

            val errorCodeV2 = resultInfo.optString("ERROR_CODE_V2")
            val hasPending = AccountStore.isCachePending(activity)

            // ERROR_CODE_V2 "200" flips the stored pending flag. If it was set, it is cleared and
            // false is passed on. If it was not set, true is passed on, so failures alternate
            // between the two values unless handleThirdTypeRequestFailed changes the flag.
            if ("200" == errorCodeV2) {
                if (hasPending) {
                    AccountStore.setCachePending(activity, false)
                } else {
                    cachePending = true
                }
                handleThirdTypeRequestFailed(activity, lastUserType, cachePending, errorMsg, resultCallback)
            } else {
                // Code -900209 for a normal-account user also shows the too-many-failures dialog,
                // and the failure is still reported afterwards.
                if (errorCode == -900209 && lastUserType == UserType.NORMAL_TYPE) {
                    GlobalLoginManager.showDialogWhenLoginFailTooMany(activity)
                }
                resultCallback.onFailure(0, errorMsg)
            }
        } else {
            // Without a result body, the only outcome is a plain failure.
            resultCallback.onFailure(0, errorMsg)
        }
    }

    override suspend fun logout(context: Context, userType: UserType): LoginResult {
        LogHelper.i(TAG, "logout userType:${userType.getName()}")
        // Anonymous users, and types with no cache entry, are refused with -1 and the cancel text,
        // and platformLogout is not called.
        if (!LoginCacheHelper.hasCache(userType) || UserType.ANYNOMOUS_TYPE == userType) {
            val msg = ResourceUtils.getString(context, "g1_sdk_cancel_text")
            return LoginResult(-1, msg)
        }

        val result = platformLogout(context, userType)
        if (result.isSuccess) {
            // The cache is removed only after the platform logout succeeds. A failed result is
            // returned unchanged and the cache is kept.
            LoginCacheHelper.removeCache(context, userType)

            val uid = UserInformation.getInstance().userId
            val cachedTypes = LoginCacheHelper.findTypesForUser(uid)
            // If no cached types remain for the current uid, the next login must produce a
            // different account, so the login state is reset instead of choosing a fallback type.
            val isUidChanged = cachedTypes.isEmpty()

            if (!isUidChanged) {
                // Prefer a remaining non-anonymous login type
                val cacheUserType = cachedTypes.firstOrNull { it != UserType.ANYNOMOUS_TYPE } ?: UserType.ANYNOMOUS_TYPE
                LogHelper.i(TAG, "logout cacheUserType:${cacheUserType.getName()}")
                AccountStore.saveLastUserType(context, cacheUserType)
            } else {
                resetLoginState(context)
            }

            // Reports the logged-out type, "1" or "0" for whether the uid changed, and the
            // remaining cached types as a platform string.
            val callbackData = mapOf(
                "USERTYPE" to userType.getName(),
                "isUidChanged" to if (isUidChanged) "1" else "0",
                BaseLoginManager.CACHE_LOGIN_TYPES to cachedTypes.toThirdPlatformLoginTypeString()
            )

            return LoginResult(1, "success", callbackData)
        }
        return result
    }

    companion object {
        private const val TAG = "LeisureLoginManagerImpl"
    }

}
