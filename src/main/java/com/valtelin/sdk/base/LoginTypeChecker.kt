/*
 * Links platform auth to the server login: LoginManager2 runs a platform's SDK flow and calls the
 * matching on*Auth override here, which turns each null field into "" and passes it, with the
 * callback converted by forward, to a requestServerFor* hook or loginDmm. Logins start in
 * requestLoginByType and logouts funnel through logoutByType; both are open, and their defaults
 * call the LoginManager2 versions. The companion's three type checks return the same answer, and
 * LoginHelperCallback reports an auth cancel as a failure with code -1.
 */
package com.valtelin.sdk.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.entrance.LoginManager2
import com.valtelin.sdk.listener.RequestListener

/**
 * Base of the login managers: runs the platform auth flows of [LoginManager2] and hands each
 * platform's auth data to the requestServerFor* hooks, which subclasses fill with the server
 * request. Login and logout of a platform go through [requestLoginByType] and [logoutByType], so
 * a subclass can route a platform elsewhere.
 */
abstract class LoginTypeChecker : LoginManager2() {

    /**
     * The three checks share one predicate, isThirdPartyUser, so a change there changes login,
     * retry and bind decisions together.
     */
    companion object {
        /**
         * True for the platform (third-party) user types; null, NULL_TYPE, NORMAL_TYPE,
         * ANYNOMOUS_TYPE and MIGRATE_CODE are not.
         */
        @JvmStatic
        fun isThirdPartyType(userType: UserType?): Boolean = isThirdPartyUser(userType)

        /**
         * A server ERROR_CODE "1" on these types is retried through the platform auth again.
         */
        @JvmStatic
        fun needsAuthRetry(userType: UserType?): Boolean = isThirdPartyUser(userType)

        /**
         * After a login of these types the account counts as bound to a platform.
         */
        @JvmStatic
        fun isAutoLoginType(userType: UserType?): Boolean = isThirdPartyUser(userType)

        /**
         * Shows a login error: a toast when [isShowToast], and the error dialog of the game's
         * login callback. An empty message shows nothing.
         */
        // No @JvmStatic: LoginManager2 already has this static, which Java callers reach.
        fun showLoginError(activity: Activity?, errorCode: Int, msg: String?, isShowToast: Boolean) {
            LoginManager2.showLoginError(activity, errorCode, msg, isShowToast)
        }
    }

    /**
     * Listener of a platform auth flow whose error, failure and cancel go to [callback]; a cancel
     * reports -1 with the "r1_user_cancel" text. Subclasses supply onSuccess.
     */
    abstract class LoginHelperCallback(
        private val context: Context,
        private val callback: RequestCallback<Map<String, String>>?
    ) : RequestListener<Bundle> {

        /**
         * The jsonMap is dropped; only status and message reach the callback.
         */
        override fun onError(statusCode: Int, message: String?, jsonMap: Map<String, String>?) {
            callback?.onError(statusCode, message)
        }

        override fun onFailure(statusCode: Int, message: String?) {
            callback?.onFailure(statusCode, message)
        }

        override fun onCancel() {
            if (callback != null) {
                // The cancel is routed through this object's onFailure, so a subclass that
                // overrides onFailure sees cancels too; with no callback nothing runs at all.
                // Example: a cancelled auth calls onFailure(-1, cancel text), which reaches
                // callback.onFailure(-1, cancel text).
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"))
            }
        }
    }

    /** Hands a platform result reported to a [RequestCallback] on to a [ResultCallback2]. */
    private class ForwardCallback(
        private val callback: RequestCallback<Map<String, String>>?
    ) : ResultCallback2<Map<String, String>> {
        /**
         * This wrapper accepts a null callback and then does nothing on each result.
         */
        override fun onSuccess(statusCode: Int, data: Map<String, String>) {
            callback?.onSuccess(statusCode, data)
        }

        override fun onFailure(statusCode: Int, message: String?) {
            callback?.onFailure(statusCode, message)
        }

        override fun onError(statusCode: Int, message: String?) {
            callback?.onError(statusCode, message)
        }
    }

    /**
     * Never returns null: a null callback fails as? and is wrapped as ForwardCallback(null), so
     * hooks always get a non-null callback whose calls do nothing. A callback that already
     * implements ResultCallback2 is passed on as the same object.
     */
    private fun forward(callback: RequestCallback<Map<String, String>>?): ResultCallback2<Map<String, String>> {
        return callback as? ResultCallback2<Map<String, String>> ?: ForwardCallback(callback)
    }

    // --- server request hooks, one per platform --------------------------------------------

    open fun requestServerForFacebook(activity: Activity, userId: String, accessToken: String, businessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    /**
     * Hooks are empty by default; a subclass that supports a platform must override its hook and
     * call loginCallback itself, or the caller never hears back.
     */
    open fun requestServerForGoogle(activity: Activity, userId: String, authCode: String, idToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForLine(activity: Activity, userId: String, accessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForNaver(activity: Activity, accessToken: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForTwitter(activity: Activity, userId: String, userName: String, token: String, secret: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForHuawei(activity: Activity, ts: String, playerId: String, playerLevel: String, playerSign: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForVK(activity: Activity, accessToken: String, vkUserId: String, isAutoLogin: Boolean, loginCallback: ResultCallback2<Map<String, String>>) {
    }

    open fun requestServerForGooglePlayGames(activity: Activity, userId: String, authCode: String, idToken: String, isAutoLogin: Boolean, pgsId: String, serverAuthToken: String, callback: ResultCallback2<Map<String, String>>) {
    }

    open fun loginDmm(activity: Activity, dmmGamesId: String, dmmGamesIdSignature: String, isAutoLogin: Boolean, callback: ResultCallback2<Map<String, String>>) {
    }

    override fun onFacebookAuth(activity: Activity, fbUserId: String?, accessToken: String?, businessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        // orEmpty turns each missing field into "", so hooks take non-null Strings and must treat
        // "" as absent; a Facebook auth without a business token, for example, arrives with
        // businessToken "".
        requestServerForFacebook(activity, fbUserId.orEmpty(), accessToken.orEmpty(), businessToken.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onGoogleAuth(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        requestServerForGoogle(activity, gpUserId.orEmpty(), authCode.orEmpty(), idToken.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onUserAccessAuth(activity: Activity, userId: String?, accessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        // The user id and access token auth goes to the Line hook.
        requestServerForLine(activity, userId.orEmpty(), accessToken.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onAccessTokenAuth(activity: Activity, accessToken: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        // The access-token-only auth goes to the Naver hook.
        requestServerForNaver(activity, accessToken.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onTwitterAuth(activity: Activity, userId: String?, userName: String?, token: String?, secret: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        requestServerForTwitter(activity, userId.orEmpty(), userName.orEmpty(), token.orEmpty(), secret.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onPlayerAuth(activity: Activity, ts: String?, playerId: String?, playerLevel: String?, playerSign: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        // The player auth goes to the Huawei hook, each of its four fields defaulting to "".
        requestServerForHuawei(activity, ts.orEmpty(), playerId.orEmpty(), playerLevel.orEmpty(), playerSign.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onVkAuth(activity: Activity, accessToken: String?, vkUserId: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        requestServerForVK(activity, accessToken.orEmpty(), vkUserId.orEmpty(), isAutoLogin, forward(callback))
    }

    override fun onGooglePlayAuth(activity: Activity, gpUserId: String?, authCode: String?, idToken: String?, isAutoLogin: Boolean, pgsId: String?, serverAuthToken: String?, callback: RequestCallback<Map<String, String>>?) {
        // pgsId and serverAuthToken follow isAutoLogin, matching the hook's parameter order.
        requestServerForGooglePlayGames(activity, gpUserId.orEmpty(), authCode.orEmpty(), idToken.orEmpty(), isAutoLogin, pgsId.orEmpty(), serverAuthToken.orEmpty(), forward(callback))
    }

    override fun onGamesAuth(activity: Activity, gamesId: String?, gamesIdSignature: String?, isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>?) {
        // The games id auth goes to loginDmm, the only hook not named requestServerFor*.
        loginDmm(activity, gamesId.orEmpty(), gamesIdSignature.orEmpty(), isAutoLogin, forward(callback))
    }

    // --- platform login and logout -----------------------------------------------------------

    /** Tracks the start of a platform auth for [userType]. */
    fun prepareThirdPartyLogin(userType: UserType) {
        // Only records the start; no auth flow is started here.
        trackThirdAuth(userType)
    }

    /** Starts the platform login of [userType] with [data] as its extras (may be null). */
    fun loginWithPlatformData(activity: Activity, userType: UserType, data: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        // Always a manual login (isAutoLogin false), and through requestLoginByType so a subclass
        // override applies.
        requestLoginByType(activity, userType, false, data, callback)
    }

    /**
     * Open so a subclass can route a platform elsewhere; the default runs LoginManager2's
     * platformLogin.
     */
    open fun requestLoginByType(activity: Activity, userType: UserType, isAutoLogin: Boolean, extra: Bundle?, callback: ResultCallback2<Map<String, String>>) {
        platformLogin(activity, userType, isAutoLogin, extra, callback)
    }

    /** Logs out of the platform of [userType]; types that have no platform report success. */
    fun platformLogout(context: Context, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        // Takes only a Context, so it can run without an Activity.
        logoutPlatform(context, userType, callback)
    }

    /** Signs out of the platform of [userType] without a result. */
    fun resetPlatformLogin(activity: Activity, userType: UserType, callback: ResultCallback2<Map<String, String>>?) {
        logoutFromPlatform(activity, userType, callback)
    }

    override fun logoutFromPlatform(activity: Activity, logoutType: UserType, extra: Bundle?, callback: RequestCallback<Map<String, String>>?) {
        // A null callback stays null here instead of being wrapped, so logoutByType can tell that
        // no result is wanted.
        logoutByType(activity, logoutType, extra, if (callback == null) null else forward(callback))
    }

    open fun logoutByType(activity: Activity, userType: UserType, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        // super goes straight to LoginManager2, not to the override above, so this default does
        // not loop; an override that never calls super skips the platform sign-out.
        super.logoutFromPlatform(activity, userType, extra, callback)
    }

    /** Starts the Google Sign In flow; [authMode] 0 logs in, 1 logs out. */
    fun startGoogleLogin(activity: Activity, authMode: Int, listener: RequestListener<Bundle>) {
        requestGoogleAuth(activity, authMode, listener)
    }

    /** Starts the Google Credential flow; [authMode] 0 logs in, 1 logs out. */
    fun startGoogleLegacyLogin(activity: Activity, authMode: Int, listener: RequestListener<Bundle>) {
        requestGoogleCredentialAuth(activity, authMode, listener)
    }

    fun googleLogout(activity: Activity, extra: Bundle?, callback: ResultCallback2<Map<String, String>>?) {
        // Same logoutGoogle call as BindManagerBase; the extras choose which Google library signs
        // out.
        logoutGoogle(activity, extra, callback)
    }
}
