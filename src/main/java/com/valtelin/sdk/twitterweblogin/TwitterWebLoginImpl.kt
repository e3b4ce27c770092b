/*
 * Runs a web login or bind by starting a web content screen for a result, then turns the deep link
 * it returns into a JSON result for the caller. webLogin and webBind store a pending callback and
 * call launchWebLogin, which starts TWWebContentView with a request code and the return URI built
 * by processMessage. The result arrives only through onActivityResult. There the request code
 * selects the callback, and the TW_DEEP_LINK_KEY extra is decoded and parsed; empty or malformed
 * payloads become localized error responses.
 */
package com.valtelin.sdk.twitterweblogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.agreement.WebViewHelper
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.global.login.thirdplat.twitter.weblogin.TWWebContentView
import com.valtelin.sdk.util.TextUtil
import com.valtelin.sdk.web.DeepLinkHandler
import org.json.JSONException
import org.json.JSONObject

class TwitterWebLoginImpl : DeepLinkHandler() {
    companion object TwitterWebLoginCompanion {
        private val DEEP_LINK_HOST = "laasglobal_twitter"

        /**
         * These request codes let onActivityResult tell login results from bind results; any other
         * code is ignored.
         */
        private const val TW_WEB_LOGIN_REQUEST = 14138
        private const val TW_WEB_BIND_REQUEST = 14139

        const val TW_DEEP_LINK_KEY = "KEY_TW_WEB_DEEP_LINK"
        const val GAME_DEEP_LINK_KEY = "KEY_GAME_DEEP_LINK"
    }

    /**
     * Only one callback of each kind is pending: a new call replaces the previous one, and
     * invoking it does not clear it.
     */
    private var loginCallback: ((String) -> Unit)? = null
    private var bindCallback: ((String) -> Unit)? = null

    override fun webLogin(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        loginCallback = {
            handleLoginResult(callbackSuccessAction, activity, it)
        }
        launchWebLogin(activity, url, urlParams, deepLink, TW_WEB_LOGIN_REQUEST)
    }

    override fun webBind(activity: Activity, deepLink: String, url: String, urlParams: Bundle, callbackSuccessAction: (JSONObject) -> Unit) {
        bindCallback = {
            handleBindResult(callbackSuccessAction, activity, it)
        }
        launchWebLogin(activity, url, urlParams, deepLink, TW_WEB_BIND_REQUEST)
    }

    private fun handleBindResult(callbackSuccessAction: (JSONObject) -> Unit, activity: Activity, it: String) {
        try {
            LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webBind it=$it")
            // An empty decoded payload produces an error response with code 0 and the bind-failed
            // text, without parsing.
            if (TextUtil.isEmpty(it)) {
                callbackSuccessAction.invoke(
                    buildErrorResponse(
                        0, ResourceUtils.getString(activity, "r1_sdk_bind_failed")
                    )
                )
            } else {
                // A successful bind leaves the activity open; only login finishes a
                // WebViewActivity.
                callbackSuccessAction.invoke(JSONObject(it))
            }
        } catch (e: JSONException) {
            // For a parse failure, the exception text is appended after the localized message
            // inside quotes.
            LogHelper.e("TwitterWebLoginImpl webBind JSONException=$e")
            callbackSuccessAction.invoke(
                buildErrorResponse(
                    0, ResourceUtils.getString(activity, "r1_sdk_bind_failed") + ":'$e'"
                )
            )
        }
    }

    private fun handleLoginResult(callbackSuccessAction: (JSONObject) -> Unit, activity: Activity, it: String) {
        try {
            LogHelper.i("TwitterLoginImpl", "TwitterWebLoginImpl webLogin it=$it")
            if (TextUtil.isEmpty(it)) {
                callbackSuccessAction.invoke(
                    buildErrorResponse(
                        0, ResourceUtils.getString(activity, "r1_sdk_login_failed")
                    )
                )
            } else {
                // After a successful login, only a WebViewActivity is closed; other activity types
                // stay open.
                callbackSuccessAction.invoke(JSONObject(it))
                (activity as? WebViewActivity)?.finish()
            }
        } catch (e: JSONException) {
            LogHelper.e("TwitterWebLoginImpl webLogin JSONException=$e")
            callbackSuccessAction.invoke(
                buildErrorResponse(
                    0, ResourceUtils.getString(activity, "r1_sdk_login_failed") + ":'$e'"
                )
            )
        }
    }

    private fun launchWebLogin(activity: Activity, url: String, urlParams: Bundle, deepLink: String, requestCode: Int) {
        WebViewHelper.INSTANCE.startWebActivityForResult(activity,
            buildWebUrl(url, deepLink, urlParams),
            TWWebContentView::class.java.name,
            Bundle(2).apply {
                putString(GAME_DEEP_LINK_KEY, processMessage(deepLink))
            },
            requestCode
        )
    }

    override fun processMessage(deepLink: String): String {
        return "$deepLink://$DEEP_LINK_HOST"
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            TW_WEB_BIND_REQUEST -> {
                // A null Intent or a missing extra becomes an empty string before decoding, so the
                // pending callback still runs and reports failure through the empty-payload branch
                // or the parse error.
                bindCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_DEEP_LINK_KEY) ?: ""))
            }
            TW_WEB_LOGIN_REQUEST -> {
                loginCallback?.invoke(decodeDataParam(data?.getStringExtra(TW_DEEP_LINK_KEY) ?: ""))
            }
        }
    }
}
