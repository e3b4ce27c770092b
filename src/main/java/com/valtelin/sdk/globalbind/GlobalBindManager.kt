/*
 * Binds extra sign-in platforms to the account already held in UserInformation by reusing the
 * PhoneEntrance login flow. The performLogout and logoutFromPlatform overrides choose, per
 * UserType and per config, between a web-proxy bind and the inherited platform flow. The on*Auth
 * overrides take a platform's credentials, build a signed Bundle and post it to that platform's
 * bind endpoint on a GlobalScope coroutine on the main dispatcher. Replies pass through
 * handleBindResponse or handleContextResponse, which call GlobalLoginDao.saveBindInfo and answer
 * with one shared result map. The suspend entry points wrap these callback APIs with
 * suspendCoroutine and LoginResponseCallback, so a caller can run a platform logout first and a
 * bind or unbind after it.
 */
package com.valtelin.sdk.globalbind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.login.model.UserType.FACEBOOK_TYPE
import com.valtelin.sdk.core.login.model.UserType.GOOGLE_GAME_TYPE
import com.valtelin.sdk.core.login.model.UserType.GOOGLE_TYPE
import com.valtelin.sdk.core.login.model.UserType.HUAWEI_TYPE
import com.valtelin.sdk.core.login.model.UserType.LINE_TYPE
import com.valtelin.sdk.core.login.model.UserType.NAVER_TYPE
import com.valtelin.sdk.core.login.model.UserType.TWITTER_TYPE
import com.valtelin.sdk.core.login.model.UserType.VK_TYPE
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.data2.GlobalUserInformation
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.entrance.PhoneEntrance
import com.valtelin.sdk.fbweblogin.FBWebLoginImpl
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.platform.AdSdkManager
import com.valtelin.sdk.result.LoginResponseCallback
import com.valtelin.sdk.result.MapResponse
import com.valtelin.sdk.twitterweblogin.TwitterWebLoginImpl
import com.valtelin.sdk.util.CommonUtils

import java.util.HashMap
import java.util.LinkedHashMap

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * A Kotlin object, so one instance is shared. Its only own state is the two web proxies below;
 * user, token and config values are read fresh from the UserInformation and SDKInformation
 * singletons on each call.
 */
object GlobalBindManager : PhoneEntrance() {
    private const val TAG = "GlobalBindManager"

    /**
     * Web bind helper used only for FACEBOOK_TYPE when the Facebook config's loginType is 2; see
     * bindViaGlobalProxy.
     */
    private val globalProxy = FBWebLoginImpl()
    /**
     * Web bind helper used only for TWITTER_TYPE when the Twitter config's loginType is 2. It also
     * receives activity results for request code 14139 in onActivityResult.
     */
    private val twitterProxy = TwitterWebLoginImpl()

    // 服务端 ERROR_CODE 为此值时, Play Games 绑定失败以该码回调
    const val BIND_CONFLICT_CODE = 301

    /**
     * Runs two steps in order: a platform logout, then bindWithBundle, which enters this object's
     * performLogout override. If the logout reply is not a success, that reply is returned and no
     * bind is attempted.
     */
    suspend fun checkBindStatus(activity: Activity, userType: UserType): MapResponse {
        val logoutResp = platformLogout(activity, userType)
        if (!logoutResp.isSuccess) return logoutResp
        val bindResp = bindWithBundle(activity, userType)

        return bindResp ?: logoutResp
    }

    /**
     * Suspends until LoginResponseCallback resumes the continuation from inside the inherited
     * logoutPlatform. The coroutine stays suspended if the callback never fires, and
     * suspendCoroutine does not allow a second resume.
     */
    suspend fun platformLogout(context: Context, userType: UserType): MapResponse {
        return suspendCoroutine { continuation ->
            LogHelper.d(TAG, "platformLogout context=$context userType=$userType \$completion=") 

            logoutPlatform(
                context, userType,
                LoginResponseCallback(continuation)
            )
        }
    }

    /**
     * Has the same shape as checkBindStatus, but its second step is bindWithUrl. That step posts
     * to the per-type path picked there instead of going through performLogout.
     */
    suspend fun checkBindAndLogout(
        activity: Activity,
        userType: UserType
    ): MapResponse {
        val logoutResp = platformLogout(activity, userType)
        if (!logoutResp.isSuccess) return logoutResp
        val bindResp = bindWithUrl(activity, userType)
        return bindResp ?: logoutResp
    }

    /**
     * Chooses a URL by UserType and hands it to requestUnbind. The continuation is resumed through
     * LoginResponseCallback once the server reply is handled by handleContextResponse, or once a
     * network error is reported.
     */
    private suspend fun bindWithUrl(activity: Activity, userType: UserType): MapResponse {
        return suspendCoroutine { continuation ->
            val url = when (userType) {
                FACEBOOK_TYPE -> ApiEndpoints.INSTANCE.facebookUnbindPath
                TWITTER_TYPE -> ApiEndpoints.INSTANCE.twitterUnbindPath
                GOOGLE_TYPE -> ApiEndpoints.INSTANCE.googlePlayUnbindPath
                LINE_TYPE -> ApiEndpoints.INSTANCE.lineUnbindPath
                NAVER_TYPE -> ApiEndpoints.INSTANCE.naverUnbindPath
                HUAWEI_TYPE -> ApiEndpoints.INSTANCE.hwUnbindPath
                VK_TYPE -> ApiEndpoints.INSTANCE.vkUnbindPath
                else -> ""
            }

            requestUnbind(
                activity,
                url,
                userType,
                LoginResponseCallback(continuation)
            )
        }
    }

    /**
     * Starts the bind flow through performLogout with isAutoLogin false and a fresh empty Bundle.
     * The GOOGLE_TYPE branch can therefore write its GOOGLE_LOGIN_LIB flag into that new Bundle
     * without touching any caller's Bundle.
     */
    suspend fun bindWithBundle(activity: Activity, userType: UserType): MapResponse {
        return suspendCoroutine { continuation ->
            performLogout(
                activity,
                userType,
                false,
                Bundle(),
                LoginResponseCallback(continuation)
            )

        }
    }

    /**
     * Picks how a bind starts for each type. FACEBOOK_TYPE and TWITTER_TYPE go to a web proxy when
     * their config's loginType is 2. GOOGLE_TYPE goes to loginWithGoogle when the stored
     * googleLoginLib is "2". Every other case goes to the inherited flow, whose credentials come
     * back through the on*Auth overrides below.
     */
    override fun performLogout(
        activity: Activity,
        userType: UserType,
        isAutoLogin: Boolean,
        extra: Bundle?,
        callback: RequestCallback<Map<String, String>>
    ) {
        when (userType) {
            FACEBOOK_TYPE -> {
                // With loginType 2 the web proxy handles the whole exchange and replies through
                // handleBindResponse, so the inherited flow is not started.
                val loginType = SDKInformation.instance.getFacebookConfig(activity).loginType
                if (loginType == 2) {
                    bindViaGlobalProxy(activity, callback)
                } else {
                    super.performLogout(activity, userType, isAutoLogin, extra, callback)
                }
            }

            TWITTER_TYPE -> {
                val loginType = SDKInformation.instance.getTwitterConfig(activity).loginType
                if (loginType == 2) {
                    bindViaTwitterProxy(activity, callback)
                } else {
                    super.performLogout(activity, userType, isAutoLogin, extra, callback)
                }

            }

            GOOGLE_TYPE -> {
                // The loaded value is copied into GlobalUserInformation.googleLoginLib because
                // logoutFromPlatform reads it from there instead of loading the settings again.
                val loginLib = GlobalUserInformation.loadGlobalSettings(activity).googleLoginLib
                GlobalUserInformation.googleLoginLib = loginLib
                if ("2" == loginLib) {
                    // A non-null extra is changed in place, so the caller's Bundle also ends up
                    // holding GOOGLE_LOGIN_LIB = "2".
                    val params = extra ?: Bundle(1)
                    params.putString("GOOGLE_LOGIN_LIB", "2")
                    loginWithGoogle(activity, isAutoLogin, params, callback)
                } else {
                    super.performLogout(activity, userType, isAutoLogin, extra, callback)
                }

            }
            else -> super.performLogout(activity, userType, isAutoLogin, extra, callback)
        }
    }

    /**
     * For FACEBOOK_TYPE and TWITTER_TYPE with loginType 2 there is no platform session to close.
     * The callback gets success code 1 with an empty map and super is not called. GOOGLE_TYPE
     * always goes to loginWithGoogleLib with whatever googleLoginLib holds at that moment, which
     * is the value performLogout last stored.
     */
    override fun logoutFromPlatform(
        activity: Activity,
        userType: UserType,
        extra: Bundle?,
        callback: RequestCallback<Map<String, String>>?
    ) {
        if (userType === UserType.FACEBOOK_TYPE) {
            if (SDKInformation.instance.getFacebookConfig(activity).loginType == 2) {
                // The callback is nullable here, so when it is null this branch does nothing at
                // all.
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.logoutFromPlatform(activity, userType, extra, callback)
            }
        } else if (userType === UserType.TWITTER_TYPE) {
            if (SDKInformation.instance.getTwitterConfig(activity).loginType == 2) {
                callback?.onSuccess(1, LinkedHashMap())
            } else {
                super.logoutFromPlatform(activity, userType, extra, callback)
            }

        } else if (userType === UserType.GOOGLE_TYPE) {
            val loginLib = GlobalUserInformation.googleLoginLib
            val params = extra ?: Bundle(1)
            // The flag is copied as it stands, null included. This differs from performLogout,
            // which only writes the literal "2".
            params.putString("GOOGLE_LOGIN_LIB", loginLib)
            loginWithGoogleLib(activity, params, callback)
        } else {
            super.logoutFromPlatform(activity, userType, extra, callback)
        }
    }


    /**
     * VK引导登录
     */
    override fun onVkAuth(
        activity: Activity,
        accessToken: String,
        vkUserId: String,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        // userId, loginToken and serverId are read from UserInformation as they are now, so this
        // method depends on an earlier login having filled them in.
        LogHelper.i(TAG, "requestServerForVKBind vkUserId=$vkUserId")
        // The third-platform tag is set before the request goes out, so it is already set even if
        // the bind later fails.
        UserInformation.instance.setThirdPlatform("vk")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId

        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        // The sign source is vkUserId, uid, loginToken, gameCode, timestamp and secretKey joined
        // with no separators. For example "v1", "u2", "t3", "g", "100" and "k" give "v1u2t3g100k".
        // Changing the order or the set of fields changes the sign. accessToken is sent but is not
        // part of the sign source.
        encryptStr += vkUserId
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        // secretKey enters only the signed string; it is never put into requestBundle.
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("vkUid", vkUserId)

        // The reply is handled by handleBindResponse. On success, bind info is saved and the
        // shared result map is returned.
        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.vkBindPath,
            VK_TYPE,
            requestBundle,
            callback
        )
    }

    override fun onGoogleAuth(
        activity: Activity,
        userId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.d(
            "GlobalBindManager",
            "requestServerGoogleBind userId=" + userId
        )
        // The Google variant sets the tag "google", while onGooglePlayAuth sets "google_game". The
        // two send to different endpoints and report different UserTypes.
        UserInformation.instance.setThirdPlatform("google")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        // authCode and idToken are nullable. Kotlin's String plus turns a null into the text
        // "null" in the sign source, but putString stores a real null in the Bundle. userId is
        // logged only and is neither signed nor sent.
        encryptStr += authCode
        encryptStr += idToken
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(10)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("idToken", idToken)
        requestBundle.putString("code", authCode)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.googleBindPath,
            GOOGLE_TYPE,
            requestBundle,
            callback
        )
    }

    /**
     * fbUserId only appears in the log line. Binding rests on the app id, the business token and
     * the access token.
     */
    override fun onFacebookAuth(
        activity: Activity,
        fbUserId: String,
        accessToken: String,
        businessToken: String,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.i(
            "GlobalBindManager",
            "requestServerFacebookBind fbUserId=$fbUserId"
        )
        UserInformation.instance.setThirdPlatform("fb")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val fbAppId = 
            SDKInformation.instance.getConfigMap().getStringData("FACEBOOK_APP_ID")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        // The order is FACEBOOK_APP_ID, businessToken, accessToken, then the common tail of uid,
        // loginToken, gameCode, timestamp and secretKey. The app id is also sent as "appId", so
        // both sides of the request carry the same value.
        encryptStr += fbAppId
        encryptStr += businessToken
        encryptStr += accessToken
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("businessToken", businessToken)
        requestBundle.putString("appId", fbAppId)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("uid", uid)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.facebookBindPath,
            FACEBOOK_TYPE,
            requestBundle,
            callback
        )
    }

    override fun onTwitterAuth(
        activity: Activity,
        userId: String,
        userName: String,
        authToken: String,
        authSecret: String,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        // userId and userName are only logged. The request carries authToken and authSecret.
        LogHelper.i(
            "GlobalBindManager",
            "requestServerTwitterBind userId=$userId userName=$userName"
        )
        UserInformation.instance.setThirdPlatform("tw")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        // Both Twitter credentials lead the sign source, in the same order: authToken first, then
        // authSecret.
        encryptStr += authToken
        encryptStr += authSecret
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("authToken", authToken)
        requestBundle.putString("authSecret", authSecret)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.twitterBindPath,
            TWITTER_TYPE,
            requestBundle,
            callback
        )
    }

    /**
     * This override serves NAVER_TYPE. It posts to naverBindPath and tags the platform "naver".
     */
    override fun onAccessTokenAuth(
        activity: Activity,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestSesrverForNaver")
        UserInformation.instance.setThirdPlatform("naver")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        // accessToken is nullable; a null becomes the text "null" in the sign source but stays
        // null in the Bundle.
        encryptStr += accessToken
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(12)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)
        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.naverBindPath,
            NAVER_TYPE,
            requestBundle,
            callback
        )
    }

    /**
     * This override serves LINE_TYPE. It signs and sends the same fields as onAccessTokenAuth and
     * differs only in its tag, endpoint and type.
     */
    override fun onUserAccessAuth(
        activity: Activity,
        userId: String,
        accessToken: String?,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId")
        UserInformation.instance.setThirdPlatform("line")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        encryptStr += accessToken
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(10)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("accessToken", accessToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.lineBindPath,
            LINE_TYPE,
            requestBundle,
            callback
        )
    }

    override fun onPlayerAuth(
        activity: Activity,
        ts: String?,
        playerId: String?,
        playerLevel: String?,
        playerSign: String?,
        isAutoLogin: Boolean,
        callback: RequestCallback<Map<String, String>>
    ) {
        LogHelper.i(
            "GlobalBindManager",
            "requestServerForHuawei ts=$ts playerId=$playerId playerLevel=$playerLevel playerSign=$playerSign"
        )
        // Unlike the other binds, this request has no "type" or "gameServerId" entry. Its appId is
        // read from getDataBundle under LaasGlobalKeys.HUAWEI_APP_ID rather than from
        // getConfigMap.
        UserInformation.instance.setThirdPlatform("huawei")
        val currentTimestamp = CommonUtils.currentTimestamp()
        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val appId = 
            SDKInformation.instance.getDataBundle().getStringData(LaasGlobalKeys.HUAWEI_APP_ID)

        // 拼接加密串
        var encryptStr = ""
        // All four player values, ts, playerId, playerLevel and playerSign, are signed after
        // appId, in the order they are also put into the Bundle. Any null among them is signed as
        // the text "null".
        encryptStr += appId
        encryptStr += ts
        encryptStr += playerId
        encryptStr += playerLevel
        encryptStr += playerSign
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(16)
        requestBundle.putString("appId", appId)
        requestBundle.putString("ts", ts)
        requestBundle.putString("playerId", playerId)
        requestBundle.putString("playerLevel", playerLevel)
        requestBundle.putString("playerSign", playerSign)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("sign", sign)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.hwBindPath,
            HUAWEI_TYPE,
            requestBundle,
            callback
        )
    }

    /**
     * Of the platform values, only pgsId is signed. serverAuthToken is sent unsigned, and
     * gpUserId, authCode and idToken are not used here at all.
     */
    override fun onGooglePlayAuth(
        activity: Activity,
        gpUserId: String,
        authCode: String,
        idToken: String,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Failures for GOOGLE_GAME_TYPE are the only ones that can carry BIND_CONFLICT_CODE; see
        // handleBindFailure.
        LogHelper.d("GlobalBindManager", "requestServer Bind play Games")
        UserInformation.instance.setThirdPlatform("google_game")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val serverSecrect = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        encryptStr += pgsId
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += serverSecrect
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle()
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("sign", sign)
        requestBundle.putString("type", "1")
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)
        requestBundle.putString("pgsId", pgsId)
        requestBundle.putString("serverAuthToken", serverAuthToken)

        requestUnbindOrBind(
            activity,
            ApiEndpoints.INSTANCE.pgsBindPath,
            GOOGLE_GAME_TYPE,
            requestBundle,
            callback
        )
    }

    /**
     * 平台sdk引导登录解绑
     */
    private fun requestUnbind(
        activity: Activity,
        url: String,
        type: UserType,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Signs only the common fields: uid, loginToken, gameCode, timestamp and secretKey. No
        // platform credential is sent, and unlike the bind requests there is no "type" entry.
        LogHelper.i(TAG, "requestServerUnbind")
        val gameId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val serverId = UserInformation.instance.serverId
        val currentTimestamp = CommonUtils.currentTimestamp()
        val secretKey = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val loginToken = UserInformation.instance.loginToken
        // 拼接加密串
        var encryptStr = ""
        encryptStr += uid
        encryptStr += loginToken
        encryptStr += gameCode
        encryptStr += currentTimestamp
        encryptStr += secretKey
        val sign = SignUtil.sign(encryptStr)
        val requestBundle = Bundle(8)
        requestBundle.putString("timeStamp", currentTimestamp)
        requestBundle.putString("uid", uid)
        requestBundle.putString("sign", sign)
        requestBundle.putString("loginToken", loginToken)
        requestBundle.putString("gameServerId", serverId)
        requestBundle.putString("gameId", gameId)
        requestBundle.putString("gameCode", gameCode)
        // The launch returns at once, so the caller learns the outcome only through the callback.
        // Only CoroutineNetException is turned into onError(10001, message).
        GlobalScope.launch(Dispatchers.Main) {
                try {
                    // RequestEntity.obtain is called inside the coroutine, so the Bundle is read
                    // when the coroutine runs, not when requestUnbind is called.
                    val requestEntity = RequestEntity.obtain(requestBundle)
                    val res = CoroutineNetRequestUtils.postRequestServer(activity, url, requestEntity)
                    handleContextResponse(activity, res, type, callback)
                } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                    callback.onError(10001, e.message)
                }
            }
    }

    /**
     * 平台sdk引导登录绑定
     */
    private fun requestUnbindOrBind(
        activity: Activity,
        url: String,
        type: UserType,
        requestBundle: Bundle,
        callback: RequestCallback<Map<String, String>>
    ) {
        // Uses the same transport as requestUnbind. The difference is the handler:
        // handleBindResponse adds per-type failure handling, while handleContextResponse always
        // fails with code 0.
        GlobalScope.launch(Dispatchers.Main) {
                try {
                    val requestEntity = RequestEntity.obtain(requestBundle)
                    val res = CoroutineNetRequestUtils.postRequestServer(activity, url, requestEntity)
                    handleBindResponse(activity, res, type, callback)
                } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                    callback.onError(10001, e.message)
                }
            }
    }

    // ==================== 响应处理 ====================

    /**
     * 处理绑定返回响应
     */
    private fun handleBindResponse(
        activity: Activity,
        res: JSONObject,
        type: UserType,
        callback: RequestCallback<Map<String, String>>
    ) {
        // optString gives "" and optInt gives 0 for missing keys, so a reply with no "result"
        // counts as a failure. optJSONObject gives null when "data" is missing or not an object,
        // and that null is passed on as it is.
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        val result = res.optInt("result")
        if (result == 1) {
            // saveBindInfo runs before buildBindResultMap, so the map's GlobalUserInformation
            // reads come after the save.
            GlobalLoginDao.saveBindInfo(activity, type, data)
            val map = buildBindResultMap(type, msg, data)
            callback.onSuccess(1, map)
        } else {
            handleBindFailure(activity, type, msg, data, callback)
        }
    }


    /**
     * 绑定失败处理
     */
    private fun handleBindFailure(
        activity: Activity,
        type: UserType,
        msg: String?,
        data: JSONObject?,
        callback: RequestCallback<Map<String, String>>
    ) {
        // A null data gives an empty errorCode, which never equals "301". optString also converts
        // a number, so both {"ERROR_CODE":301} and {"ERROR_CODE":"301"} produce onFailure(301,
        // msg) for GOOGLE_GAME_TYPE.
        val errorCode = if (data != null) data.optString("ERROR_CODE") else ""
        when (type) {
            TWITTER_TYPE -> handleTwitterError(activity, data, msg, callback)
            GOOGLE_GAME_TYPE -> if (BIND_CONFLICT_CODE.toString() == errorCode) {
                callback.onFailure(BIND_CONFLICT_CODE, msg)
            } else {
                callback.onFailure(0, msg)
            }

            else -> callback.onFailure(0, msg)
        }
    }

    /**
     * When ERROR_CODE is "89", this logs the TWITTER_TYPE session out and starts a fresh
     * bindWithBundle. The outcome of that second attempt, success or failure, is what the original
     * callback receives. Any other code, or no data, gives onFailure(0, msg).
     */
    private fun handleTwitterError(
        activity: Activity,
        data: JSONObject?,
        msg: String?,
        callback: RequestCallback<Map<String, String>>
    ) {
        if (data != null && "89" == data.optString("ERROR_CODE")) {
            logoutThirdParty(activity, TWITTER_TYPE, null)
            GlobalScope.launch(Dispatchers.Main) {
                    // bindWithBundle is a suspend function, so it runs inside a new
                    // main-dispatcher coroutine. handleTwitterError itself returns before the
                    // retry finishes.
                    val resp = bindWithBundle(activity, TWITTER_TYPE)
                    if (resp.isSuccess) callback.onSuccess(resp.code, resp.data)
                    else callback.onFailure(resp.code, resp.msg)
                }
        } else {
            callback.onFailure(0, msg)
        }
    }

    /**
     * Handles the reply for requestUnbind. Success handling matches handleBindResponse, but every
     * failure gets code 0 with no check of ERROR_CODE. data is read only on success.
     */
    private fun handleContextResponse(
        context: Context,
        res: JSONObject,
        type: UserType,
        callback: RequestCallback<Map<String, String>>
    ) {
        val msg = res.optString("msg")
        val result = res.optInt("result")
        if (result == 1) {
            val data = res.optJSONObject("data")
            GlobalLoginDao.saveBindInfo(context, type, data)
            val map = buildBindResultMap(type, msg, data)
            callback.onSuccess(1, map)
        } else {
            callback.onFailure(0, msg)
        }
    }

    // ==================== 结果构建 ====================

    /**
     * 构建公共的返回参数MAP数据
     */
    private fun buildBindResultMap(
        type: UserType,
        msg: String?,
        data: JSONObject?
    ): Map<String, String> {
        // The map holds 24 entries: msg, sixteen per-platform id and name entries, and seven
        // common ones. A capacity of 32 keeps it from resizing as they are added.
        val resultMap = HashMap<String, String>(32)

        // A null msg becomes "". In practice both callers pass optString output, which is never
        // null.
        resultMap["msg"] = msg ?: ""
        // 各平台绑定结果
        resultMap["IS_BIND_GP"] = GlobalUserInformation.getGooglePlayId()
        resultMap["GP_NAME"] = GlobalUserInformation.getGoogleName()
        resultMap["IS_BIND_FB"] = GlobalUserInformation.getFacebookId()
        resultMap["FB_NAME"] = GlobalUserInformation.getFacebookName()
        resultMap["IS_BIND_TW"] = GlobalUserInformation.getTwitterId()
        resultMap["TW_NAME"] = GlobalUserInformation.getTwitterName()
        resultMap["IS_BIND_LINE"] = GlobalUserInformation.getLineId()
        resultMap["LINE_NAME"] = GlobalUserInformation.getLineName()
        resultMap["IS_BIND_NAVER"] = GlobalUserInformation.getNaverId()
        resultMap["NAVER_NAME"] = GlobalUserInformation.getNaverName()
        resultMap["IS_BIND_HW"] = GlobalUserInformation.getHuaweiId()
        resultMap["HUAWEI_NAME"] = GlobalUserInformation.getHuaweiAccountName()
        resultMap["IS_BIND_VK"] = GlobalUserInformation.getVkId()
        resultMap["IS_BIND_PGS"] = GlobalUserInformation.getPgsId()
        resultMap["VK_NAME"] = GlobalUserInformation.getVkName()
        resultMap["IS_BIND_THIRD"] = GlobalUserInformation.getBindStatus()
        // 通用公共参数
        resultMap["userType"] = type.toString()
        resultMap["userId"] = UserInformation.instance.userId
        resultMap["device"] = SDKInformation.instance.getDeviceId()
        resultMap["gameCode"] = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        resultMap["channelId"] = 
            SDKInformation.instance.getDataBundle()
                .getStringData(LaasGlobalKeys.PUBLISH_PLATFORM)
        resultMap["uniqueId"] = SDKInformation.instance.packageName
        resultMap["afid"] = AdSdkManager.instance.apps

        return resultMap
    }

    // ==================== 代理实现 ====================

    private fun bindViaGlobalProxy(
        activity: Activity,
        callback: RequestCallback<Map<String, String>>
    ) {
        // The signed fields come from buildSignedParams. The web bind's JSON reply is then handled
        // exactly like a server bind reply for FACEBOOK_TYPE.
        val params = buildSignedParams()
        // This fixed name is passed as the second webBind argument, in the slot where
        // bindViaTwitterProxy passes its deep link.
        val trackingName = "laasglobalproxy"
        globalProxy.webBind(activity, trackingName, ApiEndpoints.INSTANCE.webFacebookBindPath, params) { res ->
            handleBindResponse(activity, res, FACEBOOK_TYPE, callback)
        }
    }

    private fun bindViaTwitterProxy(
        activity: Activity,
        callback: RequestCallback<Map<String, String>>
    ) {
        val params = buildSignedParams()
        // The deep link is read from the data bundle under LaasGlobalKeys.DEEP_LINK and handed to
        // the Twitter proxy, and the proxy's reply is handled as TWITTER_TYPE.
        val deepLink = 
            SDKInformation.instance.getDataBundle()
                .getStringData(LaasGlobalKeys.DEEP_LINK)
        twitterProxy.webBind(activity, deepLink, ApiEndpoints.INSTANCE.webTwitterBindPath, params) { res ->
            handleBindResponse(activity, res, TWITTER_TYPE, callback)
        }
    }

    // ==================== 签名和参数 ====================

    private fun buildSignedParams(): Bundle {
        // Builds the signed fields shared by both web proxies. The sign uses the same formula as
        // requestUnbind, with no platform credential.
        val productId = 
            SDKInformation.instance.getConfigMap().getStringData("PRODUCTID")

        val gameCode = 
            SDKInformation.instance.getConfigMap().getStringData("GAMECODE")

        val now = CommonUtils.currentTimestamp()
        val serverSecret = 
            SDKInformation.instance.getConfigMap().getStringData("SECRETKEY")

        val uid = UserInformation.instance.userId
        val token = UserInformation.instance.loginToken
        // Plain string concatenation joins the values in a fixed order. For example uid "u2",
        // token "t3", gameCode "g", now "100" and secret "k" give "u2t3g100k".
        val signSrc = uid + token + gameCode + now + serverSecret
        val sign = SignUtil.sign(signSrc)
        // Only the computed sign is logged; the source string and serverSecret are not.
        LogHelper.i("baseWebLogin", "getWebBindParams sign = $sign")
        val b = Bundle(8)
        b.putString("timeStamp", now)
        b.putString("loginToken", token)
        b.putString("uid", uid)
        b.putString("sign", sign)
        b.putString("gameId", productId)
        b.putString("gameCode", gameCode)
        return b
    }

    /**
     * super runs first, so the inherited flows see every result. After that, only request code
     * 14139 is also forwarded to twitterProxy.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(activity, requestCode, resultCode, data)
        if (requestCode == 14139) {
            twitterProxy.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
