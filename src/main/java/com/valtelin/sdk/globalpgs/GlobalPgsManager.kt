/*
 * Links the signed-in game account to a Play Games player after each login. The LOGIN subscription
 * picks an activity and calls bindPgsAccountIfNeeded. That method checks the binding state,
 * requests authorization, keeps the returned server token and sends a bind request through
 * loginWithGooglePlay, whose results may call bindPlayer. playerId, serverAuthToken and
 * userProfile are inherited state shared by these steps, and a logout or account switch calls the
 * base reset.
 */
package com.valtelin.sdk.globalpgs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.bind.GlobalBindManager
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.eventbus.model.ThreadMode
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.pgs.PgsAuthHandler
import com.valtelin.sdk.pgs.PgsManager
import com.valtelin.sdk.userinfo.UserInfoManager
import org.json.JSONObject

object GlobalPgsManager : PgsManager() {

    private val logTag = "GlobalPGSManagerImpl"

    /**
     * True only after both a Play Games login and a profile saved through saveLoginResult.
     */
    fun isPgsAvailable(): Boolean = isPgsLoggedIn() && userProfile != null

    /**
     * Keeps the server result of a Play Games login as the PGS user profile, which a later
     * PgsLoginManager.loginWithPgs replays.
     */
    fun saveLoginResult(result: JSONObject) {
        userProfile = result
    }

    fun handlePgsLoginStatus(context: Context, statusCode: Int) {
        // Only status 300 binds the player, with the flag false; every status, 300 included, is
        // then logged.
        if (300 == statusCode) {
            bindPlayer(context, playerId, false)
        }
        LogHelper.d(logTag, "PGS Id登录失败，statusCode:$statusCode")
    }

    /**
     * Runs only when needsPgsBinding holds. On authorization success it stores SERVER_AUTH_TOKEN
     * from the returned bundle in serverAuthToken, then binds with empty authCode and idToken,
     * auto login off, and the current playerId.
     */
    fun bindPgsAccountIfNeeded(activity: Activity?, params: Map<String, String>) {
        if (needsPgsBinding(activity)) {
            // May be null if the login event params carry no UID; it is passed on as is.
            val userId = params["UID"]
            authorize(activity, object : PgsAuthHandler.AuthCallback<Bundle> {
                override fun onFailed() {
                    LogHelper.e("PGSManager", "refreshGameAuthToken failed!")
                }

                override fun onSuccess(v: Bundle?) {
                    if (v == null) {
                        LogHelper.e("PGSManager", "refreshGameAuthToken params is null")
                        return
                    }
                    serverAuthToken = v.getString("SERVER_AUTH_TOKEN")
                    bindPgsAccount(
                        activity,
                        userId,
                        "",
                        "",
                        false,
                        playerId,
                        serverAuthToken
                    )
                    LogHelper.i("PGSManager", "refreshGameAuthToken onSuccess, mServerAuthToken:$serverAuthToken")
                }
            })
        }
    }

    /**
     * Binding is needed when a playerId exists, the account's bind flag is "0", and
     * loginWithPlayerId returns false for that player; an empty playerId returns false at once.
     * loginWithPlayerId also runs once more inside the log message.
     */
    private fun needsPgsBinding(activity: Activity?): Boolean {
        if (TextUtils.isEmpty(playerId)) return false
        LogHelper.d(
            logTag, "当前账号是否绑定：${UserInfoManager.getBindPGS() == "1"}"
        )
        LogHelper.d(
            logTag, "PGSId是否绑定：${loginWithPlayerId(
                activity,
                playerId
            )},playId:$playerId"
        )
        return UserInfoManager.getBindPGS() == "0" && !loginWithPlayerId(activity, playerId)
    }

    private fun bindPgsAccount(
        activity: Activity?,
        userId: String?,
        authCode: String,
        idToken: String,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?
    ) {
        loginWithGooglePlay(activity, userId, authCode, idToken,
            isAutoLogin, pgsId, serverAuthToken,
            object : ResultCallback2<Map<String, String>> {
                override fun onError(statusCode: Int, errorMsg: String?) {
                    LogHelper.e(logTag, "bindPGSInfo onError,statusCode:$statusCode,errorMsg:$errorMsg")
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    LogHelper.e(logTag, "bindPGSInfo onFailure,statusCode:$statusCode,errorMsg:$errorMsg")
                    // Status 301 on failure and IS_BIND_PGS "1" on success both lead to bindPlayer
                    // with the flag true; other outcomes are only logged.
                    if (301 == statusCode) {
                        bindPlayer(activity, playerId, true)
                    }
                }

                override fun onSuccess(statusCode: Int, data: Map<String, String>) {
                    if ("1" == data["IS_BIND_PGS"]) {
                        bindPlayer(activity, playerId, true)
                    }
                }
            }
        )
    }

    /**
     * Binding path that forwards every argument to GlobalBindManager.bindGooglePlayGames; login
     * below sends the same arguments to PgsLoginManager instead.
     */
    override fun loginWithGooglePlay(
        activity: Activity?,
        userId: String?,
        authCode: String,
        idToken: String,
        isAutoLogin: Boolean,
        pgsId: String?,
        serverAuthToken: String?,
        callback: ResultCallback2<Map<String, String>>
    ) {
        GlobalBindManager.bindGooglePlayGames(
            activity!!,
            userId,
            authCode,
            idToken,
            isAutoLogin,
            pgsId,
            serverAuthToken,
            callback
        )
    }

    override fun login(
        activity: Activity,
        userId: String,
        authCode: String,
        idToken: String,
        isAutoLogin: Boolean,
        pgsId: String,
        serverAuthToken: String,
        callback: ResultCallback2<Map<String, String>>
    ) {
        PgsLoginManager.INSTANCE.requestServerForGooglePlayGames(
            activity, userId, authCode,
            idToken, isAutoLogin, pgsId, serverAuthToken, callback
        )
    }

    /**
     * Runs on first access to this object, so the LOGIN, LOGOUT and SWITCH_ACCOUNT subscriptions
     * exist only after something has referenced GlobalPgsManager.
     */
    init {
        // Delivered on a background thread as set by ThreadMode.BACKGROUND.
        EventBus.subscribe(object : EventSubscriber<SDKEvent>(
            ThreadMode.BACKGROUND,
            "LOGIN",
            true,
            false,
            0L,
            false,
        ) {

            override fun onReceive(t: SDKEvent) {
                if (t.code != 1) return
                // 未存储过PlayerId过滤掉
                if (!isPlayerIdStored()) return
                // The current activity is the fallback; a valid game-supplied activity replaces
                // it, and the result may still be null when passed on.
                var currentActivity: Activity? = LAASGlobalApplicationProxy.getCurrentActivity()
                val gameActivity = t.gameActivity
                LogHelper.i(
                    logTag,
                    "subscribe LOGIN event, getCurrentActivity:$currentActivity gameActivity:$gameActivity"
                )
                // 游戏传入的 Activity 有效时优先使用
                if (ActivityUtils.isValidActivity(gameActivity)) {
                    currentActivity = gameActivity
                }
                LogHelper.i(logTag, "subscribe LOGIN event, finialActivity :$currentActivity")
                bindPgsAccountIfNeeded(currentActivity, t.params)
            }
        })

        EventBus.subscribe(LogoutSubscriber("LOGOUT"))
        EventBus.subscribe(LogoutSubscriber("SWITCH_ACCOUNT"))
    }

    /**
     * Shared by both logout and account-switch events; either one calls the base reset.
     */
    class LogoutSubscriber(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(t: SDKEvent) {
            reset()
        }
    }
}
