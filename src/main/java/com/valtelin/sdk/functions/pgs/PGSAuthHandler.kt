/*
 * Bridges the SDK's auth handler interface to PgsLoginApi, which does the Play Games work.
 * Authorization and token refresh requests are forwarded to that helper, and each outcome is
 * mapped onto the caller's AuthListener. Success passes the Bundle on and cancel forwards
 * onCancel. Both failure kinds become onFailure with code 140002 and either a supplied message or
 * a localized one.
 */
package com.valtelin.sdk.functions.pgs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.games.PlayGamesSdk
import com.valtelin.sdk.auth.listener.AuthListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.auth.AuthHandler
import com.valtelin.sdk.util.StringUtils

/**登录模块*/
class PGSAuthHandler : AuthHandler() {

    private val playGamesHelper: PgsLoginApi = PgsLoginApi()

    /**
     * Refreshes the token for appId. A null success Bundle is replaced by an empty one, so the
     * listener never receives null from this path.
     */
    fun refreshAuthToken(activity: Activity, appId: String, authListener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "refreshGameAuthToken appId:$appId")
        playGamesHelper.refreshGameAuthToken(activity, appId, object : PgsLoginApi.AuthCallback<Bundle> {
            override fun onSuccess(data: Bundle?) {
                authListener.onSuccess(data ?: Bundle())
            }

            override fun onFailed(errCode: Int, msg: String?) {
                sendAuthFailure(activity, msg, authListener)
            }

            // The Play Games code, message and data map are dropped here, so the listener sees
            // only the fixed code and the resource text.
            override fun onError(errCode: Int, msg: String?, data: Map<String, String>) {
                sendAuthError(activity, authListener)
            }

            override fun onCancel() {
                authListener.onCancel()
            }

        })
    }

    /**
     * Only initializes the Play Games SDK with the application context and never calls the
     * listener, so it reports no status.
     */
    override fun checkAuthStatus(context: Context, config: PlatformInfo.PlatformConfig, authListener: AuthListener<Int>?) {
        PlayGamesSdk.initialize(context.applicationContext)
    }

    // 发起授权
    override fun authorize(activity: Activity, config: PlatformInfo.PlatformConfig, requestCode: Int, authListener: AuthListener<Bundle>) {
        authorizeWithRequestCodeAndExtras(activity, config, requestCode, Bundle(), authListener)
    }

    // 发起授权
    override fun authorizeWithRequestCodeAndExtras(activity: Activity, config: PlatformInfo.PlatformConfig, requestCode: Int, extras: Bundle, authListener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "auth--type:${requestCode},appId:${config.appId}")
        // Only request code 2 starts the snapshot-based game auth. Any other code is logged and
        // then does nothing, and the listener is never called.
        when (requestCode) {
            2 -> {
                requestGameAuth(activity, config.appId, extras, authListener)
            }
        }
    }

    /**
     * Ignores extras and runs the same token refresh as refreshAuthToken, using config.appId.
     */
    override fun authorizeWithExtras(activity: Activity, config: PlatformInfo.PlatformConfig, extras: Bundle, authListener: AuthListener<Bundle>) {
        LogHelper.d(TAG, "refreshGameAuthToken appId:${config.appId}")
        playGamesHelper.refreshGameAuthToken(activity, config.appId, object : PgsLoginApi.AuthCallback<Bundle> {
            override fun onSuccess(data: Bundle?) {
                authListener.onSuccess(data ?: Bundle())
            }

            override fun onFailed(errCode: Int, msg: String?) {
                sendAuthFailure(activity, msg, authListener)
            }

            override fun onError(errCode: Int, msg: String?, data: Map<String, String>) {
                sendAuthError(activity, authListener)
            }

            override fun onCancel() {
                authListener.onCancel()
            }
        })
    }

    private fun requestGameAuth(activity: Activity, appId: String, extras: Bundle, authListener: AuthListener<Bundle>) {
        playGamesHelper.operateGamesSnapshot(activity, appId, extras, object : PgsLoginApi.AuthCallback<Bundle> {
            override fun onSuccess(data: Bundle?) {
                // Passes the Bundle through unchanged, without the empty-Bundle substitution that
                // the refresh paths apply.
                authListener.onSuccess(data)
            }

            override fun onFailed(errCode: Int, msg: String?) {
                sendAuthFailure(activity, msg, authListener)
            }

            override fun onError(errCode: Int, msg: String?, data: Map<String, String>) {
                sendAuthError(activity, authListener)
            }

            override fun onCancel() {
                authListener.onCancel()
            }
        })
    }


    /**
     * Uses the same code 140002 as sendAuthFailure, so listeners can tell the two cases apart only
     * by the message text.
     */
    private fun sendAuthError(activity: Activity, authListener: AuthListener<Bundle>) {
        authListener.onFailure(140002,
                ResourceUtils.getString(activity, "r1_pgs_auth_error"))
    }

    /**
     * If StringUtils.isBlank(msg) holds, the r1_pgs_auth_fail resource text is sent instead.
     * Otherwise msg is sent unchanged.
     */
    private fun sendAuthFailure(activity: Activity, msg: String?, authListener: AuthListener<Bundle>) {
        val sysStr: String = ResourceUtils.getString(activity, "r1_pgs_auth_fail")
        authListener.onFailure(140002, if (StringUtils.isBlank(msg)) sysStr else msg)
    }

    companion object {
        const val TAG = "PGSAuthHandler"
    }

    /**
     * These hooks do nothing here, because results reach this handler through PgsLoginApi
     * callbacks.
     */
    override fun init(context: Context) {}

    fun release(context: Context) {}

    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun getName(): String {
        return TAG
    }
}
