/*
 * Binds third-party accounts (Facebook, Twitter, Google, Google Play Games, LINE, Naver, Huawei,
 * VK) to the current SDK user and unbinds them, on top of the shared flow in BindManagerBase. Each
 * bind override reads game settings from SDKInformation and the session from UserInformation,
 * builds a signed Bundle and hands it to launchBindRequest. That method posts the Bundle on a
 * main-thread GlobalScope coroutine and sends the JSON reply to handleBindResponse. A successful
 * reply is saved through AccountStore and reported as a status map built from UserInfoManager. The
 * suspend functions wrap the callback-based logout, login and unbind calls into a LoginResult, and
 * Facebook or Twitter with login type 2 go through web helpers instead.
 */
package com.valtelin.sdk.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.tracking.AfidManager
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback3.ContinuationCallback
import com.valtelin.sdk.callback3.LoginResult
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.fbweblogin.FBWebLoginImpl
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.base.BindManagerBase
import com.valtelin.sdk.account.AccountStore
import com.valtelin.sdk.prefs.PrefKeys
import com.valtelin.sdk.twitterweblogin.TwitterWebLoginImpl
import com.valtelin.sdk.userinfo.UserInfoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.coroutines.suspendCoroutine

/**
 * Global bind flow which extends [BindManagerBase] and
 * overrides login/bind steps for global-specific behavior.
 */
object GlobalBindManager : BindManagerBase() {

    private const val TAG = "GlobalBindManager"

    /**
     * Reported to the callback in place of the generic failure code 0 when a Google Play Games
     * bind reply carries ERROR_CODE "301". It is public, so callers can compare against it.
     */
    const val GAME_BIND_ERROR = 0x12D

    /**
     * One helper instance is kept for the object's whole life. The same instance that starts the
     * Twitter web bind therefore receives its result in onActivityResult.
     */
    private val oauthHelper: TwitterWebLoginImpl = TwitterWebLoginImpl()
    /**
     * Runs the Facebook web bind in bindFacebookProxy. Unlike the Twitter helper, it gets no
     * activity result forwarded here.
     */
    private val proxyHelper: FBWebLoginImpl = FBWebLoginImpl()

    /** Hides a credential in log output, keeping only whether it was present. */
    private fun mask(value: String?): String? = value?.let { "***" }

    /**
     * Used by login when the Facebook config has fbLoginType 2. The proxy name is the fixed string
     * "laasglobalproxy", while the Twitter path reads it from the data bundle. Its reply goes
     * through handleBindResponse, so success and failure are handled exactly as for a server bind.
     */
    private fun bindFacebookProxy(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        proxyHelper.webBind(
            activity,
            "laasglobalproxy",
            ApiEndpoints.INSTANCE.webFacebookBindPath,
            buildWebBindParams()
        ) { response -> handleBindResponse(activity, response, UserType.FACEBOOK_TYPE, callback) }
    }

    /**
     * Twitter counterpart of bindFacebookProxy. The proxy name comes from PrefKeys.PROXY_NAME in
     * the SDK data bundle, and a failed reply can reach retryOnSessionError through
     * handleBindFailure.
     */
    private fun bindTwitterProxy(activity: Activity, callback: ResultCallback2<Map<String, String>>) {
        oauthHelper.webBind(
            activity,
            SDKInformation.getInstance().getDataBundle()
                .getStringData(PrefKeys.PROXY_NAME),
            ApiEndpoints.INSTANCE.webTwitterBindPath,
            buildWebBindParams()
        ) { response -> handleBindResponse(activity, response, UserType.TWITTER_TYPE, callback) }
    }

    /**
     * Logs out of the platform and, if that succeeds, logs in again with the given type.
     */
    suspend fun refreshBindState(activity: Activity, userType: UserType): LoginResult {
        // Order matters here: the logout must succeed first. A failed logout result is returned
        // unchanged and bindPlatform is never called.
        val logoutResult = platformLogout(activity, userType)
        if (!logoutResult.isSuccess) return logoutResult
        return bindPlatform(activity, userType)
    }

    /**
     * Called platform logout directly without any further steps.
     */
    suspend fun platformLogout(context: Context, userType: UserType): LoginResult {
        // The dollar sign is escaped, so the log shows the literal text "$completion=" rather than
        // a value.
        LogHelper.d(TAG, "platformLogout context=$context userType=$userType \$completion=")
        // Suspends until the ContinuationCallback resumes it with the result of the base logout.
        // That callback must complete exactly once, because resuming a Continuation a second time
        // throws IllegalStateException.
        return suspendCoroutine { continuation ->
            logout(context, userType, ContinuationCallback(continuation))
        }
    }

    /**
     * Called platform logout, then requests the server to unbind the account.
     */
    suspend fun refreshBindStateSilently(activity: Activity, userType: UserType): LoginResult {
        // Same gate as refreshBindState: the logout has to succeed. After it, the server unbind
        // request replaces the platform login.
        val logoutResult = platformLogout(activity, userType)
        if (!logoutResult.isSuccess) return logoutResult
        return bindWithTypeKey(activity, userType)
    }

    /**
     * Requests the server unbind of the given type.
     */
    private suspend fun bindWithTypeKey(
        activity: Activity, userType: UserType,
    ): LoginResult {
        // Picks the unbind endpoint for the type. Any type outside these seven, for example
        // GOOGLE_GAME_TYPE, falls to else and gets an empty path.
        val unbindUrl: String  = when (userType) {
                UserType.FACEBOOK_TYPE -> ApiEndpoints.INSTANCE.facebookUnbindPath
                UserType.TWITTER_TYPE -> ApiEndpoints.INSTANCE.twitterUnbindPath
                UserType.GOOGLE_TYPE -> ApiEndpoints.INSTANCE.googlePlayUnbindPath
                UserType.LINE_TYPE -> ApiEndpoints.INSTANCE.lineUnbindPath
                UserType.NAVER_TYPE -> ApiEndpoints.INSTANCE.naverUnbindPath
                UserType.HUAWEI_TYPE -> ApiEndpoints.INSTANCE.hwUnbindPath
                UserType.VK_TYPE -> ApiEndpoints.INSTANCE.vkUnbindPath
                else -> ""
        }
        // The unbind result comes back through the ResultCallback2 methods of
        // ContinuationCallback. Success carries the status map from buildResultMap, failure
        // carries code 0, and a network error carries code 10001.
        return suspendCoroutine { continuation ->
            requestUnbind(
                activity,
                unbindUrl,
                userType,
                ContinuationCallback(continuation)
            )
        }
    }

    /**
     * Called platform connect and login
     */
    suspend fun bindPlatform(activity: Activity, userType: UserType): LoginResult {
        // Always a manual login (isAutoLogin false) with an empty extra Bundle. The login override
        // below then picks the web proxy, the Google library path or the base flow for the type.
        return suspendCoroutine { continuation ->
            login(activity, userType, false, Bundle(), ContinuationCallback(continuation))
        }
    }

    /**
     * Handles the unbind response; failures are reported without any retry.
     */
    private fun handleContextBindResponse(
        context: Context,
        res: JSONObject,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>,
    ) {
        // optString returns an empty string and optInt returns 0 for missing keys. A reply without
        // "result" therefore counts as a failure.
        val msg = res.optString("msg")
        val code = res.optInt("result")
        // On success, the data object (null if absent or not an object) is stored for the type
        // before the status map is built. The callback then gets code 1.
        if (code == 1) {
            val data = res.optJSONObject("data")
            AccountStore.Prefs.saveBindResult(context, userType, data)
            val resultMap = buildResultMap(userType, msg, data)
            callback.onSuccess(1, resultMap)
            return
        }
        // Every failed unbind reply reports code 0 with the server message. Unlike
        // handleBindResponse, there is no per-type handling.
        callback.onFailure(0, msg)
    }

    /**
     * Shared reply handler for every bind path: the server binds, the web proxies and, indirectly,
     * the Twitter retry. The callback must be non-null, because launchBindRequest passes it with
     * !!.
     */
    private fun handleBindResponse(
        activity: Activity,
        res: JSONObject,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>,
    ) {
        val msg = res.optString("msg")
        val data = res.optJSONObject("data")
        val code = res.optInt("result")
        if (code == 1) {
            AccountStore.Prefs.saveBindResult(activity, userType, data)
            val resultMap = buildResultMap(userType, msg, data)
            callback.onSuccess(1, resultMap)
        } else {
            // Only failures go to handleBindFailure, along with the raw data object, so it can
            // inspect ERROR_CODE.
            handleBindFailure(activity, userType, msg, data, callback)
        }
    }

    private fun handleBindFailure(
        activity: Activity,
        type: UserType,
        msg: String,
        data: JSONObject?,
        callback: ResultCallback2<Map<String, String>>,
    ) {
        // Becomes an empty string when data is null or has no ERROR_CODE, so both comparisons
        // below simply fail instead of throwing.
        val errorCode = data?.optString("ERROR_CODE") ?: ""

        // Twitter failures may trigger a relogin. A Google Play Games failure with "301" becomes
        // GAME_BIND_ERROR, for example {"result":0,"data":{"ERROR_CODE":"301"}} gives
        // GAME_BIND_ERROR. Every other case gives code 0 with the message.
        when (type) {
            UserType.TWITTER_TYPE -> retryOnSessionError(activity, data, msg, callback)
            UserType.GOOGLE_GAME_TYPE -> {
                if ("301" == errorCode) {
                    callback.onFailure(GAME_BIND_ERROR, msg)
                    return
                }
                callback.onFailure(0, msg)
            }

            else -> callback.onFailure(0, msg)
        }
    }

    /**
     * Handles a failed Twitter bind. Only ERROR_CODE "89" with a non-null data object leads to a
     * new attempt; every other reply fails with code 0.
     */
    private fun retryOnSessionError(
        activity: Activity,
        data: JSONObject?,
        msg: String,
        callback: ResultCallback2<Map<String, String>>,
    ) {
        val errorCode = data?.optString("ERROR_CODE") ?: ""
        if (data != null) {
            if ("89" == errorCode) {
                    // Clears the stored Twitter login state before the relogin, so bindPlatform
                    // starts from a logged-out Twitter session. The null argument is passed
                    // through to the base method.
                    clearLoginState(activity, UserType.TWITTER_TYPE, null)
                    // bindPlatform is a suspend function, so it needs a coroutine here. Its
                    // LoginResult is unpacked back into the original callback: code and data on
                    // success, code and message on failure.
                    GlobalScope.launch(Dispatchers.Main) {
                        val result = bindPlatform(activity, UserType.TWITTER_TYPE)
                        if (result.isSuccess)
                            callback.onSuccess(result.code, result.data)
                        else callback.onFailure(result.code, result.message)
                    }
            } else {
                callback.onFailure(0, msg)
            }
        } else {
            callback.onFailure(0, msg)
        }
    }

    private fun buildResultMap(
        userType: UserType, msg: String, data: JSONObject?,
    ): Map<String, String> {
        // Holds 26 string entries: the message, the bind flags and names per platform, and the
        // user, device and game identifiers.
        val result: MutableMap<String, String> = HashMap(32)

        result["msg"] = msg
        // Every flag and name is read from UserInfoManager at the moment of the call, not from the
        // server reply.
        result["IS_BIND_GP"] = (UserInfoManager.getBindGooglePlay())
        result["GP_NAME"] = (UserInfoManager.getGpName())
        result["IS_BIND_FB"] = (UserInfoManager.getBindFacebook())
        result["FB_NAME"] = (UserInfoManager.getFbName())
        result["IS_BIND_TW"] = UserInfoManager.getBindTwitter()
        result["TW_NAME"] = UserInfoManager.getTwName()
        result["IS_BIND_LINE"] = (UserInfoManager.getBindLine())
        result["LINE_NAME"] = (UserInfoManager.getLineName())
        result["IS_BIND_NAVER"] = (UserInfoManager.getBindNaver())
        result["NAVER_NAME"] = (UserInfoManager.getNaverName())
        result["IS_BIND_HW"] = (UserInfoManager.getBindHuawei())
        result["HUAWEI_NAME"] = (UserInfoManager.getHuaweiName())
        result["IS_BIND_VK"] = (UserInfoManager.getBindVK())
        result["VK_NAME"] = (UserInfoManager.getVkName())
        result["IS_BIND_PGS"] = (UserInfoManager.getBindPGS())
        result["IS_BIND_EMAIL"] = (UserInfoManager.getBindEmail())
        result["IS_BIND_PHONE"] = (UserInfoManager.getBindPhone())
        result["IS_BIND_THIRD"] = (UserInfoManager.getBindStatus())
        result["userType"] = userType.toString()
        result["userId"] = UserInformation.getInstance().userId
        result["device"] = SDKInformation.getInstance().deviceBrand
        result["gameCode"] = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        result["channelId"] = SDKInformation.getInstance().dataBundle.getStringData(PrefKeys.CHANNEL_ID)
        result["uniqueId"] = SDKInformation.getInstance().adId
        // orEmpty turns a null afid into an empty string, so the map never holds a null value for
        // this key.
        result["afid"] = AfidManager.getInstance().getAfid().orEmpty()

        return result
    }

    /**
     * Builds the Bundle for both web binds. The secret key is only mixed into the signature and
     * never put in the Bundle.
     */
    private fun buildWebBindParams(): Bundle {
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val timestamp = ActivityUtils.getTimeStamp()
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // The fields are concatenated in a fixed order, and the server has to use the same order
        // to check the signature. For example, uid "u1", token "t", gameCode "g", timestamp "100"
        // and key "k" give "u1tg100k".
        val signSource = userId + loginToken + gameCode + timestamp + secretKey

        val sign = SignUtils.sign(signSource)

        LogHelper.i("baseWebLogin", "getWebBindParams sign = $sign")

        val bundle = Bundle(8)
        bundle.putString("timeStamp", timestamp)
        bundle.putString("loginToken", loginToken)
        bundle.putString("uid", userId)
        bundle.putString("sign", sign)
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)
        return bundle
    }

// -----------------------------------------------------------------------
//   Bind requests for each third-party platform, signed with its own fields
// -----------------------------------------------------------------------

    override fun bindVk(
        activity: Activity,
        accessToken: String?,
        vkUserId: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(TAG, "requestServerForVKBind accessToken=${mask(accessToken)} vkUserId=$vkUserId")
        // The third-platform label is set on the shared UserInformation before the request starts,
        // so it stays set even if the bind fails.
        UserInformation.getInstance().thirdPlatform = "vk"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val serviceId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // The VK user id leads the signature source. Because String?.plus writes "null" for a null
        // value, a null vkUserId is signed as the text "null" while the Bundle gets a null entry.
        val sign = SignUtils.sign(vkUserId + userId + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle()
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", userId)
        bundle.putString("loginToken", loginToken)
        bundle.putString("accessToken", accessToken)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", serviceId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("vkUid", vkUserId)

        // Returns right away. The reply is handled later on the main thread by handleBindResponse.
        launchBindRequest(activity, ApiEndpoints.INSTANCE.vkBindPath, UserType.VK_TYPE, bundle, callback)
    }

    /**
     * Facebook or Twitter in web mode (login type 2) report success at once with an empty map and
     * skip the base check. A null callback is skipped here rather than dereferenced.
     */
    override fun loginIfBound(
        activity: Activity,
        userType: UserType,
        extra: Bundle?,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        if (userType == UserType.FACEBOOK_TYPE) {
            if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {

                if (callback != null)
                    callback.onSuccess(1, LinkedHashMap())
                return
            } else {
                super.loginIfBound(activity, userType, extra, callback)
                return
            }
        } else if (userType == UserType.TWITTER_TYPE) {
            if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {

                if (callback != null)
                    callback.onSuccess(1, LinkedHashMap())
                return
            } else {
                super.loginIfBound(activity, userType, extra, callback)
                return
            }
        } else if (userType == UserType.GOOGLE_TYPE) {
            // Reads the Google library choice that login cached with setGoogleLoginLib. If login
            // has not run yet, this value is whatever UserInfoManager holds by default.
            val loginLib =
                UserInfoManager.getGoogleLoginLib()
            // A Bundle passed in by the caller is changed in place. Only a null extra gets a fresh
            // one-entry Bundle.
            val data = extra ?: Bundle(1)
            data.putString("GOOGLE_LOGIN_LIB", loginLib)
            loginGoogleLibDirect(activity, data, callback)
        } else {
            super.loginIfBound(activity, userType, extra, callback)
        }
    }

    /**
     * The auth code and ID token come first in the signature source, followed by the common user,
     * game, time and secret fields. A null token appears as "null" in the source.
     */
    override fun bindGoogle(
        activity: Activity, userId: String?, authCode: String?, idToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.d(
            TAG, "requestServerGoogleBind userId=$userId authCode=${mask(authCode)} idToken=${mask(idToken)}"
        )
        UserInformation.getInstance().thirdPlatform = "google"

        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        // The signature uses the same common tail as the other binds: uid, loginToken, gameCode,
        // timestamp and secret key. The fields in front differ for each platform.
        val sign = SignUtils.sign(authCode + idToken + uid + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle(10)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("idToken", idToken)
        bundle.putString("code", authCode)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", gameServerId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.googleBindPath, UserType.GOOGLE_TYPE, bundle, callback)
    }

    /**
     * Unlike the other binds, the signature starts with the Facebook app id from the data map,
     * then the business token and access token. The app id is also sent as "appId".
     */
    override fun bindFacebook(
        activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(TAG, "requestServerFacebookBind fbUserId=$fbUserId accessToken=${mask(accessToken)}")
        UserInformation.getInstance().thirdPlatform = "fb"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        // Despite its name, this holds the GAMECODE value and is sent as "gameCode".
        val gameSign = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val serviceId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val appId = SDKInformation.getInstance().dataMap.getStringData("FACEBOOK_APP_ID")
        val userId = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(appId + businessToken + accessToken + userId + loginToken + gameSign + timeStamp + secretKey)
        val bundle = Bundle(12)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("accessToken", accessToken)
        bundle.putString("businessToken", businessToken)
        bundle.putString("appId", appId)
        bundle.putString("loginToken", loginToken)
        bundle.putString("uid", userId)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", serviceId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameSign)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.facebookBindPath, UserType.FACEBOOK_TYPE, bundle, callback)
    }

    /**
     * The signature source starts with authToken followed by authSecret, and both values are sent
     * in the Bundle. Swapping that order would break the server's signature check.
     */
    override fun bindTwitter(
        activity: Activity, userId: String?, userName: String?, authToken: String?, authSecret: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(
            TAG,
            "requestServerTwitterBind userId=" + userId + " userName=" + userName + " authToken=" + mask(authToken) + " authSecret=" + mask(authSecret)
        )
        UserInformation.getInstance().thirdPlatform = "tw"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val serviceId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(authToken + authSecret + uid + loginToken + gameCode + timeStamp + secretKey)
        val bundle = Bundle(12)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("authToken", authToken)
        bundle.putString("authSecret", authSecret)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", serviceId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.twitterBindPath, UserType.TWITTER_TYPE, bundle, callback)
    }

    /**
     * Signs the access token plus the common tail, and posts to the Naver bind path under
     * NAVER_TYPE.
     */
    override fun bindNaver(
        activity: Activity, accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(TAG, "requestSesrverForNaver accessToken=${mask(accessToken)}")
        UserInformation.getInstance().thirdPlatform = "naver"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(accessToken + uid + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle(12)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("accessToken", accessToken)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", gameServerId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.naverBindPath, UserType.NAVER_TYPE, bundle, callback)
    }

    /**
     * Builds the same Bundle fields and signature shape as Naver but posts to the LINE bind path.
     * Unlike Naver, the userId parameter is only logged.
     */
    override fun bindLine(
        activity: Activity, userId: String?, accessToken: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(TAG, "requestServerForLine userId=$userId accessToken=${mask(accessToken)}")
        UserInformation.getInstance().thirdPlatform = "line"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(accessToken + uid + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle(10)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("accessToken", accessToken)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", gameServerId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.lineBindPath, UserType.LINE_TYPE, bundle, callback)
    }

    /**
     * The Bundle has neither "type" nor "gameServerId", and it holds two times: ts from the Huawei
     * player data and timeStamp from ActivityUtils.
     */
    override fun bindHuawei(
        activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?,
        isAutoLogin: Boolean,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.i(
            TAG,
            "requestServerForHuawei ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel + " playerSign=" + playerSign
        )
        UserInformation.getInstance().thirdPlatform = "huawei"
        val timeStamp = ActivityUtils.getTimeStamp()
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        // The Huawei app id is read from the SDK data bundle, not from the data map, and is sent
        // as "appId" as well as leading the signature source.
        val clientId =
            SDKInformation.getInstance().dataBundle
                .getStringData(PrefKeys.HUAWEI_APP_ID)
        // Order: appId, ts, playerId, playerLevel, playerSign, then the common tail. All five
        // Huawei fields must match what is sent.
        val sign = SignUtils.sign(
            clientId + ts + playerId + playerLevel + playerSign +
                    uid + loginToken + gameCode + timeStamp + secretKey
        )

        val bundle = Bundle(16)
        bundle.putString("appId", clientId)
        bundle.putString("ts", ts)
        bundle.putString("playerId", playerId)
        bundle.putString("playerLevel", playerLevel)
        bundle.putString("playerSign", playerSign)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("gameCode", gameCode)
        bundle.putString("gameId", productId)
        bundle.putString("sign", sign)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.hwBindPath, UserType.HUAWEI_TYPE, bundle, callback)
    }

    /**
     * Only pgsId is signed ahead of the common tail. The reply runs under GOOGLE_GAME_TYPE, which
     * is the type that handleBindFailure maps to GAME_BIND_ERROR.
     */
    public override fun bindGooglePlayGames(
        activity: Activity,
        gpUserId: String?,
        authCode: String?,
        idToken: String?,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        LogHelper.d(TAG, "requestServer Bind play Games")
        UserInformation.getInstance().thirdPlatform = "google_game"
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameServerId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(pgsId + uid + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle()
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", uid)
        bundle.putString("loginToken", loginToken)
        bundle.putString("sign", sign)
        bundle.putString("type", "1")
        bundle.putString("gameServerId", gameServerId)
        bundle.putString("gameId", productId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("pgsId", pgsId)
        bundle.putString("serverAuthToken", serverAuthToken)

        launchBindRequest(activity, ApiEndpoints.INSTANCE.pgsBindPath, UserType.GOOGLE_GAME_TYPE, bundle, callback)
    }

    /**
     * Posts the server unbind for the type that bindWithTypeKey resolved. The signature covers
     * only the common tail (uid, token, gameCode, timestamp, key), and the Bundle has no "type"
     * field.
     */
    private fun requestUnbind(
        activity: Activity,
        unbindUrl: String,
        userType: UserType,
        callback: ResultCallback2<Map<String, String>>,
    ) {
        LogHelper.i(TAG, "requestServerUnbind")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val gameServerId = UserInformation.getInstance().serverId
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val uid = UserInformation.getInstance().userId
        val loginToken = UserInformation.getInstance().loginToken
        val sign = SignUtils.sign(uid + loginToken + gameCode + timeStamp + secretKey)

        val bundle = Bundle(8)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("uid", uid)
        bundle.putString("sign", sign)
        bundle.putString("loginToken", loginToken)
        bundle.putString("gameServerId", gameServerId)
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)

        // Runs on the main dispatcher. A CoroutineNetException is reported through onError with
        // code 10001 and the exception message; other exception types are not caught here.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = CoroutineNetRequestUtils.postRequestServer(activity, unbindUrl, RequestEntity.obtain(bundle))
                handleContextBindResponse(activity, res, userType, callback)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback.onError(10001, e.message)
            }
        }
    }

    /**
     * Common sender for every bind override. The callback must be non-null: both the reply path
     * and the error path dereference it with !! inside the coroutine.
     */
    private fun launchBindRequest(
        activity: Activity,
        url: String,
        userType: UserType,
        requestBundle: Bundle,
        callback: ResultCallback2<Map<String, String>>?,
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val res = CoroutineNetRequestUtils.postRequestServer(activity, url, RequestEntity.obtain(requestBundle))
                handleBindResponse(activity, res, userType, callback!!)
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback!!.onError(10001, e.message)
            }
        }
    }

    /**
     * Routes by type. Facebook or Twitter with login type 2 use the web proxies and need a
     * non-null callback because of !!. Google goes through the library check. Everything else uses
     * the base login.
     */
    override fun login(activity: Activity, userType: UserType, isAutoLogin: Boolean,
                       extra: Bundle?, callback: ResultCallback2<Map<String, String>>?,) {
        when (userType) {
            UserType.FACEBOOK_TYPE -> {
                if (SDKInformation.getInstance().getFacebookConfig(activity).fbLoginType == 2) {
                    bindFacebookProxy(activity, callback!!)
                } else {
                    super.login(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.TWITTER_TYPE -> {
                if (SDKInformation.getInstance().getTwitterConfig(activity).twLoginType == 2) {
                    bindTwitterProxy(activity, callback!!)
                } else {
                    super.login(activity, userType, isAutoLogin, extra, callback)
                }
            }
            UserType.GOOGLE_TYPE -> {
                // Loads the Google library choice from the global settings and caches it in
                // UserInfoManager, where loginIfBound later reads it.
                val loginLib =
                    UserInfoManager.loadGlobalSettings(activity).googleLoginLib
                UserInfoManager.setGoogleLoginLib(loginLib)
                // Only the value "2" selects loginWithGoogleLib, with GOOGLE_LOGIN_LIB forced to
                // "2" in the extra Bundle. Any other value, including null, falls back to the base
                // login.
                if (("2" == loginLib)) {
                    val data = if (extra == null) Bundle(1) else extra
                    data.putString("GOOGLE_LOGIN_LIB", "2")
                    loginWithGoogleLib(activity, isAutoLogin, data, callback)
                } else {
                    super.login(activity, userType, isAutoLogin, extra, callback)
                }
            }
            else -> super.login(activity, userType, isAutoLogin, extra, callback)
        }
    }

    /**
     * The base handler always runs first. Only the matching request code is then also forwarded to
     * the Twitter helper.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?,) {
        super.onActivityResult(activity, requestCode, resultCode, data)

        // Result of the Twitter web page
        if (requestCode == 14139) {
            oauthHelper.onActivityResult(activity, requestCode, resultCode, data)
        }
    }
}
