/*
 * Turns the platform auth results that LoginManager2 delivers into bind calls: each on*Auth
 * override converts its RequestCallback with forward and calls the matching bind hook, passing
 * every field unchanged, nulls included. The hooks are empty, so a subclass must override the hook
 * of each platform it binds and report to the callback itself. A bind starts at login, which runs
 * the platform flow whose result comes back through on*Auth. Sign-out runs through the overridden
 * logoutFromPlatform into loginIfBound, whose default calls LoginManager2's own
 * logoutFromPlatform, so a subclass can take over the sign-out of one platform.
 */
package com.valtelin.sdk.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.entrance.LoginManager2

/**
 * Base of the bind manager: runs the platform auth flows of [LoginManager2] and hands each
 * platform's auth data to the bind* hooks, which a subclass fills with its bind request.
 * [login] starts a platform's auth, [loginIfBound] signs out of a platform (every platform
 * logout of [LoginManager2] goes through it, so a subclass can route a platform elsewhere), and
 * [logout] signs out of a platform, types without one reporting success.
 */
abstract class BindManagerBase : LoginManager2() {

    /** Hands a platform result reported to a [RequestCallback] on to a [ResultCallback2]. */
    private class ForwardCallback(
        private val callback: RequestCallback<Map<String, String>>
    ) : ResultCallback2<Map<String, String>> {
        /**
         * The wrapper keeps status codes, data and messages exactly as the platform reported them.
         */
        override fun onSuccess(statusCode: Int, data: Map<String, String>) {
            callback.onSuccess(statusCode, data)
        }

        override fun onFailure(statusCode: Int, message: String?) {
            callback.onFailure(statusCode, message)
        }

        override fun onError(statusCode: Int, message: String?) {
            callback.onError(statusCode, message)
        }
    }

    /**
     * A null callback stays null. One that already implements ResultCallback2 is reused as the
     * same object; only otherwise is it wrapped. The cast is unchecked because generic arguments
     * are erased at run time, so as? can test only the raw interface.
     */
    @Suppress("UNCHECKED_CAST")
    private fun forward(callback: RequestCallback<Map<String, String>>?): ResultCallback2<Map<String, String>>? {
        if (callback == null) return null
        return callback as? ResultCallback2<Map<String, String>> ?: ForwardCallback(callback)
    }

    // --- bind hooks, one per platform ----------------------------------------------------------

    protected open fun bindFacebook(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    /**
     * Every hook's default body is empty, so a platform whose hook is not overridden never calls
     * its callback.
     */
    protected open fun bindGoogle(activity: Activity, userId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindLine(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindNaver(activity: Activity, accessToken: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindTwitter(activity: Activity, userId: String?, userName: String?, authToken: String?, authSecret: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindHuawei(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindVk(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>?) {
    }

    protected open fun bindGooglePlayGames(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: ResultCallback2<Map<String, String>>?) {
    }

    /**
     * Auth fields pass on as reported, nulls included; the hooks take nullable Strings.
     */
    override fun onFacebookAuth(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindFacebook(activity, fbUserId, accessToken, businessToken, isAutoLogin, forward(callback))
    }

    override fun onGoogleAuth(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindGoogle(activity, gpUserId, authCode, idToken, isAutoLogin, forward(callback))
    }

    /**
     * The user id and access token auth is routed to the Line hook.
     */
    override fun onUserAccessAuth(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindLine(activity, userId, accessToken, isAutoLogin, forward(callback))
    }

    /**
     * The access-token-only auth is routed to the Naver hook.
     */
    override fun onAccessTokenAuth(activity: Activity, accessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindNaver(activity, accessToken, isAutoLogin, forward(callback))
    }

    override fun onTwitterAuth(activity: Activity, userId: String?, userName: String?, token: String?, secret: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindTwitter(activity, userId, userName, token, secret, isAutoLogin, forward(callback))
    }

    /**
     * The player auth, with timestamp, id, level and signature, is routed to the Huawei hook.
     */
    override fun onPlayerAuth(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindHuawei(activity, ts, playerId, playerLevel, playerSign, isAutoLogin, forward(callback))
    }

    override fun onVkAuth(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        bindVk(activity, accessToken, vkUserId, isAutoLogin, forward(callback))
    }

    /**
     * Play Games also carries pgsId and serverAuthToken, passed after isAutoLogin.
     */
    override fun onGooglePlayAuth(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: RequestCallback<Map<String, String>>?) {
        bindGooglePlayGames(activity, gpUserId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, forward(callback))
    }

    // --- platform login and logout -------------------------------------------------------------

    /** Starts the platform auth of [userType]; its result reaches the matching bind hook. */
    open fun login(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        // Open so a subclass can intercept a platform before its SDK flow starts.
        platformLogin(activity, userType, isAutoLogin, extra, callback)
    }

    /** Google auth; GOOGLE_LOGIN_LIB "2" in [extra] selects Google Credential. */
    protected fun loginWithGoogleLib(activity: Activity, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        loginWithGoogle(activity, isAutoLogin, extra, callback)
    }

    /** Signs out of the platform of [userType]; types that have no platform report success. */
    fun logout(context: Context, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        // Takes only a Context, so it can run where no Activity is at hand.
        logoutPlatform(context, userType, callback)
    }

    /** Signs out of the platform of [userType], as the platform logout with empty extras. */
    protected fun clearLoginState(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        logoutFromPlatform(activity, userType, callback)
    }

    /**
     * Any call to the four-argument platform logout, even one made from LoginManager2's own code,
     * dispatches here and then to loginIfBound.
     */
    override fun logoutFromPlatform(activity: Activity, logoutType: UserType, extra: Bundle?, callback: RequestCallback<Map<String, String>>?) {
        loginIfBound(activity, logoutType, extra, forward(callback))
    }

    /** The platform logout of [userType]; a subclass may route a platform elsewhere. */
    protected open fun loginIfBound(activity: Activity, userType: UserType, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        // super reaches LoginManager2's implementation directly, not the override above, so this
        // does not loop back; an override that skips super skips the platform sign-out.
        super.logoutFromPlatform(activity, userType, extra, callback)
    }

    /** Google sign-out; GOOGLE_LOGIN_LIB "2" in [extra] selects Google Credential. */
    protected fun loginGoogleLibDirect(activity: Activity, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        // Runs logoutGoogle, the sign-out, with the caller's extras.
        logoutGoogle(activity, extra, callback)
    }

    /**
     * Adds nothing to LoginManager2's handling of activity results.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, intent)
    }
}
